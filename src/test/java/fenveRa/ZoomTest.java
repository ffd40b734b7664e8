package fenveRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

/**
 * Zoom, pan, the close-up lens and the navigator on the sample book (book/zoom-tools.html, view 680 x 480, spread
 * of 600 x 400 at (40, 40), zoom levels 0..2). Level L has 2^L x 2^L tiles a page, each drawn at the page size,
 * 300 x 400, and each shows "L<level> t<tile>" at its top left: tile-local (20, 30) is on the "L", (60, 60) on the
 * "2" of "L2", where "L1" has none.
 */
class ZoomTest {

  static final int LEFT = MouseEvent.BUTTON1_MASK;
  static final int RIGHT = MouseEvent.BUTTON3_MASK;

  /** Opens the page and waits for the applet to tell it that its start-up is done. */
  static dBook open(Host host, String page) throws Exception {
    dBook book = host.open(page);
    Host.await("initFinished(''");
    return book;
  }

  static void drag(dBook book, int x, int y, int dx, int dy) throws Exception {
    Host.mouse(book, MouseEvent.MOUSE_MOVED, x, y, 0);
    Host.mouse(book, MouseEvent.MOUSE_PRESSED, x, y, LEFT);
    for (int i = 1; i <= 4; i++) {
      Thread.sleep(30);
      Host.mouse(book, MouseEvent.MOUSE_DRAGGED, x + dx * i / 4, y + dy * i / 4, LEFT);
    }
    Host.mouse(book, MouseEvent.MOUSE_RELEASED, x + dx, y + dy, LEFT);
  }

