/*
 * Stand-in for the browser: the exception the page's JavaScript bridge throws. The browser that hosts
 * the applet provides the real one; here it is unchecked, as the applet's callers expect.
 */
package netscape.javascript;

public class JSException extends RuntimeException {

  public JSException(String message) {
    super(message);
  }
}
