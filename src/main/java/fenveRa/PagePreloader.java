/*
 * Loads the pages around the reader's position on a background thread and unloads the rest.
 * enqueue replaces the queue with the requested page and up to five neighbours and sets pending.
 * run loads each queued page not yet marked in loaded, then releases pages outside the queued
 * span. pageQueue, queueSize, pending and requests are shared between the enqueuing thread and
 * run. stop ends the loop after the current pass.
 */
package fenveRa;

class PagePreloader implements Runnable {
  private dBook book;
  private int lastPage;
  private int firstPage;
  /**
   * Index 0 holds the requested page; queueSize is the index of the last entry, not a count, so
   * loops run to <= queueSize.
   */
  private int[] pageQueue = new int[6];
  private int queueSize;
  private int tmpPage;
  protected boolean pending;
  // Counts the requests, so that one made while a queue is loading keeps pending set.
  private int requests;
  public boolean[] loaded;
  public boolean running = true;

  PagePreloader(dBook book) {
    this.book = book;
    this.lastPage = this.book.lastPage;
    this.firstPage = this.book.firstPageIndex;
    // The length is always even: lastPage 10 gives 12 slots and lastPage 11 gives 12.
    this.loaded = new boolean[this.lastPage % 2 == 0 ? this.lastPage + 2 : this.lastPage + 1];
    // run skips the start page and the next index because they are marked loaded here.
    this.loaded[book.startPage] = true;
    this.loaded[book.startPage + 1] = true;
    this.running = true;
  }


  // Unloads every loaded page outside the range spanned by the queued neighbours
  private final void releasePages() {
    // Five neighbours are queued only when the request is away from both ends; otherwise nothing
    // is unloaded.
    if (this.queueSize < 5) return;
    // The span skips the requested page and its partner. A request for page 6 queues 6, 7, 8, 9,
    // 4, 5, so loaded pages below 4 and above 9 are unloaded.
    int minIndex = this.pageQueue[2];
    int maxIndex = minIndex;
    for (int i = 3; i <= this.queueSize; i++) {
      if (this.pageQueue[i] > maxIndex) maxIndex = this.pageQueue[i];
      if (this.pageQueue[i] < minIndex) minIndex = this.pageQueue[i];
    }

    for (int i = 0; i < minIndex; i++) {
      if (this.loaded[i]) this.book.unloadPage(i, 0);
    }

    for (int i = maxIndex + 1; i < this.loaded.length; i++) {
      if (this.loaded[i]) this.book.unloadPage(i, 0);
    }
  }


  public final void stop() {
    this.running = false;
  }


  public final void enqueue(int pageIndex) {
    this.queueSize = 0;
    // Even pages pair with the next page and odd pages with the previous one, giving spreads 0-1,
    // 2-3 and so on; the other neighbours are the spreads before and after.
    boolean isEven = pageIndex % 2 == 0;
    this.pageQueue[this.queueSize] = pageIndex;

    if (inRange(this.tmpPage = isEven ? pageIndex + 1 : pageIndex - 1))
      this.pageQueue[(++this.queueSize)] = this.tmpPage;

    if (inRange(this.tmpPage = pageIndex + 2))
      this.pageQueue[(++this.queueSize)] = this.tmpPage;

    if (inRange(this.tmpPage = isEven ? pageIndex + 3 : pageIndex + 1))
      this.pageQueue[(++this.queueSize)] = this.tmpPage;

    if (inRange(this.tmpPage = pageIndex - 2))
      this.pageQueue[(++this.queueSize)] = this.tmpPage;

    if (inRange(this.tmpPage = isEven ? pageIndex - 1 : pageIndex - 3))
      this.pageQueue[(++this.queueSize)] = this.tmpPage;

    this.requests++;
    this.pending = true;
  }


  private final boolean inRange(int page) {
    if (page < this.firstPage) return false;
    if (page > this.lastPage) return false;
    return true;
  }


  private final void sleepFor(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
    }
  }


  /**
   * Polls every 100 ms while idle and waits 50 ms while flipping is set. Unloading happens
   * only after the whole queue has been processed.
   */
  public final void run() {
    while (this.running) {
      if (this.book.flipping) {
        sleepFor(50);
      }
      if (!this.pending) {
        sleepFor(100);
      }
      else {
        // Snapshot taken before loading; if enqueue ran during the pass, pending is set again so
        // the new queue is processed.
        int requests = this.requests;
        for (int i = 0; i <= this.queueSize; i++) {
          if (!this.loaded[this.pageQueue[i]]) {
            // Waits 50 ms before a load while a flip is under way.
            if (this.book.flipping)
              sleepFor(50);
            this.book.loadPage(this.pageQueue[i]);
          }
        }
        this.pending = false;
        if (requests != this.requests) this.pending = true;
        releasePages();
      }
    }
  }
}
