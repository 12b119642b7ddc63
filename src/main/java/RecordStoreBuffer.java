/*
 * Treats a RecordStore as one byte stream cut into 2048-byte records, with a static cursor of
 * currentRecord (a 1-based record id) and recordOffset. open resets the cursor to the start of
 * record 1 and caches the store size. seek moves the cursor from the start, from the current
 * position or back from the end, clamping at the cached size. write overwrites existing records in
 * place and appends new ones past the last. read copies from the cursor until the request is met
 * or the data ends. All state is static, so there is one store at a time, and every other call
 * needs a prior successful open.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreBuffer {

    /**
     * When opening throws RecordStoreException, false is returned and the cursor keeps its old
     * value.
     */
    public static boolean open(String name, boolean create) {
        try {
            store = RecordStore.openRecordStore(name, create);
            storeSize = store.getSize();
        } catch (RecordStoreException e) {
            return false;
        }
        if (store == null) {
            return false;
        } else {
            currentRecord = 1;
            recordOffset = 0;
            return true;
        }
    }

    public static void close() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
            store = null;
        } catch (Exception e) {
        }
    }

    /**
     * Mode 0 is absolute: pos 5000 gives record 3, offset 904. Mode 1 moves forward: at offset
     * 2000, pos 100 goes to the next record at offset 52. Mode 2 counts back from the end: last
     * record 500 bytes, pos 100 gives offset 400 in it. numRecords is taken as the last record's
     * id, so ids must run 1..n. If the store cannot be queried, for example when it has no
     * records, the cursor is left unchanged.
     */
    public static void seek(int mode, int pos) {
        int numRecords;
        int lastRecordSize;
        try {
            numRecords = store.getNumRecords();
            lastRecordSize = store.getRecordSize(numRecords);
        } catch (Exception e) {
            return;
        }
        int remaining;
        switch (mode) {
            case 0x00:
                remaining = pos;
                currentRecord = 1 + remaining / 0x800;
                recordOffset = remaining % 0x800;
                break;
            case 0x01:
                remaining = 2048 - recordOffset;
                if (pos > remaining) {
                    currentRecord += 1 + (pos - remaining) / 2048;
                    recordOffset = (pos - remaining) % 2048;
                } else {
                    recordOffset += pos;
                }
                break;
            case 0x02:
                remaining = pos;
                if (remaining > lastRecordSize) {
                    currentRecord = numRecords - 1 - (remaining - lastRecordSize) / 2048;
                    recordOffset = 2048 - (remaining - lastRecordSize) % 2048;
                } else {
                    currentRecord = numRecords;
                    recordOffset = lastRecordSize - remaining;
                }
                break;
        }
        // Any position beyond the cached store size is clamped to the end of the last record.
        if ((currentRecord - 1) * 2048 + recordOffset > storeSize) {
            currentRecord = numRecords;
            recordOffset = lastRecordSize;
        }
    }

    /**
     * Returns the bytes written, which is fewer than dataLen if a store call fails part way.
     * Existing records are read, patched from recordOffset and written back as a full 2048 bytes.
     * Past the last record, a new record of up to 2048 bytes is appended from the start of its
     * buffer. Example: at record 2 offset 2000, 100 bytes put 48 into record 2 and then 52 into
     * record 3, appended if it does not exist.
     */
    public static int write(byte[] data, int dataLen) {
        byte[] record = new byte[2048 + recordOffset];
        int written = 0;
        int remaining = dataLen;
        int numRecords;
        try {
            numRecords = store.getNumRecords();
        } catch (Exception e) {
            System.out.println("Failed to get num records e = " + e);
            return 0;
        }
        while (remaining > 0) {
            int count;
            if (currentRecord > numRecords) {
                for (count = 0; count < 2048 && count < remaining; ++count) {
                    record[count] = data[written + count];
                }
                try {
                    store.addRecord(record, 0, count);
                    ++numRecords;
                } catch (Exception e) {
                    System.out.println("Failed in BufferWrite. Exception = " + e);
                    break;
                }
            } else {
                try {
                    store.getRecord(currentRecord, record, 0);
                } catch (Exception e) {
                    System.out.println("Failed to get Record e = " + e);
                    break;
                }
                for (count = 0; recordOffset + count < 2048 && count < remaining; ++count) {
                    record[recordOffset + count] = data[written + count];
                }
                try {
                    store.setRecord(currentRecord, record, 0, 2048);
                } catch (Exception e) {
                    System.out.println("Failed in BufferWrite. Exception = " + e);
                    break;
                }
            }

            // The position moves on by what was written; a completely filled record moves it on to
            // the next record.
            recordOffset += count;
            if (recordOffset >= 2048) {
                ++currentRecord;
                recordOffset = 0;
            }

            written += count;
            remaining -= count;
        }

        try {
            // The cached size is refreshed so later seeks clamp against the grown store.
            storeSize = store.getSize();
        } catch (Exception e) {
            System.out.println("Failed in BufferWrite. Exception = " + e);
        }

        return written;
    }

    /**
     * Returns the bytes copied into dest. Reading past the last record parks the cursor at the end
     * of the data through seek(2, 0). At offset 2000 of a full record, a 100-byte read takes 48
     * bytes, moves to the next record at offset 0 and takes 52 more.
     */
    public static int read(byte[] dest, int length) {
        int r = 0;
        byte[] buf = new byte[2048];
        int numRecords;
        try {
            numRecords = store.getNumRecords();
        } catch (Exception e) {
            return 0;
        }
        while (length > 0) {
            if (currentRecord > numRecords) {
                seek(2, 0);
                return r;
            }
            int size;
            try {
                size = store.getRecord(currentRecord, buf, 0);
            } catch (Exception e) {
                return r;
            }
            int count;
            for (count = 0; count + recordOffset < size && count < length; ++count) {
                dest[r + count] = buf[recordOffset + count];
            }
            // Consuming a full record to its 2048th byte moves the cursor to the start of the next
            // record.
            if (count + recordOffset == 2048) {
                r += 2048 - recordOffset;
                length -= count;
                ++currentRecord;
                recordOffset = 0;
            } else {
                r += count;
                recordOffset += count;
                length -= count;
                // Only the last record is shorter than 2048 bytes: its end is the end of the data.
                if (recordOffset >= size) {
                    return r;
                }
            }
        }
        return r;
    }

    public static RecordStore store;
    public static int storeSize;

    private static int currentRecord;
    private static int recordOffset;
}
