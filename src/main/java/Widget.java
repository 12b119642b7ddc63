/*
 * Builds and runs a tree of UI widgets drawn on a MIDP canvas: text labels, buttons, images,
 * scrolling text and whole screens. Screens are read from a packed resource or from layouts built
 * in code through openScreenData and the stream constructor. A screen becomes live through enter,
 * which pushes it onto a static screen stack with pushScreen, and is torn down by leave, which
 * pops and disposes it. Input reaches the current screen through dispatchEvent, and handleEvent
 * then routes it to the default or focused child, moves focus with moveFocus, or changes the
 * widget's own flags, bounds, scroll or press state. Painting walks rootWidgets and children
 * recursively, wrapping text with wrapText and drawing it with BitmapFont instances that getFont
 * caches per weight and color, while a separate constructor loads an id-to-string table that
 * getString searches.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor used decides the kind of widget: labels and images get 0x8000, which keeps them
 * out of focus, buttons get 0x100, and loaded screens get 512. The low bits 1, 2 and 4 mean right
 * or left alignment and scrolling on text widgets. On a screen, bits 1 and 2 turn on vertical and
 * horizontal navigation. A child that carries bit 4 becomes the screen's default child in enter.
 */
public class Widget
{
    /**
     * Widgets created through InitBounds with a null parent; paintRoots draws them in insertion
     * order, so later entries paint over earlier ones.
     */
    public static Vector rootWidgets = new Vector();
    /**
     * Screen that receives dispatched events when dispatchEvent is given no target; only
     * pushScreen and popScreen change it.
     */
    private static Widget currentWidget;
    /**
     * Earlier current screens; pushScreen removes an existing entry before pushing so a screen is
     * stacked at most once, and dispose removes a disposed widget so it cannot be popped back.
     */
    private static Stack widgetStack = new Stack();

    /**
     * One BitmapFont for each text color already requested, kept per weight and searched by
     * getFont before a new font is built.
     */
    private static Vector regularFonts = new Vector();
    private static Vector boldFonts = new Vector();
    /**
     * These stay null until setFontConfig runs; while a weight's path is null, getFont returns
     * null for it.
     */
    private static String regularFontPath = null;
    private static String boldFontPath = null;
    private static int regularFontWidth;
    private static int boldFontWidth;
    private static int regularFontHeight;
    private static int boldFontHeight;
    private static int regularFontGap;
    private static int boldFontGap;
    /**
     * Per-character width tables handed unchanged to every new BitmapFont of that weight.
     */
    private static byte[] regularCharWidths;
    private static byte[] boldCharWidths;

    /**
     * Used as the selectedColor of every button that the screen constructor loads.
     */
    public static int whiteColor = 0xffffff;

    public Widget parent;
    public int widgetId;
    public int left;
    public int top;
    public int width;
    public int height;
    /**
     * Bit set read throughout the class: 0x1000 hides the widget and its subtree from paint,
     * 0x2000 marks it selected, and 0x4000 halves its fill color. A widget with any of 0x1000,
     * 0x4000 or 0x8000 is passed over by moveFocus and enter.
     */
    public int flags;
    /**
     * Painted in order and scanned by moveFocus and findChildById; dispose sets it to null, which
     * paint and enter check for.
     */
    public Vector children = new Vector();

    /**
     * When non-null, paintContent draws only this image and skips the fill and text steps.
     */
    private Image image = null;
    public String text = null;
    private BitmapFont font = null;
    private BitmapFont selectedFont = null;
    private int textColor;
    /**
     * The value 0xff00ff means no fill in paintContent; any other value is painted as a background
     * rectangle.
     */
    public int backColor = 0xff00ff;
    public int selectedColor;
    /**
     * Start and end offsets into text, one pair per line, followed by one extra pair that wrapText
     * fills with the widest line's width and 0.
     */
    private int[] lineOffsets;
    /**
     * Upper bound on the number of lines wrapText may write into lineOffsets.
     */
    public int visibleLines;
    /**
     * Number of wrapped lines that paintContent draws. Image widgets reuse it as their vertical
     * draw offset. A value of 0 on a text widget makes paintContent draw the whole string at one
     * point instead of line by line.
     */
    public int lineCount = 0;

    /**
     * Child that receives routed screen input and the 258 and 259 selection events; changed by
     * setFocus, enter and leave.
     */
    private Widget focusedChild = null;
    /**
     * Child that enter picks because it has flag 4; it sees events 513 and 514 before focus
     * routing and can consume them.
     */
    private Widget defaultChild = null;

    /**
     * The value -1 means no command; any other value makes event 517 on a screen reissue itself as
     * event 265 with this value in x.
     */
    public int commandId = -1;

    /**
     * Set by event 513 on an active button and cleared by events 259 and 263 and by firing. Event
     * 514 only fires the button while this is set.
     */
    private boolean pressed;

    /**
     * Inactive widgets draw nothing in paintContent and are skipped with their subtree in paint;
     * an inactive screen returns 1 for routed input without acting on it.
     */
    public boolean active = false;
    
    /**
     * Pixel height of the wrapped text, never below height; when it is larger, paintContent
     * scrolls the text instead of centering it.
     */
    private int contentHeight;
    /**
     * Pixels of content scrolled past the top edge; it can be negative, which draws the text below
     * the top edge.
     */
    private int scrollOffset;
    /**
     * Added to scrollOffset on each event 516. The auto-scroll value 1 from setText survives key
     * release in event 514, while any other value is reset to 0 there.
     */
    private int scrollSpeed;

    /**
     * String table filled by loadStrings; getString's binary search needs stringKeys in ascending
     * order.
     */
    private int stringCount;
    private int[] stringKeys;
    private String[] stringValues;
    
    /**
     * Set only for the screen named LangConfirm; on that screen vertical focus moves also step
     * Basketball.langIndex.
     */
    public boolean langConfirm = false;

    public Widget()
    {

    }

    /**
     * Stores the geometry and links the widget into the tree, so it is painted from then on. With
     * no parent it joins rootWidgets; otherwise it is appended to the parent's children, and paint
     * draws later siblings over earlier ones. Scrolling is reset, so contentHeight starts equal to
     * height.
     */
    private void InitBounds(Widget parent, int id, int x, int y, int w, int h, int flags)
    {
        this.parent = parent;
        widgetId = id;
        left = x;
        top = y;
        width = w;
        height = h;
        this.flags = flags;
        scrollOffset = 0;
        contentHeight = height;
        scrollSpeed = 0;

        if (null == this.parent)
        {
            rootWidgets.addElement(this);
        }
        else
        {
            parent.addChild(this);
        }
    }

    /**
     * Builds an image widget. When the image is smaller than the requested box, the box shrinks to
     * the image and is centered in the requested area. For example, w 100 with a 60-pixel-wide
     * image moves x right by 20 and sets w to 60; height is handled the same way. The 0x8000 flag
     * keeps the widget out of focus.
     */
    private Widget(Widget parent, int id, int x, int y, int w, int h, int flags, Image image,
            int drawOffsetY)
    {
        this.image = image;
        this.lineCount = drawOffsetY;

        if (null != this.image)
        {
            if (this.image.getWidth() < w)
            {
                x += (w - this.image.getWidth()) / 2;
                w = this.image.getWidth();
            }
            if (this.image.getHeight() < h)
            {
                y += (h - this.image.getHeight()) / 2;
                h = this.image.getHeight();
            }
        }

        InitBounds(parent, id, x, y, w, h, flags | 0x8000);
        active = true;
    }

    /**
     * Builds a text label. getFont picks the bold weight when flag 2048 is set. setFontConfig must
     * have run first, because the font's cellHeight is read here. The constructor sets width
     * before InitBounds so the setText call at the end can wrap to it. The 0x8000 flag keeps
     * labels out of focus.
     */
    public Widget(Widget parent, int id, int x, int y, int w, int h, int flags, int textColor,
            int matteColor, String text)
    {
        this.textColor = textColor;
        backColor = matteColor;
        font = getFont(this.textColor, (2048 == (flags & 2048)));

        if (0 == (4 & this.flags))
        {
            // For example, h 24 with a 12-pixel cell gives 2 lines; a box shorter than one cell
            // gives 0, which is raised to 1 below.
            visibleLines = h / font.cellHeight;

            if (visibleLines <= 0)
            {
                visibleLines = 1;
            }

            // One start and end pair per line, plus the trailing pair that wrapText writes after
            // the last line.
            lineOffsets = new int[2 + (2 * visibleLines)];
        }
        else
        {
            lineOffsets = null;
        }

        width = w;
        this.flags = flags;

        InitBounds(parent, id, x, y, w, h, flags | 0x8000);
        setText(text);
        active = true;
    }

    /**
     * Builds a button. Flag 0x100 turns on press handling in handleEvent, and together with 0x2000
     * it turns on the selected look in paintContent. The text is stored without wrapping, so
     * lineCount stays 0 and paintContent draws the whole string at one point.
     */
    private Widget(Widget parent, int id, int x, int y, int w, int h, int flags, int textColor,
            int matteColor, int selectedColor, String text)
    {
        this.text = text;
        this.textColor = textColor;
        this.backColor = matteColor;
        this.selectedColor = selectedColor;
        pressed = false;

        InitBounds(parent, id, x, y, w, h, flags | 0x100);
        font = getFont(this.textColor, (2048 == (flags & 2048)));
        selectedFont = getFont(this.textColor, (2048 == (flags & 2048)));
        active = true;
    }

