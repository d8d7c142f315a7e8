/*
 * Holds shared layout constants and static helpers for action configuration dialogs. These cover
 * borders, insets and sizes for Swing layouts, screen geometry that is read once and cached in
 * static fields, calling getter and setter methods by name through reflection, and checking column
 * and property names. The screen center and display mode are filled in when the class loads, and
 * later calls reuse them. The column check returns a localized message, while the property check
 * returns a boolean.
 */
package com.sap.xmii.xacute.actions.shared;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ui.focus.DashedBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.border.Border;

public class ActionUtilities {

	public final static Border smallFocusedBorder = new DashedBorder(Color.DARK_GRAY);
	public final static Border smallFocusedDisabledBorder = new DashedBorder(Color.WHITE);
	public final static Insets emptyInsets = new Insets(0, 0, 0, 0);

	/**
	 * Set by calling the lazy getter while this field is still null, so the screen size is read
	 * once at class load and every later call reuses this point.
	 */
	private static Point screenCenterPoint = getScreenCenterPoint();

	/**
	 * Filled the same way at class load; if the graphics lookup throws, for example a
	 * HeadlessException, the error is logged and the field stays null.
	 */
	private static DisplayMode currentDisplayMode = getCurrentDisplayMode();

	public final static Dimension minTextSize = new Dimension(60, 22);

	public final static Dimension midTextSize = new Dimension(300, 22);

	public final static Insets smallRectangleInsets = new Insets(1, 2, 1, 2);
	public final static Insets smallSquareInsets = new Insets(2, 2, 2, 2);

	public final static Insets standardRectangleInsets = new Insets(1, 5, 1, 5);
	public final static Insets standardSquareInsets = new Insets(5, 5, 5, 5);

	public final static Insets mediumRectangleInsets = new Insets(1, 4, 1, 4);
	public final static Insets mediumSquareInsets = new Insets(10, 10, 10, 10);
	public final static Insets largeSquareInsets = new Insets(15, 15, 15, 15);

	public final static Insets sectionBreakInsets = new Insets(10, 5, 5, 5);
	public final static Insets verticalBreakInsets = new Insets(25, 5, 2, 5);

	public static final String[] IMAGE_MIME_TYPES = { "image/png", "image/jpeg" };

	public static final String[] GRAPHIC_MIME_TYPES = { "image/gif", "image/jpeg", "image/bmp",
			"image/vnd.wap.wbmp" };

	/**
	 * Used with find(), so only the first character is tested: "1abc" matches and "a1" does not.
	 */
	private static final Pattern startsWithDigitPattern = Pattern.compile("^\\d");

	private static final String validSpecialChars = "_";
	private static final Pattern validPropChars = Pattern.compile(
			"^(_([a-zA-Z0-9_]*[a-zA-Z0-9][a-zA-Z0-9_]*)|[0-9]([a-zA-Z0-9_]*[a-zA-Z_][a-zA-Z0-9_]*)|[a-zA-Z][a-zA-Z0-9_]*)$");

	/**
	 * Not focusable, so using this shared filler label never places a keyboard focus stop in a
	 * dialog.
	 */
	public static final JLabel emptyLabel = new JLabel("");
	static {
		emptyLabel.setFocusable(false);
	}

	/**
	 * Characters that may not appear in a property name, including the dot and
	 * forward and back slashes.
	 */
	private static final char[] invalidCharacters = new char[] { '`', '~', '!', '#', '%', '^', '&', '*',
			'(', ')', '{', '}', '[', ']', '\\', '|', '"', '\'', '<', ',', '>', '.', '/', '?', '+', '=', '-', ';',
			':' };

	public static Point getScreenCenterPoint() {

		if (screenCenterPoint == null) {
			// Integer division halves each side, so a 1366x768 screen gives the point (683, 384).
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			int x = dim.width / 2;
			int y = dim.height / 2;

			screenCenterPoint = new Point(x, y);
		}

		return screenCenterPoint;
	}

	public static int getScreenWidth() {

		if (screenCenterPoint == null)
			getScreenCenterPoint();

		// Doubling the cached center gives back the width, but an odd width loses one pixel: 1365
		// halves to 682, and this returns 1364.
		return (int) (screenCenterPoint.getX() * 2);

	}

