// Stands in for the browser's Java Plug-in: it hosts one of the applets in a window of its own.
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Does the browser's part for one applet of the server. Like the browser, it keeps the session
 * cookie that a login to the server sets and sends it with every request of the process; it then
 * creates the named applet class, gives it its PARAM values, the server as document base and
 * /XMII/Classes as code base, shows it in a window, and calls init and start as the plug-in does.
 * <p>
 * Usage: AppletHost &lt;AppletClass&gt; &lt;server base URL&gt; [name=value ...]. IllumLoginName and
 * IllumLoginPassword are the login to the server; all other pairs are the applet's parameters.
 */
public class AppletHost implements AppletStub, AppletContext {

    private final Applet applet;
    private final URL documentBase;
    private final URL codeBase;
    /** The PARAM values; the plug-in looks their names up without regard to case. */
    private final Map<String, String> params;
    private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
    private final JFrame frame;
    /** The part of the page that the APPLET tag takes. */
    private final JPanel page = new JPanel(new BorderLayout());
    private boolean active = false;

    public AppletHost(Applet applet, URL documentBase, Map<String, String> params) throws IOException {
        this.applet = applet;
        this.documentBase = documentBase;
        this.codeBase = new URL(documentBase, "Classes/");
        this.params = params;
        this.frame = new JFrame(applet.getClass().getName() + " - " + documentBase);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: browser.AppletHost <AppletClass> <server base URL> [name=value ...]");
            System.exit(1);
        }
        String base = args[1].endsWith("/") ? args[1] : args[1] + "/";
        Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) {
                params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
        }
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        String user = params.remove("IllumLoginName");
        String password = params.remove("IllumLoginPassword");
        if (user != null) {
            try {
                login(base, user, password == null ? "" : password);
            } catch (IOException e) {
                System.err.println("Login to " + base + " failed: " + e);
            }
        }
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        new AppletHost(applet, new URL(base), params).run();
    }

    /**
     * Logs in the way the Workbench does (Illuminator, SystemInfo ModeList with the login and
     * session=true), so that the server's session cookie lands in the cookie store.
     */
    private static void login(String base, String user, String password) throws IOException {
        String body = "Service=SystemInfo&Mode=ModeList&session=true&Content-Type=text/xml&IllumLoginName=" + URLEncoder.encode(user, "UTF-8")
                + "&IllumLoginPassword=" + URLEncoder.encode(password, "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "Illuminator").openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        System.out.println("Login as " + user + ": HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage());
        conn.disconnect();
    }

    /**
     * Puts the applet, hidden and at the size of its tag, in the window and runs init on this
     * thread, as the plug-in's applet thread does; then shows the applet and starts it.
     */
    private void run() throws Exception {
        applet.setStub(this);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Dimension size = new Dimension(size("WIDTH", 800), size("HEIGHT", 500));
                applet.setVisible(false);
                applet.setSize(size);
                page.setPreferredSize(size);
                page.add(applet);
                frame.setContentPane(page);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.pack();
                frame.setVisible(true);
            }
        });
        applet.init();
        applet.setVisible(true);
        active = true;
        applet.start();
        page.revalidate();
    }

    /** The WIDTH or HEIGHT of the APPLET tag, which the plug-in also hands over as a parameter. */
    private int size(String name, int otherwise) {
        String value = params.get(name);
        return value != null && value.matches("\\d+") ? Integer.parseInt(value) : otherwise;
    }

    public boolean isActive() { return active; }

    public URL getDocumentBase() { return documentBase; }

    public URL getCodeBase() { return codeBase; }

    public String getParameter(String name) { return params.get(name); }

    public AppletContext getAppletContext() { return this; }

    /** Resizes the part of the page that the applet takes, and the window around it. */
    public void appletResize(int width, int height) {
        page.setPreferredSize(new Dimension(width, height));
        frame.pack();
    }

    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }

    /** The page holds this one applet, under its NAME parameter. */
    public Applet getApplet(String name) { return name != null && name.equalsIgnoreCase(params.get("NAME")) ? applet : null; }

    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }

    public void showDocument(URL url) { showDocument(url, "_self"); }

    /** Opens the document in the desktop's browser; where there is none, prints its address. */
    public void showDocument(URL url, String target) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(url.toURI());
                return;
            }
        } catch (Exception e) {
            System.err.println("Cannot open " + url + ": " + e);
        }
        System.out.println("Document for " + target + ": " + url);
    }

    public void showStatus(String status) { System.out.println("Status: " + status); }

    public void setStream(String key, InputStream stream) throws IOException { streams.put(key, stream); }

    public InputStream getStream(String key) { return streams.get(key); }

    public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }
}
