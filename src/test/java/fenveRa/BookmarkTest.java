/*
 * Tests bookmark tabs in two ways. The first two tests open a page through Host, drive the applet
 * with mouse events and bookmark script commands, and check colours on screen. The last two call
 * BookmarkBar directly and check its slots through the getAll answers. The open and tab helpers
 * are also used by other tests.
 */
package fenveRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

class BookmarkTest {

  /** Opens the page and waits until its first spread is on screen. */
  static dBook open(Host host, String page) throws Exception {
    dBook book = host.open(page);
    Host.await("initFinished(''");
    // Point (60, 420) lies near the lower left of the left page, since the book starts at (40,
    // 40), so page 0's grid cell colour there means the first spread is painted.
    assertTrue(host.shows(60, 420, Host.cell(0)), "the first spread");
    return book;
  }

  /**
   * Sends a press and a release with a zero timestamp and no move before them, so the button comes
   * only from the modifiers mask.
   */
  static void click(dBook book, int x, int y, int button) {
    book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_PRESSED, 0, button, x, y, 1, false));
    book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_RELEASED, 0, button, x, y, 1, false));
  }

  /** A tab colour over the page background D8D8D8, the tabs being half transparent. */
  static Color tab(int rgb) {
    Color c = new Color(rgb);
    // Each channel is averaged with 216 (0xD8). For example, 0xFF0000 becomes (235, 108, 108).
    return new Color((c.getRed() + 216) / 2, (c.getGreen() + 216) / 2, (c.getBlue() + 216) / 2);
  }

  @Test
  void tabsBesideThePagesListedByScriptGoToTheirPage() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host, "book/marks.html");
      // marks.html: strips 14 px outside the book area (40..640), rows 20 + 40 * slot below its top
      click(book, 500, 200, InputEvent.BUTTON2_MASK);
      book.handle_toggleBookMark_Left();
      assertEquals("success", book.handle_ExecuteScript("type=bookmark;command=addPage;param=6"));
      // getAll lists pages in slot order. Slot rows start 20, 60 and 100 below the book's top, so
      // the probes at y 75, 115 and 155 hit slots 0, 1 and 2.
      assertEquals("2,1,6", book.handle_ExecuteScript("type=bookmark;command=getAll"));
      assertTrue(host.shows(645, 75, tab(0xFF0000)), "page 2's red tab beside the right page");
      assertTrue(host.shows(33, 115, tab(0x0000FF)), "page 1's blue tab beside the left page");
      assertTrue(host.shows(647, 155, tab(0x00A000)), "page 6's green tab in the right strip");
      book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_MOVED, 0, 0, 647, 155, 0, false));
      assertTrue(host.shows(640, 178, Color.yellow), "the Go to Page label under the pointer");
      // Clearing the lines lets the wait below match only the flip that this click starts.
      Host.clear();
      click(book, 647, 155, InputEvent.BUTTON1_MASK);
      Host.await("endFlip(''");
      // Page 6 is shown in the spread 5 and 6, so the left page is 5.
      assertEquals(5, book.handle_getLeftSlidePage());
    }
  }

  @Test
  void withoutTheBookmarkParameterThePageTogglesNothing() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host, "book/index.html");
      book.handle_toggleBookMark_Left();
      book.handle_toggleBookMark_Right();
      assertTrue(host.shows(60, 420, Host.cell(0)), "the spread, without tabs");
    }
  }

  @Test
  void barKeepsEachBookmarkInItsSlotAndAnswersTheCommands() {
    BookmarkBar bar = new BookmarkBar(true);
    // queued until the layout is made
    assertEquals("success", bar.executeCommand("addPage", "3, 7"));
    // maxcount 3 limits the bar to three slots, and gap 0 leaves 30 px rows.
    bar.applySettings(2, new String[] {"maxcount", "gap"}, new String[] {"3", "0"});
    bar.initLayout(new Rectangle(0, 0, 100, 300), new Dimension(50, 300), null);
    assertEquals("3,7", bar.executeCommand("getAll", ""));
    bar.executeCommand("togglePage", "3");
    bar.executeCommand("addPage", "5, 9, 8");
    // Removing 3 freed slot 0 and 5 takes it. Then 9 fills slot 2, and 8 is dropped because all
    // three slots are taken.
    assertEquals("5,7,9", bar.executeCommand("getAll", ""), "5 takes the freed slot, 8 finds none");
    // the right strip (100..110) of the spread 0, 1: slot 1, rows 30 high from the top
    assertEquals(7, bar.findPageAt(0, 1, 105, 45, false));
    // x -5 falls in the left strip, and that strip shows no tab in slot 1, so the answer 0 means
    // no page.
    assertEquals(0, bar.findPageAt(0, 1, -5, 45, false));
    bar.executeCommand("togglePage", "7");
    assertEquals("5,9", bar.executeCommand("getAll", ""));
    assertEquals("success", bar.executeCommand("removeAll", ""));
    assertEquals("", bar.executeCommand("getAll", ""));
    assertFalse(bar.containsPage(8));
    // An unknown command answers "failed" instead of "success".
    assertEquals("failed", bar.executeCommand("jump", "1"));
  }

  @Test
  void aPageTakesOneSlotHoweverOftenItIsAdded() {
    BookmarkBar bar = new BookmarkBar(true);
    bar.initLayout(new Rectangle(0, 0, 100, 300), new Dimension(50, 300), null);
    bar.executeCommand("addPage", "4, 4");
    bar.executeCommand("addPage", "4");
    // Toggling page 0 neither removes nor adds anything, so the list stays "4".
    bar.executeCommand("togglePage", "0"); // there is no page 0 to remove
    assertEquals("4", bar.executeCommand("getAll", ""));
    bar.executeCommand("togglePage", "4");
    assertEquals("", bar.executeCommand("getAll", ""));
  }
}