    /**
     * Detaches the widget and its whole subtree. Each child's dispose removes that child from this
     * children vector through removeChild, which is what lets the firstElement loop end.
     * Afterwards children is null, which paint and enter check for; a second call skips the child
     * loop.
     */
    public final void dispose()
    {
        image = null;
        text = null;
        lineOffsets = null;

        widgetStack.removeElement(this);

        Widget w;
        while (null != children
                && !children.isEmpty())
        {
            w = (Widget) children.firstElement();
            w.dispose();
        }

        children = null;

        // Root widgets leave rootWidgets and others leave their parent's children, so neither
        // paintRoots nor the parent's paint reaches this widget again.
        if (null == parent)
        {
            rootWidgets.removeElement(this);
        }
        else if (null != parent)
        {
            parent.removeChild(this);
        }

        parent = null;

        selectedFont = null;
        font = null;

        // Make sure the canvas isn't sending us events! >_<
        GameCanvas.removePending(this);
    }

    public final void addChild(Widget child)
    {
        children.addElement(child);
    }

    public final boolean removeChild(Widget child)
    {
        return children.removeElement(child);
    }

    /**
     * Stores the text and recomputes lineCount. Null text and flag-256 widgets keep lineCount at
     * 0. With flag 4, the text is first wrapped with no array and a cap of 0x7fff just to count
     * lines. lineOffsets is then sized for exactly that count and a second pass fills it, so no
     * line is dropped. Without flag 4, the text goes into the existing array and lines past
     * visibleLines are lost.
     */
    public final void setText(String text)
    {
        this.text = text;
        if ((null == this.text)
                || (256 == (flags & 256)))
        {
            lineCount = 0;
            return;
        }

        if (4 == (flags & 4))
        {
            visibleLines = wrapText(font, this.text, null, width, 0x7fff, false);

            if (visibleLines <= 0)
            {
                visibleLines = 1;
            }

            lineOffsets = new int[2 + (2 * visibleLines)];
            lineCount = wrapText(font, this.text, lineOffsets, width, visibleLines, false);
            // For example, 10 lines of a 12-pixel cell give 122. A box 190 high raises
            // contentHeight to 190 and leaves scrollSpeed unchanged, while a box 100 high keeps
            // 122 and starts scrolling at 1 pixel per step.
            contentHeight = 2 + (lineCount * font.cellHeight);

            if (contentHeight < height)
            {
                contentHeight = height;
            }
            else
            {
                scrollSpeed = 1;
            }

            // Re-register this widget for periodic scroll updates.
            GameCanvas.removePending(this);
            // Removing the widget first keeps repeated setText calls from registering it twice.
            GameCanvas.addPending(this, 125);
            // Starting half a box below the top makes the first lines appear from the middle of
            // the box. Event 516 clamps at 0 only while scrolling backwards, so this negative
            // start survives forward auto-scrolling.
            scrollOffset = height / -2;
        }
        else
            lineCount = wrapText(font, this.text, lineOffsets, width, visibleLines, false);
    }

    /**
     * A RuntimeException from one root abandons the remaining roots for this frame but is not
     * passed on to the caller.
     */
    public static void paintRoots(Graphics g)
    {
        try
        {
            for (int i = 0, iC = rootWidgets.size(); i < iC; ++i)
            {
                Widget w = (Widget) rootWidgets.elementAt(i);
                w.paint(g);
            }
        }
        catch (RuntimeException e)
        {
        }
    }

    /**
     * Draws this widget and then its children, so children paint over it. A hidden (0x1000),
     * disposed or inactive widget draws nothing and hides its whole subtree. An exception in one
     * child skips the remaining siblings.
     */
    public final void paint(Graphics g)
    {
        if ((0 == (flags & 0x1000))
                && (null != children)
                && active)
        {
            // setClip replaces rather than intersects, so each child sets its own clip and is not
            // clipped to this widget's bounds.
            g.setClip(left, top, width, height);
            paintContent(g);

            try
            {
                for (int i = 0, iC = children.size(); i < iC; ++i)
                {
                    Widget w = (Widget) children.elementAt(i);
                    w.paint(g);
                }
            }
            catch (RuntimeException e)
            {
            }
        }
    }

