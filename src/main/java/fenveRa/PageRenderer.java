package fenveRa;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

/**
 * Draws book pages into a Graphics. layoutMode 2 stacks pages vertically; any other value places
 * them side by side.
 */
public class PageRenderer
{
    Rectangle bounds;
    Dimension size;
    int layoutMode;

    /**
     * Draws the current page in the first slot and the next page in the second, with dxoffset
     * pixels trimmed at the shared edge. Zero or positive trims the top or left of the next page;
     * negative trims the end of the current page. The shadow fills the trimmed strip. Both page
     * images are required; shadows are optional.
     */
    public final void drawSlide(Graphics g, Image currimage, Image nextimage, Image currshadowimage, Image nextshadowimage, int dxoffset, ImageObserver imgobs)
       {
        if(currimage == null || nextimage == null)
           return;

        switch (layoutMode) 
        {
            case 2:  // vertical page layout
                     if (dxoffset >= 0)
                        {
                         // curr page
                         g.drawImage(currimage, 0, 0, size.width, size.height, imgobs);
                         // visible part of the next page
                         g.drawImage(nextimage, 0, size.height + dxoffset, size.width, size.height * 2, 0, dxoffset, size.width, size.height, imgobs);
                         // A missing shadow only skips the last draw, because both pages are
                         // already painted.
                         if(nextshadowimage == null) 
                           return;                         
                         // With height 400 and dxoffset 100, next-page rows 100..400 go to y
                         // 500..800 and the shadow fills y 400..500.
                         g.drawImage(nextshadowimage, 0, size.height, size.width, dxoffset, imgobs);
                        }
                        else
                        {                      
                         // visible part of the curr page
                         g.drawImage(currimage, 0, 0, size.width, size.height + dxoffset, 0, 0, size.width, size.height + dxoffset, imgobs);
                         // next page
                         g.drawImage(nextimage, 0, size.height, size.width, size.height, imgobs);
                         // With height 400 and dxoffset -100, current-page rows 0..300 are drawn
                         // and the shadow covers y 300..400.
                         if(currshadowimage == null)
                            return;
                         // shadow of curr page on top of next page.
                         g.drawImage(currshadowimage, 0, size.height + dxoffset, size.width, -dxoffset, imgobs);
                        }                  

                      break;

            default: // horizontal page layout.
                        if (dxoffset >= 0)
                        {
                         // curr page
                         g.drawImage(currimage, 0, 0, size.width, size.height, imgobs);
                         // visible part of the next page
                         g.drawImage(nextimage, size.width + dxoffset, 0, size.width * 2, size.height, dxoffset, 0, size.width, size.height, imgobs);
                         if(nextshadowimage == null) 
                           return;                         
                         // Same as the vertical case with x and y swapped: the shadow spans x from
                         // width to width+dxoffset.
                         g.drawImage(nextshadowimage, size.width, 0, dxoffset, size.height, imgobs);
                        }
                        else
                        {                      
                         // visible part of the curr page
                         g.drawImage(currimage, 0, 0, size.width + dxoffset, size.height, 0, 0, size.width + dxoffset, size.height, imgobs);
                         // next page
                         g.drawImage(nextimage, size.width, 0, size.width, size.height, imgobs);
                         if(currshadowimage == null)
                            return;
                         // shadow of curr page on top of next page.
                         g.drawImage(currshadowimage, size.width + dxoffset, 0, -dxoffset, size.height, imgobs);
                        }

     }       

}

    /**
     * Same as drawTiles, but positioned by getVisibleBounds. ntiles must be at least 1 and tiles
     * must hold that many entries. Tiles are shifted by the negated view position, so that
     * position lands at the Graphics origin.
     */
    public final void drawTilesOffset(Graphics g, Image[] tiles, int zoom, PageLayout pageLayout, ImageObserver imgobs)
    {
        int ntiles = pageLayout.pageCount;
        Rectangle rect = new Rectangle();
        Rectangle r;

        r = pageLayout.getVisibleBounds();
        if (pageLayout.orientation == 2)
          {
           // The step uses integer division: a height of 1000 split into 3 tiles gives dy 333, so
           // the strip spans 999 pixels.
           int dy = pageLayout.pageBounds.height / ntiles;
           // vertical tile layout.
           rect.setBounds(-r.x, -r.y, pageLayout.pageBounds.width, dy);

	       for(int n = 0;  n < ntiles; n++)
	          {
	           g.drawImage(tiles[n], rect.x, rect.y, rect.width, rect.height, imgobs);
	           rect.y += dy;
	          }
          }
         else
         {
           int dx =  pageLayout.pageBounds.width / ntiles;
           // horizontal tile layout.
           rect.setBounds(-r.x, -r.y, dx, pageLayout.pageBounds.height);

	       for(int n = 0;  n < ntiles; n++)
	          {
	           g.drawImage(tiles[n], rect.x, rect.y, rect.width, rect.height, imgobs);
	           rect.x += dx;
	          }
          }

    }

