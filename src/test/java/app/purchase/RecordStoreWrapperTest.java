package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import J2ME.HeadlessHost;

public class RecordStoreWrapperTest {
    private RecordStoreWrapper store;

    @Before
    public void openEmptyStore() {
        HeadlessHost.start();
        RecordStoreWrapper.deleteStore("MC");
        store = new RecordStoreWrapper("MC");
    }

    @After
    public void closeStore() {
        store.closeStore();
    }

    @Test
    public void writtenRecordReadsBackAfterReopen() {
        byte[] empty = store.encodeUtf("0");
        assertEquals(1, store.appendRecord(empty, 0, empty.length));
        byte[] saved = store.encodeUtf("金币:5000");
        store.writeRecord(1, saved, 0, saved.length);
        store.closeStore();

        store = new RecordStoreWrapper("MC");
        assertEquals(1, store.getRecordCount());
        assertEquals(saved.length, store.getRecordSize(1));
        assertEquals("金币:5000", store.decodeUtf(store.readRecord(1)));
    }

    @Test
    public void missingRecordReadsAsNullAndIsNotWritten() {
        store.writeRecord(3, new byte[] {1}, 0, 1);
        assertNull(store.readRecord(3));
        assertEquals(0, store.getRecordSize(3));
        assertEquals(0, store.getRecordCount());
    }

    @Test
    public void closedStoreFailsQuietly() {
        store.closeStore();
        assertEquals(0, store.appendRecord(new byte[] {1}, 0, 1));
        assertEquals(0, store.getRecordCount());
        assertNull(store.readRecord(1));
    }

    @Test
    public void deleteStoreEmptiesIt() {
        store.appendRecord(new byte[] {1}, 0, 1);
        store.closeStore();
        RecordStoreWrapper.deleteStore("MC");
        store = new RecordStoreWrapper("MC");
        assertEquals(0, store.getRecordCount());
    }
}
