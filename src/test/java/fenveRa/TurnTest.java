package fenveRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import javax.swing.DebugGraphics;
import org.junit.jupiter.api.Test;

/** Jobs 5, 6 and 7: turning pages, going to a page, auto play. */
class TurnTest {

  /** The page whose lower left grid cell colour is nearest to the colour seen. */
  private static int page(Color seen) {
    int best = 0;
    for (int n = 1; n < 10; n++) {
      if (distance(Host.cell(n), seen) < distance(Host.cell(best), seen)) {
        best = n;
      }
    }
    return best;
  }

  private static int distance(Color a, Color b) {
    return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen())
        + Math.abs(a.getBlue() - b.getBlue());
  }

  /** Waits up to 10 s until the book shows the given pages from left to right (300 px each). */
  private static void shows(Host host, int... pages) throws Exception {
    int left = host.book.handle_getBookAreaLeft();
    for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
      int[] seen = new int[pages.length];
      for (int i = 0; i < pages.length; i++) {
        seen[i] = page(host.pixel(left + 300 * i + 60, 40 + 340));
      }
      if (Arrays.equals(pages, seen) || System.currentTimeMillis() > end) {
        assertEquals(Arrays.toString(pages), Arrays.toString(seen), "pages shown");
        return;
      }
    }
  }

  /** Runs what the reader or the page does and waits for the event, and for the paint that sent it. */
  private static void await(Runnable action, String event) throws Exception {
    Host.clear();
    action.run();
    Host.await(event);
    // the book takes the next request once that paint is over
    EventQueue.invokeAndWait(() -> { });
  }

  /** Runs what the reader or the page does and waits for the turn it starts to end. */
  private static void turn(Runnable action) throws Exception {
    await(action, "endFlip(''");
  }

  private static void click(dBook book, int id, int x, int y) {
    book.dispatchEvent(new MouseEvent(book, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, x, y, 1, false));
  }

  private static void key(dBook book, int code) {
    book.dispatchEvent(new KeyEvent(book, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
        KeyEvent.CHAR_UNDEFINED));
  }

  @Test
  void nextAndPreviousTurnTheSpreadAndTellThePageAndTheFirstSpreadRefusesPrevious() throws Exception {
    try (Host host = new Host()) {
      dBook book = host.open("book/index.html");
      turn(book::handle_pressNextPage);
      assertTrue(Host.printed("startFlip(''") && Host.printed("changePage(''"));
      shows(host, 2, 3);
      turn(book::handle_pressPreviousPage);
      shows(host, 0, 1);
      await(book::handle_pressPreviousPage, "notFlipPrev(''");
      assertFalse(Host.printed("startFlip"));
    }
  }

  @Test
  void theReaderTurnsByClickKeysAndPageArrows() throws Exception {
    try (Host host = new Host()) {
      dBook book = host.open("book/turn-arrows.html");
      turn(() -> {
        click(book, MouseEvent.MOUSE_PRESSED, 500, 200);
        click(book, MouseEvent.MOUSE_RELEASED, 500, 200);
      });
      shows(host, 2, 3);
      turn(() -> key(book, KeyEvent.VK_PAGE_DOWN));
      shows(host, 4, 5);
      turn(() -> key(book, KeyEvent.VK_LEFT));
      shows(host, 2, 3);
      // the left arrow sits 4 px in from the book's lower left corner
      turn(() -> {
        click(book, MouseEvent.MOUSE_MOVED, 60, 420);
        click(book, MouseEvent.MOUSE_PRESSED, 60, 420);
        click(book, MouseEvent.MOUSE_RELEASED, 60, 420);
      });
      shows(host, 0, 1);
    }
  }

  /** Keeps the first frame a turn draws on screen. */
  private static final class FirstFrame extends DebugGraphics {
    BufferedImage frame;

    FirstFrame(Graphics graphics) {
      super(graphics);
    }

    @Override
    public boolean drawImage(Image image, int x, int y, ImageObserver observer) {
      if (frame == null) {
        frame = new BufferedImage(680, 480, BufferedImage.TYPE_INT_RGB);
        frame.getGraphics().drawImage(image, x, y, null);
      }
      return super.drawImage(image, x, y, observer);
    }
  }

  @Test
  void aTurnInStripsUncoversTheNewPagesOverTheOldSpread() throws Exception {
    try (Host host = new Host()) {
      dBook book = host.open("book/turn-arrows.html");
      FirstFrame screen = new FirstFrame(new BufferedImage(680, 480, BufferedImage.TYPE_INT_RGB).getGraphics());
      // the page's call and the repaint it asks for, as the browser runs them
      EventQueue.invokeAndWait(() -> {
        book.handle_pressNextPage();
        book.update(screen);
      });
      // flipMode 3 with two key frames: the first one uncovers the right half of page 3 only
      assertEquals(0, page(new Color(screen.frame.getRGB(40 + 60, 380))));
      assertEquals(1, page(new Color(screen.frame.getRGB(340 + 60, 380))));
      shows(host, 2, 3);
    }
  }

  @Test
  void goToTheEndAPageByNumberAndTheStart() throws Exception {
    try (Host host = new Host()) {
      dBook book = host.open("book/index.html");
      turn(() -> key(book, KeyEvent.VK_END));
      shows(host, 8, 9);
      await(book::handle_pressNextPage, "notFlipNext(''");
      // numbers count from 1: page 5 is index 4, on the spread 4 and 5
      turn(() -> book.handle_inputGotoPage("5"));
      shows(host, 4, 5);
      Host.clear();
      book.handle_inputGotoPage("12");
      book.handle_inputGotoPage("0");
      book.handle_inputGotoPage("x");
      Thread.sleep(1500);
      assertFalse(Host.printed("startFlip"), "out of range numbers are ignored");
      shows(host, 4, 5);
      turn(book::handle_gotoFirstPage);
      shows(host, 0, 1);
    }
  }

  @Test
  void pagesAskedForWhileThePreloaderIsBusyAreLoadedToo() throws Exception {
    try (Host host = new Host()) {
      dBook book = host.open("book/index.html");
      PagePreloader preloader = (PagePreloader) UsageReportTest.field(book, "preloader");
      synchronized (book) { // a slow server: loadPage waits
        preloader.enqueue(4); // a jump to the spread 4-5, as gotoPage asks
        Thread.sleep(500);
        preloader.enqueue(8); // then to 8-9 while page 4 is loading
      }
      for (long end = System.currentTimeMillis() + 10000; !preloader.loaded[8] && System.currentTimeMillis() < end; )
        Thread.sleep(100);
      assertTrue(preloader.loaded[8]);
    }
  }

  @Test
  void autoPlayTurnsEveryDelayUntilTheEndOrAPause() throws Exception {
    try (Host host = new Host()) {
      dBook book = host.open("book/index.html");
      assertEquals(0, book.handle_getRotateEnable());
      book.handle_setDelayTime(200);
      assertEquals(200, book.handle_getDelayTime());
      Host.clear();
      book.handle_pressForwardRotate();
      assertEquals(1, book.handle_getRotateEnable());
      Host.await("endRotate(''");
      assertEquals(0, book.handle_getRotateEnable());
      shows(host, 8, 9);
      turn(book::handle_pressBackwardRotate);
      await(book::handle_pressPause, "endRotate(''");
      assertEquals(0, book.handle_getRotateEnable());
      // speed: one second more or less a step, never below 100 ms
      book.handle_pressSpeedDown();
      assertEquals(1200, book.handle_getDelayTime());
      book.handle_pressSpeedUp();
      book.handle_pressSpeedUp();
      assertEquals(100, book.handle_getDelayTime());
    }
  }

  @Test
  void autoTurnPlaysTheBookThroughByItself() throws Exception {
    try (Host host = new Host()) {
      host.open("book/turn-auto.html");
      assertTrue(Host.printed("endRotate(''"));
      shows(host, 8, 9);
    }
  }

  @Test
  void aRightToLeftBookStartsOnTheRightTurnsLeftwardsAndRepeats() throws Exception {
    try (Host host = new Host()) {
      dBook book = host.open("book/turn-rtl.html");
      shows(host, 1, 0);
      // the next page of the book lies to the left: previous turns to it, next is refused
      await(book::handle_pressNextPage, "notFlipPrev(''");
      turn(book::handle_pressPreviousPage);
      shows(host, 3, 2);
      Host.clear();
      book.handle_pressForwardRotate();
      Host.await("endRotate(''");
      // repeat: a turn back to the first spread, and on with the next one
      turn(() -> { });
      turn(() -> { });
      assertEquals(1, book.handle_getRotateEnable());
      book.handle_pressPause();
    }
  }

  @Test
  void singlePagesTurnOneByOneOverHiddenPages() throws Exception {
    try (Host host = new Host()) {
      dBook book = host.open("book/turn-single.html");
      shows(host, 0);
      turn(book::handle_pressNextPage);
      shows(host, 1);
      turn(book::handle_pressNextPage);
      shows(host, 4);
      turn(book::handle_pressPreviousPage);
      shows(host, 1);
    }
  }
}
