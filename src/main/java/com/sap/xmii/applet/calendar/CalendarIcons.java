package com.sap.xmii.applet.calendar;

import com.sap.lhcommon.logging.ConsoleLogger;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Icons of the calendar controls, also used by the browser and command applets and the
 * Workbench. The arrows are the time bar's navigation images.
 */
public class CalendarIcons {

    private static final String IMAGES_PATH = "/com/sap/xmii/applet/images/";

    public static final ImageIcon CALENDAR_ICON = LoadIcon(IMAGES_PATH, "calendar.gif");
    public static final ImageIcon DOUBLE_REW_ICON = LoadIcon(IMAGES_PATH, "skip_prev.gif");
    public static final ImageIcon REW_ICON = LoadIcon(IMAGES_PATH, "prev.gif");
    public static final ImageIcon FWD_ICON = LoadIcon(IMAGES_PATH, "next.gif");
    public static final ImageIcon DOUBLE_FWD_ICON = LoadIcon(IMAGES_PATH, "skip_next.gif");
    public static final ImageIcon ERROR_ON_DATE_ICON = LoadIcon(IMAGES_PATH, "error.gif");

    private CalendarIcons() {
    }

    /**
     * Loads an image from the class path. A path that does not start with "/" is taken relative
     * to the images folder. A missing image is logged and replaced by a blank 16x16 one, so the
     * icon is never null.
     *
     * @param imagesPath folder of the images, ending with "/"
     * @param path       the image's path, absolute or relative to the folder
     */
    public static ImageIcon LoadIcon(String imagesPath, String path) {
        String resource = path.startsWith("/") ? path : imagesPath + path;
        URL url = CalendarIcons.class.getResource(resource);
        if (url != null) {
            ImageIcon icon = new ImageIcon(url, resource);
            if (icon.getIconWidth() > 0) {
                return icon;
            }
        }
        ConsoleLogger.warn("Could not load image " + resource);
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), resource);
    }
}
