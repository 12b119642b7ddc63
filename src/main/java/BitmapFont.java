/*
 * Draws text from a single glyph-sheet image by clipping the graphics context to one glyph cell at
 * a time and shifting the sheet so that cell lands at the pen position. The constructor loads the
 * sheet, recolored through a palette unless the color is 0xff00ff, and stores the cell size, gap
 * and per-glyph widths. charIndex maps a character to its glyph slot. charAdvance and stringWidth
 * measure with the same gap-plus-width rule that drawString uses to move its pen, so measured and
 * drawn widths match.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * A glyph color of 0xff00ff uses the plain image loader. Any other color goes through PngLoader
     * with the color's RGB bytes at palette positions 1..3.
     */
    public BitmapFont(String resource, int charWidth, int charHeight, int advance, byte[] widths, int color) {
        glyphColor = color;
        System.gc();
        Image img;
        if (0xff00ff != glyphColor) {
            // Image loaded with palette entry 0, the glyphs, set to the glyph color
            byte[] palette = new byte[8];
            palette[0] = 0;
            // For example, color 0x336699 puts 0x33, 0x66 and 0x99 at palette bytes 1, 2 and 3;
            // bytes 4..7 stay zero.
            palette[1] = (byte) ((glyphColor >> 0x10) & 0xff);
            palette[2] = (byte) ((glyphColor >> 0x08) & 0xff);
            palette[3] = (byte) (glyphColor & 0xff);
            img = new PngLoader(resource, palette, 1).toImage();
        } else {
            img = Basketball.loadImage(resource);
        }
        image = img;
        this.cellWidth = charWidth;
        this.cellHeight = charHeight;
        this.gap = advance;
        charWidths = widths;
    }

    /**
     * There are 84 glyph slots, 58 for '!'..'Z' and 26 for 'a'..'z', so charWidths needs at least
     * 84 entries; space, control characters and anything above 'z' return -1.
     */
    private static int charIndex(int ch) {
        // '!'..'Z' map to 0..57
        if (ch >= 33 && ch <= 90) {
            return ch - 33;
        }
        // 'a'..'z' follow from 58
        if (ch >= 97 && ch <= 122) {
            return 58 + ch - 97;
        }
        return -1;
    }

    /**
     * Space is gap plus half a cell, e.g. gap 1 and cellWidth 10 give 6; characters without a
     * glyph take no width.
     */
    public int charAdvance(int ch) {
        if (0x20 == ch) {
            return gap + (cellWidth >> 1);
        }
        int index = charIndex(ch);
        if (-1 == index) {
            return 0;
        }
        return gap + charWidths[index];
    }

    /**
     * A length of -1 measures the whole string; any other length must not exceed s.length(), or
     * charAt throws.
     */
    public int stringWidth(String s, int length) {
        int width = 0;
        if (-1 == length) {
            length = s.length();
        }
        for (int i = 0; i < length; i++) {
            char ci = s.charAt(i);
            width += charAdvance(ci);
        }
        return width;
    }

    /**
     * Align bits: 1 draws the whole string and takes length as its precomputed pixel width, 2
     * centers and 4 right-aligns horizontally, 8 centers and 0x10 bottom-aligns vertically.
     * Returns the pixels the pen moved, e.g. a 40-pixel string with align 2 at x 100 starts at 80.
     */
    public int drawString(Graphics g, int x, int y, String s, int length, int align) {
        if (null == image) return 0;
        int drawLen = 0;
        int textWidth = 0;
        drawLen = length;
        int strLen = s.length();
        if (-1 == length || 0 != (1 & align) || drawLen > strLen) {
            drawLen = strLen;
        }
        if (0 != (1 & align)) {
            textWidth = length;
        } else if (0 != (align & 6)) {
            textWidth = stringWidth(s, drawLen);
        }
        if (0 != (align & 2)) {
            x -= textWidth / 2;
        } else if (0 != (align & 4)) {
            x -= textWidth;
        }
        if (0 != (align & 8)) {
            y -= cellHeight / 2;
        } else if (0 != (align & 0x10)) {
            y -= cellHeight;
        }
        int originalX = x;
        // The caller's clip is saved so each glyph's clip can be rebuilt from it and restored
        // after the loop.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        for (int i = 0; i < drawLen; i++) {
            char ci = s.charAt(i);
            int index = charIndex(ci);
            if (-1 == index) {
                if (' ' == ci) {
                    x += gap + (cellWidth >> 1);
                }
                continue;
            }
            // clipRect intersects with the current clip, so without this reset each glyph would
            // also be cut to the previous glyph's rectangle.
            g.setClip(clipX, clipY, clipW, clipH);
            g.clipRect(x, y, charWidths[index], cellHeight);
            // The sheet holds 28 glyphs per row, so index 30 is row 1, column 2 and the sheet is
            // drawn at x - 2*cellWidth, y - cellHeight; 0x14 is the TOP|LEFT anchor.
            g.drawImage(image,
                    x - cellWidth * (index % 0x1c),
                    y - cellHeight * (index / 0x1c),
                    0x14);
            x += gap + charWidths[index];
        }
        g.setClip(clipX, clipY, clipW, clipH);
        return x - originalX;
    }

    public boolean matchesGlyphColor(int color) {
        if (glyphColor == color) {
            return true;
        }
        return false;
    }

    public int cellWidth;
    public int cellHeight;
    public int gap;
    public Image image;
    public byte[] charWidths;
    public int glyphColor;
}
