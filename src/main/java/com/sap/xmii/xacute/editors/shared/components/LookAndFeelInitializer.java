/*
 * Reads saved workbench preferences through JavaWebStartUtilities.getMuffinValue and applies them
 * at startup. It picks and installs a Swing look and feel, rewrites UIManager font defaults, and
 * pushes timeouts, log type, accessibility and other flags into HostConnection, StatusCollector,
 * ConsoleLogger and the workbench. InitializeLookAndFeel drives the flow and calls
 * SetupLookAndFeel first, so later font and color lookups read the newly installed defaults. Font
 * changes are queued on the event dispatch thread; when a size or face really changed, they queue
 * a refresh of the whole WorkbenchFrame component tree. That refresh reads back the static
 * isFrogLookAndFeel flag set during setup.
 */
package com.sap.xmii.xacute.editors.shared.components;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.bls.gui.workbench.core.StatusCollector;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.FontUIResource;

/**
 * LookAndFeelInitializer - Initializes the SAP Look and Feel
 */
public class LookAndFeelInitializer {
    /**
     * Class name installed for the "Frog" and "SAP" menu names, for any name not found among the
     * installed look and feels, and when no name is stored; isFrogLookAndFeel is computed by
     * comparing against it.
     */
    private static final String FROG_CLASS_NAME = "com.sap.plaf.frog.FrogLookAndFeel";

    // Tracks whether the Frog look and feel is the active one
    static boolean isFrogLookAndFeel = false;

    /**
     * Keys under which InitializeLookAndFeel reads preferences with
     * JavaWebStartUtilities.getMuffinValue; the log type alone is read with the literal key
     * "LogTypeKey" instead of a constant.
     */
    public static final String LNF_KEY = "LookAndFeel";
    public static final String ACC_MUFFIN_KEY = "AccessibilitySetting";
    public static final String DEFAULT_FONT_SIZE_MUFFIN_KEY = "DefaultFontSize";
    public static final String HEADER_FONT_SIZE_MUFFIN_KEY = "HeaderFontSize";
    public static final String DRAG_THRESHOLD_KEY = "DragThresholdKey";
    public static final String SCROLL_CUSTOM_KEY = "ShouldScrollCustomPanelsKey";
    public static final String USE_INTERNAL_PANELS_KEY = "UseInternalPanelsKey";
    public static final String CONNECT_TIMEOUT_KEY = "ConnectTimeoutKey";
    public static final String READ_TIMEOUT_KEY = "ReadTimeoutKey";
    public static final String BREAKPOINT_TIMEOUT_KEY = "BreakPointTimeoutKey";
    public static final String DEFAULT_FONT_FACE = "DefaultFontFace";
    public static final String DEBUG_STATE = "DebugState";
    public static final String FILE_TREE_SYNC_STATE = "FileTreeSyncState";
    public static final String STATUS_POLLING_FREQUENCY = "StatusPollingFrequency";
    public static final String SHOW_KPI_WARNINGS = "ShowKPIWarnings";

