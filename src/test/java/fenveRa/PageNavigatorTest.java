package fenveRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class PageNavigatorTest {

  @Test
  void stepsOverListedPagesBothWaysAndClampsAtTheEnds() {
    PageNavigator navigator = new PageNavigator(0, 9, 2, "pause");
    navigator.hiddenPages = new int[] {3, 4, 9};
    assertEquals(5, navigator.peekNextPage());
    navigator.nextPage();
    assertEquals(5, navigator.getCurrentPage());
    navigator.previousPage();
    assertEquals(2, navigator.getCurrentPage());
    // the last page is listed: going past it falls back to the last allowed one
    assertEquals(8, navigator.nextAllowedPage(9));
    assertFalse(navigator.setPage(12));
    assertEquals(8, navigator.getCurrentPage());
  }
}
