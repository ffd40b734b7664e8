package fenveRa;

import java.awt.Rectangle;

/**
 * Runs book.loadTileForRect on its own thread. tile is kept by reference, not copied.
 */
class BookPaintThread extends java.lang.Thread
{
    private dBook book;
    private Rectangle tile;

    public BookPaintThread(Rectangle tile, dBook book)
    {
		  this.tile = tile;
          this.book = book;
    }
    
    public final void run()
    {
      book.loadTileForRect(tile);
    }
    
}