    /********************************************************************
     * Method: SetupLookAndFeel
     *********************************************************************/
    public static void SetupLookAndFeel(String selectedMenuName) {

        // Resolves selectedMenuName to a look-and-feel class name, installs it, and records in
        // isFrogLookAndFeel whether Frog was installed. Example: "Metal" matches the installed
        // Metal entry and its class is used. "SAP" always maps to Frog, even if an installed entry
        // had that name. An unknown name such as "Foo", or a null name, also falls back to Frog.
        try {
            String targetClassName = null;

            // Traverse our list of installed L&F and compare their names
            // to the menu item selected by user
            if (selectedMenuName != null) {
                // Matching is on the display name, exact and case-sensitive, and the first match
                // wins.
                UIManager.LookAndFeelInfo[] lfinfos = UIManager.getInstalledLookAndFeels();
                int n = lfinfos.length;
                for (int i = 0; i < n; i++) {
                    if (lfinfos[i].getName().equals(selectedMenuName)) {
                        targetClassName = lfinfos[i].getClassName();
                        break;
                    }
                }
                // The "Frog" and "SAP" menu names map to the Frog Look and Feel
                if ((targetClassName == null && selectedMenuName.equals("Frog")) || selectedMenuName.equals("SAP")) {
                    targetClassName = FROG_CLASS_NAME;
                }
                // Any name that matched nothing ends here, so targetClassName is never null when
                // setLookAndFeel is called.
                if (targetClassName == null)
                    targetClassName = FROG_CLASS_NAME;
            } else {
                // No stored setting, default to the Frog Look and Feel
                targetClassName = FROG_CLASS_NAME;
            }
            // The sap.theme property is already in place when setLookAndFeel creates and installs
            // the look and feel.
            System.setProperty("sap.theme", "Tradeshow");
            ConsoleLogger.debug("Changing L&F to " + targetClassName);
            UIManager.setLookAndFeel(targetClassName);
            // Only a successful install of exactly FROG_CLASS_NAME sets the flag; the fallback
            // path below clears it.
            isFrogLookAndFeel = (targetClassName.equals(FROG_CLASS_NAME));
            System.setProperty("sap.theme", "Tradeshow");
        } catch (Exception ex) {
            // Any failure, whether a missing class, an unsupported look and feel or a runtime
            // error, falls back to the platform look and feel. If that also fails, the error is
            // only logged and whichever look and feel was active stays.
            ConsoleLogger.error(ex);

            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (ClassNotFoundException e) {
                ConsoleLogger.error(e);
            } catch (InstantiationException e) {
                ConsoleLogger.error(e);
            } catch (IllegalAccessException e) {
                ConsoleLogger.error(e);
            } catch (UnsupportedLookAndFeelException e) {
                ConsoleLogger.error(e);
            }
            isFrogLookAndFeel = false;
        }
    }

