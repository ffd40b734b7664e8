package fenveRa;

import browser.Browser;
import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: serves a folder with nginx on a free port of this machine (stubs/nginx.conf), opens one
 * of its pages in the browser stand-in and records every line the program prints, among them what the
 * applet asks of the page ("[page] ...") and of the browser ("[browser] ...").
 */
final class Host implements AutoCloseable {

  static final Path STUBS = Paths.get("stubs").toAbsolutePath();
  private static final List<String> lines = new ArrayList<>();
  private static final PrintStream console = System.out;

  static {
    System.setOut(new PrintStream(new OutputStream() {
      private final ByteArrayOutputStream line = new ByteArrayOutputStream();

      @Override
      public void write(int b) {
        console.write(b);
        if (b != '\n') {
          line.write(b);
          return;
        }
        synchronized (lines) {
          lines.add(line.toString());
          lines.notifyAll();
        }
        line.reset();
      }
    }, true));
  }

  final int port;
  private final Path temp;
  Browser browser;
  dBook book;

  /** Starts nginx serving root. */
  Host(Path root) throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    temp = Files.createTempDirectory("nginx");
    String conf = Files.readString(STUBS.resolve("nginx.conf")).replace("ROOT", root.toString())
        .replace("PORT", Integer.toString(port)).replace("TEMP", temp.toString());
    Files.writeString(temp.resolve("nginx.conf"), conf);
    Process nginx = new ProcessBuilder("nginx", "-p", temp.toString(), "-c", temp.resolve("nginx.conf").toString())
        .inheritIO().start();
    if (nginx.waitFor() != 0) {
      throw new IOException("nginx did not start");
    }
  }

  Host() throws Exception {
    this(STUBS);
  }

  /** A folder of stubs/book's files (linked) where the file name has each text edits[2i] replaced by edits[2i + 1]. */
  static Path bookWith(String name, String... edits) throws IOException {
    Path dir = Files.createTempDirectory("book");  // of mode 700: nginx's workers run as its starter
    try (DirectoryStream<Path> files = Files.newDirectoryStream(STUBS.resolve("book"))) {
      for (Path file : files) {
        Files.createSymbolicLink(dir.resolve(file.getFileName()), file);
      }
    }
    String text = Files.readString(STUBS.resolve("book").resolve(name));
    for (int i = 0; i < edits.length; i += 2) {
      text = text.replace(edits[i], edits[i + 1]);
    }
    Files.delete(dir.resolve(name));
    Files.writeString(dir.resolve(name), text);
    return dir;
  }

  URL url(String path) throws IOException {
    return new URL("http://127.0.0.1:" + port + "/" + path);
  }

  /** Opens the page in the browser stand-in and waits for the applet to finish its start-up steps. */
  dBook open(String page) throws Exception {
    clear();
    browser = new Browser(url(page));
    book = (dBook) browser.open();
    await("initialized...!");
    return book;
  }

  static void clear() {
    synchronized (lines) {
      lines.clear();
    }
  }

  /** Waits up to 20 s for a printed line that contains text, and gives it. */
  static String await(String text) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    synchronized (lines) {
      for (int seen = 0; ; ) {
        for (; seen < lines.size(); seen++) {
          if (lines.get(seen).contains(text)) {
            return lines.get(seen);
          }
        }
        long left = end - System.currentTimeMillis();
        if (left <= 0) {
          throw new AssertionError("never printed: " + text);
        }
        lines.wait(left);
      }
    }
  }

  /** Whether a printed line so far contains text. */
  static boolean printed(String text) {
    synchronized (lines) {
      return lines.stream().anyMatch(line -> line.contains(text));
    }
  }

  /** The colour on screen at a point of the applet. */
  Color pixel(int x, int y) throws Exception {
    Point origin = book.getLocationOnScreen();
    return new Robot().getPixelColor(origin.x + x, origin.y + y);
  }

  /** Sends the applet a mouse event, as AWT does for the reader's mouse. */
  static void mouse(dBook book, int id, int x, int y, int button) {
    book.dispatchEvent(new MouseEvent(book, id, System.currentTimeMillis(), button, x, y, 1, false));
  }

  /** Moves the mouse to the point, then presses and releases the button there. */
  static void click(dBook book, int x, int y, int button) {
    mouse(book, MouseEvent.MOUSE_MOVED, x, y, 0);
    mouse(book, MouseEvent.MOUSE_PRESSED, x, y, button);
    mouse(book, MouseEvent.MOUSE_RELEASED, x, y, button);
  }

  /** Whether the point of the applet shows the colour within 20 s (painting may lag on a busy machine). */
  boolean shows(int x, int y, Color color) throws Exception {
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      if (near(color, pixel(x, y))) {
        return true;
      }
    }
    return false;
  }

  /** Whether two colours differ by at most 40 in each channel (pages are JPEG). */
  static boolean near(Color a, Color b) {
    return Math.abs(a.getRed() - b.getRed()) <= 40 && Math.abs(a.getGreen() - b.getGreen()) <= 40
        && Math.abs(a.getBlue() - b.getBlue()) <= 40;
  }

  /** The colour of page n's lower left grid cell, as HdmWriter draws it. */
  static Color cell(int n) {
    return Color.getHSBColor(n * 0.381966f, 0.5f, 0.9f);
  }

  @Override
  public void close() throws Exception {
    if (browser != null) {
      browser.close();
    }
    new ProcessBuilder("nginx", "-p", temp.toString(), "-c", temp.resolve("nginx.conf").toString(), "-s", "stop")
        .inheritIO().start().waitFor();
  }
}