	/**
	 * Returns the top-left corner that centers an object on screen: a 200x100 object with a center
	 * of (683, 384) gives (583, 334). An object larger than the screen gives negative coordinates.
	 */
	public static Point getCenteringPoint(Dimension objectSize) {
		double x = getScreenCenterPoint().getX() - (objectSize.getWidth() / 2);
		double y = getScreenCenterPoint().getY() - (objectSize.getHeight() / 2);

		Point centeringPoint = new Point((int) x, (int) y);

		return centeringPoint;
	}

	public static DisplayMode getCurrentDisplayMode() {
		try {
			if (currentDisplayMode == null) {
				GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();

				GraphicsDevice graphicsDevice = graphicsEnvironment.getDefaultScreenDevice();
				currentDisplayMode = graphicsDevice.getDisplayMode();
			}
		} catch (Throwable e) {
			ConsoleLogger.error(e);
		}
		return currentDisplayMode;
	}

	public static void showMethods(Object obj) {
		Method[] methods = obj.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			methods[i].getName();
			methods[i].getReturnType().getName();
			Class[] parameterTypes = methods[i].getParameterTypes();
			for (int k = 0; k < parameterTypes.length; k++) {
				parameterTypes[k].getName();
			}
		}
	}

	/**
	 * getMethod needs the parameter type to be exactly the argument's runtime class, so a setter
	 * declared with a supertype or a primitive such as int is not found. A null parameter fails at
	 * getClass(). Every failure is logged and not rethrown.
	 */
	public static void setObject(Object actionObject, String method, Object parameter) {
		try {
			Class[] methodParams = { parameter.getClass() };
			Method m = actionObject.getClass().getMethod(method, methodParams);
			Object[] params = { parameter };
			m.invoke(actionObject, params);
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
		}
	}

	/**
	 * Calls a public no-argument method by name. On any failure it logs and returns null, which
	 * callers cannot tell apart from a getter that returned null.
	 */
	public static Object getObject(Object actionObject, String method) {
		try {
			Class[] methodParams = {};
			Method m = actionObject.getClass().getMethod(method, methodParams);
			Object[] params = {};
			return m.invoke(actionObject, params);
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
		}
		return null;
	}

	public static boolean isEmpty(String text) {

		if (text == null)
			return true;

		if (text == "")
			return true;

		if (text.equals(""))
			return true;

		return false;
	}

	/**
	 * Returns null when the name is acceptable, otherwise a localized reason. Checks run in order
	 * (empty, leading digit, XML element name), so the first rule that fails picks the message.
	 */
	public static String isValidColumnName(String columnName) {

		if (isEmpty(columnName))
			return Workbench.getLocalizer().getMessage("CANNOT_ADD_EMPTY_COLUMN");

		Matcher m = startsWithDigitPattern.matcher(columnName);
		if (m.find())
			return Workbench.getLocalizer().getMessage("CANNO_ADD_COLUMN_NAME_BEGIN_DIGIT");

		// validate XML column name
		if (!IllumXmlUtilities.isValidElementName(columnName))
			return Workbench.getLocalizer().getMessage("INVALID_CHAR_IN_XML_COLUMN_NAME");

		return null;
	}

	/**
	 * Builds new constraints on each call, so callers may change them freely; the component fills
	 * both directions and takes all extra space.
	 */
	public static GridBagConstraints getAllSpace() {
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;

		return c;
	}

	/*
	 * Strings are invalid as property names if they are null, zero-length,
	 * or contain any of the '<code>invalidCharacters</code>'.
	 */
	public static boolean isValidPropertyName(String name) {
		// Null or zero-length names are rejected before the character scan.
		if ((name == null) || (name.length() == 0)) {
			return false;
		}

		// find some "invalid characters" like *,",?,+ , etc...
		int n = invalidCharacters.length;
		// Each listed character is searched across the whole name, and the first hit rejects it:
		// "a.b" fails on the dot. Letters, digits, underscores and spaces pass because they are
		// not in the list.
		for (int i = 0; i < n; i++) {
			if (name.indexOf(invalidCharacters[i]) > -1) {
				return false;
			}
		}

		return true;
	}
}