    /**
     * Startup entry point: reads every stored preference, then applies them in a fixed order.
     * Debug and file-tree flags go first, so the debug logging from the look-and-feel step onward
     * obeys the stored setting. The look and feel is installed before any UIManager font or color
     * is read. A missing preference leaves its variable null, which each step treats as "use the
     * default" or "leave unchanged".
     */
    public static void InitializeLookAndFeel(Locale locale) {
        // Give text panes a white background
        UIManager.put("TextPane.background", Color.WHITE);

        String accValue = null;
        String defaultFontValue = null;
        String headerFontValue = null;
        String lookAndFeel = null;
        String dragThreshold = null;
        String scrollCustomPanels = null;
        String useInternalPanels = null;
        String logType = null;
        String fontFace = null;
        String debugState = null;
        String fileTreeSyncState = null;
        String statusFrequency = null;
        String connectTimeout = null;
        String readTimeout = null;
        String showKPIWarnings = null;
        String breakPointTimeout = null;

        // All reads share one try. If any read throws, the keys after it are not read and stay
        // null, so only the values read before the failure are applied.
        try {
            if (ConsoleLogger.isDebugEnabled())
                ConsoleLogger.debug("Retrieving Settings from JWS Cache");
            lookAndFeel = JavaWebStartUtilities.getMuffinValue(LNF_KEY);
            accValue = JavaWebStartUtilities.getMuffinValue(ACC_MUFFIN_KEY);
            defaultFontValue = JavaWebStartUtilities.getMuffinValue(DEFAULT_FONT_SIZE_MUFFIN_KEY);
            headerFontValue = JavaWebStartUtilities.getMuffinValue(HEADER_FONT_SIZE_MUFFIN_KEY);
            dragThreshold = JavaWebStartUtilities.getMuffinValue(DRAG_THRESHOLD_KEY);
            scrollCustomPanels = JavaWebStartUtilities.getMuffinValue(SCROLL_CUSTOM_KEY);
            useInternalPanels = JavaWebStartUtilities.getMuffinValue(USE_INTERNAL_PANELS_KEY);
            connectTimeout = JavaWebStartUtilities.getMuffinValue(CONNECT_TIMEOUT_KEY);
            readTimeout = JavaWebStartUtilities.getMuffinValue(READ_TIMEOUT_KEY);
            breakPointTimeout = JavaWebStartUtilities.getMuffinValue(BREAKPOINT_TIMEOUT_KEY);
            fontFace = JavaWebStartUtilities.getMuffinValue(DEFAULT_FONT_FACE);
            logType = JavaWebStartUtilities.getMuffinValue("LogTypeKey");
            debugState = JavaWebStartUtilities.getMuffinValue(DEBUG_STATE);
            fileTreeSyncState = JavaWebStartUtilities.getMuffinValue(FILE_TREE_SYNC_STATE);
            statusFrequency = JavaWebStartUtilities.getMuffinValue(STATUS_POLLING_FREQUENCY);
            showKPIWarnings = JavaWebStartUtilities.getMuffinValue(SHOW_KPI_WARNINGS);
        } catch (Throwable ex) {
            ConsoleLogger.warn("Could Not Load Muffins, Using Defaults: " + ex.getMessage());
        }

        if (ConsoleLogger.isDebugEnabled())
            ConsoleLogger.debug("Checking Debug Flag");
        // Boolean.valueOf never throws: "true" in any letter case gives true and any other text
        // gives false. A missing or empty value leaves the logger's debug setting as it is.
        if (!StringUtil.isNullOrEmpty(debugState)) {
            try {
                boolean val = Boolean.valueOf(debugState).booleanValue();
                ConsoleLogger.getInstance().setDebug(val);
            } catch (Exception ex) {
                ConsoleLogger.warn("Could Not Set Debug State, " + ex.getMessage());
            }
        }

        // Parsed the same way as the debug flag; the result goes to the WorkbenchFrame singleton.
        if (!StringUtil.isNullOrEmpty(fileTreeSyncState)) {
            try {
                boolean val = Boolean.valueOf(fileTreeSyncState).booleanValue();
                WorkbenchFrame.getInstance().setFileTreeSyncState(val);
            } catch (Exception ex) {
                ConsoleLogger.warn("Could Not Set Debug State, " + ex.getMessage());
            }
        }

        // Must run before the font, slider-color and refresh steps below, since they read the
        // installed font and color defaults and the isFrogLookAndFeel flag this call sets.
        SetupLookAndFeel(lookAndFeel);

        if (ConsoleLogger.isDebugEnabled())
            ConsoleLogger.debug("Assigning Values from JWS Cache");

        if (ConsoleLogger.isDebugEnabled())
            ConsoleLogger.debug("Setting Accessibility to " + accValue);

        // Set the Default Accessibility Settings
        if (accValue != null) {
            // If stringToBoolean rejects the text, acc stays false. Accessibility is then switched
            // off and the central display's one-touch expanders are enabled; accessibility on
            // disables them.
            boolean acc = false;

            try {
                acc = ConversionUtil.stringToBoolean(accValue);
            } catch (DataConversionException e) {
                ConsoleLogger.error("InitializeLookAndFeel", e);
            }
            HostConnection.setAccessibility(acc);
            CentralDisplay.getInstance().setOneTouchExpandable(!acc);
        }

        // Determines if we should show KPI Warnings in the runtime windows
        boolean showKPIw = true;
        // The default of true is kept only when stringToBoolean throws DataConversionException;
        // otherwise whatever it returns for the stored text, including a missing one, is passed
        // on.
        try {
            showKPIw = ConversionUtil.stringToBoolean(showKPIWarnings);
        } catch (DataConversionException e) {
            ConsoleLogger.error("InitializeLookAndFeel", e);
        }
        HostConnection.setShowKPIWarnings(showKPIw);

        // Update The Fonts
        updateFonts(defaultFontValue, headerFontValue);

        // Only non-empty text is applied, copied unparsed into the awt.dnd.drag.threshold system
        // property that AWT drag support reads.
        if (dragThreshold != null && dragThreshold.length() > 0) {
            if (ConsoleLogger.isDebugEnabled())
                ConsoleLogger.debug("Setting Drag Threshold to " + dragThreshold);

            System.setProperty("awt.dnd.drag.threshold", dragThreshold);
        }

        // Unlike the debug flag, only the exact lower-case text "true" enables this, so "TRUE"
        // gives false. A missing value leaves HostConnection untouched.
        if (scrollCustomPanels != null) {
            if (ConsoleLogger.isDebugEnabled())
                ConsoleLogger.debug("Setting Scroll Panels to " + scrollCustomPanels);

            // Set to Static Variable        
            HostConnection.setScrollCustomPanels(scrollCustomPanels.equals("true"));
        }

        // updateFontFace is queued on the event dispatch thread after the size update updateFonts
        // queued above. It therefore runs second and keeps the sizes set there.
        if (fontFace != null) {
            if (ConsoleLogger.isDebugEnabled())
                ConsoleLogger.debug("Updating Font Face: " + fontFace);

            updateFontFace(fontFace);
        }

        // Same exact-"true" rule as the scroll setting.
        if (useInternalPanels != null) {
            if (ConsoleLogger.isDebugEnabled())
                ConsoleLogger.debug("Setting Internal Panel Usage To " + useInternalPanels);

            // Set to Static Variable        
            HostConnection.setUseInternalPanels(useInternalPanels.equals("true"));
        }

        // Timeouts reach HostConnection as strings. A missing or empty stored value gives
        // "300000", and a stored value is passed on unchecked.
        String ct = "300000";
        if (!StringUtil.isNullOrEmpty(connectTimeout)) {
            if (ConsoleLogger.isDebugEnabled())
                ConsoleLogger.debug("Setting Connect Timeout to " + connectTimeout);
            ct = connectTimeout;
        }
        HostConnection.setConnectTimeout(ct);

        String rt = "300000";
        if (!StringUtil.isNullOrEmpty(readTimeout)) {
            if (ConsoleLogger.isDebugEnabled())
                ConsoleLogger.debug("Setting ReadTimeout to " + readTimeout);
            rt = readTimeout;
        }
        HostConnection.setReadTimeout(rt);

        // The default comes from getDefaultBreakPointTimeout, so with no stored value
        // HostConnection receives "120000".
        String bt = String.valueOf(getDefaultBreakPointTimeout());
        if (!StringUtil.isNullOrEmpty(breakPointTimeout)) {
            if (ConsoleLogger.isDebugEnabled())
                ConsoleLogger.debug("Setting BreakPointTimeout to " + breakPointTimeout);
            bt = breakPointTimeout;
        }
        HostConnection.setBreakPointTimeout(bt);

        // A missing or empty log type becomes the literal "None".
        if (logType == null || logType.length() == 0)
            logType = "None";

        if (ConsoleLogger.isDebugEnabled())
            ConsoleLogger.debug("Setting BLS Log Type To " + logType);

        HostConnection.setPreferredLogType(logType);

        // Give sliders the panel background color
        if (ConsoleLogger.isDebugEnabled())
            ConsoleLogger.debug("Changing JSlider Background Color");

        // Copies the installed look and feel's panel background to sliders, which is why this
        // follows SetupLookAndFeel.
        UIManager.put("Slider.background", UIManager.get("Panel.background"));

        if (statusFrequency != null) {
            // Parsed as a decimal int; for example, a stored "5000" reaches
            // StatusCollector.setPollingFrequency as 5000. Only a null value skips this step.
            int timeout = Integer.valueOf(statusFrequency).intValue();
            if (ConsoleLogger.isDebugEnabled())
                ConsoleLogger.debug("Setting Polling Frequency To " + timeout);
            StatusCollector.setPollingFrequency(timeout);
        }
    }

