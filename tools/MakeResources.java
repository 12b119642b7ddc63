/*
 * Generates every binary asset the MIDlet loads, in one run of main: per-language string tables, a
 * packed team-stats file, two bitmap-font sheets, flat placeholder images, a paletted player sheet
 * whose frame layout is parsed from a Java source file, palette files and short WAV clips. Each
 * generator builds its bytes in memory with big-endian DataOutputStream writes or BufferedImage
 * pixels, then passes them to write or save, which resolve names against OUT. All paths are
 * relative, so the tool must run from the project root. Bad input throws IllegalStateException and
 * stops the run, but files already written stay. shifty feeds both playerSheet and palettes, so
 * sheet indices 125-255 match Shifty.ACT.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Builds every binary resource the MIDlet loads into src/main/resources.
 * Run from the project root with JDK 17: java tools/MakeResources.java
 *
 * Sources: tools/lang/*.txt (string tables, "id TAB text", "\n" = line break), tools/teams.txt
 * (team data) and the frame rectangles of Player2.frameRects (read from src/main/java/Player2.java).
 * Placeholder art, palettes and sounds are laid out below. Glyphs are drawn from DejaVu Sans
 * (fonts-dejavu-core); the outputs are committed, so this tool is not needed at build time.
 */
public class MakeResources
{
    /**
     * Relative to the working directory; every output lands here and replaces any file of the same
     * name.
     */
    static final Path OUT = Path.of("src/main/resources");

    public static void main(String[] args) throws Exception
    {
        // Succeeds when the directory already exists.
        Files.createDirectories(OUT);
        // Each name selects both the input tools/lang/<name>.txt and the output <name>.rsg, so a
        // new language needs an entry here as well as a source file.
        for (String lang : new String[] { "English", "French", "German", "Italian", "Spanish" })
        {
            write(lang + ".rsg", stringTable(Path.of("tools/lang/" + lang + ".txt")));
        }
        write("bball.stats", teamStats(Path.of("tools/teams.txt")));

        // Fonts: Basketball.startApp gives /fs.png 8x9 cells, gap 0, widths regularCharWidths, and
        // /fb.png 18x11 cells, gap -1, widths boldCharWidths (capitals only: a-z reuse A-Z).
        fontSheet("fs.png", "DejaVuSans.ttf", 8, 9, 0, 10f, 7, false, new int[] {
            2, 4, 7, 8, 8, 7, 2, 8, 8, 8, 8, 3, 4, 3, 5, 5, 4, 5, 5, 5, 5, 5, 5, 5, 5, 2, 3, 5, 6,
            5, 5, 8, 6, 5, 6, 6, 5, 5, 6, 6, 2, 3, 6, 5, 6, 6, 7, 5, 7, 5, 5, 6, 6, 6, 6, 6, 6, 6,
            5, 5, 4, 5, 5, 5, 5, 5, 2, 3, 5, 2, 6, 5, 5, 5, 5, 4, 4, 4, 5, 6, 6, 6, 6, 5 });
        // With gap -1 the drawn ink is width - 2, so 'A' (index 32, width 9) gets 7 inked columns,
        // and every zero width leaves its cell blank.
        fontSheet("fb.png", "DejaVuSans-Bold.ttf", 18, 11, -1, 12.5f, 10, true, new int[] {
            0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 6, 4, 6, 6, 7, 6, 6, 6, 6, 6, 3, 0, 0,
            0, 0, 0, 0, 9, 10, 10, 10, 8, 8, 9, 10, 4, 9, 9, 8, 10, 10, 11, 9, 11, 10, 8, 10, 10,
            13, 17, 10, 10, 9, 9, 10, 10, 10, 8, 8, 9, 10, 4, 9, 9, 8, 10, 10, 11, 9, 11, 10, 8,
            10, 10, 13, 17, 10, 10, 9 });

        // Of these four generators, only playerSheet reads an input file (Player2.java).
        images();
        playerSheet();
        palettes();
        sounds();
    }

    // ---------------------------------------------------------------- string tables

