import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * Loads a palette PNG into memory, optionally recolours entries of its PLTE chunk, and recomputes
 * that chunk's CRC so the image still decodes.
 */
public final class PngLoader
{
	public byte[] data = null;
	public int length = 0;

	// Offset of the palette chunk data within the file
	public int dataOffset = 0;
	public int dataLength = 0;
	
	/**
	 * name must be an absolute resource path, since lookup goes through String's class. Each
	 * palette entry takes 4 bytes: palette index, red, green, blue.
	 */
	public PngLoader(String name, byte palette[], int paletteCount)
        {
		try
                {
			// read the png file into memory
			InputStream is = PngLoader.class.getResourceAsStream(name);
			DataInputStream dis = new DataInputStream(is);

			// Read all the png chunks up to the IEND chunk, remembering the PLTE chunk
			length = 8;
			// Skips the 8-byte signature already counted in length.
			dis.skipBytes(8);
			int chunkType;
			do
                        {
				int chunkLen = dis.readInt();
				chunkType = dis.readInt();

				if (0x504C5445 == chunkType) 
                                {
					// Points past the 4-byte length and 4-byte type to the palette data.
					dataOffset = length + 8;	
					dataLength = chunkLen;
				}

				// A chunk is length, type, data and CRC, chunkLen + 12 bytes; the skip moves over
				// data and CRC.
				length += chunkLen + 12;
				dis.skipBytes(chunkLen+4);

			} 
                        while (((0x49454e44 != chunkType)));

			dis.close();

			// Second pass reads only up to the end of IEND, into a buffer of the measured size.
			data = new byte[length];

			is = PngLoader.class.getResourceAsStream(name);
			dis = new DataInputStream(is);
			dis.readFully(data, 0, length);
			dis.close();

		}
		catch(IOException ex)
                {
			Alert alert = new Alert("ERROR", "ERROR while reading PNG " + name + ":" + ex + "\n", null, AlertType.ERROR);
			Basketball.display.setCurrent(alert);
		}
		catch(Exception ex)
                {
			Alert alert = new Alert("ERROR", "Error reading file: " + name + "\n" + ex + "\n" + ex.getMessage() + "\n", null, AlertType.ERROR);
			Basketball.display.setCurrent(alert);
		}

		// Without a PLTE chunk the bytes are left as read; after a read error in the first pass
		// data is still null and there is nothing to patch.
		if (null != data && 0 != dataOffset) 
                {
			// Overwrite color palette
			if (null != palette)
                        {
				for (int i=0; i<paletteCount; ++i) 
                                {
					// Three bytes per colour, so palette index 5 starts at byte 15 of the PLTE
					// data.
					int idx = (palette[i*4] & 0xFF) * 3;
					// Color overwite is within the bounds of the palette
					if (idx+3 <= dataLength) 
                                        {
						this.data[dataOffset+idx  ] = palette[i*4+1];
						this.data[dataOffset+idx+1] = palette[i*4+2];
						this.data[dataOffset+idx+2] = palette[i*4+3];
					} 
                                        else
                                        {
						// The first entry past the end of PLTE ends recolouring; later entries are
						// ignored.
						break;
					}
				}
			}
			
			// Fix CRC
			int crc = computeCrc(this.data, dataOffset-4, dataLength+4);
			// The PNG CRC covers chunk type and data, so it starts 4 bytes before dataOffset and
			// is stored big-endian right after the data.
			this.data[dataOffset+dataLength  ] = (byte)((crc >> 24) & 0xFF);
			this.data[dataOffset+dataLength+1] = (byte)((crc >> 16) & 0xFF);
			this.data[dataOffset+dataLength+2] = (byte)((crc >>  8) & 0xFF);
			this.data[dataOffset+dataLength+3] = (byte)( crc & 0xFF);
		}
	}

	public final Image toImage()
	{
		if(null == data)
                {
			return null;
		} 
                else 
                {
			return Image.createImage(data, 0, length);
		}
	}

	private static int[] crcTable = new int[256];
	private static boolean loaded = false;

	/**
	 * Standard reflected CRC-32 table, as PNG uses.
	 */
	private static void buildCrcTable()
	{
		for (int i = 0; i < 256; ++i) 
                {
			int cur = i;
			for (int j = 0; j < 8; ++j)
                        {
				cur = ((cur & 1) == 1) ? (0xEDB88320 ^ (cur >>> 1)) : (cur >>> 1);
			}
			crcTable[i] = cur;
		}

		loaded = true;
	}

	/**
	 * Starts at 0xFFFFFFFF and inverts at the end, as PNG's CRC-32 requires; the table is built on
	 * first use.
	 */
	private static int computeCrc(byte[] buf, int offset, int len)
	{
		if (!loaded)
                {
			buildCrcTable();
		}

		int cur = 0xFFFFFFFF;
		int end = offset + len;
		int n;

		for (n = offset; n < end; ++n) 
                {
			cur = crcTable[(cur ^ buf[n]) & 0xFF] ^ (cur >>> 8);
		}

		return (cur ^ 0xFFFFFFFF);
	}
}
