/*
 * A button that shows an icon image loaded over HTTP and lets the user pick another image from
 * content. Paths starting with CM/ are turned into web URLs; loading sends the host session
 * cookies. After a successful load the icon and tooltip are set, in that order, which
 * IconButtonCellEditor listens for.
 */
package com.sap.xmii.applet.common;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.network.http.HTTPConnection;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.file.DBFileUtils;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.ObjectSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import javax.imageio.ImageIO;
import javax.servlet.http.Cookie;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IconButton extends JButton implements ActionListener, DocumentListener {

    private static final String SPACER = "    ";
    public static final String NullString = "<null>";
    private Image img = null;
    private static final int BORDER_WIDTH = 1;
    private Icon icon = null;
    private String iconPath = null;

    /**
     * iconPath must be non-null here, because init compares it to NullString; "<null>" in any case
     * shows the text Choose Icon instead of loading an image.
     */
    public IconButton(boolean accessible, String iconPath) {
        super(SPACER);
        this.iconPath = iconPath;
        init();
    }

    private void init() {
        this.addActionListener(this);
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
            }
        });
        if (iconPath.equalsIgnoreCase(NullString)) {
            setText("Choose Icon");
        } else {
            this.setIconOnButton();
        }
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconPath() {
        return this.iconPath;
    }

    private void setBorderColor() {
        setBorder(BorderFactory.createLineBorder(Color.BLACK, BORDER_WIDTH));
    }

    /**
     * A failed load is only logged, and the button keeps its previous icon. The stream is closed
     * in every case.
     */
    private void setIconOnButton() {
        InputStream in = null;
        try {
            if (iconPath != null) {
                Cookie[] cookiesReq = HostConnection.getSessionCookies();
                HTTPConnection hConn = new HTTPConnection();
                if (cookiesReq != null) {
                    hConn.setCookieHeader(WebUtil.getCookieHeader(cookiesReq));
                }
                String path = iconPath;
                // Only relative CM/ paths are rewritten: CM/images/logo.png has every CM/ removed,
                // giving images/logo.png, which WorkbenchUtils.getWebURL turns into a URL. http
                // and https URLs and other paths are used as given.
                if (!iconPath.startsWith("http://") && !iconPath.startsWith("https://") && iconPath.startsWith("CM/")) {
                    path = WorkbenchUtils.getWebURL(removeCMFromPath(iconPath));
                }
                URLConnection urlConn = hConn.createConnection(path);
                in = hConn.getResponseStream(urlConn);
                BufferedImage bimg
                        = ImageIO.read(in);
                icon = new ImageIcon(bimg);
                this.setIcon(icon);
                this.setToolTipText(iconPath);
                this.invalidate();
                this.repaint();
            }
        } catch (IOException ioe) {
            ConsoleLogger.error(ioe);
        } catch (Exception ee) {
            ConsoleLogger.error(ee);
        } finally {
            StringUtil.closeStream(in);
        }
    }

    /**
     * The picked path is converted by getIconPath before loading. A conversion error is shown in
     * an error dialog, while load errors inside setIconOnButton are only logged.
     */
    public void actionPerformed(ActionEvent e) {
        ObjectSelectionDialog dialog =
                new ObjectSelectionDialog(WorkbenchFrame.getInstance(),
                        Workbench.getLocalizer().getLabel("XTIT_LOAD_CONTENT"),
                        "Content",
                        "",
                        "gif,png,jpg,jpeg,ico",
                        true, false);

        dialog.show();
        if (dialog.wasOKPressed()) {
            iconPath = dialog.getSelectedFullPath();
            try {
                iconPath = getIconPath(iconPath);
                setIconOnButton();
            } catch (Exception e1) {
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e1);
            }
        }

    }

    public void changedUpdate(DocumentEvent e) {

    }

    public void insertUpdate(DocumentEvent e) {

    }

    public void removeUpdate(DocumentEvent e) {

    }

    private String getIconPath(String iconpath) throws Exception {
        String webURL = "web://" + iconpath;
        String targetPath = DBFileUtils.getTargetPath(webURL);
        targetPath = DBFileUtils.removeWebDir(targetPath);
        return "CM/" + targetPath;
    }

    private String removeCMFromPath(String iconpath) {
        return iconpath.replace("CM/", "");
    }
}