    /**
     * Draws in three steps: an image alone if there is one, otherwise a background fill, and then
     * the text. Fill color and font switch to the selected set for a selected button.
     */
    public void paintContent(Graphics g)
    {
        if (!active)
            return;
        
        // Flag-256 widgets have content drawn by Basketball.drawScore, after which the usual fill
        // and text steps still run.
        if (256 == (flags & 256))
        {
            Basketball.drawScore(g, this);
        }

        if (null != image)
        {
            // For image widgets, lineCount holds the offset passed in as drawOffsetY, so the image
            // is drawn that many pixels higher.
            g.drawImage(image, left, top - lineCount, (Graphics.LEFT | Graphics.TOP));
            return;
        }

        int fillColor;
        BitmapFont font;

        // 8448 is 0x2000 together with 0x100, so a button that is currently selected uses
        // selectedColor and selectedFont and gets a dark top edge and a white bottom edge below.
        if (8448 == (flags & 8448))
        {
            fillColor = selectedColor;
            font = selectedFont;
        }
        else
        {
            fillColor = backColor;
            font = this.font;
        }

        if (0xff00ff != fillColor)
        {
            // Halves each channel. The mask clears the lowest bit of every byte, so the shift
            // cannot carry one channel into the next: 0xff8040 becomes 0xfe8040 and then 0x7f4020.
            if (0 != (flags & 0x4000))
            {
                fillColor &= 0xfefefe;
                fillColor >>= 1;
            }

            g.setColor(fillColor);
            g.fillRect(left, top, width, height);

            // With flag 512, which every loaded screen carries, only the fill is drawn and the
            // edge and text steps are skipped.
            if (512 == (flags & 512))
            {
                return;
            }

            if (8448 == (flags & 8448))
            {
                g.setColor(0x99);
                g.fillRect(left, top, width, 1);
                g.setColor(0xffffff);
                g.fillRect(left, top + height - 1, width, 1);
            }
        }

        if (null != text
                && null != font)
        {
            // Wrapped text is drawn line by line. A lineCount of 0, as on buttons and flag-256
            // widgets, takes the single-string path further down.
            if (0 != lineCount)
            {
                int x;
                int anchor;

                // Anchor values are the bitmap font's own alignment codes.
                if (0 != (flags & 1))
                {
                    x = left + width;
                    anchor = 4;
                }
                else
                {
                    if (0 != (flags & 2))
                    {
                        x = left + 2;
                        anchor = 0;
                    }
                    else
                    {
                        x = left + (width / 2);
                        anchor = 2;
                    }
                }
                
                // Vertically center short blocks of text.
                int y;
                
                if (contentHeight <= height)
                {
                    // Example: box height 18, one line, 12-pixel cell: y is top + 3, which centers
                    // the line.
                    y = top + ((height - (lineCount * font.cellHeight)) / 2);
                }
                else
                {
                    // Scrolling text is shifted up by scrollOffset pixels; the clip set in paint
                    // hides whatever falls outside the box.
                    y = top - scrollOffset;
                }
                
                for (int i = 0; i < lineCount; ++i)
                {
                    // A line whose end offset is 0 is not drawn but still uses a row of height, so
                    // later lines keep their positions.
                    if (lineOffsets[(i * 2) + 1] > 0)
                    {
                        font.drawString(g, x, y,
                                text.substring(lineOffsets[i * 2], lineOffsets[(i * 2) + 1]), -1,
                                anchor);
                    }

                    y += font.cellHeight;
                }
            }
            else
            {
                // The clip is widened to the whole canvas here, so unwrapped text can extend past
                // this widget's box.
                g.setClip(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
                font.drawString(g, left + 5, top + (height / 2), text, -1, 8);
            }
        }
    }

    /**
     * Asks the canvas to repaint this widget's rectangle only. handleEvent calls it before and
     * after a move or resize so that both the old and new areas are refreshed.
     */
    public final void repaintBounds()
    {
        Basketball.canvas.repaint(left, top, width, height);
    }

    /**
     * Returns nonzero when the event was consumed. Screens (flag 512) first route events 513, 514,
     * 515, 517 and 518. An inactive screen swallows them, the default child gets 513 and 514
     * first, 513 may move focus, 517 may become a command, and what is left goes to the focused
     * child. Other events, and routed ones when no child is focused, fall through to the switch,
     * which changes this widget's own state.
     */
    public int handleEvent(int eventId, int x, int y)
    {
        if ((512 == (flags & 512))
                && (eventId == 513
                || eventId == 514
                || eventId == 515
                || eventId == 517
                || eventId == 518))
        {
        	if(!active)
        		return 1;
        	
            if (null != defaultChild
                    && (eventId == 513
                    || eventId == 514))
            {
                // A nonzero result from the default child, such as a scroll key taken by scrolling
                // text, ends routing here, and the key does not also move focus.
                if (0 != defaultChild.handleEvent(eventId, x, y))
                {
                    return 1;
                }
            }

            if (eventId == 513)
            {
                // Flag 1 on a screen turns on vertical navigation: x of 1 or key 2 moves up, and x
                // of 6 or key 8 moves down.
                if (0 != (flags & 1))
                {
                    if (x == 1 || y == Canvas.KEY_NUM2)
                    {
                        if (langConfirm)
                        {
                            // Steps the language index down, wrapping 0 to 4; the matching step
                            // below wraps 4 to 0, so the index stays within 0 to 4.
                            Basketball.langIndex = ((Basketball.langIndex - 1) < 0) ? 4 : Basketball.langIndex - 1;
                        }
                        moveFocus(0, -1);
                        return 1;
                    }
                    if (x == 6 || y == Canvas.KEY_NUM8)
                    {
                        if (langConfirm)
                        {
                            Basketball.langIndex = ((Basketball.langIndex + 1) > 4) ? 0 : Basketball.langIndex + 1;
                        }

                        moveFocus(0, 1);
                        return 1;
                    }
                }
                
                // Flag 2 turns on horizontal navigation the same way, with x of 2 or key 4 for
                // left and x of 5 or key 6 for right.
                if (0 != (flags & 2))
                {
                    if (x == 2 || y == Canvas.KEY_NUM4)
                    {
                        moveFocus(-1, 0);
                        return 1;
                    }
                    if (x == 5 || y == Canvas.KEY_NUM6)
                    {
                        moveFocus(1, 0);
                        return 1;
                    }
                }   
                
            }
            else if (eventId == 517)
            {
                if (-1 != commandId)
                {
                    // Reissued on this same widget as event 265 with the command in x; the result
                    // is returned at once, and the focused child does not see the event.
                    return handleEvent(265, commandId, 0);
                }
            }

            if (null != focusedChild)
            {
                return focusedChild.handleEvent(eventId, x, y);
            }
        }

        switch (eventId)
        {
            // Sets 0x4000 (halved fill) and 0x8000 (excluded from focus); a nonzero x suppresses
            // the repaint.
            case 256:
            {
                flags |= (0x4000 | 0x8000);
                if (0 == x)
                {
                    repaintBounds();
                }
            }
                return 1;

            // Undoes event 256 by clearing both flags, with the same rule on x for repainting.
            case 257:
            {
                flags &= ~(0x4000 | 0x8000);
                if (0 == x)
                {
                    repaintBounds();
                }
            }
                return 1;

            // Marks this widget selected once; a repeated 258 while it is selected does nothing.
            // The selection passes down to the focused child, so a screen and its focused button
            // become selected together.
            case 258:
            {
                if (0 == (flags & 0x2000))
                {
                    flags |= 0x2000;
                    if (null != focusedChild)
                    {
                        focusedChild.handleEvent(eventId, x, y);
                    }
                    repaintBounds();
                }
            }
                return 1;

            // Deselects the widget and clears pressed, then passes the deselection to the focused
            // child. Nothing is repainted if the widget was not selected.
            case 259:
            {
                pressed = false;
                if (0 != (flags & 0x2000))
                {
                    flags &= ~0x2000;
                    if (null != focusedChild)
                    {
                        focusedChild.handleEvent(eventId, x, y);
                    }
                    repaintBounds();
                }
            }
                return 1;

            // A nonzero x shows the widget by clearing 0x1000, and x of 0 hides it. If the flag
            // already has the wanted state, the call returns before repainting.
            case 260:
            {
                if (0 != x)
                {
                    if (0 == (flags & 0x1000))
                        return 1;

                    flags &= ~0x1000;
                }
                else
                {
                    if (0 != (flags & 0x1000))
                        return 1;

                    flags |= 0x1000;
                }
            }
                repaintBounds();
                return 1;

            // Event 261 moves the widget to (x, y), and event 262 resizes it to width x and height
            // y; repainting before and after refreshes both the old and the new rectangle.
            case 261:
            case 262:
            {
                repaintBounds();
                if (261 == eventId)
                {
                    left = x;
                    top = y;
                }
                else
                {
                    width = x;
                    height = y;
                }
                repaintBounds();
            }
                return 1;

            case 263:
            {
                pressed = false;
            }
                return 1;

            // On text taller than its box, an up or down key sets scrollSpeed to one cell and
            // applies the first step at once through event 516. That speed keeps being applied on
            // later 516 events until a clamp or event 514 stops it. On an active button, the
            // select input (x 8 or key 5) only sets pressed; firing waits for release.
            case 513:
            {
                if (contentHeight > height)
                {
                    if (x == 1 || y == Canvas.KEY_NUM2)
                    {
                        scrollSpeed = -font.cellHeight;
                        handleEvent(516, 0, 0);
                        return 1;
                    }
                    else if (x == 6 || y == Canvas.KEY_NUM8)
                    {
                        scrollSpeed = font.cellHeight;
                        handleEvent(516, 0, 0);
                        return 1;
                    }
                }

                if (active && 0 != (flags & 0x100)
                        && (x == 8
                        || y == Canvas.KEY_NUM5))
                {
                    pressed = true;
                    return 1;
                }
            }
                return 0;

            // Release clears a key-driven scroll speed but keeps the auto-scroll speed of 1. A
            // button that was pressed falls through to the firing code after the switch; anything
            // else returns 0.
            case 514:
            {
                if (1 != scrollSpeed)
                {
                    scrollSpeed = 0;
                }

                if (!active || !pressed)
                    return 0;
            }
                break;

            // Applies one scroll step and clamps it. Example: height 100, contentHeight 150,
            // scrollOffset 45 and speed 10 give 55; since 55 + 100 exceeds 150, the offset is
            // clamped to 50 and the scroll stops. This branch always returns 0.
            case 516:
            {
                if (scrollSpeed != 0)
                {
                    scrollOffset += scrollSpeed;
                    if (scrollOffset < 0
                            && scrollSpeed < 0)
                    {
                        scrollOffset = 0;
                        scrollSpeed = 0;
                    }
                    if (scrollOffset + height > contentHeight)
                    {
                        scrollOffset = contentHeight - height;
                        scrollSpeed = 0;
                    }

                    repaintBounds();
                }
            }
                return 0;

            // Event 518 fires an active button directly, with no press needed first.
            case 518:
                break;

            default:
                return 0;
        }

        // Firing clears pressed and sends the parent event 265 with this widget's id in x. A
        // widget without flag 0x100, or an inactive one, returns 0 instead.
        if (active && 0 != (flags & 0x100))
        {
            pressed = false;
            if (null != parent)
            {
                parent.handleEvent(265, widgetId,
                        (pressed ? 1 : 0));
            }
            return 1;
        }
        return 0;
    }

    /**
     * Makes widget the current screen and returns the one it replaced, or null if there was none.
     * The old current screen gets event 259 and is pushed, after any earlier copy is removed from
     * the stack. The new one gets event 258. Pushing the screen that is already current changes
     * nothing and returns it.
     */
    public static Widget pushScreen(Widget widget)
    {
        Widget previous;
        if (widget == currentWidget)
        {
            return currentWidget;
        }
        else if (null != currentWidget)
        {
            widgetStack.removeElement(currentWidget);
            widgetStack.push(currentWidget);
            currentWidget.handleEvent(259, 0, 0);
        }
        previous = currentWidget;

        currentWidget = widget;
        currentWidget.handleEvent(258, 0, 0);
        return previous;
    }

    public static Widget getCurrentScene()
    {
        return currentWidget;
    }

    /**
     * Only the current screen can be popped, and any other argument is ignored. The popped screen
     * gets event 259. The stack's top then becomes current and gets event 258, or currentWidget
     * becomes null when the stack is empty.
     */
    public static void popScreen(Widget widget)
    {
        if (widget != currentWidget)
        {
            return;
        }

        currentWidget.handleEvent(259, 0, 0);
        if (widgetStack.empty())
        {
            currentWidget = null;
            return;
        }

        currentWidget = (Widget) widgetStack.pop();
        currentWidget.handleEvent(258, 0, 0);
    }

    /**
     * Sends an event to parent, or to the current screen when parent is null. Returns 0 when
     * neither exists or when handling throws a RuntimeException, which is swallowed here.
     */
    public static int dispatchEvent(Widget parent, int eventId, int x, int y)
    {
        try
        {
            if ((null == parent)
                    && (null != currentWidget))
            {
                parent = currentWidget;
            }
            if (null == parent)
                return 0;

            return parent.handleEvent(eventId, x, y);
        }
        catch (RuntimeException e)
        {
        }

        return 0;
    }

    /**
     * Must run before any label or button is built, because getFont returns null for a weight
     * whose path is unset. Fonts already cached keep the settings they were built with, since the
     * cache is not cleared here.
     */
    public static void setFontConfig(String regularName, int regularWidth, int regularHeight,
            int regularGap, byte[] regularMetrics, String boldName, int boldWidth,
            int boldHeight, int boldGap, byte[] boldMetrics)
    {
        regularFontPath = regularName;
        boldFontPath = boldName;
        regularFontWidth = regularWidth;
        boldFontWidth = boldWidth;
        regularFontHeight = regularHeight;
        boldFontHeight = boldHeight;
        regularFontGap = regularGap;
        boldFontGap = boldGap;
        regularCharWidths = regularMetrics;
        boldCharWidths = boldMetrics;
    }

    /**
     * Fonts are cached per weight. A cached font is reused when its matchesGlyphColor accepts the
     * color; otherwise a new font is built and cached. Returns null until setFontConfig has set a
     * path for that weight.
     */
    public static BitmapFont getFont(int color, boolean bold)
    {
        if ((bold && null == boldFontPath)
                || (!bold && null == regularFontPath))
            return null;

        BitmapFont font;
        Vector fontList = (bold ? boldFonts : regularFonts);

        Enumeration e = fontList.elements();
        while (e.hasMoreElements())
        {
            font = (BitmapFont) e.nextElement();
            if (font.matchesGlyphColor(color))
            {
                return font;
            }
        }

        // The new font takes the chosen weight's path, cell size, gap and width table together
        // with the requested color. It is appended to that weight's list so later calls can reuse
        // it.
        font = (bold ? new BitmapFont(boldFontPath,
                boldFontWidth, boldFontHeight,
                boldFontGap, boldCharWidths, color)
                : new BitmapFont(regularFontPath, regularFontWidth,
                        regularFontHeight, regularFontGap, regularCharWidths, color));
        fontList.addElement(font);
        return font;
    }

    /**
     * Returns a stream positioned at the start of a screen's record data, or of a string table
     * when loadStrings calls it. The name BballEng is looked up in the directory of a packed
     * resource. Every other name is assembled in memory, and the builder's stream is returned.
     */
    public static DataInputStream openScreenData(String fileName, String screenName)
    {
    	System.out.println("Opening: " + screenName);
    	if (screenName.equals("BballEng"))
        {
            InputStream is = Widget.class.getResourceAsStream(fileName);
            DataInputStream dis = new DataInputStream(is);
            try
            {
                // The header is 32 bytes, followed by an int that must equal the expected value;
                // otherwise the stream is closed and null is returned.
                dis.skipBytes(32);
                if (0x10000000L != dis.readInt())
                {
                    dis.close();
                    return null;
                }
                // Bytes consumed so far: the 32 skipped bytes plus the 4-byte int, 36 in all.
                long fileOffset = 8 + 28;
                String entryName;
                do
                {
                    entryName = dis.readUTF();
                    long entryOffset = dis.readInt();
                    // Each directory entry holds a 2-byte UTF length, the name and a 4-byte
                    // offset, so a 5-character name advances fileOffset by 11. Counting the name's
                    // bytes with length() holds only for names made of single-byte characters.
                    fileOffset += (2 + entryName.length() + 4);
                    if (0 == screenName.compareTo(entryName))
                    {
                        // entryOffset counts from the start of the resource, so skipping the
                        // difference lands on the entry's data. The stream is returned open, and
                        // the caller closes it.
                        dis.skipBytes((int) (entryOffset - fileOffset));
                        return dis;
                    }
                }
                while (0 != entryName.length());
            }
            catch (IOException e)
            {
                try
                {
                    dis.close();
                }
                catch (IOException ignored)
                {
                }
                return null;
            }

        }


        // The remaining names are laid out in code. Each branch creates a RecordBuilder and calls
        // addLabel, addButton or addImage for the screen's elements.
        RecordBuilder p = null;
        if (screenName.equals("Splash1"))
        {
            p = new RecordBuilder(1);
            p.addImage("/splash4.png", 0, 0, 0, 0, 0, 0, 176, 220);
        }
        else if (screenName.equals("Splash2"))
        {
            p = new RecordBuilder(0);
            p.addLabel("", 999, 0, 0, 0xffffff, 0, 0, 176, 220);
            p.addImage("/splash5.png", 99, 0, 0, 0, 0, 0, 176, 220);
            p.addLabel("www.studio.example", 999, 0, 0, 0xff00ff, 0, 200, 176, 20);
        }
        else if (screenName.equals("Splash3"))
        {
            p = new RecordBuilder(1);
            p.addImage("/splash1.png", 99, 0, 0, 0, 0, 0, 176, 220);
        }
        else if (screenName.equals("LangConfirm"))
        {
            p = new RecordBuilder(1);

            int pd1 = 0, pd2 = 0;
            // Five buttons, matching the five values 0 to 4 that langIndex cycles through on this
            // screen.
            p.addLabel("", 1013, 2048, 0xff, 0xff00ff, 0, 0, 176, 17);
            p.addButton("ENGLISH", 901, 2048, 0xff, 0xff00ff, 9 + 45, 11 + 54, 150 + 51, 18);
            p.addButton("FRENCH", 904, 2048, 0xff, 0xff00ff, 9 + 45, 11 + 18 + 54, 150 + 51, 18);
            p.addButton("GERMAN", 903, 2048, 0xff, 0xff00ff, 9 + 45, 11 + 18 * 2 + 54, 150 + 51, 18);
            p.addButton("ITALIAN", 905, 2048, 0xff, 0xff00ff, 9 + 45, 11 + 18 * 3 + 54, 150 + 51, 18);
            p.addButton("SPANISH", 902, 2048, 0xff, 0xff00ff, 9 + 45, 11 + 18 * 4 + 54, 150 + 51, 18);
        }
        else if (screenName.equals("Main"))
        {
            p = new RecordBuilder(1);
            int pd1 = 0, pd2 = 0, pd3 = 0;
            // Each button sits 18 pixels below the previous one and 4 pixels further right. Moving
            // down from (19, 47), moveFocus aims at (19, 65); the button at (23, 65) scores 4,
            // under the 18-pixel limit, so it is picked.
            p.addLabel("", 1001, 2048, 0xff, 0xff00ff, 0, 2, 176, 17);
            p.addButton("", 1002, 2048, 0xff, 0xff00ff, 19, 47, 176, 18);
            p.addButton("", 1003, 2048, 0xff, 0xff00ff, 23, 65, 176, 18);
            p.addButton("", 1200, 2048, 0xff, 0xff00ff, 27, 83, 176, 18);
            p.addButton("", 1006, 2048, 0xff, 0xff00ff, 31, 101, 176, 18);
            p.addButton("", 1012, 2048, 0xff, 0xff00ff, 35, 119, 176, 18);
            p.addButton("", 1014, 2048, 0xff, 0xff00ff, 39, 137, 176, 18);
            p.addButton("", 1007, 2048, 0xff, 0xff00ff, 43, 155, 176, 18);
        }
        else if (screenName.equals("AreYouExit"))
        {
            p = new RecordBuilder(1);

            p.addLabel("", 1193, 2048, 0xff, 0xff00ff, 0, 0, 176, 17);
            p.addLabel("", 1194, 0, 0xffffff, 0xff00ff, 0, 30, 176, 130);
        }
        else if (screenName.equals("Options"))
        {
            p = new RecordBuilder(1);

            int pd1 = 0, pd2 = 0, pd3 = 0;
            p.addLabel("", 1008, 2048, 0xff, 0xff00ff, 0, 0, 176, 17);
            p.addButton("", 1013, 2048, 0xff, 0xff00ff, 23, 65, 176, 18);
            p.addButton("", 1005, 2048, 0xff, 0xff00ff, 27, 83, 176, 18);
            p.addButton("", 1203, 2048, 0xff, 0xff00ff, 31, 101, 176, 18);
            p.addButton("", 1009, 2048, 0xff, 0xff00ff, 35, 119, 176, 18);
            p.addButton("", 1011, 2048, 0xff, 0xff00ff, 39, 137, 176, 18);
        }
        else if (screenName.equals("UserProfile"))
        {
            p = new RecordBuilder(1);
            p.addLabel("Profile", 999, 2048, 0xff, 0xff00ff, 0, 2, 176, 17);
            p.addButton("Erase Profile", 1203, 2048, 0xffffff, 0xff00ff, 33, 190, 176, 18);
        }
        else if (screenName.equals("ErasePro"))
        {
            p = new RecordBuilder(1);
            p.addLabel("ERASE PROFILE", 999, 2048, 0xff, 0xff00ff, 0, 2, 176, 17);
            p.addLabel("Are you sure you would like to erase this profile?  All user statistics will revert to zero.", 999,
                    0, 255, 0xff00ff, 0, 19, 176, 190);
        }
        else if (screenName.equals("SelTeamRats"))
        {
            p = new RecordBuilder(1);
            int pd1 = 0, pd2 = 0;
            p.addLabel("", 1034, 2048, 0xff, 0xff00ff, 0, 0, 176, 17);
            // The labels with flag 2 and those with flag 1 share the same boxes. The first set
            // draws left-aligned at left + 2, and the second draws right-aligned against the right
            // edge, giving two columns in one row.
            p.addLabel("", 1035, 2, 0xffffff, 0xff00ff, 20 + 77, 11 + 61, 59 - 2, 11);
            p.addLabel("", 1036, 2, 0xffffff, 0xff00ff, 20 + 77, (29 - 6) + 61, 59 - 2, 11);
            p.addLabel("", 1037, 2, 0xffffff, 0xff00ff, 20 + 77, 96, 59 - 2, 11);
            p.addLabel("LAKERS", 233, 0, 0xffffff, 0xff00ff, 20, 22 + 120, 59 - 2, 24);
            p.addLabel("", 238, 1, 0xffffff, 0xff00ff, 20 + 77, 11 + 61, 59 - 3, 11);
            p.addLabel("", 239, 1, 0xffffff, 0xff00ff, 20 + 77, (29 - 6) + 61, 59 - 3, 11);
            p.addLabel("", 240, 1, 0xffffff, 0xff00ff, 20 + 77, 96, 59 - 3, 11);
            p.addButton("", 1046, 0, 0xffffff, 0xff00ff, 0, 20, 176, 18);
        }
        else if (screenName.equals("PlayerStats"))
        {
            p = new RecordBuilder(2);
            int pd1 = 0, pd2 = 0;
            p.addLabel("", 261, 2048, 0xff, 0xff00ff, 0, 0, 176, 17);
            p.addLabel("", 233, 2048, 0xff, 0xff00ff, 0, 44, 176, 22);
            // Rows are 13 pixels apart, starting at y 71, with columns at x 22, 100 and 130.
            p.addLabel("", 1038, 2, 0xffffff, 0xff00ff, 11 + 11, 60 + 11, 70, 10);
            p.addLabel("", 241, 0, 0xffffff, 0xff00ff, 11 + 89, 60 + 11, 20, 10);
            p.addLabel("", 242, 0, 0xffffff, 0xff00ff, 11 + 119, 60 + 11, 20, 10);
            p.addLabel("", 243, 2, 0xffffff, 0xff00ff, 11 + 11, 60 + 11 + 13 * 1, 70, 10);
            p.addLabel("", 248, 0, 0xffffff, 0xff00ff, 11 + 89, 60 + 11 + 13 * 1, 20, 10);
            p.addLabel("", 253, 0, 0xffffff, 0xff00ff, 11 + 119, 60 + 11 + 13 * 1, 20, 10);
            p.addLabel("", 244, 2, 0xffffff, 0xff00ff, 11 + 11, 60 + 11 + 13 * 2, 70, 10);
            p.addLabel("", 249, 0, 0xffffff, 0xff00ff, 11 + 89, 60 + 11 + 13 * 2, 20, 10);
            p.addLabel("", 254, 0, 0xffffff, 0xff00ff, 11 + 119, 60 + 11 + 13 * 2, 20, 10);
            p.addLabel("", 245, 2, 0xffffff, 0xff00ff, 11 + 11, 60 + 11 + 13 * 3, 70, 10);
            p.addLabel("", 250, 0, 0xffffff, 0xff00ff, 11 + 89, 60 + 11 + 13 * 3, 20, 10);
            p.addLabel("", 255, 0, 0xffffff, 0xff00ff, 11 + 119, 60 + 11 + 13 * 3, 20, 10);
            p.addLabel("", 246, 2, 0xffffff, 0xff00ff, 11 + 11, 60 + 11 + 13 * 4, 70, 10);
            p.addLabel("", 251, 0, 0xffffff, 0xff00ff, 11 + 89, 60 + 11 + 13 * 4, 20, 10);
            p.addLabel("", 256, 0, 0xffffff, 0xff00ff, 11 + 119, 60 + 11 + 13 * 4, 20, 10);
            p.addLabel("", 247, 2, 0xffffff, 0xff00ff, 11 + 11, 60 + 11 + 13 * 5, 70, 10);
            p.addLabel("", 252, 0, 0xffffff, 0xff00ff, 11 + 89, 60 + 11 + 13 * 5, 20, 10);
            p.addLabel("", 257, 0, 0xffffff, 0xff00ff, 11 + 119, 60 + 11 + 13 * 5, 20, 10);
            p.addButton("", 1087, 0, 0xffffff, 0xff00ff, 0, 270, 176, 18);
            
        }
        else if (screenName.equals("NormScrnSel"))
        {
            p = new RecordBuilder(2);
            p.addLabel("", 1028, 2048, 0xff, 0xff00ff, 0, 0, 176, 17);
            p.addLabel("", 233, 0, 0xffffff, 0xff00ff, 20, 133, 0, 24);
            p.addLabel("", 234, 0, 0xffffff, 0xff00ff, 97, 133, 0, 24);
            p.addButton("", 1031, 2048, 0xff, 0xff00ff, 0, 270, 176, 18);
        }
        else if (screenName.equals("ScrnSelSide"))
        {
            p = new RecordBuilder(2);
            p.addLabel("", 1032, 2048, 0xff, 0xff00ff, 0, 0, 176, 17);
            p.addButton("", 1033, 2048, 0xff, 0xff00ff, 0, 270, 176, 18);
        }
        else if (screenName.equals("StartingGame"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1083, 2048, 0xff, 0xff00ff, 0, 0, 176, 17);
            p.addLabel("", 1084, 0, 0xffffff, 0xff00ff, 0, 30, 176, 130);
        }
        else if (screenName.equals("Help1"))
        {
            p = new RecordBuilder(1);
            int pd1 = 0;
            p.addLabel("", 1047, 2048, 0xff, 0xff00ff, 0, 0, 176, 17);
            p.addLabel("MOVEMENT", 999, 0, 0xffffff, 0xff00ff, 0, 37, 176, 14);
            p.addLabel("Left", 999, 0, 0xffffff, 0xff00ff, 0, 37 + 14, 88, 14);
            p.addLabel("Right", 999, 0, 0xffffff, 0xff00ff, 0, 78, 88, 14);
            p.addLabel("Diagonal", 999, 0, 0xffffff, 0xff00ff, 88, 37 + 14, 88, 14);
            p.addLabel("Up/Down", 999, 0, 0xffffff, 0xff00ff, 88, 78, 88, 14);
            p.addLabel("OFFENSE / DEFENSE", 999, 0, 0xffffff, 0xff00ff, 0, 112, 176, 14);
            p.addLabel("Shoot  Pass", 999, 0, 0xffffff, 0xff00ff, 0, 126, 88, 14);
            p.addLabel("Steal  Switch", 999, 0, 0xffffff, 0xff00ff, 88, 126, 88, 14);
            p.addButton("", 1052, 0, 0xffffff, 0xff00ff, 0, 270, 176, 18);
        }
        else if (screenName.equals("Help3"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1059, 2048, 0xff, 0xff00ff, 0, 0, 176, 17);
            // Flag 4, once loaded as this label's flags, makes setText size its lines for
            // scrolling. It also makes the label the screen's default child in enter, so up and
            // down keys scroll it.
            p.addLabel("", 1060, 4, 0xffffff, 0xff00ff, 0 + 10, 0 + 19, 176 - 20, 190);
            p.addButton("", 1197, 0, 0xffffff, 0xff00ff, 0, 20, 176, 18);
        }
        else if (screenName.equals("StartOverlay"))
        {
            p = new RecordBuilder(1, 38, 60, 100, 100);
            p.addButton("", 1189, 0, 0xffffff, 0xff00ff, 0, 116, 176, 18);
            p.addButton("", 1061, 0, 0xffffff, 0xff00ff, 0, 116 + 16, 176, 18);
        }
        else if (screenName.equals("Playoffs"))
        {
            p = new RecordBuilder(1, 0, 0, 176, 208);
            p.addLabel("", 1199, 2048, 0xff, 0xff00ff, 0, 2, 176, 18);
        }
        else if (screenName.equals("AreYouLoad"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1074, 2048, 0xff, 0xff00ff, 0, 0, 176, 18);
            p.addLabel("", 1075, 0, 0xffffff, 0xff00ff, 0, 30, 176, 130);
            p.addButton("", 1076, 2048, 0xff, 0xff00ff, 32, 160, 112, 18);
            p.addButton("", 1192, 2048, 0xffffff, 0xff00ff, 32, 182, 112, 18);
        }
        else if (screenName.equals("LoadOrNewGame"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1190, 2048, 0xff, 0xff00ff, 0, 0, 176, 18);
            p.addLabel("", 1191, 0, 0xffffff, 0xff00ff, 0, 30, 176, 130);
            p.addButton("", 1076, 2048, 0xff, 0xff00ff, 32, 160, 112, 18);
            p.addButton("", 1192, 2048, 0xff, 0xff00ff, 32, 182, 112, 18);
        }
        else if (screenName.equals("LoadingGame"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1079, 2048, 0xff, 0xff00ff, 0, 0, 176, 18);
            p.addLabel("", 1080, 0, 0xffffff, 0xff00ff, 0, 30, 176, 69);
        }
        else if (screenName.equals("LoadSuccess"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1079, 2048, 0xff, 0xff00ff, 0, 0, 176, 18);
            p.addLabel("", 1082, 0, 0xffffff, 0xff00ff, 0, 30, 176, 69);
            p.addButton("", 1087, 2048, 0xffffff, 0xff00ff, 32, 182 + 43, 112, 18);
        }
        else if (screenName.equals("Pause"))
        {
            p = new RecordBuilder(1);

            int pd1 = 0, pd2 = 0, pd3 = 0;
            p.addLabel("", 1016, 2048, 0xff, 0xff00ff, 0, 2, 176, 17);
            p.addButton("", 1017, 2048, 0xff, 0xff00ff, 19, 47, 176, 18);
            p.addButton("", 1018, 2048, 0xff, 0xff00ff, 23, 65, 176, 18);
            p.addButton("", 1198, 2048, 0xff, 0xff00ff, 27, 83, 176, 18);
            p.addButton("", 1020, 2048, 0xff, 0xff00ff, 31, 101, 176, 18);
            p.addButton("", 1021, 2048, 0xff, 0xff00ff, 35, 119, 176, 18);
        }
        else if (screenName.equals("AreYouSave"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1064, 2048, 0xff, 0xff00ff, 0, 0, 176, 18);
            p.addLabel("", 1065, 0, 0xffffff, 0xff00ff, 0, 30, 176, 130);
            p.addButton("", 1066, 2048, 0xff, 0xff00ff, 32, 160, 112, 18);
            p.addButton("", 1087, 2048, 0xffffff, 0xff00ff, 32, 182, 112, 18);
        }
        else if (screenName.equals("SavingGame"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1070, 2048, 0xff, 0xff00ff, 0, 0, 176, 18);
            p.addLabel("", 1071, 0, 0xffffff, 0xff00ff, 0, 30, 176, 69);
        }
        else if (screenName.equals("SaveSuccess"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1072, 2048, 0xff, 0xff00ff, 0, 0, 176, 18);
            p.addLabel("", 1073, 0, 0xffffff, 0xff00ff, 0, 30, 176, 69);
            p.addButton("", 1087, 2048, 0xffffff, 0xff00ff, 32, 182 + 43, 112, 18);
        }
        else if (screenName.equals("About"))
        {
            p = new RecordBuilder(1);

            int pd1 = 0, pd2 = 0, pd3 = 0;
            p.addLabel("", 1062, 2048, 0xff, 0xff00ff, 0, 0, 176, 18);
            p.addButton("Credits", 1209, 2048, 0xffffff, 0xff00ff, 19, 47, 112, 18);
            p.addButton("", 1208, 2048, 0xffffff, 0xff00ff, 23, 65, 112, 18);
        }
        else if (screenName.equals("Credits1"))
        {
            p = new RecordBuilder(0);
            p.addLabel("CREDITS", 999, 2048, 0xff, 0xff00ff, 0, 2, 176, 18);
            p.addLabel("", 1063, 4, 0xffffff, 0xff00ff, 0 + 11, 18 + 20, (176 - 20), 171);
            p.addButton("", 1014, 2048, 0xffffff, 0xff00ff, 32, 20, 176, 18);
        }
        else if (screenName.equals("Legal"))
        {
            p = new RecordBuilder(0);
            p.addLabel("LEGAL", 999, 2048, 0xff, 0xff00ff, 0, 2, 176, 18);
            p.addLabel("", 1111, 4, 0xffffff, 0xff00ff, 0 + 11, 18 + 20, (176 - 20), 172);
            p.addButton("", 1014, 2048, 0xffffff, 0xff00ff, 32, 20, 176, 18);
        }
        else if (screenName.equals("AreYouSure"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1043, 2048, 0xff, 0xff00ff, 0, 0, 176, 18);
            p.addLabel("", 1044, 0, 0xffffff, 0xff00ff, 0, 30, 176, 130 + 12);
            p.addButton("", 1045, 2048, 0xff, 0xff00ff, 32, 160, 112, 18);
            p.addButton("", 1087, 2048, 0xffffff, 0xff00ff, 32, 182, 112, 18);
        }
        else if (screenName.equals("EndGame"))
        {
            p = new RecordBuilder(0);
            p.addLabel("", 1022, 2048, 0xff, 0xff00ff, 0, 2, 176, 18);
            p.addLabel("", 1023, 0, 0xffffff, 0xff00ff, 38, 88, 100, 16);

            p.addButton("", 1087, 2048, 0xffffff, 0xff00ff, 32, 182 + 43, 176, 18);
        }
        else if (screenName.equals("Results"))
        {
            p = new RecordBuilder(0);
            p.addLabel("", 1026, 2048, 0xff, 0xff00ff, 0, 2, 176, 18);
            // Another scrolling text label, narrowed by 8 pixels and shortened by 4 inside its
            // panel.
            p.addLabel("", 222, 4, 0xffffff, 0xff00ff, 11 + 4, 90 + 2, 154 - 8, 112 - 4);

            p.addButton("", 1087, 2048, 0xffffff, 0xff00ff, 32, 182 + 43, 176, 18);
        }
        else if (screenName.equals("SaveError"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1068, 2048, 0xff, 0xff00ff, 0, 0, 176, 18);
            p.addLabel("", 1069, 0, 0xffffff, 0xff00ff, 0, 30, 176, 69);
            p.addButton("", 1087, 2048, 0xffffff, 0xff00ff, 32, 182 + 43, 112, 18);
        }
        else if (screenName.equals("LoadError"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1077, 2048, 0xff, 0xff00ff, 0, 0, 176, 18);
            p.addLabel("", 1078, 0, 0xffffff, 0xff00ff, 0, 30, 176, 69);
            p.addButton("", 1087, 2048, 0xffffff, 0xff00ff, 32, 182 + 43, 112, 18);
        }
        else if (screenName.equals("SystemError"))
        {
            p = new RecordBuilder(1);
            p.addLabel("", 1085, 2048, 0xff, 0xff00ff, 0, 0, 176, 18);
            p.addLabel("", 1086, 0, 0xffffff, 0xff00ff, 0, 30, 176, 69);
            p.addButton("", 1087, 2048, 0xffffff, 0xff00ff, 32, 182 + 43, 112, 18);
        }
        else if (screenName.equals("EndQtrOverlay"))
        {
            p = new RecordBuilder(1, 38, 60, 100, 100);
            p.addButton("", 1090, 0, 0xffffff, 0xff00ff, 0, 116, 167, 18);
            p.addButton("", 1092, 0, 0xffffff, 0xff00ff, 0, 116 + 16, 167, 18);
        }
        else if (screenName.equals("EndGameOvrl"))
        {
            p = new RecordBuilder(1, 38, 60, 100, 100);
            p.addButton("", 1216, 0, 0xffffff, 0xff00ff, 0, 116, 176, 18);
            p.addButton("", 1092, 0, 0xffffff, 0xff00ff, 0, 116 + 16, 176, 18);
        }
        else if (screenName.equals("SelTeamStats"))
        {
            p = new RecordBuilder(1);
            int pd1 = 0, pd2 = 0;
            p.addLabel("", 1039, 2048, 0xff, 0xff00ff, 0, 0, 176, 17);
            p.addLabel("", 1040, 2, 0xffffff, 0xff00ff, 20 + 77, 11 + 61, 59 - 2, 11);
            p.addLabel("", 1041, 2, 0xffffff, 0xff00ff, 20 + 77, (29 - 6) + 61, 59 - 2, 11);
            p.addLabel("", 1042, 2, 0xffffff, 0xff00ff, 20 + 77, 96, 59 - 2, 11);
            p.addLabel("LAKERS", 233, 0, 0xffffff, 0xff00ff, 20, 22 + 120, 59 - 2, 24);
            p.addLabel("", 258, 1, 0xffffff, 0xff00ff, 20 + 77, 11 + 61, 59 - 3, 11);
            p.addLabel("", 259, 1, 0xffffff, 0xff00ff, 20 + 77, (29 - 6) + 61, 59 - 3, 11);
            p.addLabel("", 260, 1, 0xffffff, 0xff00ff, 20 + 77, 96, 59 - 3, 11);
            p.addButton("", 1091, 2048, 0xffffff, 0xff00ff, 0, 20, 176, 18);
        }
        else if (screenName.equals("GameOptions"))
        {
            p = new RecordBuilder(1);
            int pd1 = 0, pd2 = 0, pd3 = 0;
            p.addLabel("", 1008, 2048, 0xff, 0xff00ff, 0, 0, 176, 17);
            p.addButton("", 1009, 2048, 0xff, 0xff00ff, 23, 65, 176, 18);
            p.addButton("", 1012, 2048, 0xff, 0xff00ff, 27, 83, 176, 18);
            p.addButton("", 1014, 2048, 0xff, 0xff00ff, 31, 101, 176, 18);
            p.addButton("", 1087, 2048, 0xff, 0xff00ff, 35, 119, 176, 18);
        }

        return p.toInputStream();
    }

    /**
     * Loads a screen from the stream that openScreenData returns for the current language file and
     * builds each child through the matching constructor, with this widget as parent. Unlike the
     * other constructors, it does not call InitBounds, so the screen is not added to rootWidgets
     * or to a parent here. A missing stream or an I/O error leaves zero bounds and flags, and
     * children already built stay attached.
     */
    public Widget(Widget parent, String resLocation, String screenName, boolean loadProgressBar)
    {
    	if(screenName.compareTo("LangConfirm") == 0)
    		langConfirm = true;
        int childCount;
        byte classification;
        int x;
        int y;
        int width;
        int height;
        int flags;
        int matteColor;
        int textColor;
        int id;
        boolean useProgressUpdate = false;
        String resPackage = Basketball.getLanguageFile(Basketball.langIndex);
        this.parent = parent;
        widgetId = 1;
        focusedChild = null;
        backColor = 0;
        DataInputStream fileStream;

        fileStream = openScreenData(resPackage, screenName);
        if (null == fileStream)
        {
            this.flags = 0;
            this.height = 0;
            this.width = 0;
            top = 0;
            left = 0;
        }
        else
        {
            try
            {
                // Flag 512 is added to whatever the stream holds, so handleEvent always routes
                // input for a loaded screen.
                this.flags = 512 | fileStream.readInt();
                childCount = fileStream.readInt();
                // Masking with 0xffff reads each short as unsigned, 0 to 65535, so a stored 0xffff
                // becomes 65535 and not -1.
                left = 0xffff & fileStream.readShort();
                top = 0xffff & fileStream.readShort();
                this.width = 0xffff & fileStream.readShort();
                this.height = 0xffff & fileStream.readShort();
                // Only the screen's own size is clamped to the canvas; child bounds are used as
                // stored.
                if (this.width > Basketball.canvas.getWidth())
                    this.width = Basketball.canvas.getWidth();
                if (this.height > Basketball.canvas.getHeight())
                    this.height = Basketball.canvas.getHeight();

                // The progress total counts the header plus one step per child, and the header's
                // step is taken here. The counter is reset to 0 only when loading finishes without
                // an I/O error.
                if (loadProgressBar)
                {
                    useProgressUpdate = true;
                    Basketball.canvas.total = childCount + 1;
                    Basketball.canvas.advance();
                }

                // Each child record is: int id, int flags, int textColor, int matteColor, a class
                // byte, four unsigned shorts for bounds, then one UTF string for classes 0-2.
                for (int i = 0; i < childCount; ++i)
                {
                    id = fileStream.readInt();
                    flags = fileStream.readInt();
                    textColor = fileStream.readInt();
                    matteColor = fileStream.readInt();
                    classification = fileStream.readByte();
                    x = 0xffff & fileStream.readShort();
                    y = 0xffff & fileStream.readShort();
                    width = 0xffff & fileStream.readShort();
                    height = 0xffff & fileStream.readShort();
                    switch (classification)
                    {
                        // Class 0 becomes a button, with whiteColor as its selected color.
                        case 0:
                        {
                            String label = fileStream.readUTF();
                            new Widget(this, id, x, y, width, height, flags,
                                    textColor, matteColor, whiteColor, label);
                        }
                        break;
                        // Class 1 becomes a text label, which wraps its text in that constructor
                        // through setText.
                        case 1:
                        {
                            String label = fileStream.readUTF();
                            new Widget(this, id, x, y, width, height, flags,
                                    textColor, matteColor,
                                    label);
                        }
                        break;
                        // Class 2 loads an image by name and passes matteColor as the draw offset,
                        // which the image constructor stores in lineCount.
                        case 2:
                        {
                            String imageName = fileStream.readUTF();
                            Image map = Basketball.loadImage(imageName);
                            new Widget(this, id, x, y, width, height, flags,
                                    map, matteColor);

                        }
                        break;
                    }
                    // Any other class byte reads no string and builds no widget, yet still counts
                    // as a progress step.
                    if (useProgressUpdate)
                    {
                        Basketball.canvas.advance();
                    }
                }

                fileStream.close();
            }
            catch (IOException e)
            {
                try
                {
                    fileStream.close();
                }
                catch (IOException ignored)
                {
                }
                this.flags = 0;
                this.height = 0;
                this.width = 0;
                top = 0;
                left = 0;
                return;
            }
        }

        if (loadProgressBar)
            Basketball.canvas.progress = 0;
    }

    /**
     * Builds a string-table holder rather than a visible widget; it has no parent and is not
     * linked into rootWidgets.
     */
    public Widget(String amePackage, String amePackageLocation)
    {
        loadStrings(amePackage, amePackageLocation);
        parent = null;
    }

    /**
     * Reads an int count followed by that many pairs of an int key and a UTF value. A count of
     * 1000 or more gives an empty table. A missing stream or an I/O error leaves null arrays and a
     * count of 0, and getString then returns null for every id without touching the arrays.
     */
    private void loadStrings(String amePackage, String amePackageLocation)
    {
        DataInputStream fileStream;
        fileStream = openScreenData(amePackage, amePackageLocation);
        if (null == fileStream)
        {
            stringValues = null;
            stringKeys = null;
            stringCount = 0;
        }
        else
        {
            try
            {
                stringCount = fileStream.readInt();
                // The progress total is set from the raw count before the size check.
                Basketball.canvas.total = stringCount;
                if (stringCount < 1000)
                {
                    stringValues = new String[stringCount];
                    stringKeys = new int[stringCount];
                    for (int i = 0; i < stringCount; ++i)
                    {
                        stringKeys[i] = fileStream.readInt();
                        stringValues[i] = fileStream.readUTF();
                        Basketball.canvas.advance();
                        if (null == stringValues[i])
                        {
                            stringCount = i;
                            break;
                        }
                    }
                }
                else
                {
                    stringCount = 0;
                }
                fileStream.close();
            }
            catch (IOException e)
            {
                try
                {
                    fileStream.close();
                }
                catch (IOException ignored)
                {
                }
                stringValues = null;
                stringKeys = null;
                stringCount = 0;
                return;
            }
        }
        Basketball.canvas.progress = 0;
    }

    /**
     * Binary search over stringKeys, which must already be in ascending order, since loadStrings
     * keeps the stored order. offset and pow bound the unsearched range from offset to offset +
     * pow. With keys 10, 20, 30, 40, looking up 35 probes index 2 (30), moves to offset 3 with pow
     * 1, probes 40, drops pow to 0 and returns null. Looking up 30 returns on the first probe.
     */
    public final String getString(int index)
    {
        int offset = 0, pow = stringCount;
        do
        {
            int half;
            if (pow <= 0)
            {
                return null;
            }
            half = pow >> 1;
            if (index == stringKeys[offset + half])
            {
                return stringValues[offset + half];
            }
            if (index < stringKeys[offset + half])
            {
                pow = half;
            }
            else
            {
                offset += half + 1;
                pow -= half + 1;
            }
        }
        while (true);
    }

    /**
     * Sends event 259 to the child losing focus and event 258 to the child gaining it; either may
     * be null.
     */
    private void setFocus(Widget e)
    {
        if (null != focusedChild)
        {
            focusedChild.handleEvent(259, 0, 0);
        }
        focusedChild = e;
        if (null != focusedChild)
        {
            focusedChild.handleEvent(258, 0, 0);
        }
    }

    /**
     * Moves focus to the child that best matches a step of (dx, dy) from the focused child,
     * searching in up to three passes with looser rules each time. Children flagged 0x1000, 0x4000
     * or 0x8000 are never chosen. If no pass finds a candidate, focus stays where it is.
     */
    public final void moveFocus(int dx, int dy)
    {
        // With nothing focused, the first child lacking 0x1000, 0x4000 and 0x8000 gets focus
        // whatever the direction, and with no such child nothing changes.
        if (null == focusedChild)
        {
            for (Enumeration q = children.elements(); q.hasMoreElements();)
            {
                Widget child = (Widget) q.nextElement();
                if ((0 == (child.flags & (0x1000 | 0x4000 | 0x8000))))
                {
                    setFocus(child);
                    return;
                }
            }
            return;
        }

        // The ideal point is one widget size away from the focused child in the requested
        // direction. Focused at (19, 47) with size 176 by 18, moving down gives (19, 65).
        int idealX = focusedChild.left + (dx * focusedChild.width);
        int idealY = focusedChild.top + (dy * focusedChild.height);
        int bestDist = 10000;
        int bestDistUnwrapped;
        Widget best = null;

        // A candidate closer to the ideal point than the focused child's width (or height) is
        // accepted from either side. Farther candidates must lie past the ideal point in the
        // direction of travel and beat bestDist.
        if (0 != dx)
        {
            bestDistUnwrapped = focusedChild.width;
        }
        else if (0 != dy)
        {
            bestDistUnwrapped = focusedChild.height;
        }
        else
        {
            bestDistUnwrapped = 0;
        }

        int pass = 0;
        do
        {
            // Scan the children starting right after the focused one, wrapping around.
            Enumeration q = children.elements();
            // focusedChild has to be in children, or this scan runs off the end of the
            // enumeration.
            while ((Widget) q.nextElement() != focusedChild)
            {
            }

            Widget child;
            do
            {
                if (!q.hasMoreElements())
                {
                    q = children.elements();
                }

                // Meeting the focused child again means every other child has been scored once in
                // this pass.
                if ((child = (Widget) q.nextElement()) == focusedChild)
                {
                    break;
                }

                if ((null != child)
                        && (0 == (child.flags & (0x1000 | 0x4000 | 0x8000))))
                {
                    int dist = 0;
                    boolean wrapped = false;
                    {
                        if (0 != dx)
                        {
                            int offsetX = child.left - idealX;

                            // wrapped is true when the candidate lies past the ideal point in the
                            // direction of travel.
                            if (((0 > offsetX) && (0 > dx))
                                    || ((0 < offsetX) && (0 < dx)))
                            {
                                wrapped = true;
                            }
                            dist = Math.abs(offsetX);
                            // In passes 0 and 1 the distance also counts the offset on the other
                            // axis; pass 2 scores only along the axis of travel.
                            if (pass < 2)
                            {
                                dist += Math.abs(child.top - idealY);
                            }
                        }
                    }
                    {
                        if (0 != dy)
                        {
                            int offsetY = child.top - idealY;

                            if (((0 > offsetY) && (0 > dy))
                                    || ((0 < offsetY) && (0 < dy)))
                            {
                                wrapped = true;
                            }
                            dist += Math.abs(offsetY);
                            if (pass < 2)
                            {
                                dist += Math.abs(child.left - idealX);
                            }
                        }
                    }

                    // bestDistUnwrapped only ever shrinks, so each later near candidate has to
                    // beat the closest one seen so far; bestDist always takes the winner's
                    // distance.
                    if ((dist < bestDistUnwrapped)
                            || (wrapped
                            && (dist < bestDist)))
                    {
                        best = child;
                        if (bestDistUnwrapped > dist)
                        {
                            bestDistUnwrapped = dist;
                        }
                        bestDist = dist;
                    }
                }
            }
            while (null != child);

            // With no candidate, pass 1 moves the ideal point to the opposite canvas edge, so
            // moving down from the last row continues from the top. Pass 2 raises the
            // near-distance limit to 10000. After that the loop gives up.
            if (null == best)
            {
                if (0 == pass)
                {
                    idealX = ((dx > 0)
                            ? 0
                            : ((0 == dx)
                            ? Basketball.canvas.getWidth() / 2
                            : Basketball.canvas.getWidth()));
                    idealY = ((dy > 0)
                            ? 0
                            : ((0 == dy)
                            ? Basketball.canvas.getHeight() / 2
                            : Basketball.canvas.getHeight()));
                    ++pass;
                }
                else if (1 == pass)
                {
                    bestDistUnwrapped = 10000;
                    ++pass;
                }
                else
                {
                    break;
                }
            }
        }
        while (null == best);

        if (null != best)
        {
            setFocus(best);
        }

    }

    /**
     * Prepares and activates a screen. Every child gets event 263, which clears pressed. The first
     * focusable child becomes focused, and the last child with flag 4 becomes the default child,
     * which also takes focus when no child is focusable. pushScreen then sends the screen event
     * 258, which also selects the focused child, before the screen is marked active and repainted.
     */
    public final void enter()
    {
        if (null == children)
            return;

        Widget q;
        defaultChild = null;
        focusedChild = null;

        for (Enumeration e = children.elements(); e.hasMoreElements();)
        {
            q = (Widget) e.nextElement();
            q.handleEvent(263, 0, 0);
            if ((null == focusedChild)
                    && (0 == (q.flags & (0x1000 | 0x4000 | 0x8000))))
            {
                focusedChild = q;
            }
            if (4 == (4 & q.flags))
            {
                defaultChild = q;
            }
        }
        if (null == focusedChild)
        {
            focusedChild = defaultChild;
        }
        handleEvent(263, 0, 0);
        Widget.pushScreen(this);
        active = true;

        repaintBounds();
    }

    /**
     * Reverses enter: deactivates the screen, deselects the focused child, pops the screen if it
     * is current and disposes the whole subtree. The final repaint still works because dispose
     * leaves left, top, width and height in place.
     */
    public final void leave()
    {
    	active = false;
        if (null != focusedChild)
        {
            focusedChild.handleEvent(259, 0, 0);
            focusedChild = null;
        }

        this.handleEvent(264, 0, 0);

        Widget.popScreen(this);

        this.dispose();

        System.gc();

        repaintBounds();
    }

    public final int getFocusedId()
    {
        if (null != focusedChild)
            return focusedChild.widgetId;
        return 0;
    }

    /**
     * Searches direct children only and returns the first match. Some screens give several labels
     * the same id, 999, and a search for that id returns the earliest.
     */
    public final Widget findChildById(int childId)
    {
        Widget child;

        for (Enumeration e = children.elements(); e.hasMoreElements();)
        {
            child = (Widget) e.nextElement();
            if (child.widgetId == childId)
            {
                return child;
            }
        }
        return null;
    }

    /**
     * An id with no matching child leaves focus unchanged.
     */
    public final void focusChildById(int nid)
    {
        Widget child = findChildById(nid);
        if (null != child)
        {
            setFocus(child);
        }
    }

    /**
     * Fills the inside and draws a one-pixel border with cut corners: each edge stops 2 pixels
     * short of the corners, and a single pixel sits diagonally inside each corner. With w 10, the
     * top edge runs from x + 2 to x + 7 and the corner pixels sit at x + 1 and x + 8. The clip
     * stays set to the box afterwards.
     */
    public static void drawShadedBox(Graphics g, int x, int y, int w, int h, int color, int border_color)
    {
        g.setClip(x, y, w, h);
        g.setColor(color);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);

        g.setColor(border_color);
        g.fillRect(x, y + 2, 1, h - 4); // left
        g.fillRect(x + w - 1, y + 2, 1, h - 4); // right
        g.fillRect(x + 2, y, w - 4, 1); // top
        g.fillRect(x + 2, y + h - 1, w - 4, 1); // bottom
        g.fillRect(x + 1, y + 1, 1, 1); // top left
        g.fillRect(x + w - 2, y + 1, 1, 1); // top right
        g.fillRect(x + 1, y + h - 2, 1, 1); // bottom left
        g.fillRect(x + w - 2, y + h - 2, 1, 1); // bottom right
    }

