/*
 * Wraps one RMS record store, which the constructor opens and creates if missing. Every method
 * catches RMS exceptions and returns a default instead: 0 for counts, sizes and new record IDs,
 * and null for data. encodeUtf and decodeUtf turn a String into writeUTF bytes and back, for
 * storing in records.
 */
package app.purchase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * RMS记录存储封装
 * 封装javax.microedition.rms，简化记录读写操作
 */
public class RecordStoreWrapper {
  protected String storeName;
  protected RecordStore recordStore;

  public RecordStoreWrapper(String storeName) {
    try {
      this.storeName = storeName;
      // The true flag creates the store when it does not exist; if opening fails, recordStore
      // stays null.
      this.recordStore = RecordStore.openRecordStore(this.storeName, true);
    } catch (RecordStoreFullException rsfe) {
    } catch (RecordStoreException rse) {
    }
  }

  public int getRecordCount() {
    int count = 0;
    try {
      count = recordStore.getNumRecords();
    } catch (RecordStoreException e) {
    }
    return count;
  }

  public byte[] readRecord(int recordId) {
    byte[] data = null;
    try {
      data = recordStore.getRecord(recordId);
    } catch (RecordStoreFullException rsfe) {
    } catch (RecordStoreException rse) {
    }
    return data;
  }

  public void writeRecord(int recordId, byte[] data, int offset, int length) {
    try {
      recordStore.setRecord(recordId, data, offset, length);
    } catch (RecordStoreFullException rsfe) {
    } catch (RecordStoreException rse) {
    }
  }

  public int appendRecord(byte[] data, int offset, int length) {
    int recordId = 0;
    try {
      // RMS record IDs start at 1, so a return of 0 means the add failed.
      recordId = recordStore.addRecord(data, offset, length);
    } catch (RecordStoreFullException rsfe) {
    } catch (RecordStoreException rse) {
    }
    return recordId;
  }

  public int getRecordSize(int recordId) {
    int size = 0;
    try {
      size = recordStore.getRecordSize(recordId);
    } catch (RecordStoreException e) {
    }
    return size;
  }

  public static void deleteStore(String name) {
    try {
      // RMS refuses to delete a store that is still open, and that error is swallowed here.
      RecordStore.deleteRecordStore(name);
    } catch (RecordStoreException e) {
    }
  }

  public void closeStore() {
    try {
      recordStore.closeRecordStore();
    } catch (RecordStoreException e) {
    }
  }

  public byte[] encodeUtf(String text) {
    byte[] result = null;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      // writeUTF adds a two-byte length prefix, so "ab" becomes the four bytes 0, 2, 'a', 'b';
      // decodeUtf reads the same layout back with readUTF.
      dos.writeUTF(text);
      result = baos.toByteArray();
      baos.close();
      dos.close();
    } catch (Exception f) {
      f.printStackTrace();
    }
    return result;
  }

  public String decodeUtf(byte[] data) {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    String result = null;
    try {
      result = dis.readUTF();
      bais.close();
      dis.close();
    } catch (Exception f) {
      f.printStackTrace();
    }
    return result;
  }
}
