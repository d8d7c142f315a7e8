/*
 * Builds a tree icon that carries a version-control badge for a workbench resource, and holds the
 * shared string constants for states, environment attributes and the custom content type.
 * addSourceControlIconsForFile reads the resource's path and state, picks a badge icon, and paints
 * the original icon and the badge onto a new ARGB canvas. Icons that get no badge are still
 * repainted on a widened canvas, so decorated and plain entries keep the same horizontal offset.
 * The state strings compared here are the constants declared below.
 */
package com.sap.xmii.contentmanagement.versionmanagement;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ResourceInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.common.FileConstants;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Class Declaration and Methods of ContentManagement Constants
 */

public class ContentManagementConstants {
    /**
     * The badge is chosen only when the path contains "/", the state is non-empty and the path has
     * no part delimiters; every other case falls through to the padding branch. Folders and files
     * get different icons for the checked-out-by-others and checked-out-for-edit states.
     */
    public static final ImageIcon addSourceControlIconsForFile(ResourceInfo file, ImageIcon source) {
        BufferedImage img = null;
        ImageIcon decorator = null;
        if (file.getFilePath().indexOf("/") != -1) {
            String state = file.getState();
            if (!StringUtil.isNullOrEmpty(state)) {
                //Though File is checkedOut, if its path has part delimiters, do not apply Checked out icon.
                if (FileConstants.isProjectWithPartDelimiters(file.getFilePath())) {
                    decorator = null;
                } else {
                    // Matching ignores case. States such as NOT_CHECKED_OUT, OUT_OF_SYNC or
                    // CHECKED_OUT_BY_OTHERS_FOR_CREATE match no branch, so decorator stays null
                    // and only padding is applied.
                    if (CHECKED_OUT_BY_OTHERS.equalsIgnoreCase(state)) {
                        // Checked Out by some other user
                        if (!file.isFile()) {
                            decorator = WorkbenchIcons.FOLDER_CHECKED_OUT_BY_ANOTHER_USER_ICON;
                        } else {
                            decorator = WorkbenchIcons.CHECKED_OUT_BY_ANOTHER_USER_ICON;
                        }
                    } else if (CHECKED_OUT_FOR_CREATE.equalsIgnoreCase(state)) {
                        decorator = WorkbenchIcons.CHECKED_OUT_FOR_CREATE_ICON;
                    } else if (CHECKED_OUT_FOR_DELETE.equalsIgnoreCase(state)) {
                        decorator = WorkbenchIcons.CHECKED_OUT_FOR_DELETE_ICON;
                    } else if (CHECKED_OUT_FOR_EDIT.equalsIgnoreCase(state)) {
                        if (!file.isFile()) {
                            decorator = WorkbenchIcons.FOLDER_CHECKED_OUT_ICON;
                        } else {
                            decorator = WorkbenchIcons.CHECKED_OUT_ICON;
                        }
                    }
                    if (decorator != null) {
                        // The canvas is widened by half the badge width and keeps the source
                        // height. For a 16x16 source and a 16x16 badge this gives a 24x16 image; a
                        // taller badge is clipped at the bottom.
                        img =
                                new BufferedImage(
                                        source.getIconWidth() + (decorator.getIconWidth() / 2),
                                        source.getIconHeight(),
                                        BufferedImage.TYPE_INT_ARGB);
                        Graphics2D g = img.createGraphics();

                        // The source is shifted right by half the badge width (8 pixels in the
                        // example). The badge is then drawn at x=3, so the two overlap and the
                        // badge is painted on top because it is drawn second.
                        g.drawImage(source.getImage(), decorator.getIconWidth() / 2, 0, null);
                        g.drawImage(decorator.getImage(), FILES_DECORATOR_IMAGE_GAP, 0, null);
                    }
                }
            }
        }
        // Padding uses half the width of CHECKED_OUT_ICON as the offset, so an undecorated icon
        // starts at the same x as one carrying that badge. Without it, badged and plain names
        // would not line up in the tree.
        if (decorator == null) {
            /**
             * If decorator is null, then it means that the file is either not in sync or neither checked out.
             * Here we  add a space , otherwise it goes on top of the file icon
             */
            img =
                    new BufferedImage(
                            source.getIconWidth() + (WorkbenchIcons.CHECKED_OUT_ICON.getIconWidth() / 2),
                            source.getIconHeight(),
                            BufferedImage.TYPE_INT_ARGB);

            Graphics2D g = img.createGraphics();
            g.drawImage(source.getImage(),
                        WorkbenchIcons.CHECKED_OUT_ICON.getIconWidth() / 2,
                        0,
                        null);

        }
        // Both branches above assign img, so a new ImageIcon wraps the composed canvas.
        return (img == null) ? source : new ImageIcon(img);

    }

