/*
 * Stand-in for the browser that hosts the applet. It opens a page (an HTML file, by its URL), reads its
 * <applet> tag and <param> tags, creates the applet class the tag names and gives it a stub and a
 * context, in a window of the tag's size. What a browser would do for the applet (show a document,
 * show a status line) is printed on standard output. The page's script is the JSObject stand-in.
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Browser implements AppletStub, AppletContext {

  private static final Pattern TAG = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
  private static final Pattern ATTRIBUTE =
      Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

  final Map<String, String> tag = new HashMap<>();
  final Map<String, String> params = new HashMap<>();
  final URL documentBase;
  final URL codeBase;
  Applet applet;
  Frame frame;

  /** Reads the page at the given URL. */
  public Browser(URL page) throws Exception {
    String html;
    try (InputStream in = page.openStream()) {
      html = new String(in.readAllBytes(), "UTF-8");
    }
    Matcher matcher = TAG.matcher(html);
    while (matcher.find()) {
      Map<String, String> attributes = new HashMap<>();
      Matcher attribute = ATTRIBUTE.matcher(matcher.group(2));
      while (attribute.find()) {
        String value = attribute.group(2) != null ? attribute.group(2)
            : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
        attributes.put(attribute.group(1).toLowerCase(), value);
      }
      if (matcher.group(1).equalsIgnoreCase("applet")) {
        tag.putAll(attributes);
      } else if (attributes.containsKey("name")) {
        params.put(attributes.get("name").toLowerCase(), attributes.get("value"));
      }
    }
    documentBase = page;
    String base = tag.getOrDefault("codebase", ".");
    codeBase = new URL(page, base.endsWith("/") ? base : base + "/");
  }

  /** Creates the applet the tag names, puts it into a window of the tag's size, and starts it. */
  public Applet open() throws Exception {
    String code = tag.get("code").replaceAll("\\.class$", "");
    applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
    applet.setStub(this);
    int width = Integer.parseInt(tag.get("width"));
    int height = Integer.parseInt(tag.get("height"));
    frame = new Frame(documentBase.toString());
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent event) {
        close();
      }
    });
    applet.setPreferredSize(new Dimension(width, height));
    frame.pack();
    applet.init();
    frame.setVisible(true);
    applet.start();
    return applet;
  }

  /** What the browser does when the page is left: stop and destroy the applet, close the window. */
  public void close() {
    applet.stop();
    applet.destroy();
    frame.dispose();
  }

  public static void main(String[] args) throws Exception {
    new Browser(new URL(args[0])).open();
  }

  // AppletStub

  @Override
  public boolean isActive() {
    return applet != null && frame.isVisible();
  }

  @Override
  public URL getDocumentBase() {
    return documentBase;
  }

  @Override
  public URL getCodeBase() {
    return codeBase;
  }

  @Override
  public String getParameter(String name) {
    return params.get(name.toLowerCase());
  }

  @Override
  public AppletContext getAppletContext() {
    return this;
  }

  @Override
  public void appletResize(int width, int height) {
    applet.setSize(width, height);
  }

  // AppletContext

  @Override
  public AudioClip getAudioClip(URL url) {
    return null;
  }

  @Override
  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().createImage(url);
  }

  @Override
  public Applet getApplet(String name) {
    return name.equals(tag.get("name")) ? applet : null;
  }

  @Override
  public Enumeration<Applet> getApplets() {
    return Collections.enumeration(Collections.singletonList(applet));
  }

  @Override
  public void showDocument(URL url) {
    showDocument(url, "_self");
  }

  @Override
  public void showDocument(URL url, String target) {
    System.out.println("[browser] showDocument " + url + " " + target);
  }

  @Override
  public void showStatus(String status) {
    System.out.println("[browser] status " + status);
  }

  @Override
  public void setStream(String key, InputStream stream) {
  }

  @Override
  public InputStream getStream(String key) {
    return null;
  }

  @Override
  public Iterator<String> getStreamKeys() {
    return Collections.emptyIterator();
  }
}