    /**
     * Replaces placeholders from left to right. The first strings_to_replace_count occurrences of
     * %s take the strings in order, and then the first ints_to_replace_count occurrences of %d
     * take the ints. For example, "Score %s: %d" with {"Home"} and {5} gives "Score Home: 5". The
     * format must hold at least as many placeholders as the counts ask for. A null format returns
     * an empty string.
     */
    public static String formatString(String format, int strings_to_replace_count, String[] strings,
            int ints_to_replace_count, int[] ints)
    {
        if (format == null)
        {
            return "";
        }

        String tempString;
        String leftString;
        String rightString;

        int stringSize = format.length();
        tempString = format;

        for (int i = 0; i < strings_to_replace_count; ++i)
        {
            int searchLoc = tempString.indexOf("%s");
            leftString = tempString.substring(0, searchLoc);
            rightString = tempString.substring(searchLoc + 2, stringSize);

            tempString = leftString;
            tempString += strings[i];
            tempString += rightString;

            // stringSize follows the rebuilt string, so the next right-hand substring is taken up
            // to its new end.
            stringSize = tempString.length();
        }

        for (int i = 0; i < ints_to_replace_count; ++i)
        {
            int searchLoc = tempString.indexOf("%d");
            leftString = tempString.substring(0, searchLoc);
            rightString = tempString.substring(searchLoc + 2, stringSize);

            tempString = leftString;
            tempString += ints[i];
            tempString += rightString;

            stringSize = tempString.length();
        }

        return tempString;
    }

