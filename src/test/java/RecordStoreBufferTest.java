/*
 * Checks RecordStoreBuffer's seek, read and write against the record stores Host provides. The
 * tests cover a block that crosses the 2048-byte record boundary, writes that continue from the
 * last one or start mid-record, seeks relative to the current position and to the end, a read cut
 * short at the end of the data, and a write into a deleted record. Each test opens its own store
 * name with true and closes it at the end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** RecordStoreBuffer pages one byte stream over 2048-byte records of MicroEmulator's RMS. */
public class RecordStoreBufferTest
{
    @Test
    public void blockSpanningRecordsReadsBackAfterSeek()
    {
        Host.start();
        RecordStoreBuffer.open("span.dat", true);
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++)
        {
            // i * 7 wrapped to a byte varies across all 3000 bytes, so a block read from the wrong
            // record or offset does not match.
            data[i] = (byte) (i * 7);
        }
        assertEquals(3000, RecordStoreBuffer.write(data, 3000));
        RecordStoreBuffer.seek(0, 0);
        byte[] back = new byte[3000];
        assertEquals(3000, RecordStoreBuffer.read(back, 3000));
        assertArrayEquals(data, back);

        // Position 2100 lies 52 bytes into the second record, which covers bytes 2048 to 4095.
        RecordStoreBuffer.seek(0, 2100);
        byte[] tail = new byte[10];
        RecordStoreBuffer.read(tail, 10);
        assertEquals(data[2100], tail[0]);
        assertEquals(data[2109], tail[9]);
        RecordStoreBuffer.close();
    }

    /**
     * The period of 251 does not divide 2048, so equal offsets in different records hold different
     * bytes; seed shifts the pattern between blocks.
     */
    static byte[] fill(int n, int seed)
    {
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++)
        {
            data[i] = (byte) (i % 251 + seed);
        }
        return data;
    }

    /**
     * Seek mode 0 positions from the start of the data; the read must return all n bytes.
     */
    static byte[] readAt(int pos, int n)
    {
        RecordStoreBuffer.seek(0, pos);
        byte[] back = new byte[n];
        assertEquals(n, RecordStoreBuffer.read(back, n));
        return back;
    }

    /** Writes follow one another, also when they end inside a record or start inside one. */
    @Test
    public void writesGoOnWhereTheLastOneEnded()
    {
        Host.start();
        RecordStoreBuffer.open("writes.dat", true);
        byte[] a = fill(5, 1), b = fill(6, 2), c = fill(2100, 3);
        RecordStoreBuffer.write(a, 5);
        RecordStoreBuffer.write(b, 6);
        assertArrayEquals(a, readAt(0, 5));
        assertArrayEquals(b, readAt(5, 6));

        // The 2100 bytes written from 100 cover bytes 100 to 2199, overwriting across the record
        // boundary.
        RecordStoreBuffer.seek(0, 100);
        assertEquals(2100, RecordStoreBuffer.write(c, 2100));
        assertArrayEquals(c, readAt(100, 2100));
        RecordStoreBuffer.close();
    }

    /** Relative and from-the-end seeks across records; a read stops at the end of the data. */
    @Test
    public void seeksCrossRecordsAndReadStopsAtTheEnd()
    {
        Host.start();
        RecordStoreBuffer.open("seeks.dat", true);
        byte[] data = fill(3000, 0);
        RecordStoreBuffer.write(data, 3000);
        RecordStoreBuffer.seek(0, 0);
        // Mode 1 moves relative to the current position: from 0 by 2500 gives 2500.
        RecordStoreBuffer.seek(1, 2500);
        byte[] one = new byte[1];
        RecordStoreBuffer.read(one, 1);
        assertEquals(data[2500], one[0]);
        // Mode 2 counts back from the end: 3000 - 1000 gives 2000.
        RecordStoreBuffer.seek(2, 1000);
        RecordStoreBuffer.read(one, 1);
        assertEquals(data[2000], one[0]);

        RecordStoreBuffer.seek(0, 2990);
        // From 2990 only 10 of the 3000 bytes remain, so the read returns 10 and not the 100 asked
        // for.
        assertEquals(10, RecordStoreBuffer.read(new byte[100], 100));
        RecordStoreBuffer.close();
    }

    /** A record that can't be read or rewritten counts nothing as written. */
    @Test
    public void failedWriteCountsNothing() throws Exception
    {
        Host.start();
        RecordStoreBuffer.open("fails.dat", true);
        // 5000 bytes fill records 1 and 2 with 2048 bytes each and record 3 with 904; RMS record
        // ids start at 1.
        RecordStoreBuffer.write(new byte[5000], 5000);
        RecordStoreBuffer.seek(0, 2100);
        // Position 2100 falls in record 2, so deleting it leaves the next write nothing to read or
        // rewrite, and the count returned is 0.
        RecordStoreBuffer.store.deleteRecord(2);
        assertEquals(0, RecordStoreBuffer.write(new byte[5], 5));
        RecordStoreBuffer.close();
    }
}
