import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds a widget-layout byte stream in memory: a 16-byte header followed by one record per added
 * widget.
 */
public final class RecordBuilder
{
    private int count = 0;

    private ByteArrayOutputStream buffer;
    private DataOutputStream output;

    /**
     * Header of 4+4+2+2+2+2 = 16 bytes covering the full 176×220 screen.
     */
    public RecordBuilder(int flags)
    {
        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);

    	try
        {		
    		output.writeInt(flags);		// Screen flags
    		output.writeInt(0);		// Modal Widget ID
    		output.writeShort(0);	// X
    		output.writeShort(0);						// Y
    		output.writeShort(176);
    		output.writeShort(220);
        }
    	catch(IOException ex)
        {
        }
    }

    /**
     * Same header with a caller-chosen area; values outside the short range keep only their low 16
     * bits.
     */
    public RecordBuilder(int flags, int x, int y, int width, int height)
    {
        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);

    	try
        {		
    		output.writeInt(flags);		// Screen flags
    		output.writeInt(0);		// Modal Widget ID
    		output.writeShort(x);	// X
    		output.writeShort(y);						// Y
    		output.writeShort(width);
    		output.writeShort(height);
        } 
    	catch(IOException ex)
        {
        }
    }

    /**
     * Each record is 4 ints, a type byte and 4 shorts, 25 bytes, then the content as a
     * length-prefixed modified UTF-8 string; the three add methods differ only in the type byte.
     */
    public final void addImage(String content, int id, int flags, int textColor, int matteColor, int x, int y, int width, int height)
    {		
    	try
        {
            output.writeInt(id);            // Widget ID
    	    output.writeInt(flags);			// Widget flags
    	    output.writeInt(textColor);	// Text color
    	    output.writeInt(matteColor);	// Matte color
    	    output.writeByte(2);            // Type of widget
    	    output.writeShort(x);			// X
    	    output.writeShort(y);			// Y
    	    output.writeShort(width);		// Width
    	    output.writeShort(height);		// Height
    	    output.writeUTF(content);

    	    // Counted only when the whole record was written; if writeUTF throws, for content over
    	    // 65535 encoded bytes, a partial record stays uncounted.
    	    count++;
        }
    	catch(IOException ex)
        {
        }
    }

    public final void addLabel(String content, int id, int flags, int textColor, int matteColor, int x, int y, int width, int height)
    {
    	try
        {
            output.writeInt(id);            // Widget ID
    	    output.writeInt(flags);			// Widget flags
    	    output.writeInt(textColor);	// Text color
    	    output.writeInt(matteColor);	// Matte color
    	    output.writeByte(1);            // Type of widget
    	    output.writeShort(x);			// X
    	    output.writeShort(y);			// Y
    	    output.writeShort(width);		// Width
    	    output.writeShort(height);		// Height
    	    output.writeUTF(content);

    	    count++;
        }
    	catch(IOException ex)
        {
        }
    }

    public final void addButton(String content, int id, int flags, int textColor, int matteColor, int x, int y, int width, int height)
    {
    	try
        {
            output.writeInt(id);            // Widget ID
    	    output.writeInt(flags);			// Widget flags
    	    output.writeInt(textColor);	// Text color
    	    output.writeInt(matteColor);	// Matte color
            output.writeByte(0);	        // Type of widget
    	    output.writeShort(x);			// X
    	    output.writeShort(y);			// Y
    	    output.writeShort(width);		// Width
    	    output.writeShort(height);		// Height
    	    output.writeUTF(content);

    	    count++;
        }
    	catch (IOException ex)
        {
        }
    }

    public final DataInputStream toInputStream()
    {
        // Byte 7 is the low byte of the second header int, written as 0, so the count lands there;
        // it is cut to one byte, so 256 widgets read as 0.
        byte data[] = buffer.toByteArray();
        // patch the widget count into the header
        data[7] = (byte)count;
        return new DataInputStream(new ByteArrayInputStream(data));
    }
}
