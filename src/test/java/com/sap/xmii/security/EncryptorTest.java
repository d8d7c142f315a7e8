package com.sap.xmii.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.lhcommon.util.Base64Util;
import com.sap.security.core.server.securestorage.SecureStorageService;
import com.sap.xmii.dao.JTAHandlerTest;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Secrets come back from their encrypted form only under the key they were encrypted with: the
 * server key for stored secrets, the passphrase for exports.
 */
public class EncryptorTest {

    @Test
    void storedSecretsRoundTripUnderTheServerKey() throws Exception {
        secureStorage();
        Encryptor server = EncryptManager.getInstance().getEncryptor();
        Map<String, String> props = serverProperties();
        EncryptUtils.encryptPasswordFields(props, server);
        assertTrue(props.get("Password").startsWith("{AES}"));
        assertEquals("db1", props.get("Server"));
        assertEquals("", props.get("ProxyPassword"));

        EncryptUtils.decryptPasswordFields(props, server);
        assertEquals(serverProperties(), props);
        // secrets stored before the server had a key are still read
        assertEquals("old", server.decryptString(Base64Util.encodeString("old")));
    }

    @Test
    void exportReadsBackOnlyWithItsPassphrase() throws Exception {
        String[] algorithms = { "AES", "3DES", "DES", "Blowfish" };
        for (int i = 0; i < algorithms.length; i++) {
            Map<String, String> props = serverProperties();
            EncryptUtils.encryptPasswordFields(props, EncryptUtils.getPassphraseEncryptor(algorithms[i], "alpha"));
            assertNotEquals("s3cret", props.get("Password"));
            EncryptUtils.decryptPasswordFields(props, EncryptUtils.getPassphraseEncryptor(algorithms[i].toLowerCase(), "alpha"));
            assertEquals(serverProperties(), props);
        }

        Encryptor export = EncryptUtils.getPassphraseEncryptor("AES", "alpha");
        Encryptor other = EncryptUtils.getPassphraseEncryptor("AES", "beta");
        // a wrong passphrase must never pass for the right one, not even by chance
        for (int i = 0; i < 2000; i++) {
            String sealed = export.encryptString("s3cret" + i);
            try {
                other.decryptString(sealed);
                fail("Read a value with another passphrase");
            } catch (Exception expected) {
            }
        }
    }

    @AfterAll
    static void restoreNaming() {
        JTAHandlerTest.unbind();
    }

    private static Map<String, String> serverProperties() {
        Map<String, String> props = new TreeMap<String, String>();
        props.put("Server", "db1");
        props.put("Password", "s3cret");
        props.put("ProxyPassword", "");
        return props;
    }

    /** Binds the server's secure storage, kept under target/, until the calling test class ends. */
    public static void secureStorage() throws Exception {
        JTAHandlerTest.bind("tc~sec~securestorage~service",
                new SecureStorageService(new File("target/test-securestorage")));
    }
}
