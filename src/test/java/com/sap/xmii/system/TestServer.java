package com.sap.xmii.system;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.JndiConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;

/**
 * The server as jetty.xml, web.xml and jetty-env.xml put it together, on a new database in the given folder and
 * a free port, for the tests that talk to it over HTTP.
 */
public final class TestServer {

    private static Server server;
    private static String base;

    private TestServer() {
    }

    /** Starts the server on a new database under the folder and answers its base URL, ending in /XMII/. */
    public static String start(Path db) throws Exception {
        System.setProperty("xmii.db", db.resolve("xmii").toString());
        server = new Server();
        new XmlConfiguration(Resource.newResource("src/main/jetty/jetty.xml")).configure(server);
        ServerConnector connector = new ServerConnector(server);
        server.addConnector(connector);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/XMII");
        webapp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
        webapp.setExtraClasspath("target/classes");
        webapp.addConfiguration(new EnvConfiguration(), new PlusConfiguration(), new JndiConfiguration());
        webapp.setThrowUnavailableOnStartupException(true);
        webapp.setParentLoaderPriority(true);
        server.getChildHandlerByClass(ContextHandlerCollection.class).addHandler(webapp);
        server.start();
        base = "http://localhost:" + connector.getLocalPort() + "/XMII/";
        return base;
    }

    public static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** Answers the status code and the body of a GET of the path below /XMII. */
    public static Object[] get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setInstanceFollowRedirects(false);
        return answer(conn);
    }

    /** Answers the status code and the body of a POST of the text, of the content type, to the path below /XMII. */
    public static Object[] post(String path, String contentType, String text) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        OutputStream out = conn.getOutputStream();
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
        return answer(conn);
    }

    private static Object[] answer(HttpURLConnection conn) throws Exception {
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                body.write(buf, 0, n);
            }
            in.close();
        }
        return new Object[] {status, body.toString(StandardCharsets.UTF_8.name())};
    }
}
