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
            data[i] = (byte) (i * 7);
        }
        assertEquals(3000, RecordStoreBuffer.write(data, 3000));
        RecordStoreBuffer.seek(0, 0);
        byte[] back = new byte[3000];
        assertEquals(3000, RecordStoreBuffer.read(back, 3000));
        assertArrayEquals(data, back);

        RecordStoreBuffer.seek(0, 2100);
        byte[] tail = new byte[10];
        RecordStoreBuffer.read(tail, 10);
        assertEquals(data[2100], tail[0]);
        assertEquals(data[2109], tail[9]);
        RecordStoreBuffer.close();
    }
}
