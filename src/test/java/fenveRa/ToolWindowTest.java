/*
 * Tests the window that shows one page alone: opening it from either slot, turning it by its
 * buttons and closing it, with grey JPEG pages too, and RotatableImage's quarter turns pixel by
 * pixel. shows polls screen pixels through Robot relative to the window's canvas, and press fires
 * a button's action without a real click.
 */
package fenveRa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class ToolWindowTest {

  /** Waits up to 20 s for the window's page to show a colour near c at (x, y) of its canvas. */
  static boolean shows(ToolWindow window, int x, int y, Color c) throws Exception {
    // The canvas origin is read again on every 200 ms try.
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
      Point origin = window.imageCanvas.getLocationOnScreen();
      if (Host.near(new Robot().getPixelColor(origin.x + x, origin.y + y), c)) {
        return true;
      }
    }
    return false;
  }

  static void press(Button button) {
    // Dispatching the action event runs the button's listeners as a click would.
    button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
  }

  @Test
  void theRightPageOpensInAWindowThatTurnsItAndCloses() throws Exception {
    try (Host host = new Host()) {
      dBook book = BookmarkTest.open(host, "book/index.html");
      ToolWindow window = null;
      // each opening shows the whole page, down to its lower left cell at (40, 380)
      for (int slot : new int[] {1, 0, 1, 0, 1, 0, 1}) {
        book.handle_showToolWindow(slot);
        window = book.toolWindow;
        assertTrue(shows(window, 40, 380, Host.cell(slot)), "opened at the page's size");
      }
      // page 1's lower left cell, at (40, 380) of the 300 x 400 page, goes round with the page
      press(window.flipLeftButton);
      // A left turn of the 300 x 400 page maps (x, y) to (y, 299 - x): (40, 380) becomes (380,
      // 259).
      assertTrue(shows(window, 380, 259, Host.cell(1)), "turned left, the cell lies lower right");
      press(window.flipRightButton);
      // Two right turns after a left one are one right turn from the start, mapping (x, y) to (399
      // - y, x): (40, 380) becomes (19, 40).
      press(window.flipRightButton);
      assertTrue(shows(window, 19, 40, Host.cell(1)), "turned right, the cell lies upper left");
      window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
      // Closing the window disposes it, so it is no longer displayable.
      assertFalse(window.isDisplayable());
    }
  }

  @Test
  void aGreyPageOpensInTheWindowToo() throws Exception {
    // plain page images (job 3) in grey JPEGs, whose pixels come as bytes of a grey colour table
    Path dir = MediaTest.folder(null);
    Path pages = Files.createDirectory(dir.resolve("pages"));
    BufferedImage grey = new BufferedImage(300, 400, BufferedImage.TYPE_BYTE_GRAY);
    Graphics g = grey.getGraphics();
    g.setColor(Color.gray);
    g.fillRect(0, 0, 300, 400);
    for (int n = 0; n < 10; n++) {
      ImageIO.write(grey, "jpg", pages.resolve("pic" + n + ".jpg").toFile());
    }
    try (Host host = new Host(dir)) {
      dBook book = host.open("b.html");
      Host.await("initFinished(''");
      book.handle_showToolWindow(0);
      assertTrue(shows(book.toolWindow, 40, 380, Color.gray), "the grey page");
    }
  }

  @Test
  void pixelsGoRoundAQuarterEachWay() {
    // 3 x 2:  1 2 3
    //         4 5 6
    int[] pixels = {1, 2, 3, 4, 5, 6};
    // A 3 x 2 source with scan width 3, so rows are 1 2 3 and 4 5 6.
    RotatableImage image = new RotatableImage(
        Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(3, 2, pixels, 0, 3)));
    image.rotate90();
    // Turned clockwise the picture is 2 x 3, with rows 4 1, 5 2 and 6 3.
    assertArrayEquals(new int[] {4, 1, 5, 2, 6, 3}, grid(image, 2, 3), "clockwise");
    image.rotate270();
    image.rotate270();
    // Two counter-clockwise turns from there equal one from the start: rows 3 6, 2 5 and 1 4.
    assertArrayEquals(new int[] {3, 6, 2, 5, 1, 4}, grid(image, 2, 3), "then twice counter-clockwise");
  }

  static int[] grid(RotatableImage image, int width, int height) {
    int[] values = new int[width * height];
    for (int i = 0; i < values.length; i++) {
      // i % width is the column and i / width the row; the mask drops alpha so only the stored
      // values compare.
      values[i] = image.getPixel(i % width, i / width) & 0xFFFFFF;
    }
    return values;
  }
}
