// Stand-in for the browser Java Plug-in's JavaScript bridge (netscape.javascript.JSException).
package netscape.javascript;

/**
 * A failure to reach or run JavaScript.
 */
public class JSException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JSException(String message) {
        super(message);
    }
}
