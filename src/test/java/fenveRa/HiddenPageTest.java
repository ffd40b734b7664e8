/*
 * Tests hidden pages in two ways. markshidden.html lists pages that are drawn as one image, and
 * setHiddenPage from the page makes the flip skip pages. Only the first setHiddenPage call takes
 * effect.
 */
package fenveRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import org.junit.jupiter.api.Test;

class HiddenPageTest {

  @Test
  void listedPagesShowTheHiddenViewImage() throws Exception {
    try (Host host = new Host()) {
      dBook book = BookmarkTest.open(host, "book/markshidden.html");
      book.handle_pressNextPage();
      Host.await("endFlip(''");
      assertEquals(3, book.handle_getLeftSlidePage());
      Color blue = new Color(40, 40, 160);
      // Both pages of the spread show the image's blue instead of the page grid.
      assertTrue(host.shows(60, 420, blue), "page 3 shown as markshidden.png");
      assertTrue(host.shows(360, 420, blue), "page 4 likewise");
    }
  }

  @Test
  void pagesHiddenByThePageAreSkippedAndTheListIsSetOnce() throws Exception {
    try (Host host = new Host()) {
      dBook book = BookmarkTest.open(host, "book/index.html");
      book.handle_setHiddenPage("3,4");
      book.handle_setHiddenPage("5,6");
      book.handle_pressNextPage();
      Host.await("endFlip(''");
      // With 3 and 4 hidden, the flip from 1 and 2 lands on 5 and 6. Had the second list replaced
      // the first, it would have landed on 3 and 4 instead.
      assertEquals(5, book.handle_getLeftSlidePage());
      assertTrue(host.shows(60, 420, Host.cell(4)), "page 5 (index 4) on the left");
    }
  }
}