    private static int wrapText(BitmapFont font, String source, int[] lines, int width, int maxLines, boolean stripPunctuation)
    {
        int lineStart = 0;
        int position = 0;
        int lineEnd = -1;
        int lineIndex = 0;
        int lineWidth = 0;
        int lineWidth2 = 0;
        int maxLineWidth = 0;

        while (position < source.length())
        {
            char sourceChar = source.charAt(position);
            // charWidth is what the line's width would be with this character added.
            int charWidth = lineWidth + font.charAdvance(sourceChar);

            if (('\r' != sourceChar)
                    && ('\n' != sourceChar)
                    && (charWidth <= width))
            {
                if ('~' != sourceChar)
                {
                    lineWidth = charWidth;
                    if (' ' == sourceChar)
                    {
                        // lineEnd marks the break just after the latest space, and lineWidth2 the
                        // width up to it, for rewinding when the line overflows.
                        lineEnd = 1 + position;
                        lineWidth2 = lineWidth;
                    }
                }
                ++position;
                continue;
            }

            // Break at the last space if the line overflowed.
            if (('\r' != sourceChar)
                    && ('\n' != sourceChar)
                    && ((' ' != sourceChar) || stripPunctuation)
                    && lineEnd >= 0)
            {
                // With 6-pixel glyphs and width 30, "abc defg" overflows at 'e', so position
                // rewinds to 4 and the line is "abc " with its trailing space, at width 24. When
                // the overflowing character is itself a space, nothing is rewound and the line
                // ends just before it.
                position = lineEnd;
                lineWidth = lineWidth2;
            }

            if (null != lines)
            {
                // Line ends are exclusive, ready for the substring call in paintContent.
                lines[lineIndex * 2] = lineStart;
                lines[1 + (lineIndex * 2)] = position;
            }

            if (lineWidth > maxLineWidth)
            {
                maxLineWidth = lineWidth;
            }

            // Skip at most one '\r' and one '\n', plus repeated spaces.
            int newlineFlags = 0;
            char prevChar = sourceChar;
            do
            {
                // prevChar is the character that ended the line and is never updated. Spaces are
                // skipped only when a space caused the break, and then the whole run is skipped.
                // "\r\n" counts as one break, but "a\n\nb" gives three lines: "a", an empty line
                // and "b".
                char newlineChar = source.charAt(position);
                if ('\r' == newlineChar)
                {
                    if (0 != (1 & newlineFlags))
                        break;
                    newlineFlags |= 1;
                }
                else if ('\n' == newlineChar)
                {
                    if (0 != (2 & newlineFlags))
                        break;
                    newlineFlags |= 2;
                }
                else if ((' ' != newlineChar)
                        || stripPunctuation
                        || (prevChar != newlineChar))
                {
                    break;
                }
                ++position;
            }
            while (position < source.length());

            // Reaching maxLines returns at once, leaving the rest of source unplaced and the
            // trailing pair unwritten.
            if (++lineIndex == maxLines)
            {
                return lineIndex;
            }

            lineStart = position;
            lineEnd = -1;
            lineWidth = 0;
            lineWidth2 = 0;
        }

        // Any text after the last break becomes the final line.
        if (position != lineStart)
        {
            if (null != lines)
            {
                lines[lineIndex * 2] = lineStart;
                lines[1 + (lineIndex * 2)] = position;
            }

            if (lineWidth > maxLineWidth)
            {
                maxLineWidth = lineWidth;
            }
            ++lineIndex;
        }

        if (null != lines)
        {
            // This trailing pair holds the width and 0 and sits directly after the last line's
            // pair. It reuses the slot setText reserved with the "2 +" in its array size.
            lines[(lineIndex * 2)] = maxLineWidth;
            lines[1 + (lineIndex * 2)] = 0;
        }

        return lineIndex;
    }
}
