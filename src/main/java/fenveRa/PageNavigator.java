/*
 * Moves a page cursor and lands it on an allowed page. setPageChecked clamps out-of-range requests
 * to the ends and otherwise searches forward or backward from the request through
 * nextAllowedPageFrom or prevAllowedPageFrom, which hand over to each other when a search runs
 * past an end. runMode steps one page per call and goes back only in rewind mode. Callers set
 * hiddenPages and restrictPages directly as package fields.
 */
package fenveRa;

/**
 * Keeps the current page within minPage..maxPage. While restrictPages is true, it steps over pages
 * listed in hiddenPages.
 */
class PageNavigator
{
  private int minPage = 0;

  private int maxPage; private int currentPage = minPage;

  private final int MODE_REWIND = 1010;
  private final int MODE_PAUSE = 1020;
  private final int MODE_FORWARD = 1030;

  private int pendingMode = MODE_PAUSE;

  private int mode;

  private final int frameLimit = 21;

  private final int stepSize = 1;

  private int delayMillis = 100;

  int[] hiddenPages = null;
  boolean restrictPages = true;


  /**
   * An unrecognised name falls back to pause; only pendingMode is changed, not mode.
   */
  private final void setMode(String modeName) {
    int mode = MODE_PAUSE;
    if (modeName.equalsIgnoreCase("pause")) mode = MODE_PAUSE;
    else if (modeName.equalsIgnoreCase("forward")) mode = MODE_FORWARD;
    else if (modeName.equalsIgnoreCase("rewind")) mode = MODE_REWIND;
    this.pendingMode = mode;
  }


  public final void runMode()
  {
    switch (this.mode) {
    case MODE_REWIND:
      previousPage();
      break;
    case MODE_FORWARD:
      nextPage();
      break;
    default:
      nextPage();
    }
  }


  /**
   * hiddenPages is still null here, so startPage is checked only against minPage..maxPage and
   * clamped if outside.
   */
  public PageNavigator(int minPage, int maxPage, int startPage, String modeName) {
    this.minPage = minPage;
    this.maxPage = maxPage;
    setPage(startPage);
    setMode(modeName);
    this.mode = MODE_FORWARD;
    this.hiddenPages = null;
  }


  public final int nextAllowedPage(int page) {
    return this.nextAllowedPageFrom(page, 0);
  }


  // Skips forward over pages listed in hiddenPages; past the last page it falls back to the previous allowed one
  public final int nextAllowedPageFrom(int page, int startIndex) {
    if (this.hiddenPages != null && this.restrictPages) {
      int length = this.hiddenPages.length;
      // The search resumes from the matching index, so hiddenPages must be in ascending order;
      // with hidden {3, 4}, page 3 moves to 4 and then to 5.
      for (int i = startIndex; i < length; i++) {
        if (this.hiddenPages[i] == page)
          return nextAllowedPageFrom(page + 1, i);
      }
    }
    // Past maxPage it searches backward from maxPage instead; with maxPage 10 and page 10 hidden,
    // the result is 9.
    if (page > this.maxPage) return prevAllowedPage(this.maxPage);
    return page;
  }


  public final int prevAllowedPage(int page) {
    if (this.hiddenPages == null) return page;
    return prevAllowedPageFrom(page, this.hiddenPages.length - 1);
  }


  /**
   * Scans hiddenPages downward from startIndex, which relies on the same ascending order, and
   * searches forward from minPage when the result falls below it.
   */
  public final int prevAllowedPageFrom(int page, int startIndex) {
    if (this.hiddenPages != null && this.restrictPages) {
      int i;
      for (i = startIndex; i >= 0; i--)
      {
        if (this.hiddenPages[i] == page)
          return prevAllowedPageFrom(page - 1, i);
      }
    }
    if (page < this.minPage) return nextAllowedPage(this.minPage);
    return page;
  }


  /**
   * Unlike the search methods, this ignores restrictPages.
   */
  public final boolean isHidden(int page) {
    if (this.hiddenPages == null) return false;
    int length = this.hiddenPages.length;
    for (int i = 0; i < length; i++) {
      if (this.hiddenPages[i] == page) return true;
    }
    return false;
  }


  public final int getCurrentPage() {
    return this.currentPage;
  }


  public final boolean setPage(int page) {
    return setPageChecked(page, true);
  }


  /**
   * Returns false when the request was outside minPage..maxPage and was clamped without checking
   * hidden pages. Past the end it lands on maxPage rounded down to an even page, so maxPage 11
   * gives 10. Otherwise it returns true, even when hidden pages moved the result.
   */
  public final boolean setPageChecked(int page, boolean forward) {
    if (page < this.minPage) {
      this.currentPage = this.minPage;
      return false;
    }
    if (page > this.maxPage)
    {
      this.currentPage = (this.maxPage % 2 == 0 ? this.maxPage : this.maxPage - 1);
      return false;
    }
    if (forward) this.currentPage = nextAllowedPage(page);
    else this.currentPage = prevAllowedPage(page);
    return true;
  }


  public final boolean nextPage() {
    return setPageChecked(this.currentPage + 1, true);
  }


  public final boolean previousPage() {
    return setPageChecked(this.currentPage - 1, false);
  }


  public final void pause() {
    setMode("pause");
  }


  /**
   * Gives the page nextPage would choose for an in-range step, without moving the cursor.
   */
  public final int peekNextPage() {
    return nextAllowedPage(this.currentPage + 1);
  }
}
