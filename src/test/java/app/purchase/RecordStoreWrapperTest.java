package app.purchase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import J2ME.HeadlessHost;

public class RecordStoreWrapperTest {

    /** A new store as the controller seeds it: records appended from 1, rewritten in place, read back when opened again. */
    @Test
    public void writtenRecordReadsBackAfterReopen() {
        HeadlessHost.start();
        RecordStoreWrapper.deleteStore("MC");
        RecordStoreWrapper store = new RecordStoreWrapper("MC");
        byte[] empty = "0".getBytes();
        assertEquals(1, store.appendRecord(empty, 0, empty.length));
        byte[] saved = "5000".getBytes();
        store.writeRecord(1, saved, 0, saved.length);

        store = new RecordStoreWrapper("MC");
        assertArrayEquals(saved, store.readRecord(1));
    }
}
