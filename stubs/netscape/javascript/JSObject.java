/*
 * Stand-in for the browser's JavaScript bridge of an applet (gone from the JDK with the applet
 * plug-in): no browser hosts the applet here, so it has no window.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

	public static JSObject getWindow(Applet applet) {
		return null;
	}

	public abstract Object eval(String script);
}