    /**
     * Centers the images as one strip inside bounds: as a group along the layout axis, and each on
     * its own across it. An empty array draws nothing. Sizes come from getWidth and getHeight,
     * which are -1 while still unknown.
     */
    public final void drawCentered(Graphics g, Image images[], ImageObserver imgobs)
    {
       int n = images.length;
       int sum = 0, x = 0, y = 0;

       switch (layoutMode) {
       case 2:  // vertical page layout
			 for(int i=0; i< n; i++)
                sum += images[i].getHeight(imgobs);
                
			 // With bounds height 600 and heights 200 and 150, sum is 350 and the first image
			 // starts at y 125.
			 y = ((bounds.height / 2) - (sum / 2));

			for(int i=0; i< n; i++)
			   {
				x = (bounds.width / 2) - (images[i].getWidth(imgobs) / 2);
				g.drawImage(images[i], x, y, imgobs);
				y += images[i].getHeight(imgobs);
			   }

           break;

       default: // horizontal page layout.
			 for(int i=0; i< n; i++)
                sum += images[i].getWidth(imgobs);
                
			 x = ((bounds.width / 2) - (sum / 2));

			for(int i=0; i< n; i++)
			   {
				y = (bounds.height / 2) - (images[i].getHeight(imgobs) / 2);
				g.drawImage(images[i], x, y, imgobs);
				x += images[i].getWidth(imgobs);
			   }

        }
    }

    /**
     * Draws ntiles equal strips covering pageBounds, starting at the negated getFocusRect. Step
     * rounding works as in drawTilesOffset.
     */
    public final void drawTiles(Graphics g, Image tiles[], PageLayout pageLayout, ImageObserver imgobs)
    {
        int ntiles = pageLayout.pageCount;
        Rectangle rect = new Rectangle();
        Rectangle r;

        r = pageLayout.getFocusRect();
        if (pageLayout.orientation == 2)
          {
           int dy = pageLayout.pageBounds.height / ntiles;
           // vertical tile layout.
           rect.setBounds(-r.x, -r.y, pageLayout.pageBounds.width, dy);

	       for(int n = 0;  n < ntiles; n++)
	          {
	           g.drawImage(tiles[n], rect.x, rect.y, rect.width, rect.height, imgobs);
	           rect.y += dy;
	          }
          }
         else
         {
           int dx =  pageLayout.pageBounds.width / ntiles;
           // horizontal tile layout.
           rect.setBounds(-r.x, -r.y, dx, pageLayout.pageBounds.height);

	       for(int n = 0;  n < ntiles; n++)
	          {
	           g.drawImage(tiles[n], rect.x, rect.y, rect.width, rect.height, imgobs);
	           rect.x += dx;
	          }
         }

    }

    /**
     * Copies the values into the existing fields instead of keeping the caller's objects. A width
     * that fits at least two pages selects horizontal. Otherwise a height that fits at least two
     * selects vertical. Otherwise layoutMode stays unchanged. size must be non-zero in each
     * dimension it divides.
     */
    public final void setViewport(Rectangle bounds, Dimension size)
    {

    this.bounds.setBounds(bounds);
    this.size.setSize(size);

    //see how our page is laid out in the bounds (horiz(default) or vert?)
    int sumWidth = bounds.width / size.width;
    // With bounds 800x600 and page 400x600, 800/400 = 2 gives horizontal; with bounds 799 wide the
    // quotient is 1.
    if (sumWidth > 1)
        this.layoutMode = 1;
    else
    {
	    int sumHeight = bounds.height / size.height;
    	if (sumHeight > 1)
            this.layoutMode = 2;
    }
    }

    public PageRenderer()
    {
      // Allocated here because setViewport writes into these objects rather than replacing them.
      bounds = new Rectangle();
      size = new Dimension();
      layoutMode = 1;  // 1 = horizontal, 2 = vertical
    }
}
