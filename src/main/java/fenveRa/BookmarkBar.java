/*
 * Keeps a fixed number of bookmark slots, each holding a 1-based page number or 0 for empty, and
 * paints one colored tab per bookmark along the margin strips just outside the page bounds.
 * initLayout must run first: it sizes the slot arrays from the bounds, installs a default palette
 * when none was set and replays commands that executeCommand queued before then. Each paint call
 * picks one of four layout methods by double-page and right-to-left mode; the chosen one places
 * the tab in its slot's row and may shrink or hide it while a page turns. findPageAt repeats the
 * strip placement to hit-test clicks, and drawPageLabel draws a caption box near the pointer.
 */
package fenveRa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class BookmarkBar
{
    /**
     * Slot array sized by initLayout to maxCount; each entry is a bookmarked page's 0-based index
     * plus 1, or 0 when the slot is free. A slot's position fixes both the tab's row and its
     * color.
     */
    int pages[];
    /**
     * Palette indexed by slot number, wrapping at colorCount; null until setPalette or initLayout
     * fills it.
     */
    Color colors[];
    int colorCount = 0;
    /**
     * Number of nonzero slots, kept in step by addPage, removePage and removeAll; 0 makes painting
     * and hit-testing return at once.
     */
    int pageCount;
    
    // these are initialization defaults
    int tabHeight = 30;
    int tabWidth = 20;
    int gap = 20;
    int margin = 10;
    /**
     * Vertical inset of the first row from bounds.y, also reserved at the bottom when initLayout
     * counts rows.
     */
    int offset = 0;
    /**
     * 0, or a value larger than what fits, lets initLayout use the number of rows that fit.
     */
    int maxCount = 0;
    /**
     * The first # is replaced by the page number in drawPageLabel.
     */
    String gotoPageText = "Go to Page #";
    /**
     * Only a positive type together with a canvas makes initLayout set up tinted tab images;
     * otherwise tabs are solid rectangles.
     */
    int type = 1;
    
    /**
     * Set by initLayout and cleared by clearImages; while false, executeCommand queues and
     * clearMargins does nothing.
     */
    boolean initialized = false;
    Rectangle bounds;
    Dimension pageSize;
    /**
     * Outer x limits of the two margin strips: the left strip runs from leftEdge to bounds.x, the
     * right strip from bounds.x+bounds.width to rightEdge.
     */
    int leftEdge, rightEdge;
    /**
     * Per-slot cache of tinted tab images, built lazily in paintTabs.
     */
    Image images[];
    Component canvas;
    int alpha = 128;
    /**
     * Scratch rectangle shared by paintTabs and clearMargins, so its contents hold only until the
     * next call that sets it.
     */
    Rectangle tabRect = new Rectangle();
    boolean doublePage = true;
    /**
     * Commands received before initLayout, keyed by name, so a later call with the same name
     * replaces the earlier argument.
     */
    Hashtable pendingCommands = new Hashtable();
    
    /**
     * Joins the stored 1-based page numbers with commas in slot order, not page order; slots
     * holding 7, 0 and 3 give "7,3", and the result is empty when nothing is bookmarked.
     */
    final String getPageList()
    {
        StringBuffer buf = new StringBuffer();
        if (pageCount > 0)
        {
            for (int i = 0; i < maxCount; ++i)
            {
                if (pages[i] == 0)
                {
                    continue;
                }
                if (buf.length() > 0)
                {
                    buf.append(",");
                }
                buf.append(pages[i]);
            }
        }
        return buf.toString();
    }
    
    /**
     * index is 0-based, and slots store index+1 so that 0 can mark an empty slot. The page goes
     * into the first empty slot, so a new bookmark takes over the row and color of one removed
     * earlier. A page already bookmarked is not added again.
     */
    public final boolean addPage(int index)
    {
        // Fails when every slot is used or the page is already present, so the array never holds
        // duplicates.
        if (pageCount >= maxCount || containsPage(index))
        {
            return false;
        }
        
        int nextIndex = 0;
        
        for (; nextIndex < maxCount; ++nextIndex)
        {
            if (pages[nextIndex] == 0)
            {
                break;
            }
        }
        // Reached only if pageCount disagrees with the slots; when it matches, the loop above
        // found a free slot.
        if (nextIndex == maxCount)
        {
            return false;
        }
        
        // The slot is free, so this test fails only for index -1, which would store 0; then
        // nothing is counted though true is returned.
        if (pages[nextIndex] != index+1)
        {
            pages[nextIndex] = index+1;
            pageCount++;
        }
        
        return true;
    }
    
    /**
     * Names match case-sensitively and unknown names are ignored; a non-numeric value throws
     * NumberFormatException, which applySettings catches. Size, offset and count settings are read
     * by initLayout, so they must be applied before it to shape the rows.
     */
    private final void applySetting(String name, String value)
    {
        if (name.equals("type"))
        {
            type = Integer.parseInt(value, 10);
        }
        else if (name.equals("height"))
        {
            tabHeight = Integer.parseInt(value, 10);
        }
        else if (name.equals("width"))
        {
            tabWidth = Integer.parseInt(value, 10);
        }
        else if (name.equals("gap"))
        {
            gap = Integer.parseInt(value, 10);
        }
        else if (name.equals("margin"))
        {
            margin = Integer.parseInt(value, 10);
        }
        else if (name.equals("offset"))
        {
            offset = Integer.parseInt(value, 10);
        }
        else if (name.equals("maxcount"))
        {
            maxCount = Integer.parseInt(value, 10);
        }
        else if (name.equals("gotoPage"))
        {
            gotoPageText = value;
        }
    }
    public BookmarkBar()
    {
    }
    public BookmarkBar(boolean doublePage)
    {
        setDoublePage(doublePage);
    }
    
    /**
     * Each string is parsed as a hexadecimal RGB value, so "00ff00" gives pure green; args needs
     * at least count entries. A palette set before initLayout stops it from installing the 13
     * defaults.
     */
    private final void setColors(int count, String args[])
    {
        colors = new Color[count];
        for (int i = 0; i < count; ++i)
        {
            colors[i] = new Color(Integer.parseInt(args[i], 16));
        }
        colorCount = count;
    }
    
    /**
     * Copies the caller's bounds into the rectangle made by initLayout, which must run first, and
     * recomputes the strip edges before painting. With bounds.x 50, width 800 and margin 10,
     * leftEdge is 40 and rightEdge 860.
     */
    public final void paintAt(
        Graphics g,
        Rectangle bounds,
        int startPage,
        int endPage,
        int prevStartPage,
        int prevEndPage,
        boolean flipping,
        boolean forward,
        int flipOffset,
        boolean rightToLeft)
    {
        this.bounds.setBounds(bounds);
        leftEdge = this.bounds.x - margin;
        rightEdge = this.bounds.x+this.bounds.width+margin;
        
        paintTabs(g, startPage, endPage, prevStartPage, prevEndPage, flipping, forward, flipOffset, rightToLeft);
    }
    
    /**
     * The doublePage field chooses between the two layout families, and the flipping parameter is
     * passed through to them. For a right-to-left book the mirrored layout is used, with forward
     * inverted.
     */
    public final void paintTabs
    (
        Graphics g,
        int startPage,
        int endPage,
        int prevStartPage,
        int prevEndPage,
        boolean flipping,
        boolean forward,
        int flipOffset,
        boolean rightToLeft
    )
    {
        
        // Nothing bookmarked: skip the loop and any palette access.
        if (pageCount < 1)
        {
            return;
        }
        
        Color saveColor, tabColor;
        for (int i = 0; i < maxCount; ++i)
        {
            int page = pages[i];
            if (page < 1)
            {
                continue;
            }
            // Slots store index+1; empty slots were skipped above, and page is turned back into
            // the 0-based index the layouts compare with startPage and endPage.
            --page;
            if (!containsPage(page))
            {
                continue;
            }
            // Colors follow the slot and wrap around: with the 13 default colors, slot 15 uses
            // color 2.
            int index = i;
            if (index >= colorCount)
            {
                index %= colorCount;
            }
            tabColor = colors[index];
            
            boolean ok;
            if (this.doublePage)
            {
                if (rightToLeft)
                {
                    ok = layoutTabFlipped(
                             tabRect,
                             page,
                             i,
                             startPage,
                             endPage,
                             prevStartPage,
                             prevEndPage,
                             flipping,
                             !forward,
                             flipOffset);
                }
                else
                {
                    ok = layoutTabRange(
                             tabRect,
                             page,
                             i,
                             startPage,
                             endPage,
                             prevStartPage,
                             prevEndPage,
                             flipping,
                             forward,
                             flipOffset);
                }
            }
            else
            {
                if (rightToLeft)
                {
                    
                    ok = layoutTabRight(
                             tabRect,
                             page,
                             i,
                             startPage,
                             endPage,
                             flipping,
                             !forward,
                             flipOffset);
                }
                else
                {
                    ok = layoutTabLeft(
                             tabRect,
                             page,
                             i,
                             startPage,
                             endPage,
                             flipping,
                             forward,
                             flipOffset);
                }
            }
            // A false result hides this tab at the current turn position.
            if (ok)
            {
                // Without a canvas from initLayout the tab is a solid fill, and the previous
                // drawing color is restored afterward.
                if (canvas == null)
                {
                    saveColor = g.getColor();
                    g.setColor(tabColor);
                    g.fillRect(tabRect.x, tabRect.y, tabRect.width, tabRect.height);
                    g.setColor(saveColor);
                }
                else
                {
                    // The tinted image is built once per slot at full tabWidth by tabHeight and
                    // kept until clearImages, so a new palette reaches cached tabs only after that
                    // call.
                    if (images[i] == null)
                    {
                        images[i] = ImageUtils.createTintedImage(canvas, tabWidth, tabHeight, tabColor, alpha);
                    }
                    // Source corners start at the image origin and match the destination size, so
                    // a narrow tab shows the image's left part unscaled rather than a squeezed
                    // copy.
                    g.drawImage(
                        images[i],
                        tabRect.x,
                        tabRect.y,
                        tabRect.x+tabRect.width,
                        tabRect.y+tabRect.height,
                        0,
                        0,
                        tabRect.width,
                        tabRect.height,
                        canvas);
                }
            }
        }
    }
    
    /**
     * Flushes and drops every cached tab image and marks the bar uninitialized, so commands queue
     * again and clearMargins stops until initLayout runs; bookmarks stay in their slots until
     * initLayout replaces the array.
     */
    public final void clearImages()
    {
        if (images != null)
        {
            for (int i = 0; i < maxCount; ++i)
            {
                if (images[i] != null)
                {
                    images[i].flush();
                    images[i] = null;
                }
            }
        }
        initialized = false;
    }
    
    /**
     * Empties every slot; the fixed "success" is the script result.
     */
    final String removeAll()
    {
        for (int i = 0; i < maxCount; ++i)
        {
            pages[i] = 0;
        }
        pageCount = 0;
        return "success";
    }
    
    /**
     * Parses comma-separated 1-based numbers with spaces trimmed, so "3, 7" adds indexes 2 and 6.
     * addPage's result is ignored, so duplicates or a full bar still give "success"; a bad token
     * throws NumberFormatException after the earlier tokens were added.
     */
    final String addPages(String str)
    {
        StringTokenizer st = new StringTokenizer(str, ",");
        int count = st.countTokens();
        int page;
        for (int i = 0; i < count; ++i)
        {
            page = Integer.parseInt(st.nextToken().trim(), 10);
            addPage(page - 1);
        }
        return "success";
    }
    
    public final void setPalette(int count, String args[])
    {
        setColors(count, args);
    }
    
    /**
     * Returns the outcome of the removal or the addition; false on the add side means no free slot
     * was left.
     */
    public final boolean togglePage(int index)
    {
        if (containsPage(index))
        {
            return removePage(index);
        }
        else
        {
            return addPage(index);
        }
    }
    
    /**
     * Linear scan for the slot holding index+1, or -1; the zero test keeps empty slots from
     * matching index -1.
     */
    private final int indexOfPage(int index)
    {
        for (int i = 0; i < maxCount; ++i)
        {
            if (pages[i] != 0 && pages[i] - 1 == index)
            {
                return i;
            }
        }
        return -1;
    }
    
    public final void setDoublePage(boolean doublePage)
    {
        this.doublePage = doublePage;
    }
    
    /**
     * Applies the first count name/value pairs in order; a pair with a bad number is printed and
     * skipped while the rest still apply.
     */
    public final void applySettings(int count, String names[], String values[])
    {
        for (int i = 0; i < count; ++i)
        {
            try
            {
                applySetting(names[i], values[i]);
            }
            catch (NumberFormatException ex)
            {
                System.out.println(ex.toString());
            }
        }
    }
    
    /**
     * Erases both margin strips over the full bounds height with the background color, using
     * tabRect as scratch; it relies on bounds from initLayout, so it returns early until then.
     */
    public final void clearMargins(Graphics g)
    {
        if (!initialized)
        {
            return;
        }
        tabRect.setBounds(leftEdge, bounds.y, margin, bounds.height);
        g.clearRect(tabRect.x, tabRect.y, tabRect.width, tabRect.height);
        tabRect.setBounds(rightEdge-margin, bounds.y, margin, bounds.height);
        g.clearRect(tabRect.x, tabRect.y, tabRect.width, tabRect.height);
    }
    
    /**
     * The row is fixed by slot: with bounds.y 0, offset 0, tabHeight 30 and gap 20, slot 2 starts
     * at y 100. Tabs are margin-wide in the strips, tabWidth wide for the open pages, and vary
     * with flipOffset for the pages involved in a turn.
     */
    private final boolean layoutTabRange(
        Rectangle dest,
        int page,
        int index,
        int startPage,
        int endPage,
        int prevStartPage,
        int prevEndPage,
        boolean flipping,
        boolean forward,
        int flipOffset)
    {
        
        int y = bounds.y + offset + index * (tabHeight + gap);
        // A page before startPage goes in the left strip; the two pages of the previous spread are
        // handled apart while a forward turn is in progress.
        if (page < startPage)
        { // left
            // The width grows with flipOffset and is capped at tabWidth. With a page width of 400
            // and a margin of 10, a flipOffset of -400 gives 10 and -390 gives 20.
            if (flipping && forward && page == prevStartPage)
            {
                int w = pageSize.width+flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(leftEdge, y, w, tabHeight);
            }
            else if (flipping && forward && page == prevEndPage)
            {
                // This tab appears only when flipOffset is at either end, -pageSize.width or
                // pageSize.width, and is hidden in between.
                if (flipOffset != (-pageSize.width) && flipOffset != pageSize.width)
                {
                    return false;
                }
                dest.setBounds(rightEdge-margin, y, margin, tabHeight);
            }
            else
            {
                dest.setBounds(leftEdge, y, margin, tabHeight);
            }
        }
        else if (page == startPage)
        {
            // During a backward turn the left page shrinks toward the margin; flipOffset
            // pageSize.width is folded to -pageSize.width so both end points give a margin-wide
            // tab. With page width 400, margin 10 and tabWidth 20, flipOffset 0 gives 410, capped
            // to 20.
            if (flipping && !forward)
            {
                if (flipOffset == pageSize.width)
                {
                    flipOffset = -pageSize.width;
                }
                int w = pageSize.width+flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(leftEdge, y, w, tabHeight);
            }
            else if (flipping && forward)
            {
                // During a forward turn this tab shows only at the end points, as a margin-wide
                // tab in the right strip.
                if (flipOffset != (-pageSize.width) && flipOffset != pageSize.width)
                {
                    return false;
                }
                dest.setBounds(rightEdge-margin, y, margin, tabHeight);
            }
            else
            {
                // No turn: a full tabWidth tab at the left edge for the open left page.
                dest.setBounds(leftEdge, y, tabWidth, tabHeight);
            }
        }
        else if (page == endPage)
        {
            // Mirror of the case above for the right page: -pageSize.width folds to
            // pageSize.width, and the width pageSize.width-flipOffset+margin is anchored at
            // rightEdge so it grows inward; flipOffset 390 gives 20 with the numbers above.
            if (flipping && forward)
            {
                if (flipOffset == (-pageSize.width))
                {
                    flipOffset = pageSize.width;
                }
                int w = pageSize.width-flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(rightEdge-w, y, w, tabHeight);
            }
            else if (flipping && !forward)
            {
                // Hidden in mid-turn; at the end points it becomes a margin-wide tab in the left
                // strip.
                if (flipOffset != (-pageSize.width) && flipOffset != pageSize.width)
                {
                    return false;
                }
                dest.setBounds(leftEdge, y, margin, tabHeight);
            }
            else
            {
                dest.setBounds(rightEdge-tabWidth, y, tabWidth, tabHeight);
            }
        }
        else if (page > endPage)
        { // right
            // Pages after endPage use the right strip; on a backward turn the previous end page
            // shrinks from the right as in the endPage case, but without folding flipOffset.
            if (flipping && !forward && page == prevEndPage)
            {
                int w = pageSize.width-flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(rightEdge-w, y, w, tabHeight);
            }
            else if (flipping && !forward && page == prevStartPage)
            {
                if (flipOffset != (-pageSize.width) && flipOffset != pageSize.width)
                {
                    return false;
                }
                dest.setBounds(leftEdge, y, margin, tabHeight);
            }
            else
            {
                dest.setBounds(rightEdge-margin, y, margin, tabHeight);
            }
        }
        return true;
    }
    /**
     * Same row rule as layoutTabRange. Here the end points for flipOffset are 0 and
     * pageSize.width, not plus or minus pageSize.width.
     */
    private final boolean layoutTabLeft
    (
        Rectangle dest,
        int page,
        int index,
        int startPage,
        int endPage,
        boolean flipping,
        boolean forward,
        int flipOffset
    )
    {
        final int y = bounds.y + offset + index * (tabHeight + gap);
        if (page < startPage)
        {
            // A page before startPage that equals endPage grows from the left edge during a
            // forward turn; with page width 400 and margin 10, flipOffset -400 gives 10 and -390
            // gives 20.
            if (flipping && forward && page == endPage)
            {
                int w = pageSize.width+flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(leftEdge, y, w, tabHeight);
            }
            else
            {
                dest.setBounds(leftEdge, y, margin, tabHeight);
            }
        }
        else if (page == startPage)
        {
            // flipOffset pageSize.width is folded to 0, so with page width 400 and margin 10 both
            // end points give 410, capped to tabWidth.
            if (flipping && !forward)
            {
                if (flipOffset == pageSize.width)
                {
                    flipOffset = 0;
                }
                int w = pageSize.width+flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(leftEdge, y, w, tabHeight);
            }
            else if (flipping && forward)
            {
                // Shown only at the end points 0 and pageSize.width, margin-wide in the right
                // strip.
                if (flipOffset != 0 && flipOffset != pageSize.width)
                {
                    return false;
                }
                dest.setBounds(rightEdge-margin, y, margin, tabHeight);
            }
            else
            {
                dest.setBounds(leftEdge, y, tabWidth, tabHeight);
            }
        }
        else if (page > startPage)
        {
            // Later pages sit in the right strip; on a backward turn the end page's width is
            // pageSize.width-flipOffset+margin, so flipOffset 400 gives 10 with the numbers above.
            if (flipping && !forward && page == endPage)
            {
                int w = pageSize.width-flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(rightEdge-w, y, w, tabHeight);
            }
            else
            {
                dest.setBounds(rightEdge-margin, y, margin, tabHeight);
            }
        }
        return true;
    }
    public final void initLayout(Rectangle bounds, Dimension pageSize, Component canvas)
    {
        // bounds is copied, while pageSize is kept by reference, so the layouts see later changes
        // to the caller's Dimension.
        this.bounds = new Rectangle(bounds);
        this.pageSize = pageSize;
        leftEdge = this.bounds.x - margin;
        rightEdge = this.bounds.x + this.bounds.width + margin;
        
        // n rows need n*tabHeight+(n-1)*gap, so adding one gap before dividing counts whole rows:
        // height 600, offset 0, tabHeight 30 and gap 20 give 620/50 = 12.
        int fitCount = (this.bounds.height - offset * 2 + gap) / (tabHeight + gap);
        
        // A configured maxCount is kept only when positive and no larger than what fits.
        if (this.maxCount <= 0 || this.maxCount > fitCount)
        {
            this.maxCount = fitCount;
        }
        // A fresh zeroed array, so any earlier bookmarks are dropped; pageCount is reset to match
        // below.
        pages = new int[this.maxCount];
        
        // The default palette is used only when no palette was set.
        if (colors == null)
        {
            colorCount = 13;
            colors = new Color[colorCount];
            colors[0] = Color.red;
            colors[1] = Color.magenta;
            colors[2] = Color.pink;
            colors[3] = Color.orange;
            colors[4] = Color.yellow;
            colors[5] = Color.cyan;
            colors[6] = Color.green;
            colors[7] = Color.blue;
            colors[8] = new Color(128, 129, 255);
            colors[9] = new Color(95, 31, 165);
            colors[10] = new Color(160, 35, 101);
            colors[11] = new Color(32, 85, 164);
            colors[12] = new Color(111, 164, 32);
        }
        
        pageCount = 0;
        
        // Tinted images need both a positive type and a canvas; without them the canvas field is
        // not set here.
        if (type > 0 && canvas != null)
        {
            images = new Image[this.maxCount];
            this.canvas = canvas;
        }
        
        // Marked initialized before the replay so executeCommand runs each queued command instead
        // of queuing it again.
        initialized = true;
        
        // Replay follows the Hashtable's order, not arrival order, so a queued removeAll may run
        // before or after a queued addPage.
        Enumeration keys = pendingCommands.keys();
        while (keys.hasMoreElements())
        {
            String cmd = (String) keys.nextElement();
            executeCommand(cmd, (String) pendingCommands.get(cmd));
        }
        pendingCommands.clear();
    }
    
    public final boolean containsPage(int index)
    {
        if (indexOfPage(index) <= (-1))
        {
            return false;
        }
        return true;
    }
    
    // mirror image of layoutTabRange, with the left and right edges swapped
    private final boolean layoutTabFlipped(
        Rectangle dest,
        int page,
        int index,
        int startPage,
        int endPage,
        int prevStartPage,
        int prevEndPage,
        boolean flipping,
        boolean forward,
        int flipOffset)
    {
        
        int y = bounds.y + offset + index * (tabHeight + gap);
        // For right-to-left books pages before endPage sit in the right strip; the previous end
        // page shrinks toward rightEdge during a forward turn.
        if (page < endPage)
        {
            if (flipping && forward && page == prevEndPage)
            {
                int w = pageSize.width-flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(rightEdge-w, y, w, tabHeight);
            }
            else if (flipping && forward && page == prevStartPage)
            {
                if (flipOffset != (-pageSize.width) && flipOffset != pageSize.width)
                {
                    return false;
                }
                dest.setBounds(leftEdge, y, margin, tabHeight);
            }
            else
            {
                dest.setBounds(rightEdge-margin, y, margin, tabHeight);
            }
        }
        else if (page == endPage)
        {
            // The open right page during a backward turn: -pageSize.width folds to pageSize.width
            // so both end points give a margin-wide tab.
            if (flipping && !forward)
            {
                if (flipOffset == (-pageSize.width))
                {
                    flipOffset = pageSize.width;
                }
                int w = pageSize.width-flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(rightEdge-w, y, w, tabHeight);
            }
            else if (flipping && forward)
            {
                if (flipOffset != (-pageSize.width) && flipOffset != pageSize.width)
                {
                    return false;
                }
                dest.setBounds(leftEdge, y, margin, tabHeight);
            }
            else
            {
                dest.setBounds(rightEdge-tabWidth, y, tabWidth, tabHeight);
            }
        }
        else if (page == startPage)
        {
            // The open left page during a forward turn shrinks toward leftEdge, with
            // pageSize.width folded to -pageSize.width.
            if (flipping && forward)
            {
                if (flipOffset == pageSize.width)
                {
                    flipOffset = -pageSize.width;
                }
                int w = pageSize.width+flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(leftEdge, y, w, tabHeight);
            }
            else if (flipping && !forward)
            {
                if (flipOffset != (-pageSize.width) && flipOffset != pageSize.width)
                {
                    return false;
                }
                dest.setBounds(rightEdge-margin, y, margin, tabHeight);
            }
            else
            {
                dest.setBounds(leftEdge, y, tabWidth, tabHeight);
            }
        }
        else if (page > startPage)
        {
            // Pages after startPage sit in the left strip; the previous start page grows from
            // leftEdge during a backward turn.
            if (flipping && !forward && page == prevStartPage)
            {
                int w = pageSize.width+flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(leftEdge, y, w, tabHeight);
            }
            else if (flipping && !forward && page == prevEndPage)
            {
                if (flipOffset != (-pageSize.width) && flipOffset != pageSize.width)
                {
                    return false;
                }
                dest.setBounds(rightEdge-margin, y, margin, tabHeight);
            }
            else
            {
                dest.setBounds(leftEdge, y, margin, tabHeight);
            }
        }
        return true;
    }
    // mirror image of layoutTabLeft, with the left and right edges swapped
    private final boolean layoutTabRight(
        Rectangle dest,
        int page,
        int index,
        int startPage,
        int endPage,
        boolean flipping,
        boolean forward,
        int flipOffset)
    {
        
        int y = bounds.y + offset + index * (tabHeight + gap);
        
        // Earlier pages use the right strip; during a forward turn the end page's width is
        // pageSize.width-flipOffset+margin, anchored at rightEdge.
        if (page < startPage)
        {
            if (flipping && forward && page == endPage)
            {
                int w = pageSize.width-flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(rightEdge-w, y, w, tabHeight);
            }
            else
            {
                dest.setBounds(rightEdge-margin, y, margin, tabHeight);
            }
        }
        else if (page == startPage)
        {
            if (flipping && !forward)
            {
                // flipOffset 0 folds to pageSize.width, so both end points give a margin-wide tab:
                // with page width 400 and margin 10, w is 10.
                if (flipOffset == 0)
                {
                    flipOffset = pageSize.width;
                }
                int w = pageSize.width-flipOffset+margin;
                
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(rightEdge-w, y, w, tabHeight);
            }
            else if (flipping && forward)
            {
                // Shown only at the end points 0 and pageSize.width, margin-wide in the left
                // strip.
                if (flipOffset != 0 && flipOffset != pageSize.width)
                {
                    return false;
                }
                dest.setBounds(leftEdge, y, margin, tabHeight);
            }
            else
            {
                dest.setBounds(rightEdge-tabWidth, y, tabWidth, tabHeight);
            }
        }
        else if (page > startPage)
        {
            // Later pages use the left strip; on a backward turn the end page grows from leftEdge
            // as flipOffset rises.
            if (flipping && !forward && page == endPage)
            {
                int w = pageSize.width+flipOffset+margin;
                if (w > tabWidth)
                {
                    w = tabWidth;
                }
                dest.setBounds(leftEdge, y, w, tabHeight);
            }
            else
            {
                dest.setBounds(leftEdge, y, margin, tabHeight);
            }
        }
        return true;
    }
    
    public final void drawPageLabel(Graphics g, int pageno, Point pt)
    {
        String info;
        // Only the first # is replaced: "Go to Page #" with 12 gives "Go to Page 12". Text without
        // # is shown as is, and empty text falls back to a built-in caption.
        int hashmarkpos = gotoPageText.indexOf("#");
        if (hashmarkpos > -1)
        {
            info = gotoPageText.substring(0, hashmarkpos) + pageno + gotoPageText.substring(hashmarkpos+1);
        }
        else
        {
            if (gotoPageText.length() == 0)
            {
                info = "Go to Page " + pageno;
            }
            else
            {
                info = gotoPageText;
            }
        }
        // pt is relative to bounds; the box starts 5 px right of it and 22 px below it.
        int x = pt.x + bounds.x + 5;
        int y = pt.y + bounds.y + 22;
        
        FontMetrics fm = g.getFontMetrics();
        int stringWidth  = fm.stringWidth(info);
        int stringHeight = fm.getHeight();
        int sp = 1; // safety padding
        // The frame and the fill ring each take sp on every side, hence 4*sp added to the text
        // size.
        Rectangle labelRect = new Rectangle(x, y,
                                            stringWidth+(sp*4), stringHeight+(sp*4));
        
        // A point right of the middle puts the box's right edge at x+1 and keeps it inside
        // rightEdge; otherwise the left edge is kept at or right of leftEdge. With bounds.width
        // 800, pt.x 500 takes the first branch.
        if (pt.x*2 > bounds.width)
        { // flip it
            labelRect.setBounds(x-labelRect.width+1, labelRect.y, labelRect.width, labelRect.height);
            if (labelRect.x+labelRect.width > rightEdge)
            {
                labelRect.setBounds(rightEdge -
                                    labelRect.width, labelRect.y, labelRect.width, labelRect.height);
            }
        }
        else
        {
            if (labelRect.x < leftEdge)
            {
                labelRect.setBounds(leftEdge, labelRect.y, labelRect.width, labelRect.height);
            }
        }
        
        Color saveColor = g.getColor();
        
        // A blue 1 px frame, a yellow 1 px ring inside it, then black text on a baseline 2 px
        // above the inner bottom; the caller's color is restored.
        g.setColor(Color.blue);
        g.fillRect(labelRect.x, labelRect.y, labelRect.width, labelRect.height);
        labelRect.setBounds(labelRect.x+sp, labelRect.y+sp,
                            labelRect.width-sp*2, labelRect.height-sp*2);
        
        g.setColor(Color.yellow);
        g.fillRect(labelRect.x, labelRect.y, labelRect.width, labelRect.height);
        labelRect.setBounds(labelRect.x+sp, labelRect.y+sp,
                            labelRect.width-sp*2, labelRect.height-sp*2);
        
        g.setColor(Color.black);
        g.drawString(info, labelRect.x, labelRect.y+labelRect.height-2);
        g.setColor(saveColor);
    }
    /**
     * Returns the 1-based page of the tab under (x, y), or 0 when none; it tests only the margin
     * strips, using the same row formula as the layouts but ignoring any turn in progress.
     */
    public final int findPageAt(int startPage, int endPage, int x, int y, boolean rightToLeft)
    {
        if (pageCount < 1)
        {
            return 0;
        }
        Rectangle tabRect;
        tabRect = new Rectangle(leftEdge, bounds.y, margin, bounds.height);
        Rectangle tabRect2;
        tabRect2 = new Rectangle(rightEdge-margin, bounds.y, margin, bounds.height);
        // A point outside both strips, each spanning the full bounds height, cannot hit a tab.
        if (!tabRect.contains(x, y) && !tabRect2.contains(x, y))
        {
            return 0;
        }
        
        for (int i = 0; i < maxCount; ++i)
        {
            int page = pages[i];
            if (page < 1)
            {
                continue;
            }
            --page;
            // The open pages' tabs lie inside the page area, not in a strip, so they are skipped.
            if (page == startPage || page == endPage)
            {
                continue;
            }
            if (!containsPage(page))
            {
                continue;
            }
            int y0 = bounds.y + offset + i * (tabHeight + gap);
            tabRect = new Rectangle(leftEdge, y0, margin, tabHeight);
            // Pages past endPage are in the right strip, or pages before it in right-to-left mode,
            // matching the layouts when no turn is running.
            if (rightToLeft ? (page < endPage) : (page > endPage))
            {
                tabRect.setBounds(rightEdge-margin, y0, margin, tabHeight);
            }
            if (tabRect.contains(x, y))
            {
                return pages[i];
            }
        }
        
        return 0;
    }
    
    // bookmark command "methods"
    
    final String togglePages(String str)
    {
        // Takes one 1-based page number, trimmed, so " 5 " toggles index 4; a bad number throws
        // NumberFormatException, and whether the toggle took effect is not reported.
        int page = Integer.parseInt(str.trim(), 10);
        togglePage(page-1);
        return "success";
    }
    /**
     * Frees the slot, so a later addPage reuses its row and color; returns false when nothing is
     * bookmarked or the page is absent.
     */
    public final boolean removePage(int index)
    {
        if (pageCount == 0)
        {
            return false;
        }
        
        int pos = indexOfPage(index);
        if (pos < 0)
        {
            return false;
        }
        pages[pos] = 0;
        pageCount--;
        return true;
    }
    
    final String executeCommand(String cmd, String str)
    {
        // Before initLayout the command is only stored and reported as "success"; it runs when
        // initLayout replays it.
        if (!initialized)
        {
            pendingCommands.put(cmd, str);
            return "success";
        }
        // Names match ignoring case; an unknown name leaves "failed" but is still logged.
        String result = "failed";
                
        if (cmd.equalsIgnoreCase("addPage")) 
        {			//page number starts with 1
        	result = addPages(str);
        }
        else if (cmd.equalsIgnoreCase("getAll"))
        {
        	result = getPageList();
        }
        else if (cmd.equalsIgnoreCase("togglePage")) 
        {
        	result = togglePages(str);
        }
        else if (cmd.equalsIgnoreCase("removeAll")) 
       	{
    		result = removeAll();
        }
    	// Each executed command is echoed to standard output with its argument.
    	String info = "[executeScript] bookmark:" + cmd + "(" + str + ")";
        System.out.println(info);
       
        return result;
    }
}
