/*
 * Stand-in for the browser: the page's JavaScript window as an applet sees it. The browser that hosts
 * the applet provides the real bridge. This page runs no script: it prints what it is asked to run on
 * standard output and answers null, but for getBrowserVersion(), the function the applet defines to learn
 * the browser's name: that one answers as it does in every present-day browser (they all call themselves
 * Netscape, version 5).
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

  private static final JSObject window = new JSObject();

  public static JSObject getWindow(Applet applet) throws JSException {
    return window;
  }

  public Object eval(String script) throws JSException {
    System.out.println("[page] eval " + script);
    return null;
  }

  public Object call(String name, Object[] args) throws JSException {
    StringBuilder line = new StringBuilder("[page] call ").append(name).append('(');
    for (int i = 0; args != null && i < args.length; i++) {
      line.append(i > 0 ? ", " : "").append(args[i]);
    }
    System.out.println(line.append(')'));
    return name.equals("getBrowserVersion") ? "Netscape 5.x over" : null;
  }
}
