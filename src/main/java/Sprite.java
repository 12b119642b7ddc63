/*
 * Places a sprite on a pseudo-3D court. setWorldPosition projects world x, y, z into screenX and
 * screenY, keeping floorY before the height is applied and, while visible, groundY. drawSprite
 * draws the main image at screenY using the setLayout values, mirrored when index is negative or
 * flipped is set. paintFrame draws a frameTable cell chosen by state from altImage at groundY.
 * Both draws clip to a 176-wide area from y 12, 14 pixels shorter while commentaryTime is
 * positive.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    public void setImages(Image normal, Image flipped) {
        image = normal;
        altImage = flipped;
    }

    /**
     * Returns the negated x from the last setWorldPosition.
     */
    public int getOffsetX() {
        return -offsetX;
    }

    /**
     * attacking survives only when the state being replaced is 6; a hidden sprite returns from
     * paintFrame before its state, such as -99, indexes frameTable.
     */
    public void setIndicator(int newState) {
        attacking = (state == 0x06) && attacking;
        // state -99 hides the sprite
        visible = !(newState == -99);
        state = newState;
    }

    /**
     * Quantities use 10-bit fixed point (>>10). With x 0, y 0 and z 2048, screenY goes 2 → 3 → 1,
     * floorY is 3 and screenX is 0.
     */
    public void setWorldPosition(int x, int y, int z) {
        offsetX = x;
        // t1 grows more negative as x grows, shrinking the divisors below so that larger x gives
        // larger offsets.
        int t1 = -(x * 0x78) >> 10;
        int part1 = (2 * ((x * 0x3f0 >> 10) * 0x4b)) / (0x12c00 + t1);
        screenY = 2;
        screenY += part1;
        int part2 = (2 * (y * 40)) / (0xa000 + t1);
        screenX = part2;
        // Both axes are scaled to screen pixels, vertical by 1.5 and horizontal by 1.9.
        screenY = (150 * screenY) / 100;
        screenX = (190 * screenX) / 100;
        floorY = screenY;
        screenY -= z >> 10;
        // A hidden sprite keeps its last groundY, so paintFrame uses the old ground position once
        // it is shown again, until the next setWorldPosition.
        if (visible) {
            groundY = floorY;
        }
    }

    public void paintFrame(Graphics g, int baseX, int baseY) {
        if (!visible) return;
        // Each row gives the cell's x, y in altImage, its width and height, and the offset from
        // the anchor point; state must be 0..6.
        int fx = frameTable[state][0];
        int fy = frameTable[state][1];
        int fw = frameTable[state][2];
        int fh = frameTable[state][3];
        int fox = frameTable[state][4];
        int foy = frameTable[state][5];

        // baseX and baseY act as the view origin, e.g. state 2 with screenX 0 and baseX 0 puts the
        // cell at x 187.
        int drawX = (190 - (baseX - screenX)) - fox;
        int drawY = (88 - baseY + groundY) - foy;
        // Every state except 2 is drawn 40 pixels higher.
        if (state != 2) {
            drawY -= 40;
        }
        if (state == 6) {
            attacking = true;
        }
        g.setClip(0, 12, 176, 198 - ((Basketball.currentGame.commentaryTime > 0) ? 14 : 0));
        g.clipRect(drawX, drawY, fw, fh);
        if (g.getClipWidth() <= 0 || g.getClipHeight() <= 0) return;
        g.drawImage(altImage, drawX - fx, drawY - fy, 0);
    }

    public void drawSprite(Graphics g, int baseX, int baseY) {
        // The absolute value of index is the drawn width, and a negative index also selects
        // mirrored drawing.
        int displayW = Basketball.absValue(index);
        int displayH = height;
        try {
            drawX = (190 - (baseX - screenX)) - anchorX;
            drawY = (88 - baseY + screenY) - anchorY;
            g.setClip(0, 12, 176, 198 - ((Basketball.currentGame.commentaryTime > 0) ? 14 : 0));
            g.clipRect(drawX, drawY, displayW, displayH);
            if (g.getClipWidth() <= 0 || g.getClipHeight() <= 0) return;
            if (index < 0 || flipped) {
                int imgW = image.getWidth();
                int imgH = image.getHeight();
                // Transform 2 is the horizontal mirror, so the x shift measures the pivot from the
                // image's right edge.
                g.drawRegion(image, 0, 0, imgW, imgH, 2,
                        drawX - (imgW - displayW - pivotX),
                        drawY - pivotY, 0x14);
            } else {
                g.drawImage(image, drawX - pivotX, drawY - pivotY, 0);
            }
        } catch (Exception ex) {
            // swallow
        }
    }

    /**
     * The last parameter is ignored.
     */
    public void setLayout(int px, int py, int idx, int h, int ax, int ay, int unused) {
        pivotX = px;
        pivotY = py;
        index = idx;
        height = h;
        anchorX = ax;
        anchorY = ay;
    }

    public int screenX;
    public int drawX;
    public int drawY;
    public int state = 0x00;
    public int index;
    public int height;
    public int floorY;
    public boolean flipped;
    public boolean attacking;

    private boolean visible = false;
    private int pivotX;
    private int pivotY;
    private int screenY;
    private int anchorX;
    private int anchorY;
    private int offsetX;
    private int groundY;
    private Image image;
    private Image altImage;

    private static final int[][] frameTable = new int[][] {
        {0x25, 0x3b, 0x09, 6, 5, 3},
        {0x37, 0x3b, 0x09, 6, 5, 3},
        {0x28, 0x00, 7, 7, 3, 3},
        {0x2a, 0x2f, 0x16, 12, 0x0b, 6},
        {0x00, 0x00, 2, 5, 4, 0x2e},
        {0x2e, 0x3b, 0x09, 6, 5, 3},
        {0x1e, 0x23, 0x22, 0x0b, 0x11, 5}
    };
}