  /** Waits up to 20 s until the condition holds. */
  static void until(String what, Callable<Boolean> condition) throws Exception {
    for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(100)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError(what);
      }
    }
  }

  static void area(dBook book, String area) throws Exception {
    until("zoom area " + area + ", was " + book.handle_getCurrZoomArea(), () -> book.handle_getCurrZoomArea().equals(area));
  }

  static void shows(Host host, int x, int y, Color colour) throws Exception {
    assertTrue(host.shows(x, y, colour), colour + " at " + x + "," + y);
  }

  @Test
  void aClickZoomsIntoTheClickedPointOfTheLevelsTilesAndTheRightButtonZoomsOut() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host, "book/zoom-tools.html");
      Host.click(book, 500, 300, LEFT);
      Host.await("startZoom(''");
      Host.await("onZoomIn(''");
      // book point (460, 260) at level 1 is (920, 520): the view is centered there and held in the 1200 x 800 spread
      area(book, "520,280,1200,760");
      assertEquals(1, book.handle_getCurrZoomStep());
      assertEquals(2, book.handle_getTotalZoomStep());
      assertEquals(1200, book.handle_getZoomWidth());
      assertEquals(800, book.handle_getZoomHeight());
      // tile 2 of page 1 (600..900, 400..800) lies at (80, 120)
      shows(host, 80 + 20, 120 + 30, Color.black);
      shows(host, 80 + 40, 120 + 200, Host.cell(1));
      assertFalse(Host.near(Color.black, host.pixel(80 + 60, 120 + 60)), "a level 1 tile");
      Host.clear();
      Host.click(book, 500, 300, LEFT);
      Host.await("onZoomIn(''");
      // view point (500, 300) is (1020, 580) at level 1 and (2040, 1160) at level 2
      area(book, "1700,920,2380,1400");
      assertEquals(2400, book.handle_getZoomWidth());
      // tile 14 of page 1 (1200 + 600..900, 1200..1600) lies at (100, 280)
      shows(host, 100 + 60, 280 + 60, Color.black);
      Host.clear();
      Host.click(book, 300, 200, RIGHT);
      Host.await("onZoomOut(''");
      // the view center (2040, 1160) halves to (1020, 580), held in the spread
      area(book, "520,320,1200,800");
      Host.click(book, 300, 200, RIGHT);
      Host.await("endZoom(''");
      area(book, "0,0,600,400");
      assertEquals(0, book.handle_getCurrZoomStep());
      shows(host, 340 + 20, 40 + 380, Host.cell(1));
    }
  }

  @Test
  void aPageIsZoomedByNumberUnlessItIsListedAsNotToZoom() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host, "book/zoom-tools.html");
      book.handle_pressZoomPage(2);
      Host.await("startZoom(''");
      // the top of page 2 (the right page, centered at 900 at level 1)
      area(book, "520,0,1200,480");
      shows(host, 80 + 20, 30, Color.black);
      Host.click(book, 300, 200, RIGHT);
      Host.await("endZoom(''");
      Host.clear();
      book.handle_setNotZoomPage("2");
      book.handle_pressZoom();
      Host.await("notZoom('2')");
      assertEquals(0, book.handle_getCurrZoomStep());
      assertFalse(Host.printed("startZoom"));
    }
  }

  @Test
  void theZoomedViewPansByDragKeysMoveZoomTheScrollArrowsAndThePad() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host, "book/zoom-tools.html");
      book.handle_pressZoom();
      area(book, "260,160,940,640");
      // the content follows the mouse
      drag(book, 400, 300, -100, -50);
      area(book, "360,210,1040,690");
      book.dispatchEvent(new KeyEvent(book, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
      area(book, "410,210,1090,690");
      book.handle_moveZoom(-10, 20);
      area(book, "400,230,1080,710");
      // the pad (40 x 40) was put at the zoom point: book center (340, 240) + (10, 10); its lower part points south
      Host.mouse(book, MouseEvent.MOUSE_MOVED, 370, 285, 0);
      Host.mouse(book, MouseEvent.MOUSE_PRESSED, 370, 285, LEFT);
      area(book, "400,320,1080,800");
      Host.mouse(book, MouseEvent.MOUSE_RELEASED, 370, 285, LEFT);
      // the right arrow (30 x 30, 5 px from the right edge) scrolls while the mouse is over it
      Host.mouse(book, MouseEvent.MOUSE_MOVED, 660, 240, 0);
      area(book, "520,320,1200,800");
    }
  }

  @Test
  void theCloseUpLensMagnifiesTheMiddleOfTheSpreadInAFrameWithWorkingButtons() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host, "book/zoom-tools.html");
      book.handle_pressCloseUp();
      // the lens is the middle half of the book, (190, 140, 300, 200), framed in borderColor ffff00; it shows the
      // middle of the spread at level 1, where tile 2 of page 1 starts 150 x 100 into the lens
      shows(host, 250, 138, Color.yellow);
      shows(host, 190 + 150 + 20, 140 + 100 + 30, Color.black);
      assertEquals(1200, book.handle_getZoomWidth());
      // buttons (20 x 20: move, zoom in, zoom out, reset) above the frame's right end
      shows(host, 423, 127, new Color(0x2040ff));
      shows(host, 483, 127, new Color(0xc020c0));
      Host.click(book, 443, 127, LEFT);
      until("lens at level 2", () -> book.handle_getZoomWidth() == 2400);
      Host.click(book, 463, 127, LEFT);
      until("lens at level 1", () -> book.handle_getZoomWidth() == 1200);
      // dragging the lens moves what it shows along
      drag(book, 340, 240, -100, -50);
      shows(host, 250, 88, Color.yellow);
      Host.click(book, 383, 77, LEFT);
      Host.await("endZoom(''");
      assertEquals(600, book.handle_getZoomWidth());
      shows(host, 250, 88, Host.cell(0));
    }
  }

  @Test
  void closeUpButtonsOfAnotherSizeAreHitWhereTheyAreDrawn() throws Exception {
    Path dir = Host.bookWith("zoom-tools.html", "zoom-buttons.png", "zoom-big.png");
    ImageIO.write(new BufferedImage(120, 30, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("zoom-big.png").toFile());
    try (Host host = new Host(dir)) {
      dBook book = open(host, "zoom-tools.html");
      book.handle_pressCloseUp();
      shows(host, 250, 138, Color.yellow);
      // four 30 x 30 buttons end at the frame's right end (493); reset is the last
      Host.click(book, 478, 122, LEFT);
      Host.await("endZoom(''");
    }
  }

  @Test
  void aScrollPadThatFailsToLoadLeavesTheArrowsWorking() throws Exception {
    try (Host host = new Host(Host.bookWith("zoom-tools.html", "zoom-pad.png", "no-pad.png"))) {
      dBook book = open(host, "zoom-tools.html");
      book.handle_pressZoom();
      area(book, "260,160,940,640");
      Thread.sleep(1000);  // the arrows take their places in the zoomed view as it is painted
      Host.mouse(book, MouseEvent.MOUSE_MOVED, 660, 240, 0);
      area(book, "520,160,1200,640");
    }
  }

  @Test
  void theCloseUpLensOfASingleRightToLeftPageMagnifiesThatPage() throws Exception {
    try (Host host = new Host(Host.bookWith("turn-single.html", "</applet>", "<param name=\"japanturnmode\" value=\"on\"></applet>"))) {
      // page 0 alone (190, 40, 300, 400), on the right of its spread; the lens, its middle half, shows tile 3 of
      // level 1 from (75, 100) in
      dBook book = open(host, "turn-single.html");
      book.handle_pressCloseUp();
      shows(host, 265 + 75 + 20, 140 + 100 + 30, Color.black);
    }
  }

  @Test
  void theNavigatorFramesTheVisiblePartAndMovesTheViewWhenPressedOrDragged() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host, "book/zoom-tools.html");
      book.handle_pressZoom();
      area(book, "260,160,940,640");
      // the spread is shown 1/16 (75 x 50) at (10, 10); the view (260, 160, 680, 480) is framed red at (26, 20)
      shows(host, 26, 35, Color.red);
      Host.click(book, 15, 15, LEFT);
      area(book, "0,0,680,480");
      shows(host, 52, 25, Color.red);
      drag(book, 30, 25, 20, 10);
      area(book, "320,160,1000,640");
      book.handle_pressNavigator();
      shows(host, 26, 35, Host.cell(0));
    }
  }

  @Test
  void aBookWithStackedPagesZoomsWithTheSecondPageBelowTheFirst() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host, "book/zoom-vertical.html");
      book.handle_pressZoom();
      Host.await("startZoom(''");
      // view 360 x 880 on the 600 x 1600 spread: page 0 ends at y 440
      area(book, "120,360,480,1240");
      assertEquals(600, book.handle_getZoomWidth());
      assertEquals(1600, book.handle_getZoomHeight());
      // tiles 2 and 0 of pages 0 and 1 start at x -120
      shows(host, -120 + 220, 440 - 20, Host.cell(0));
      shows(host, -120 + 180, 440 + 30, Color.black);
      shows(host, -120 + 220, 440 + 20, Host.cell(1));
    }
  }
}
