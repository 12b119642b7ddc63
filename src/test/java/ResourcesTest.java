/*
 * Checks the resources the MIDlet loads. everyLanguageHoldsEveryId loads each of the five language
 * files through Widget, asserts that each id listed in IDS has a string, and that each text in
 * FORMATS holds the stated number of %s and %d markers. pngLoadsFromShortReadsAndSkips defines
 * PngLoader a second time in a class loader whose resource streams hand out one byte per read and
 * per skip. It then compares the bytes PngLoader reports with the PNG file read directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Each language file loads through Widget and holds every string id the code asks for. */
public class ResourcesTest
{
    /** Layout texts, getString/text.get ids, soft keys, label tables and singular/plural pairs. */
    private static final String IDS = "221 1001-1003 1005-1009 1011-1014 1016-1018 1020-1023 1026 1028 "
            + "1031-1047 1052 1059-1066 1068-1080 1082-1087 1090-1092 1111-1125 1127-1160 "
            + "1162-1194 1197-1201 1203 1205 1208 1209 1212-1222 1232-1286";

    /** id, %s count, %d count, as the callers of Widget.formatString fill them. */
    private static final int[][] FORMATS = { { 221, 4, 0 }, { 1120, 1, 1 }, { 1121, 0, 1 }, { 1122, 2, 0 },
        { 1123, 1, 0 }, { 1124, 1, 0 }, { 1125, 1, 0 }, { 1127, 1, 0 }, { 1128, 1, 0 }, { 1129, 1, 0 },
        { 1130, 1, 0 }, { 1131, 2, 0 }, { 1132, 2, 0 }, { 1133, 2, 0 }, { 1134, 2, 0 }, { 1135, 1, 0 },
        { 1136, 1, 0 }, { 1137, 1, 0 }, { 1138, 1, 0 }, { 1139, 1, 0 }, { 1140, 1, 0 }, { 1141, 1, 0 },
        { 1142, 1, 0 }, { 1143, 1, 0 }, { 1144, 3, 0 }, { 1149, 5, 2 }, { 1150, 5, 2 }, { 1155, 5, 2 },
        { 1156, 5, 2 }, { 1157, 2, 2 }, { 1158, 3, 3 }, { 1159, 4, 2 }, { 1160, 4, 1 } };

    @Test
    public void everyLanguageHoldsEveryId()
    {
        Host.start();
        for (int lang = 0; lang < 5; lang++)
        {
            String file = Basketball.getLanguageFile(lang);
            Widget table = new Widget(file, "BballEng");
            // Entries are separated by spaces; each is a single id or an inclusive range a-b. A
            // single id splits into one piece, so the first and last bounds are the same.
            for (String range : IDS.split(" "))
            {
                String[] ends = range.split("-");
                int last = Integer.parseInt(ends[ends.length - 1]);
                for (int id = Integer.parseInt(ends[0]); id <= last; id++)
                {
                    assertNotNull(file + " id " + id, table.getString(id));
                }
            }
            for (int[] f : FORMATS)
            {
                String text = table.getString(f[0]);
                // The limit -1 keeps trailing empty pieces, so a marker at the very end still
                // counts: "a %s b %s" splits into three pieces, meaning 2 markers.
                assertEquals(file + " %s in " + f[0], f[1], text.split("%s", -1).length - 1);
                assertEquals(file + " %d in " + f[0], f[2], text.split("%d", -1).length - 1);
            }
        }
    }

    /**
     * PngLoader reads the whole file when the resource stream gives one byte per read and skip:
     * PngLoader is defined afresh in a loader whose resource streams do so.
     */
    @Test
    public void pngLoadsFromShortReadsAndSkips() throws Exception
    {
        Host.start();
        final ClassLoader app = ResourcesTest.class.getClassLoader();
        // Every other class is delegated to the application loader; only PngLoader is defined
        // here, so its class's resource lookups go to this loader's getResourceAsStream.
        ClassLoader trickle = new ClassLoader(app)
        {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                if (!name.equals("PngLoader"))
                {
                    return super.loadClass(name, resolve);
                }
                try
                {
                    // The class bytes come from the compiled PngLoader on the application class
                    // path, so the same code runs under the one-byte streams.
                    byte[] b = Files.readAllBytes(Paths.get(app.getResource("PngLoader.class").toURI()));
                    return defineClass(name, b, 0, b.length);
                }
                catch (Exception e)
                {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name)
            {
                return new FilterInputStream(app.getResourceAsStream(name))
                {
                    public int read(byte[] b, int off, int len) throws IOException
                    {
                        // Each read is capped at one byte; a request for zero bytes stays zero.
                        return super.read(b, off, Math.min(len, 1));
                    }

                    public long skip(long n) throws IOException
                    {
                        return super.skip(Math.min(n, 1));
                    }
                };
            }
        };
        Class<?> loader = trickle.loadClass("PngLoader");
        // The class here differs from the application's PngLoader, so it is built and read
        // entirely through reflection; no cast is possible.
        Object png = loader.getConstructor(String.class, byte[].class, int.class).newInstance("/player.png", null, 0);
        byte[] file = Files.readAllBytes(Paths.get(app.getResource("player.png").toURI()));
        // Both the length and the full contents must match the file, so a loader that stopped at
        // the first short read or short skip fails here.
        assertEquals("length", file.length, loader.getField("length").getInt(png));
        assertArrayEquals(file, (byte[]) loader.getField("data").get(png));
    }
}