    /**
     * ContentManager's constructor uses this as the JNDI name to look up the DiManagerFactory.
     */
    public static final String SDIC_LOOKUP = "tc~di~sdic~srv";
    public static final String CHECKED_OUT_BY_OTHERS = "CheckedOutByOthers";
    public static final String CHECKED_OUT_BY_OTHERS_FOR_CREATE = "CheckedOutByOthersForCreate";
    public static final String CHECKED_OUT_FOR_CREATE = "CheckedOutForCreate";
    public static final String CHECKED_OUT_FOR_EDIT = "CheckedOutForEdit";
    public static final String CHECKED_OUT_FOR_DELETE = "CheckedOutForDelete";
    public static final String NOT_CHECKED_OUT = "NotCheckedOut";
    public static final String OUT_OF_SYNC = "OutOfSync";

    public static final String LOCAL_RESOURCE = "Local";
    public static final String SHARED_LOCAL_RESOURCE = "SharedLocal";
    public static final String DEPLOYED_RESOURCE = "Deployed";
    public static final String UNKNOWN_STATE = "UnknownState";
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    // Side component code and release passed to the SDIC environment
    public static final String SIDEID = "MII";
    /**
     * SIDEID and SIDE_RELEASE are put into every SDIC environment built by ContentManager, under
     * the side component code and release keys.
     */
    public static final String SIDE_RELEASE = "1.0";
    public static final String ATTR_DIMANAGER_CONFIG = "DIMANAGERCONFIG";
    public static final String ATTR_LANDSCAPEMANAGER = "DiLandscapeManager";

    // Used for creating custom type
    public static final String MII_COMPONENT_TYPE = "Content/MII Content";
    public static final String MII_COMPONENT_VENDOR = "sap.com";
    public static final String MII_BUILD_PLUGIN = "xapps/mii/bp";
    public static final String MII_SOURCE_FOLDER = "src";
    /**
     * Resolves to "src/packages", nested under MII_SOURCE_FOLDER.
     */
    public static final String MII_PACKAGE_FOLDER = MII_SOURCE_FOLDER + "/packages";
    public static final String MII_BP_PUBLICPARTNAME = "def";
    public static final String MII_SUPPORT_COMPONENT = "XAP-MII-CON";
    public static final String MII_SUPPORT_COMPONENT_VENDOR = "sap.com";
    public static final String MII_DEFAULT_VENDOR = "sap.com";
    public static final String MII_DEFAULT_PREFIX = "tmp/";
    public static final String MII_DEPENDENTCOMP_CORE = "XMII";
    /**
     * getSoftwareComponents keeps only compartments that use a compartment whose software
     * component name equals this value.
     */
    public static final String MII_DEPENDENTCOMP_BP = "MII_BUILDT";
    public static final String MII_CUSTOM_SUPPORT_COMPONENT = "CUSTOM";
    public static final String MII_CUSTOM_SUPPORT_COMPONENT_VENDOR = "custom";
    public static final String REMOTE_PATH_PREFIX = "/src/";
    public static final String MII_SOURCE_PATH = "src/";
    public static final String CONTENT = "Content";
    public static final String MODIFIED = "Modified";
    public static final String MODIFIED_BY = "ModifiedBy";
    public static final String VERSION = "Version";
    public static final String AUTOLOGIN = "AutoLogin";
    public static final String SAVEPASSWORD = "SAVEPASSWORD";
    public static final String BASIC = "BASIC";
    public static final String SSO = "SSO";
    /**
     * This is the x offset at which the badge is drawn inside the widened canvas.
     */
    private static final int FILES_DECORATOR_IMAGE_GAP = 3;

}
