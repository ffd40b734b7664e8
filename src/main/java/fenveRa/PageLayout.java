/*
 * Models the geometry of a book view: pageCount pages laid side by side (orientation 1) or stacked
 * (orientation 2), seen through a window at one of several zoom levels whose page sizes come from
 * PageLevels. pageBounds holds the size of the whole spread at the current level, and applyLevel
 * moves viewRect to fit it, centring on an axis where the content is smaller, otherwise clamping
 * and, in one-page mode, snapping at the spine before setting splitSide. A second zoom, started by
 * enterZoom, tracks focusPoint and zoomRect, which zoomIn, zoomOut and panBy scale by powers of
 * two. The other methods turn this state into thumbnail, tile and clip rectangles, and all rely on
 * viewRect, pageBounds and pageModel, which initialize creates.
 */
package fenveRa;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public class PageLayout
{
    boolean   initialized        = false;
    
    int       orientation        = 1;            // 1 = pages side by side, 2 = pages stacked
    /**
     * The visible window in current-level content coordinates; x or y goes negative when the
     * content is smaller than the window, which centres it.
     */
    Rectangle viewRect           = null;
    /**
     * Size of the whole spread at the current level: one page size times pageCount along the axis
     * pages are laid on, one page size on the other.
     */
    Rectangle pageBounds         = null;
    
    /**
     * Supplies per-level page sizes (levelBounds) and tile sizes (levelSizes), indexed from 0 to
     * maxLevel.
     */
    PageLevels pageModel          = null;
    
    /**
     * Highest level index, one less than the level count passed to initialize.
     */
    int       maxLevel           = 0; 
    int       level              = 0;    
    int       pageCount          = 0;  // indicates no of pages visible at once
    
    /**
     * Created by enterZoom as a half-size window over the visible content; panBy and getFocusRect
     * keep its size and move its position.
     */
    Rectangle zoomRect           = null;  // zoom Modeling
    /**
     * Null until enterZoom, so zoomIn, zoomOut, panBy and clampView need enterZoom first.
     */
    Point     focusPoint         = null;  // zoom Center 
    
    /**
     * applyLayoutMode can also set 3; the one-page behaviour elsewhere tests only for 2.
     */
    int       layoutMode         = 1;    // 2 = one page at a time
    /**
     * Written by applyLevel from where the view sits against the middle of the spread; drawPages
     * uses it to pick the image in one-page mode.
     */
    int       splitSide          = 0;    // 0 = left, 1 = right
    
    // Zoom layout functions
    final boolean zoomOut()
    {
        if (level <= 0) return false;
        level--;        
        pageBounds.setSize(getLevelWidth(level), getPageHeight(level));
        // Halving undoes the doubling in zoomIn, so the focus stays on the same content point.
        focusPoint.x /= 2;
        focusPoint.y /= 2;
        clampView();
        
        return true;        
    };
    
    /**
     * Pins focusPoint inside pageBounds, far edges included: a focus x of 1200 on content 1000
     * wide becomes 1000.
     */
    final void clampView()
    {
        if (focusPoint.x < pageBounds.x)
            focusPoint.x = pageBounds.x;

        if (focusPoint.x > (pageBounds.x + pageBounds.width))
            focusPoint.x  = pageBounds.x + pageBounds.width;
        
        if (focusPoint.y < pageBounds.y)
            focusPoint.y = pageBounds.y;

        if (focusPoint.y > (pageBounds.y + pageBounds.height))
            focusPoint.y  = pageBounds.y + pageBounds.height;
    };
    
    public final void setViewSize(int x, int y)
    {
        // Only the size changes; nothing is clamped until applyLevel runs, as resizeView does.
        viewRect.width = x;
        viewRect.height = y;        
    };
    
    final Rectangle getScaledBounds(int viewSize)
    {
        Rectangle scaledBounds = new Rectangle(pageBounds);
        
        // In one-page mode with a spread, only one page is measured, halving the axis the pages
        // are laid along.
        if ((getLayoutMode() == 2) && 
            (orientation == 1) && 
            (pageCount > 1))
        {
            scaledBounds.width /= 2;
        }
        else if ((getLayoutMode() == 2) && 
            (orientation == 2) && 
            (pageCount > 1))
        {
            scaledBounds.height /= 2;
        };
        
        int    d = 0;
        Rectangle scaledRect = new Rectangle(scaledBounds);
        
        // Halves at least once and until both sides fit viewSize: 1000 x 700 with viewSize 200
        // goes to 500 x 350, 250 x 175, 125 x 87, giving d = 3.
        do 
        {
            scaledRect.width >>= 1;
            scaledRect.height >>= 1;
            d                ++;
        }
        while ((scaledRect.width > viewSize) ||
               (scaledRect.height > viewSize));
        
        // The origin is shifted by the same number of halvings so it lies in the same scaled
        // space.
        scaledRect.x >>= d;
        scaledRect.y >>= d;
        
        return scaledRect;
    };
    
    /**
     * Draws page thumbnails into the rect from getScaledBounds; images needs pageCount entries, or
     * at least splitSide + 1 in one-page mode.
     */
    final void drawPages(Graphics g, Image[] images, int viewSize, ImageObserver observer)
    {
        Rectangle bounds = getScaledBounds(viewSize);
        int       count  = pageCount;
        Rectangle r      = new Rectangle();
        
        if ((getLayoutMode() == 2) && (count > 1))
        {
            // just show one page
            
            r.setBounds(0, 0, bounds.width, bounds.height);
            // Only the page on splitSide is drawn, filling the halved bounds.
            g.drawImage(images[splitSide],
                        r.x, r.y, r.width, r.height, observer);
        }
        else if (orientation == 2)
        {
            // Bounds 250 high with 2 pages give strips 125 high, drawn top to bottom.
            int  dy = bounds.height / count;
            
            r.setBounds(0, 0, bounds.width, dy);
            
            for (int ii=0; ii<count; ii++)
            {
                g.drawImage(images[ii], r.x, r.y, r.width, r.height, observer);
                r.y += dy;
            };
        }
        else // do this for portrait mode or one page mode
        {
            // Bounds 250 wide with 2 pages give cells 125 wide, drawn left to right.
            int    dx = bounds.width / count;
            
            r.setBounds(0, 0, dx, bounds.height);
            
            for (int ii=0; ii<count; ii++)
            {
                g.drawImage(images[ii], r.x, r.y, r.width, r.height, observer);
                r.x += dx;
            };
        };
    };
    
    final void relayout()
    {
        applyLevel(level);
    };
    
    final void applyLevel(int level1)
    {
        // Sizes pageBounds for level1 without changing level; callers pass the current level or
        // the one just entered.
        int    w = getLevelWidth(level1);
        int    h = getPageHeight(level1);
        
        pageBounds.setSize(w, h);
        
        // bounds hard checking
        
        boolean checkW = false;
        boolean checkH = false;
        
        // A view wider than the content gets a negative x that centres the content: content 600
        // and view 800 give x = -100, and the clamping below is then skipped for this axis.
        if (viewRect.width > w)
        {
            viewRect.x = (w - viewRect.width)/2;
            checkW     = true;
        };
        
        if (viewRect.height > h)
        {
            viewRect.y = (h - viewRect.height)/2;
            checkH     = true;
        };
        
        if (checkW == false)
        {
            // Otherwise the view is kept inside the content, first against the near edge, then the
            // far one.
            if (viewRect.x < pageBounds.x)
            {
                viewRect.x = pageBounds.x;
            }
            else if ((viewRect.x + viewRect.width) > 
                (pageBounds.x + pageBounds.width))
                viewRect.x = pageBounds.x + pageBounds.width -
                    viewRect.width;
                    
            if ((getLayoutMode() == 2) && 
                (orientation == 1) && 
                (pageCount > 1))
            {
                // hack to move between left and right when
                // we encounter the center of the book

                int viewRectCenter     = viewRect.x + viewRect.width/2;
                // With content 1000 wide the spine is at 500; a view 300 wide at x 300 has centre
                // 450, still left of the spine while its right edge crosses it, so it is pulled
                // back to x 200, while at x 400 the centre 550 has crossed and x jumps to 500.
                int pageBoundsCenter   = pageBounds.x + pageBounds.width/2;
                
                // allow the page frame to hop halfway once it has
                // crossed the center line.

                if ((viewRectCenter > pageBoundsCenter) &&
                    (viewRect.x < pageBoundsCenter))
                {
                    viewRect.x = pageBoundsCenter;
                }
                else if ((viewRectCenter < pageBoundsCenter) &&
                    (viewRect.x > (pageBoundsCenter-viewRect.width)))
                {
                    viewRect.x = pageBoundsCenter - viewRect.width;
                };
            }           
        };
        
        if (checkH == false)
        {
            if (viewRect.y < pageBounds.y)
            {
                viewRect.y = pageBounds.y;
            }
            else if ((viewRect.y + viewRect.height) > 
                (pageBounds.y + pageBounds.height))
                viewRect.y = pageBounds.y + pageBounds.height -
                    viewRect.height;

            if ((getLayoutMode() == 2) && 
                (orientation == 2) && 
                (pageCount > 1))
            {
                // hack to move between left and right when
                // we encounter the center of the book

                int viewRectCenter     = viewRect.y + viewRect.height/2;
                // The same snapping, done vertically at the middle of a stacked spread.
                int pageBoundsCenter   = pageBounds.y + pageBounds.height/2;
                
                if ((viewRectCenter > pageBoundsCenter) &&
                    (viewRect.y < pageBoundsCenter))
                {
                    viewRect.y = pageBoundsCenter;
                }
                else if ((viewRectCenter < pageBoundsCenter) &&
                    (viewRect.y > (pageBoundsCenter-viewRect.height)))
                {
                    viewRect.y = pageBoundsCenter - viewRect.height;
                };
            }           
        };
        
        // set page side
        int splitSide1  = 0;
        
        if (orientation == 1)
        {
            // The 5-pixel allowance counts a view starting just short of the middle as the second
            // page: with the middle at 500, x 496 gives 501 > 500 and side 1.
            if ((viewRect.x + 5) > (pageBounds.x + pageBounds.width/2))
                splitSide1 = 1;   
        }
        else if (orientation == 2)
        {
            if ((viewRect.y + 5) > (pageBounds.y + pageBounds.height/2))
                splitSide1 = 1;            
        };
        
        splitSide       = splitSide1;
    };
    
    final int classifyRect(Rectangle rect)
    {
        // -1: outside, 0: within the first page,
        // 1: within the second page, -2: crosses into the second page
        
        int  leftX     = rect.x;
        int  rightX    = rect.x + rect.width;
        int  leftY     = rect.y;
        int  rightY    = rect.y + rect.height;
        
        // Measured against the page size at maxLevel, so rect must be in full-resolution
        // coordinates.
        Rectangle r    = getLevelSize(maxLevel);
        
        if ((rightX < 0) || (rightY < 0)) return -1;
        
        if (orientation == 1)
        {
            // one page out
            if ((leftX > 2*r.width) || (leftY > r.height)) return -1;
        }
        else if (orientation == 2)
        {
            // one page out
            if ((leftX > r.width) || (leftY > 2*r.height)) return -1;
        };
        
        // now return cases
        if ((rightX < r.width) && (rightY < r.height)) return 0;
        
        if (orientation == 1)
        {
            if (leftX > r.width) return 1;
            
            // With pages 1000 wide, a rect from x 900 to 1100 starts on the first page and ends on
            // the second, giving -2.
            if (rightX > r.width) return -2;
            
            return 0;
        }
        else if (orientation == 2)
        {
            if (leftY > r.height) return 1;
            
            if (rightY > r.height) return -2;
            
            return 0;
        };
        
        // Reached only when orientation is neither 1 nor 2.
        return -1;
    };
    
    final boolean zoomInAtCenter()
    {
        // Passes the view centre in content coordinates, so that content point stays centred after
        // zooming.
        return zoomInAt(
            viewRect.x + viewRect.width/2,
            viewRect.y + viewRect.height/2);
    };
    
    final boolean zoomInAt(int x, int y)
    {
        if (level >= maxLevel) return false;
        // The factor is the quotient of the next and current page widths taken in int arithmetic
        // before widening to double, e.g. 1000/500 = 2.
        double  dx  = (pageModel.levelBounds[level+1].width/
            pageModel.levelBounds[level].width); 
        double  dy  = (pageModel.levelBounds[level+1].height/
            pageModel.levelBounds[level].height); 
        
        int     x1   = (int)(dx * x);
        int     y1   = (int)(dy * y);
        
        // The view is centred on the scaled point, then applyLevel clamps it and updates
        // splitSide.
        viewRect.x   = x1 - viewRect.width/2;
        viewRect.y   = y1 - viewRect.height/2;
        level++;
        
        applyLevel(level);
        
        return true;
    };
    
    final int getPageHeight(int level1)
    {
        // Stacked pages add their heights: 3 pages 800 high give 2400; side by side the height is
        // one page's.
        return ((orientation == 2) ?
                    pageCount * pageModel.levelBounds[level1].height :
                        pageModel.levelBounds[level1].height);        
    };
    
    final Rectangle getVisibleBounds()
    {
        // Trims the negative centring margin so the rect covers only content: x -100 with width
        // 800 becomes x 0 with width 600.
        Rectangle r            = new Rectangle(viewRect);
        
        int dx = 0;
        int dy = 0;
        if (viewRect.x < 0)        
        {
            dx                   = viewRect.x;
        };
        
        if (viewRect.y < 0)        
        {
            dy                   = viewRect.y;
        };
        
        r.x -= dx;
        r.y -= dy;
        r.width += 2*dx;
        r.height += 2*dy;
        
        return r;
    };
    
    final boolean zoomIn()
    {
        if (level >= maxLevel) return false;
        level++;    
        
        pageBounds.setSize(getLevelWidth(level), getPageHeight(level));
        // Doubling maps the focus onto the next level, matching the shift by level in panBy.
        focusPoint.x *= 2;
        focusPoint.y *= 2;
        clampView();
        
        return true;
    };
    
    final boolean resetZoom()
    {
        // Returns false when already at level 0; the focus, if enterZoom created it, moves to the
        // middle of the level-0 content.
        if (level < 1) return false;
        level = 0;
        
        pageBounds.setSize(getLevelWidth(level), getPageHeight(level));
        if (focusPoint != null)
        {
            focusPoint.x = pageBounds.width/2;
            focusPoint.y = pageBounds.height/2;        
        };
        
        return true;        
    };
    
    final void panBy(int dx, int dy)
    {
        // View movement is scaled by 2^level into focus coordinates: at level 2, dx 3 moves the
        // focus 12.
        focusPoint.x += (dx << level);
        focusPoint.y += (dy << level);
        
        clampView();
        
        int    x2 = focusPoint.x;
        int    y2 = focusPoint.y;
        // Shifting back down by level turns the clamped focus into view space, where zoomRect is
        // recentred with its size unchanged.
        int    x1 = x2 >> level;
        int    y1 = y2 >> level;
        int    width2 = zoomRect.width/2;
        int    height2 = zoomRect.height/2;
        
        // center = x1, y1
        // craft a rect centered there with same size as
        // 'zoomRect'
        
        zoomRect.setLocation(x1-width2, y1-height2);
    };
    
    final int getViewWidth()
    {
        int w = pageBounds.width;
        
        if ((getLayoutMode() == 2) && 
            (orientation == 1) && 
            (pageCount > 1))
        {
            // In one-page mode with a side-by-side spread the width is one page's.
            w /= 2;
        };
    
        return w;
    };
    
    final int getSplitSide()
    {
        return splitSide;    
    };
    
    final boolean zoomInAtViewPoint(int x, int y)
    {
        // zoom in at a point given relative to the view
        x += viewRect.x;
        y += viewRect.y;
        
        return zoomInAt(x, y);
    };
    
    public final void applyLayoutMode(String modeName, boolean extended)
    {
        // The result is 2 for "onepage" (trimmed, any case) or when extended is false, and 3
        // otherwise; mode 1 never survives this method.
        setLayoutMode(1);
        
        if ((modeName != null) && modeName.trim().equalsIgnoreCase("onepage"))
            setLayoutMode(2);
        
        if (layoutMode == 1)
            setLayoutMode(extended ? 3 : 2);
    };
    
    final Rectangle getTileBounds(int page, int tile)
    {
        Rectangle r      = new Rectangle();
        
        // Tile size comes from levelSizes, while page offsets below use levelBounds, the full page
        // size at this level.
        r.width  = pageModel.levelSizes[level].width;
        r.height = pageModel.levelSizes[level].height;
        
        switch (orientation)
        {
            case 2:
                r.x = 0;
                r.y = page * pageModel.levelBounds[level].height;
                break;
            default:
                r.x = page * pageModel.levelBounds[level].width;
                r.y = 0;
                break;
        }
        
        // the number of tiles per row doubles with each level
        int tilesPerRow = 1 << level;
        // Row-major numbering: at level 2 there are 4 tiles per row, so tile 6 is column 2, row 1.
        int column      = tile % tilesPerRow;
        int row         = tile / tilesPerRow;
        
        r.x += column * r.width;
        r.y += row * r.height;
        
        return r;
    };
    
    final Rectangle getVisibleTile(int page, int tile, Rectangle clip)
    {
        Rectangle r       = getTileBounds(page, tile);
        Rectangle visible = getVisibleBounds();
        
        // Moves the tile into visible-content coordinates; null means it misses clip.
        r.x -= visible.x;
        r.y -= visible.y;
        
        if (r.intersects(clip)) return r;
        
        return null;
    };
    
    final void resetLevel()
    {
        if (level < 0) return;
        level = 0;
        // applyLevel resizes pageBounds for level 0 before centerView reads it.
        applyLevel(level);
        centerView();
    };
    
    final Rectangle getZoomTile(int page, int tile, Rectangle clip)
    {
        Rectangle r     = getTileBounds(page, tile);
        Rectangle focus = getFocusRect();
        
        // As in getVisibleTile, but relative to the focus window of the second zoom.
        r.x -= focus.x;
        r.y -= focus.y;
        
        if (r.intersects(clip)) return r;
        
        return null;
    };
    
    final Rectangle getPanBounds()
    {
        Rectangle r            = new Rectangle(viewRect);
        // Unlike getVisibleBounds the rect starts at the origin, giving the content's place inside
        // the view: x -100 and width 800 give x 100, width 600.
        r.setLocation(0, 0);
        
        int dx = 0;
        int dy = 0;
        if (viewRect.x < 0)        
        {
            dx                   = viewRect.x;
        };
        
        if (viewRect.y < 0)        
        {
            dy                   = viewRect.y;
        };
        
        r.x -= dx;
        r.y -= dy;
        r.width += 2*dx;
        r.height += 2*dy;
        
        return r;
    };
    
    final Rectangle getFocusRect()
    {
        // A rect of zoomRect's size centred on focusPoint.
        Rectangle r       = new Rectangle(zoomRect);
        
        int       width2  = zoomRect.width /2;
        int       height2 = zoomRect.height /2;
        
        r.x = focusPoint.x - width2;
        r.y = focusPoint.y - height2;
        
        return r;
    };
    
    final Rectangle getZoomRect()
    {
        return zoomRect;
    };
    
    final Rectangle getLevelSize(int level1)
    {
        // Size of a single page at level1, not of the whole spread.
        return pageModel.levelBounds[level1];
    };
    
    public PageLayout(int pageCount1, int levels, int width, int height, Rectangle viewRect1, int orientation)
    {
        // Set first because initialize calls getLevelWidth and getPageHeight, which read it.
        this.orientation = orientation;
        initialize(pageCount1, levels, width, height, viewRect1);
    };
    
    final void setLayoutMode(int mode)
    {
        layoutMode = mode;    
    };
    
    public final int getLayoutMode()
    {
        return layoutMode;
    };
    
    /**
     * Only an axis where the view is smaller than the content is centred; the other keeps its
     * position, and pageBounds keeps the origin given by initialize.
     */
    final void centerView()
    {
        // center in x
        if (viewRect.width < pageBounds.width)
            viewRect.x = (pageBounds.width - viewRect.width)/2;
            
        // center in y
        if (viewRect.height < pageBounds.height)
            viewRect.y = (pageBounds.height - viewRect.height)/2;
    };
    
    final void enterZoom()
    {
        // The window starts as the content area inside the view, then is moved to the origin.
        zoomRect = getPanBounds();
        
        // make off-co-ord system
        zoomRect.setLocation(0, 0);
        
        // now shrink by half, keeping the center
        
        int    zoomCenterX = zoomRect.width/4;
        int    zoomCenterY = zoomRect.height/4;
        
        // Growing by minus a quarter on each side halves the window about its centre: 600 x 400
        // becomes 300 x 200 at 150, 100.
        zoomRect.grow(-zoomCenterX, -zoomCenterY);
        
        // This zoom starts at level 1 with its focus in the middle of that level's content.
        level = 1;
        
        pageBounds.setSize(getLevelWidth(level), getPageHeight(level));
        focusPoint = new Point(
            pageBounds.width/2,
            pageBounds.height/2 );        
    };
    
    final Rectangle getZoomViewRect()
    {
        // convert to view co-ordinate system
        
        Rectangle zoomView = new Rectangle(zoomRect);
        
        int       width2 = zoomRect.width /2;
        int       height2 = zoomRect.height /2;
        
        zoomView.setLocation(focusPoint.x - width2, focusPoint.y - height2);
        
        return zoomView;                           
    };
    
    final boolean zoomOutAtCenter()
    {
        if (level <= 0) return false;
        
        // The sizes are widened before dividing, so the ratio keeps its fraction, e.g. 500/1000 =
        // 0.5.
        double  dx  = (((double)pageModel.levelBounds[level-1].width)/
            ((double)pageModel.levelBounds[level].width)); 
        double  dy  = (((double)pageModel.levelBounds[level-1].height)/
            ((double)pageModel.levelBounds[level].height)); 
        
        int     x1   = viewRect.x + viewRect.width/2;
        int     y1   = viewRect.y + viewRect.height/2;
        
        int     x2   = (int)(dx * x1);
        int     y2   = (int)(dy * y1);
        
        viewRect.x   = x2 - viewRect.width/2;
        viewRect.y   = y2 - viewRect.height/2;
        
        level--;
        applyLevel(level);
        
        if (level <= 0)
            centerView(); // center the view again once fully zoomed out
        
        return true;
    };
    
    public final void resizeView(int width, int height)
    {
        // applyLevel clamps the view to the new size and recomputes splitSide at once.
        viewRect.width = width;
        viewRect.height = height;
        applyLevel(level);
        initialized = true;
    };
    
    final int getLevelWidth(int level1)
    {
        return ((orientation == 2) ?
                    pageModel.levelBounds[level1].width :
                        pageCount * pageModel.levelBounds[level1].width);        
    };
        
    final void setPosition(int x, int y)
    {
        // relayout may clamp or snap the position given here.
        viewRect.x = x;
        viewRect.y = y;
        relayout();
    };
    
    final int getViewHeight()
    {
        int h = pageBounds.height;
        
        if ((getLayoutMode() == 2) && 
            (orientation == 2) && 
            (pageCount > 1))
        {
            h /= 2;
        };
        
        return h;
    };
    
    public final void initialize(int pageCount1, int levels, int width, int height, Rectangle viewRect1)
    {
        // A page count or level count below one returns at once, leaving the model fields unset.
        if (pageCount1 <= 0) return;
        if (levels <= 0) return;
        
        viewRect = new Rectangle();
        
        maxLevel            = levels -1;
        level               = 0;
        pageCount           = pageCount1;
        
        pageModel           = new PageLevels(levels);
        pageModel.setLevelSizeForAll (width, height);
        
        // set page dimensions
        pageBounds         = new Rectangle();
        pageBounds.setBounds(
            0, 
            0, 
            getLevelWidth(0), 
            getPageHeight(0));
            
        
        // A copy, so later changes to the caller's rectangle do not move the view.
        viewRect             = new Rectangle(viewRect1);
        // Centring first means applyLevel clamps from a centred view.
        centerView();
        applyLevel(level);
        
        initialized = true;
    };
        
    final void shiftBy(int dx, int dy)
    {
        // A relative move; applyLevel then clamps and snaps the result.
        viewRect.x += dx;
        viewRect.y += dy;
        
        applyLevel(level);
    };
    
    final Rectangle getSplitRect(int viewSize)
    {
        Rectangle  r   = new Rectangle(pageBounds);
        Rectangle  vr  = new Rectangle(viewRect);  
        
        if ((getLayoutMode() == 2) && 
            (orientation == 1) && 
            (pageCount > 1))
        {
            r.width /= 2;
            
            // A view starting within 5 pixels of the spine or past it is moved into the second
            // page's own coordinates.
            if (vr.x > r.x + r.width - 5)
                vr.x -= r.width;
        }
        else if ((getLayoutMode() == 2) && 
            (orientation == 2) && 
            (pageCount > 1))
        {
            r.height /= 2;
            
            // Vertically the test has no 5-pixel allowance.
            if (vr.y > r.y + r.height )
                vr.y -= r.height;
        };
                    
                    
        int     d = 0;
        Rectangle   rr = new Rectangle(r);
        
        // Same halving as getScaledBounds; the view is then scaled by the same 2^d so it marks the
        // visible part on the thumbnail.
        do 
        {
            rr.width >>= 1;
            rr.height >>= 1;
            d                ++;
        }
        while ((rr.width > viewSize) ||
               (rr.height > viewSize));            
        
        // convert this into adjusted view
        vr.width >>= d;
        vr.height >>= d;
        vr.x >>= d;
        vr.y >>= d;
        
        return vr;
    };
};
