package fenveRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

/** Decorations (job 4), view size (job 20) and the info getters (job 21) on the sample book. */
class DecorationViewInfoTest {

  // the colours of stubs/book/deco-*
  static final Color SKIN = new Color(0x203080);
  static final Color FILL = new Color(0x4060c0);
  static final Color LABEL = new Color(0xf0d020);
  static final Color SPLASH = new Color(0xff8000);
  static final Color GUIDE = new Color(0xe020e0);
  static final Color BACKGROUND = new Color(0xa0c8c8);

  interface Check {
    boolean holds() throws Exception;
  }

  /** Whether the check holds within 10 s. */
  static boolean until(Check check) throws Exception {
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      if (check.holds()) {
        return true;
      }
    }
    return false;
  }

  static int brightness(Color c) {
    return c.getRed() + c.getGreen() + c.getBlue();
  }

  @Test
  void eachDecorationIsPaintedWhenItsParameterIsGiven() throws Exception {
    try (Host host = new Host()) {
      dBook book = host.open("book/deco.html");
      // the book lies at (40, 40), 600 x 400; the splash (120 x 60) in its middle for 8 s
      assertTrue(host.shows(390, 250, SPLASH), "splash");
      assertTrue(host.shows(30, 50, SKIN) && host.shows(30, 240, FILL) && host.shows(650, 240, FILL), "skin");
      // pos=1: the labels (40 x 20) at the top, 10 px in from the spread's outer corners
      assertTrue(host.shows(52, 52, LABEL) && host.shows(592, 52, LABEL), "page number labels");
      assertTrue(brightness(host.pixel(338, 430)) < brightness(host.pixel(290, 430)) - 60, "shade at the spine");
      assertTrue(until(() -> !Host.near(host.pixel(390, 250), SPLASH)), "splash gone after its showTime");
      // the guide follows the pointer over a page, 20 px right of it and 10 px up
      book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 100, 300, 0, false));
      assertTrue(host.shows(130, 300, GUIDE), "guide");
    }
  }

  @Test
  void theBookIsLaidOutAgainInTheNewSize() throws Exception {
    try (Host host = new Host()) {
      dBook book = host.open("book/deco.html");
      book.handle_changeViewSize(640, 440);
      // a paint running meanwhile may still set the old place once
      assertTrue(until(() -> book.handle_getBookArea().equals("20,20,620,420")), book.handle_getBookArea());
      assertTrue(host.shows(25, 400, Host.cell(0)), "page 0 moved to (20, 20)");
      assertTrue(host.shows(5, 5, BACKGROUND), "the new view's margin in bgcolor");
      book.handle_resize(660, 460);
      assertTrue(until(() -> book.handle_getBookArea().equals("30,30,630,430")), book.handle_getBookArea());
      assertTrue(host.shows(35, 410, Host.cell(0)), "page 0 moved to (30, 30)");
      assertTrue(host.shows(15, 240, FILL) && host.shows(635, 240, FILL), "the skin beside the book's new place");
    }
  }

  @Test
  void theInfoGettersAnswerForTheBookShown() throws Exception {
    try (Host host = new Host()) {
      dBook book = host.open("book/index.html");
      assertEquals("1.57.03", book.handle_getVersion());
      assertTrue(book.handle_getVersionInfo().endsWith("<v.1.57.03.1074 F0909>"));
      assertEquals(1074, book.handle_getBuildNumber());
      assertEquals("F0909", book.handle_getBuildDate());
      // sample.hdm: 10 pages of 300 x 400, shown two at a time at (40, 40)
      assertEquals(300, book.handle_getPageWidth());
      assertEquals(400, book.handle_getPageHeight());
      assertEquals(10, book.handle_getBookTotal());
      assertEquals(10, book.handle_getSlideTotal());
      assertEquals(1, book.handle_isDoublePage());
      assertEquals("40,40,640,440", book.handle_getBookArea());
      assertEquals("40;40;640;440", book.handle_getBookArea(";"));
      assertEquals("1 2 1 2", pages(book));
      book.handle_pressNextPage();
      Host.await("endFlip(''");
      assertEquals("3 4 3 4", pages(book));
    }
  }

  static String pages(dBook book) {
    return book.handle_getLeftPageInBook() + " " + book.handle_getRightPageInBook() + " "
        + book.handle_getLeftSlidePage() + " " + book.handle_getRightSlidePage();
  }
}
