// Stand-in for the browser Java Plug-in's JavaScript bridge (netscape.javascript.JSObject).
package netscape.javascript;

import java.applet.Applet;

/**
 * A JavaScript object of the page that hosts an applet. The applets here run without a
 * browser plug-in, so there is no page to script: getWindow answers as the plug-in does when
 * there is no JavaScript window, with a JSException.
 */
public abstract class JSObject {

    /** Always throws JSException: there is no JavaScript window for the applet. */
    public static JSObject getWindow(Applet applet) throws JSException {
        throw new JSException("No JavaScript window is available for the applet");
    }

    /** Calls a method of the object with the arguments. */
    public abstract Object call(String methodName, Object[] args) throws JSException;

    /** Evaluates a JavaScript expression in the context of the object. */
    public abstract Object eval(String expression) throws JSException;
}
