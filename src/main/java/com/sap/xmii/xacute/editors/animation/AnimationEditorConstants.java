/*
 * Sizes and labels for the dynamic graphics editor window: its initial and minimum dimensions, the
 * dialog title, and HTML button titles whose BR tags split each label over two lines.
 */
package com.sap.xmii.xacute.editors.animation;

public class AnimationEditorConstants {
    /**
     * The initial size of 950 by 700 is larger than the 850 by 400 minimum, so the window opens
     * above the size it can shrink to.
     */
    public static final int INIT_WIDTH = 950;
    public static final int INIT_HEIGHT = 700;

    // minimum size for the window
    public static final int MIN_WIDTH = 850;
    public static final int MIN_HEIGHT = 400;

    /** Dialog window title */
    public static final String TITLE_STRING = "xMII Dynamic Graphics Editor";
    /** HTML formatted button titles */
    public static final String OBJECT_PROPERTIES_TITLE = "<HTML><font><B><CENTER>Object<BR>Properties</CENTER></B></font></HTML>";
    public static final String CALCULATED_PROPERTIES_TITLE = "<HTML><B><CENTER>Calculated<BR>Properties</CENTER></B></HTML>";
    public static final String ANIMATION_LINKS_TITLE = "<HTML><B><CENTER>Animation<BR>Links</CENTER></B></HTML>";
    public static final String SAVE_OBJECT_TITLE = "<HTML><B><CENTER>Save<BR>Object</CENTER></B></HTML>";
    public static final String VIEW_SVG_TITLE = "<HTML><B><CENTER>View SVG</CENTER></B></HTML>";
    public static final String PREVIEW_TITLE = "<HTML><B><CENTER>Preview</CENTER></B></HTML>";
}