    /**
     * Layout read by Widget.openScreenData / loadStrings: 32 header bytes, marker 0x10000000, a
     * directory of (UTF name, int absolute offset) ended by an empty name, then the BballEng
     * entry: int count, count x (int key, UTF text), keys ascending.
     */
    static byte[] stringTable(Path src) throws IOException
    {
        // Parallel lists: index i pairs keys.get(i) with texts.get(i).
        List<Integer> keys = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (String line : Files.readAllLines(src, StandardCharsets.UTF_8))
        {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            // A line with no tab gives indexOf -1, and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            int tab = line.indexOf('\t');
            int key = Integer.parseInt(line.substring(0, tab));
            // The two characters backslash and n become a real newline, so "A\nB" in the file is
            // stored as two lines.
            String text = line.substring(tab + 1).replace("\\n", "\n");
            // The comparison is <=, so a duplicate key is rejected just like a descending one.
            if (!keys.isEmpty() && key <= keys.get(keys.size() - 1))
                throw new IllegalStateException(src + ": key " + key + " not ascending");
            for (char c : text.toCharArray())
            {
                // Only these characters have glyphs in BitmapFont ('~' is drawn with no width).
                if (!(c == ' ' || c == '\n' || (c >= '!' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '~'))
                    throw new IllegalStateException(src + ": key " + key + " has undrawable '" + c + "'");
            }
            keys.add(key);
            texts.add(text);
        }
        // writeUTF stores a 2-byte length followed by modified UTF-8.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The 23 ASCII bytes of the tag fill the start, and the rest of the 32 bytes stays zero.
        byte[] header = new byte[32];
        byte[] tag = "Basketball string table".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(tag, 0, header, 0, tag.length);
        out.write(header);
        out.writeInt(0x10000000);
        String name = "BballEng";
        // 36 is the 32-byte header plus the 4-byte marker; "BballEng" costs 2 + 8 bytes of UTF
        // plus a 4-byte offset; the empty terminator name costs 2 bytes plus its 4-byte int. That
        // makes 36 + 14 + 6 = 56, where the count is written. name.length() equals the UTF byte
        // count only because the name is ASCII.
        int tableOffset = 36 + (2 + name.length() + 4) + (2 + 4);
        out.writeUTF(name);
        out.writeInt(tableOffset);
        // The directory ends with an empty name (two zero bytes) followed by a zero offset.
        out.writeUTF("");
        out.writeInt(0);
        out.writeInt(keys.size());
        for (int i = 0; i < keys.size(); i++)
        {
            out.writeInt(keys.get(i));
            out.writeUTF(texts.get(i));
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- team data

    /**
     * 30 records of 272 bytes as GameScreen.loadTeamStats reads them: conference, offense,
     * defense, overall, name[16], city[16], abbreviation[16], then 5 players of 7 ratings, a
     * skipped byte, a skipped int, first name[16], last name[16].
     */
    static byte[] teamStats(Path src) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // teams counts T lines; players counts the P lines since the most recent T.
        int teams = 0;
        int players = 0;
        for (String line : Files.readAllLines(src, StandardCharsets.US_ASCII))
        {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            // A T line needs at least 8 fields and a P line at least 10, or indexing throws.
            // String.split drops trailing empty fields, so a P line ending in an empty last name
            // has no f[9]. A line starting with anything other than T or P is ignored.
            String[] f = line.split("\t");
            if (f[0].equals("T"))
            {
                // Each new team first checks that the previous one got exactly 5 players; the last
                // team is checked after the loop.
                if (teams > 0 && players != 5)
                    throw new IllegalStateException("team " + (teams - 1) + " has " + players + " players");
                // writeByte keeps only the low 8 bits, and these four fields have no range check,
                // so 300 would be stored as 44.
                for (int i = 1; i <= 4; i++)
                    out.writeByte(Integer.parseInt(f[i]));
                text16(out, f[5]);
                text16(out, f[6]);
                text16(out, f[7]);
                teams++;
                players = 0;
            }
            else if (f[0].equals("P"))
            {
                for (int i = 1; i <= 7; i++)
                {
                    int r = Integer.parseInt(f[i]);
                    // Ratings stay on 0..10; rebounding (the 5th) is summed and used as a modulus.
                    if (r < 0 || r > 10 || (i == 5 && r < 1))
                        throw new IllegalStateException("rating out of range: " + line);
                    out.writeByte(r);
                }
                // Zero filler for the skipped byte and int keeps each player at 7 + 1 + 4 + 32 =
                // 44 bytes.
                out.writeByte(0);
                out.writeInt(0);
                // Only the first name must be non-empty.
                if (f[8].isEmpty())
                    throw new IllegalStateException("empty first name: " + line);
                text16(out, f[8]);
                text16(out, f[9]);
                players++;
            }
        }
        // A team header is 4 + 3 x 16 = 52 bytes, and 52 + 5 x 44 = 272, so 30 teams make 8160
        // bytes. The size test also catches P lines that appear before the first T, which count no
        // team but still add bytes.
        if (teams != 30 || players != 5 || bytes.size() != 30 * 272)
            throw new IllegalStateException("expected 30 teams of 5 players, got " + teams);
        return bytes.toByteArray();
    }

    /**
     * Writes a fixed 16-byte field padded with zeros; a 16-byte name gets no terminator.
     * Characters outside ASCII are encoded as '?' by getBytes.
     */
    static void text16(DataOutputStream out, String s) throws IOException
    {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        if (b.length > 16)
            throw new IllegalStateException("longer than 16 bytes: " + s);
        out.write(b);
        out.write(new byte[16 - b.length]);
    }

    // ---------------------------------------------------------------- fonts

    /**
     * 84 glyphs ('!'..'Z', 'a'..'z') in rows of 28 cells. Palette index 0 is the ink PngLoader
     * recolours, index 1 the transparent background. Each glyph fills its width less the space
     * the gap leaves to the next one.
     */
    static void fontSheet(String file, String ttf, int cw, int ch, int gap, float size, int baseline,
            boolean capsOnly, int[] widths) throws Exception
    {
        // Glyphs are drawn at 8x scale, and each output pixel is judged from the 8x8 block beneath
        // it.
        final int S = 8; // supersampling
        Font font;
        // The font comes from a fixed system path; when it is absent a logical sans-serif stands
        // in, bold only when capsOnly is set, so the output depends on the installed fonts.
        File f = new File("/usr/share/fonts/truetype/dejavu/" + ttf);
        if (f.exists())
            font = Font.createFont(Font.TRUETYPE_FONT, f).deriveFont(size * S);
        else
            font = new Font(Font.SANS_SERIF, capsOnly ? Font.BOLD : Font.PLAIN, Math.round(size * S));
        FontRenderContext frc = new FontRenderContext(null, true, true);
        // 28 columns by 3 rows hold the 84 cells: 224x27 pixels for 8x9 cells, 504x33 for 18x11
        // cells. The two-entry model makes index 0 opaque black and index 1 fully transparent.
        BufferedImage sheet = new BufferedImage(28 * cw, 3 * ch, BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel(8, 2, new byte[] { 0, 0 }, new byte[] { 0, 0 }, new byte[] { 0, 0 },
                        new byte[] { (byte) 255, 0 }));
        // Every pixel starts as background index 1, so only pixels that pass the coverage test
        // become ink.
        for (int y = 0; y < sheet.getHeight(); y++)
            for (int x = 0; x < sheet.getWidth(); x++)
                sheet.getRaster().setSample(x, y, 0, 1);
        for (int i = 0; i < 84; i++)
        {
            // i 0..57 maps to 33..90 ('!'..'Z') and i 58..83 to 97..122, so i = 58 gives 'a'.
            char c = (char) (i < 58 ? 33 + i : 97 + i - 58);
            if (capsOnly)
                c = Character.toUpperCase(c);
            // Ink columns are the width plus the gap, less one blank column. Regular '!' has width
            // 2 and gap 0, giving 1, and anything below 1 leaves the cell empty.
            int ink = widths[i] + gap - 1;
            if (ink < 1)
                continue;
            GlyphVector gv = font.createGlyphVector(frc, String.valueOf(c));
            Rectangle2D vb = gv.getVisualBounds();
            BufferedImage big = new BufferedImage(cw * S, ch * S, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = big.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            // The glyph is only squeezed horizontally, never widened, to fit the ink columns; the
            // max(1.0, ...) avoids dividing by a zero-width bound.
            double sx = Math.min(1.0, (ink * S) / Math.max(1.0, vb.getWidth()));
            double drawn = vb.getWidth() * sx;
            // The concatenated steps apply to the outline in reverse order: its left edge moves to
            // x = 0, then it is scaled in x, then centred in the ink width with its baseline on
            // row baseline.
            AffineTransform t = new AffineTransform();
            t.translate((ink * S - drawn) / 2.0, baseline * S);
            t.scale(sx, 1.0);
            t.translate(-vb.getX(), 0);
            g.fill(t.createTransformedShape(gv.getOutline()));
            g.dispose();
            // Row-major cell origin: i = 30 lands in column 2 of row 1.
            int cx = (i % 28) * cw;
            int cy = (i / 28) * ch;
            for (int y = 0; y < ch; y++)
            {
                // Columns past ink stay background and form the spacing; x < cw keeps a wide glyph
                // inside its cell.
                for (int x = 0; x < ink && x < cw; x++)
                {
                    // A fully white block sums to 255 x 64 = 16320, so the normal 40% threshold is
                    // 6528.
                    int sum = 0;
                    for (int yy = 0; yy < S; yy++)
                        for (int xx = 0; xx < S; xx++)
                            sum += big.getRaster().getSample(x * S + xx, y * S + yy, 0);
                    // The thinnest glyphs (bold 1, I) keep their stem.
                    if (sum >= (ink <= 2 ? 0.25 : 0.4) * 255 * S * S)
                        sheet.getRaster().setSample(cx + x, cy + y, 0, 0);
                }
            }
        }
        // Palette order is kept: index 0 opaque black ink, index 1 transparent.
        indexedPng(sheet, 2, new int[] { 0x000000, 0xffffff }, new int[] { 255, 0 }, file);
    }

    // ---------------------------------------------------------------- placeholder images

    static void images() throws IOException
    {
        // flat images are opaque TYPE_INT_RGB, with no transparency.
        flat("splash4.png", 176, 220, 0x102040);
        flat("splash5.png", 176, 200, 0x204010);
        flat("splash1.png", 176, 220, 0x401010);
        // Menu header under the blue titles, and the 32x32 tile behind the white texts.
        flat("menuHdr.png", 176, 19, 0xd8d8d8);
        flat("menuBg.png", 32, 32, 0x203050);
        // Button band: rows 1-16 normal, rows 23-38 selected (Basketball.drawScore).
        BufferedImage bar = argb(130, 39);
        fill(bar, 0, 1, 130, 16, 0xb0b0b0);
        fill(bar, 0, 23, 130, 16, 0xffa040);
        save(bar, "menubar.png");
        // Interface sheet: the rectangles GameScreen cuts from it.
        BufferedImage ui = argb(113, 94);
        fill(ui, 11, 44, 14, 13, 0xe0e0e0);
        fill(ui, 11, 65, 14, 13, 0xe0e0e0);
        fill(ui, 36, 45, 14, 13, 0xe0e0e0);
        fill(ui, 36, 59, 14, 13, 0xe0e0e0);
        fill(ui, 50, 44, 26, 14, 0xc0c000);
        fill(ui, 50, 64, 26, 16, 0x00c0c0);
        fill(ui, 76, 44, 13, 18, 0xff8000);
        fill(ui, 89, 44, 24, 18, 0xffffff);
        fill(ui, 76, 62, 11, 8, 0xffff00);
        fill(ui, 76, 70, 11, 8, 0xffff00);
        fill(ui, 88, 62, 7, 12, 0xffff00);
        fill(ui, 95, 62, 7, 12, 0xffff00);
        fill(ui, 21, 78, 16, 16, 0xff4040);
        save(ui, "interface.png");
        flat("trophy.png", 40, 60, 0xd4af37);
        flat("nokia.png", 16, 16, 0x808080);
        // Two 52x50 logo frames side by side: normal, then highlighted.
        BufferedImage frame = argb(104, 50);
        fill(frame, 0, 0, 52, 50, 0x606060);
        fill(frame, 52, 0, 52, 50, 0xffa040);
        save(frame, "logoFrame.png");
        flat("vs.png", 21, 16, 0xff2020);
        String[] logos = { "hawkslogo", "celticslogo", "bobcatslogo", "bullslogo", "cavslogo", "mavslogo",
            "nuggetslogo", "pistonslogo", "warriors", "rockets", "pacers", "clippers", "lakers", "grizzlogo",
            "heatlogo", "buckslogo", "twolveslogo", "netslogo", "hornetslogo", "knickslogo", "magiclogo",
            "76erslogo", "sunslogo", "blazerslogo", "kingslogo", "spurslogo", "sonicslogo", "raptorslogo",
            "jazzlogo", "wizardslogo" };
        // A hue step of 0.137 per team gives each of the 30 logos a different colour; the mask
        // drops the alpha byte that HSBtoRGB sets.
        for (int i = 0; i < logos.length; i++)
            flat(logos[i] + ".png", 38, 38, Color.HSBtoRGB(i * 0.137f, 0.7f, 0.85f) & 0xffffff);
        // Court sheet: ball, marker, hoop, nets, player markers, clock and off-screen arrows.
        BufferedImage court = argb(64, 65);
        // Each rectangle is { x, y, width, height }.
        int[][] arrows = { { 0, 0, 8, 12 }, { 8, 0, 10, 10 }, { 18, 0, 12, 9 }, { 30, 0, 10, 10 },
            { 0, 12, 8, 12 }, { 8, 12, 10, 11 }, { 18, 12, 12, 8 }, { 30, 12, 10, 10 } };
        for (int[] r : arrows)
            fill(court, r[0], r[1], r[2], r[3], 0xffff00);
        fill(court, 0, 24, 10, 40, 0xffffff);
        int[][] nets = { { 10, 54, 9, 11 }, { 10, 24, 9, 12 }, { 19, 24, 9, 11 }, { 10, 36, 9, 14 }, { 19, 36, 10, 18 } };
        for (int[] r : nets)
            fill(court, r[0], r[1], r[2], r[3], 0xe0e0e0);
        int[][] markers = { { 30, 35, 34, 11 }, { 42, 47, 22, 12 }, { 37, 59, 9, 6 }, { 46, 59, 9, 6 }, { 55, 59, 9, 6 } };
        for (int[] r : markers)
            fill(court, r[0], r[1], r[2], r[3], 0x40ff40);
        // Fills run in order, so a later rectangle overwrites an earlier one where they overlap:
        // the red strip covers the bottom two rows of this black box, and the green bar below
        // covers part of the first arrow.
        fill(court, 31, 22, 32, 13, 0x000000);
        fill(court, 31, 33, 32, 2, 0xff0000);
        fill(court, 0, 0, 2, 5, 0x40ff40);
        fill(court, 40, 0, 7, 7, 0xffffff);
        fill(court, 54, 0, 7, 7, 0xff8000);
        save(court, "courtstuff2.png");
        flat("smcourt.png", 380, 177, 0xc89858);
        flat("crowd.png", 30, 43, 0x404040);
    }

    static BufferedImage argb(int w, int h)
    {
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Does no bounds check; a rectangle outside the image makes setRGB throw. Alpha is forced to
     * 0xff, so every fill is opaque even on ARGB images.
     */
    static void fill(BufferedImage img, int x, int y, int w, int h, int rgb)
    {
        for (int j = y; j < y + h; j++)
            for (int i = x; i < x + w; i++)
                img.setRGB(i, j, 0xff000000 | rgb);
    }

    static void flat(String name, int w, int h, int rgb) throws IOException
    {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, w, h, rgb);
        save(img, name);
    }

    /**
     * Lets ImageIO choose the PNG encoding, which suits these non-indexed images only.
     */
    static void save(BufferedImage img, String name) throws IOException
    {
        ImageIO.write(img, "png", OUT.resolve(name).toFile());
    }

    // ---------------------------------------------------------------- player sheet

    /**
     * 8-bit palette sheet with all 256 entries, as GameScene.loadPlayerImages recolours them:
     * 0-74 primary kit ramp, 75-124 trim ramp, 125-255 Shifty.ACT. Index 255 is the transparent
     * background. Each frame of Player2.frameRects holds a plain figure.
     */
    static void playerSheet() throws IOException
    {
        // Reads the Java source itself, so the sheet always matches the rectangles compiled into
        // the game.
        String src = Files.readString(Path.of("src/main/java/Player2.java"));
        // Non-greedy and DOTALL: the match may span lines and ends at the first "};" after the
        // first "frameRects = {".
        Matcher m = Pattern.compile("frameRects = \\{(.*?)\\};", Pattern.DOTALL).matcher(src);
        if (!m.find())
            throw new IllegalStateException("Player2.frameRects not found");
        // Matches brace groups of four integers that may be negative, with any whitespace after
        // the commas.
        Matcher r = Pattern.compile("\\{\\s*(-?\\d+),\\s*(-?\\d+),\\s*(-?\\d+),\\s*(-?\\d+)\\s*\\}").matcher(m.group(1));
        List<int[]> rects = new ArrayList<>();
        // Starting at 1 keeps the image at least 1x1 when no rectangle is found; otherwise it
        // reaches the furthest right and bottom edges, so a rectangle {10, 0, 20, 30} needs 30x30.
        int w = 1;
        int h = 1;
        while (r.find())
        {
            int[] q = { Integer.parseInt(r.group(1)), Integer.parseInt(r.group(2)), Integer.parseInt(r.group(3)), Integer.parseInt(r.group(4)) };
            rects.add(q);
            w = Math.max(w, q[0] + q[2]);
            h = Math.max(h, q[1] + q[3]);
        }
        byte[] red = new byte[256];
        byte[] green = new byte[256];
        byte[] blue = new byte[256];
        byte[] alpha = new byte[256];
        int[] base = shifty();
        for (int i = 0; i < 256; i++)
        {
            red[i] = (byte) (base[i] >> 16);
            green[i] = (byte) (base[i] >> 8);
            blue[i] = (byte) base[i];
            alpha[i] = (byte) 255;
        }
        // Only index 255 is transparent, the background filled in below.
        alpha[255] = 0;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel(8, 256, red, green, blue, alpha));
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.getRaster().setSample(x, y, 0, 255);
        // 40 falls in the primary ramp (0-74) and 100 in the trim ramp (75-124), so the game
        // recolours jersey and shorts, while 130 (skin) and 140 (shoes) take the fixed Shifty
        // colours.
        final int SKIN = 130, JERSEY = 40, SHORTS = 100, SHOE = 140;
        for (int[] q : rects)
        {
            int x = q[0], y = q[1], fw = q[2], fh = q[3];
            int cx = x + fw / 2;
            // Worked for a 12x30 frame: head 5, torso max(4, 6) = 6, jersey 12 rows, shorts 5,
            // legs from y+22 for 6 rows, shoes on rows y+28 and y+29.
            int head = Math.max(3, fh / 6);
            band(img, cx - head / 2, y, head, head, SKIN);
            int torso = Math.max(4, fw / 2);
            band(img, cx - torso / 2, y + head, torso, fh * 2 / 5, JERSEY);
            band(img, x + 1, y + head + 1, fw - 2, 3, SKIN); // arms
            band(img, cx - torso / 2, y + head + fh * 2 / 5, torso, fh / 6, SHORTS);
            int legTop = y + head + fh * 2 / 5 + fh / 6;
            band(img, cx - torso / 2, legTop, 2, y + fh - 2 - legTop, SKIN);
            band(img, cx + torso / 2 - 2, legTop, 2, y + fh - 2 - legTop, SKIN);
            band(img, cx - torso / 2, y + fh - 2, torso, 2, SHOE);
        }
        // Copies the palette into the int form indexedPng takes, with alpha 255 everywhere except
        // entry 255.
        int[] rgb = new int[256];
        int[] a = new int[256];
        for (int i = 0; i < 256; i++)
        {
            rgb[i] = base[i];
            a[i] = alpha[i] & 0xff;
        }
        indexedPng(img, 256, rgb, a, "player.png");
    }

    /**
     * Writes an 8-bit palette PNG keeping the palette order (ImageIO would move the transparent
     * entry to index 0, which PngLoader recolours).
     */
    static void indexedPng(BufferedImage img, int colours, int[] rgb, int[] alpha, String name) throws IOException
    {
        // Every sample must be below colours, because the PLTE written here has only that many
        // entries.
        int w = img.getWidth();
        int h = img.getHeight();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++)
        {
            // Every PNG scanline starts with a filter-type byte.
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++)
                raw.write(img.getRaster().getSample(x, y, 0));
        }
        // Deflater's default (non-nowrap) mode produces the zlib stream that IDAT requires; the
        // loop drains output until the stream is finished.
        java.util.zip.Deflater deflater = new java.util.zip.Deflater(9);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished())
            z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        // Bit depth 8, colour type 3 (palette), then compression, filter and interlace methods 0.
        hd.write(new byte[] { 8, 3, 0, 0, 0 });
        chunk(out, "IHDR", ihdr.toByteArray());
        byte[] plte = new byte[colours * 3];
        byte[] trns = new byte[colours];
        for (int i = 0; i < colours; i++)
        {
            plte[i * 3] = (byte) (rgb[i] >> 16);
            plte[i * 3 + 1] = (byte) (rgb[i] >> 8);
            plte[i * 3 + 2] = (byte) rgb[i];
            trns[i] = (byte) alpha[i];
        }
        // PNG requires PLTE before tRNS, and both before IDAT; tRNS holds one alpha value per
        // palette entry.
        chunk(out, "PLTE", plte);
        chunk(out, "tRNS", trns);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        write(name, bytes.toByteArray());
    }

    /**
     * The length covers only the data; the CRC covers the type and data, as the PNG chunk format
     * defines, and the cast keeps its 32 bits.
     */
    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException
    {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /**
     * Clips to the image but not to the frame, so a band can spill into a neighbouring frame; a
     * zero or negative size draws nothing.
     */
    static void band(BufferedImage img, int x, int y, int w, int h, int index)
    {
        for (int j = y; j < y + h; j++)
            for (int i = x; i < x + w; i++)
                if (i >= 0 && j >= 0 && i < img.getWidth() && j < img.getHeight())
                    img.getRaster().setSample(i, j, 0, index);
    }

    // ---------------------------------------------------------------- palettes

    /**
     * Shifty.ACT: 256 RGB triplets. Entries 125-255 are the fixed colours (skin, shoes, greys);
     * 0-124 are overwritten by the kit files.
     */
    static int[] shifty()
    {
        // Starts as a grey ramp, where i * 0x010101 puts the same byte in each channel (16 gives
        // 0x101010).
        int[] p = new int[256];
        for (int i = 0; i < 256; i++)
            p[i] = (i * 0x010101) & 0xffffff;
        for (int i = 125; i < 160; i++)
            p[i] = 0xc08060; // skin
        // Runs after the skin loop, so shoes override 140-149 and skin keeps 125-139 and 150-159.
        for (int i = 140; i < 150; i++)
            p[i] = 0x202020; // shoes
        return p;
    }

    /**
     * Every Primary{N}.ACT (75 triplets, kit) and Trim{N}.ACT (50 triplets) that GameScene.kitPalettes
     * names, each a plain ramp of its own hue.
     */
    static void palettes() throws IOException
    {
        int[] shifty = shifty();
        // 256 entries of 3 bytes each.
        byte[] s = new byte[768];
        for (int i = 0; i < 256; i++)
        {
            s[i * 3] = (byte) (shifty[i] >> 16);
            s[i * 3 + 1] = (byte) (shifty[i] >> 8);
            s[i * 3 + 2] = (byte) shifty[i];
        }
        Files.write(OUT.resolve("Shifty.ACT"), s);
        // Only the numbers listed here get files.
        int[] primaries = { 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23, 24 };
        int[] trims = { 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 14, 15, 17, 19, 20, 21, 22, 23, 24, 25 };
        // HSBtoRGB uses only the fractional part of the hue, so n = 24 gives 4.152, which acts as
        // 0.152; trims add 0.5 to take the opposite hue.
        for (int n : primaries)
            Files.write(OUT.resolve("Primary" + n + ".ACT"), ramp(n * 0.173f, 75));
        for (int n : trims)
            Files.write(OUT.resolve("Trim" + n + ".ACT"), ramp(n * 0.173f + 0.5f, 50));
    }

    static byte[] ramp(float hue, int count)
    {
        byte[] b = new byte[count * 3];
        for (int i = 0; i < count; i++)
        {
            // Brightness rises linearly from 0.45 at i = 0 to 0.95 at i = count - 1; the shifts
            // below keep the low byte of each channel.
            int rgb = Color.HSBtoRGB(hue, 0.8f, 0.45f + 0.5f * i / (count - 1));
            b[i * 3] = (byte) (rgb >> 16);
            b[i * 3 + 1] = (byte) (rgb >> 8);
            b[i * 3 + 2] = (byte) rgb;
        }
        return b;
    }

    // ---------------------------------------------------------------- sounds

    /**
     * Short 8 kHz 8-bit mono PCM WAV files for GameScene.loadSounds (audio/x-wav).
     */
    static void sounds() throws IOException
    {
        // At 8000 samples per second: horn lasts 0.3 s at 220 Hz, swish 0.15 s of noise, brick 0.1
        // s at 90 Hz, cheer 0.4 s of noise.
        write("horn.wav", wav(2400, 0, 220));
        write("swish.wav", wav(1200, 1, 0));
        write("brick.wav", wav(800, 0, 90));
        write("cheer.wav", wav(3200, 1, 0));
    }

    static byte[] wav(int samples, int noise, int freq) throws IOException
    {
        // Seeding with the length makes each noise clip the same on every run.
        java.util.Random rnd = new java.util.Random(samples);
        byte[] pcm = new byte[samples];
        for (int i = 0; i < samples; i++)
        {
            // Amplitude falls linearly from 60 to near 0, so at the midpoint it is 30.
            int amp = 60 * (samples - i) / samples;
            // Noise is uniform in [-amp, amp]. The square wave flips every 8000 / (2 x freq)
            // samples, about 18 for 220 Hz, which gives freq full cycles per second; freq is
            // ignored for noise.
            int v = noise != 0 ? rnd.nextInt(2 * amp + 1) - amp : (((i * freq * 2) / 8000) % 2 == 0 ? amp : -amp);
            // 8-bit WAV samples are unsigned around 128, so values stay within 68..188.
            pcm[i] = (byte) (128 + v);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        // DataOutputStream is big-endian and RIFF is little-endian, hence reverseBytes; 36 covers
        // the header bytes after this field that come before the samples.
        out.writeInt(Integer.reverseBytes(36 + samples));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1)); // PCM
        out.writeShort(Short.reverseBytes((short) 1)); // mono
        out.writeInt(Integer.reverseBytes(8000));
        // Byte rate is 8000 samples x 1 byte, and block align 1 frame of 1 byte.
        out.writeInt(Integer.reverseBytes(8000));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        out.write(pcm);
        return bytes.toByteArray();
    }

    static void write(String name, byte[] data) throws IOException
    {
        Files.write(OUT.resolve(name), data);
    }
}