    /**
     * Reports the flag last set by SetupLookAndFeel; it is false until that method has installed
     * Frog successfully.
     */
    public static boolean isFrogLookAndFeel() {
        return LookAndFeelInitializer.isFrogLookAndFeel;
    }

    /****************************************************************
     * Methods for Font Manipulation
     *****************************************************************/
    private static void updateFonts(final String defaultFontValue, final String headerFontValue) {
        // Parses both size strings on the event dispatch thread and applies each positive one.
        // Text that fails to parse is logged and left at 0, so it is skipped; for example, ("12",
        // "abc") updates only the default fonts. The workbench tree is refreshed only if at least
        // one group actually changed size.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                boolean hadChangesMade = false;

                if (defaultFontValue != null) {
                    int fontSize = 0;

                    try {
                        Integer iFont = Integer.parseInt(defaultFontValue);
                        fontSize = iFont.intValue();
                    } catch (NumberFormatException ex) {
                        ConsoleLogger.error(ex);
                    }

                    if (fontSize > 0)
                        hadChangesMade = LookAndFeelInitializer.updateDefaultFonts(fontSize);
                }

                if (headerFontValue != null) {
                    int fontSize = 0;

                    try {
                        Integer iFont = Integer.parseInt(headerFontValue);
                        fontSize = iFont.intValue();
                    } catch (NumberFormatException ex) {
                        ConsoleLogger.error(ex);
                    }

                    if (fontSize > 0) {
                        boolean e = LookAndFeelInitializer.updateHeaderFonts(fontSize);

                        // A true overrides a false
                        if (hadChangesMade != true)
                            hadChangesMade = e;
                    }
                }

                if (hadChangesMade)
                    updateWorkbenchComponents();
            }
        });
    }

    /**
     * Int variant of the size update, where a value of 0 or less leaves that group alone. The work
     * is queued on the event dispatch thread, so the changes appear after this call returns.
     */
    public static void updateFonts(final int defaultFontSize, final int headerFontSize) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                boolean hadChangesMade = false;

                if (defaultFontSize > 0)
                    hadChangesMade = LookAndFeelInitializer.updateDefaultFonts(defaultFontSize);

                if (headerFontSize > 0) {
                    boolean e = LookAndFeelInitializer.updateHeaderFonts(headerFontSize);

                    // A true overrides false
                    if (hadChangesMade != true)
                        hadChangesMade = e;
                }

                if (hadChangesMade)
                    updateWorkbenchComponents();
            }
        });
    }

    /**
     * Uses the current Button.font as the reference for all body-text components. If its size
     * already equals size, nothing is written and false is returned. Otherwise every key in
     * updateDefaultComponents gets a plain font with Button.font's name at the new size. The
     * return value tells callers whether a refresh is needed.
     */
    private static boolean updateDefaultFonts(int size) {
        Font originalTextFont = (Font) UIManager.get("Button.font");

        if (originalTextFont.getSize() == size) {
            if (ConsoleLogger.isDebugEnabled())
                ConsoleLogger.debug("Not Setting Default Font Size, Size Is Already Set");

            return false;
        }

        if (ConsoleLogger.isDebugEnabled())
            ConsoleLogger.debug("Setting Default Font Size " + size);

        // Initialize Font For Controls/Components Elements
        updateDefaultComponents(new FontUIResource(originalTextFont.getFontName(), Font.PLAIN, size));
        return true;
    }

    /**
     * Writes one font into every body-text key. Callers pass a FontUIResource, so
     * SwingUtilities.updateComponentTreeUI replaces it in existing components, while fonts a
     * component set explicitly are kept.
     */
    private static void updateDefaultComponents(Font textfont) {
        UIManager.put("controlFont", textfont);
        UIManager.put("Button.font", textfont);
        UIManager.put("ToggleButton.font", textfont);
        UIManager.put("RadioButton.font", textfont);
        UIManager.put("CheckBox.font", textfont);
        UIManager.put("ColorChooser.font", textfont);
        UIManager.put("ComboBox.font", textfont);
        UIManager.put("Label.font", textfont);
        UIManager.put("List.font", textfont);
        UIManager.put("OptionPane.font", textfont);
        UIManager.put("Panel.font", textfont);
        UIManager.put("ProgressBar.font", textfont);
        UIManager.put("ScrollPane.font", textfont);
        UIManager.put("Viewport.font", textfont);
        UIManager.put("TabbedPane.font", textfont);
        UIManager.put("Table.font", textfont);
        UIManager.put("TableHeader.font", textfont);
        UIManager.put("TextField.font", textfont);
        UIManager.put("FormattedTextField.font", textfont);
        UIManager.put("Spinner.font", textfont);
        UIManager.put("PasswordField.font", textfont);
        UIManager.put("TextArea.font", textfont);
        UIManager.put("TextPane.font", textfont);
        UIManager.put("EditorPane.font", textfont);
        UIManager.put("TitledBorder.font", textfont);
        UIManager.put("ToolBar.font", textfont);
        UIManager.put("ToolTip.font", textfont);
        UIManager.put("Tree.font", textfont);
    }

    /**
     * Mirrors updateDefaultFonts for menus and titles, with MenuBar.font as the reference: an
     * equal size returns false and writes nothing. Otherwise menu keys get a plain font named
     * after MenuBar.font, and frame and window titles get a bold font named after
     * InternalFrame.titleFont, all at size.
     */
    private static boolean updateHeaderFonts(int size) {
        Font originalMenuFont = (Font) UIManager.get("MenuBar.font");

        if (originalMenuFont.getSize() == size) {
            if (ConsoleLogger.isDebugEnabled())
                ConsoleLogger.debug("Not Setting Header Font Size, Size Is Already Set");

            return false;
        }

        if (ConsoleLogger.isDebugEnabled())
            ConsoleLogger.debug("Setting Header Font Size " + size);

        // Initialize Font For Menu Header Elements
        Font menufont = new FontUIResource(originalMenuFont.getFontName(), Font.PLAIN, size);

        UIManager.put("MenuBar.font", menufont);
        UIManager.put("MenuItem.font", menufont);
        UIManager.put("MenuItem.acceleratorFont", menufont);
        UIManager.put("RadioButtonMenuItem.font", menufont);
        UIManager.put("CheckBoxMenuItem.font", menufont);
        UIManager.put("Menu.font", menufont);
        UIManager.put("PopupMenu.font", menufont);

        // Initialize Font For Heading Elements
        Font originalHeaderFont = (Font) UIManager.get("InternalFrame.titleFont");
        Font headingfont = new FontUIResource(originalHeaderFont.getFontName(), Font.BOLD, size);

        UIManager.put("InternalFrame.titleFont", headingfont);
        UIManager.put("windowTitleFont", headingfont);

        return true;
    }

    /**
     * Current body-text size, read from Button.font, the same key updateDefaultFonts compares
     * against.
     */
    public static int getDefaultFontSize() {
        Font originalTextFont = (Font) UIManager.get("Button.font");
        return originalTextFont.getSize();
    }

    /**
     * 1000 * 60 * 2 = 120000; InitializeLookAndFeel uses this as the breakpoint timeout when
     * nothing is stored.
     */
    public static int getDefaultBreakPointTimeout() {
        return ((1000 * 60) * 2);
    }

    /**
     * Current menu font size, read from MenuBar.font, the same key updateHeaderFonts compares
     * against.
     */
    public static int getHeaderFontSize() {
        Font originalMenuFont = (Font) UIManager.get("MenuBar.font");
        return originalMenuFont.getSize();
    }

    /**
     * Returns the family name, whereas updateFontFace compares against getName cut at the first
     * dot, so the two can differ for the same font.
     */
    public static String getFontFace() {
        Font originalTextFont = (Font) UIManager.get("Button.font");
        return originalTextFont.getFamily();
    }

    /**
     * Switches all three font groups to selectedFont on the event dispatch thread, keeping each
     * group's current size; only titles are bold. Each group is compared separately through
     * parseFontName, and a group already using the face is skipped. For example, if Button.font is
     * named "Tahoma" and selectedFont is "Tahoma", body text is left alone while menus and titles
     * may still change. A null or empty face does nothing.
     */
    public static void updateFontFace(final String selectedFont) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                boolean hadChangesMade = false;

                if (!StringUtil.isNullOrEmpty(selectedFont)) {
                    Font originalTextFont = (Font) UIManager.get("Button.font");
                    String originalTextFontName = parseFontName(originalTextFont);

                    if (!selectedFont.equals(originalTextFontName)) {
                        // Initialize Font For Controls/Components Elements
                        Font textfont = new FontUIResource(selectedFont, Font.PLAIN, originalTextFont.getSize());
                        updateDefaultComponents(textfont);
                        hadChangesMade = true;
                    }

                    // Initialize Font For Menu Heading Elements
                    Font originalMenuFont = (Font) UIManager.get("MenuBar.font");
                    String originalMenuFontName = parseFontName(originalMenuFont);

                    if (!selectedFont.equals(originalMenuFontName)) {
                        Font menufont = new FontUIResource(selectedFont, Font.PLAIN, originalMenuFont.getSize());

                        UIManager.put("MenuBar.font", menufont);
                        UIManager.put("MenuItem.font", menufont);
                        UIManager.put("MenuItem.acceleratorFont", menufont);
                        UIManager.put("RadioButtonMenuItem.font", menufont);
                        UIManager.put("CheckBoxMenuItem.font", menufont);
                        UIManager.put("Menu.font", menufont);
                        UIManager.put("PopupMenu.font", menufont);
                        hadChangesMade = true;
                    }

                    // Initialize Font For Heading Elements (BOLD vs not)
                    Font originalHeaderFont = (Font) UIManager.get("InternalFrame.titleFont");
                    String originalHeaderFontName = parseFontName(originalHeaderFont);

                    if (!selectedFont.equals(originalHeaderFontName)) {
                        Font headingfont = new FontUIResource(selectedFont, Font.BOLD, originalHeaderFont.getSize());

                        UIManager.put("InternalFrame.titleFont", headingfont);
                        UIManager.put("windowTitleFont", headingfont);
                        hadChangesMade = true;
                    }
                }

                if (hadChangesMade)
                    updateWorkbenchComponents();
            }
        });
    }

    /*****************************************************
     * Change Font In Components
     * ***************************************************/
    private static void updateWorkbenchComponents() {
        if (ConsoleLogger.isDebugEnabled())
            ConsoleLogger.debug("Updating Workbench Components..");

        // The refresh is queued as its own event even though callers already run on the event
        // dispatch thread, so it runs after every font update queued earlier has written its
        // UIManager values. It reinstalls UI delegates across the whole WorkbenchFrame tree and
        // packs the frame to fit the new fonts. With Frog active it also logs a warning, and the
        // refresh still runs.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (isFrogLookAndFeel()) {
                    ConsoleLogger.warn("There is a potential issue with refreshing the "
                            + "UI components and the SAP look and feel.  You may need to restart.");
                }

                SwingUtilities.updateComponentTreeUI(WorkbenchFrame.getInstance());
                WorkbenchFrame.getInstance().pack();
            }
        });
    }

    /*
     * Takes the font name and strips everything from the first dot on
     */
    private static String parseFontName(Font font) {
        // Example: a font named "Arial.bold" yields "Arial", and a name without a dot is returned
        // whole. A null font gives an empty string, which never equals the non-empty face
        // updateFontFace compares it with.
        if (font == null)
            return "";

        String name = font.getName();
        int idx = name.indexOf(".");

        if (idx == -1)
            return name;

        return name.substring(0, idx);
    }
}
