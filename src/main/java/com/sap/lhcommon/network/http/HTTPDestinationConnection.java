package com.sap.lhcommon.network.http;

import com.sap.engine.interfaces.keystore.KeystoreManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509KeyManager;

/**
 * An {@link HTTPConnection} for the destinations that the server calls out to. Besides HTTP Basic
 * credentials it can authenticate with a client certificate: the certificate (and its private key) is
 * taken from a keystore of the server's keystore service, which is looked up in JNDI under "keystore",
 * and is presented on HTTPS connections.
 */
public class HTTPDestinationConnection extends HTTPConnection
{
    private String keystoreName;
    private String certificateName;

    public HTTPDestinationConnection()
    {
        super();
    }

    public HTTPDestinationConnection(boolean autoEncode)
    {
        super(autoEncode);
    }

    /**
     * Presents the certificate of the given alias in the given keystore on every HTTPS request.
     */
    public void setCertificateAuthentication(String keystoreName, String certificateName)
    {
        this.keystoreName = keystoreName;
        this.certificateName = certificateName;
    }

    /**
     * Installs the client certificate on an HTTPS connection.
     *
     * @throws IOException if the keystore service, the keystore or the key cannot be had
     */
    protected void prepare(HttpURLConnection conn) throws IOException
    {
        if (keystoreName == null || certificateName == null || !(conn instanceof HttpsURLConnection))
        {
            return;
        }
        try
        {
            KeystoreManager manager = (KeystoreManager) new InitialContext().lookup("keystore");
            KeyStore keyStore = manager.getKeystore(keystoreName);
            if (keyStore == null || !keyStore.isKeyEntry(certificateName))
            {
                throw new IOException("No key '" + certificateName + "' in keystore '" + keystoreName + "'");
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore, new char[0]);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(new KeyManager[] { new AliasKeyManager((X509KeyManager) factory.getKeyManagers()[0], certificateName) },
                null, null);
            ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
        }
        catch (NamingException e)
        {
            throw new IOException("The keystore service is not available: " + e.getMessage(), e);
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException("Unable to use certificate '" + certificateName + "' of keystore '"
                + keystoreName + "': " + e.getMessage(), e);
        }
    }

    /**
     * A key manager that always presents one alias as the client certificate.
     */
    private static class AliasKeyManager implements X509KeyManager
    {
        private final X509KeyManager keys;
        private final String alias;

        AliasKeyManager(X509KeyManager keys, String alias)
        {
            this.keys = keys;
            this.alias = alias;
        }

        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
        {
            return alias;
        }

        public String[] getClientAliases(String keyType, Principal[] issuers)
        {
            return new String[] { alias };
        }

        public String[] getServerAliases(String keyType, Principal[] issuers)
        {
            return keys.getServerAliases(keyType, issuers);
        }

        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
        {
            return keys.chooseServerAlias(keyType, issuers, socket);
        }

        public X509Certificate[] getCertificateChain(String alias)
        {
            return keys.getCertificateChain(alias);
        }

        public PrivateKey getPrivateKey(String alias)
        {
            return keys.getPrivateKey(alias);
        }
    }
}
