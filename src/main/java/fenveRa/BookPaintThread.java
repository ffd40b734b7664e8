package fenveRa;

import java.awt.Rectangle;

/**
 * Runs book.loadTileForRect on its own thread. area is kept by reference, not copied.
 */
class BookPaintThread extends java.lang.Thread
{
    private dBook book;
    private Rectangle area;

    public BookPaintThread(Rectangle r, dBook book)
    {
		  this.area = r;
          this.book = book;
    }
    
    public final void run()
    {
      book.loadTileForRect(area);
    }
    
}
