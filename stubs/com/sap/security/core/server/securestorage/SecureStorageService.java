// Stand-in for the SAP NetWeaver secure storage service: keeps secrets encrypted in files.
package com.sap.security.core.server.securestorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.sap.security.core.server.securestorage.remote.RemoteSecureStorageClientContextInterface;

/**
 * Keeps serialized secrets encrypted with AES-GCM in the file "securestorage.dat" of a
 * directory, under a random key kept in the file "securestorage.key" beside it (created on
 * first use, readable by the owner only). Bind an instance in JNDI as
 * "tc~sec~securestorage~service".
 */
public class SecureStorageService implements SecureStorageRuntimeInterface, RemoteSecureStorageClientContextInterface {

    private static final int IV_LENGTH = 12;

    private final File dataFile;
    private final SecretKey key;
    private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();

    /** Opens the store in the directory, creating the directory and key when missing. */
    public SecureStorageService(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File keyFile = new File(dir, "securestorage.key");
        if (!keyFile.exists()) {
            try {
                KeyGenerator gen = KeyGenerator.getInstance("AES");
                gen.init(256);
                writeOwnerOnly(keyFile, gen.generateKey().getEncoded());
            } catch (GeneralSecurityException e) {
                throw new IOException("AES is not available", e);
            }
        }
        key = new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES");
        dataFile = new File(dir, "securestorage.dat");
        if (dataFile.exists()) {
            DataInputStream in = new DataInputStream(new FileInputStream(dataFile));
            try {
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    String name = in.readUTF();
                    byte[] value = new byte[in.readInt()];
                    in.readFully(value);
                    entries.put(name, value);
                }
            } finally {
                in.close();
            }
        }
    }

    public RemoteSecureStorageClientContextInterface getSecureStorageClientContext() {
        return this;
    }

    public synchronized void storeObject(Serializable object, String name) throws IOException {
        if (entries.containsKey(name)) {
            throw new IOException("A secret is already stored under " + name);
        }
        entries.put(name, encrypt(object, name));
        save();
    }

    public synchronized void updateObject(Serializable object, String name) throws IOException {
        if (!entries.containsKey(name)) {
            throw new IOException("No secret is stored under " + name);
        }
        entries.put(name, encrypt(object, name));
        save();
    }

    public synchronized Object retrieveObject(String name) throws IOException {
        byte[] sealed = entries.get(name);
        if (sealed == null) {
            throw new IOException("No secret is stored under " + name);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, sealed, 0, IV_LENGTH));
            cipher.updateAAD(name.getBytes(StandardCharsets.UTF_8));
            byte[] plain = cipher.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain));
            return in.readObject();
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot decrypt the secret " + name, e);
        } catch (ClassNotFoundException e) {
            throw new IOException("Cannot read the secret " + name, e);
        }
    }

    public synchronized void deleteObject(String name) throws IOException {
        if (entries.remove(name) != null) {
            save();
        }
    }

    public synchronized boolean exist(String name) {
        return entries.containsKey(name);
    }

    /** Every stored secret is encrypted, so this is true whenever one exists. */
    public synchronized boolean isSecure(String name) {
        return entries.containsKey(name);
    }

    private byte[] encrypt(Serializable object, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            cipher.updateAAD(name.getBytes(StandardCharsets.UTF_8));
            byte[] sealed = cipher.doFinal(bytes.toByteArray());
            byte[] result = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot encrypt the secret " + name, e);
        }
    }

    /** Writes all entries to a new file that then replaces the data file. */
    private void save() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(entries.size());
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeInt(e.getValue().length);
            out.write(e.getValue());
        }
        out.close();
        File tmp = new File(dataFile.getPath() + ".tmp");
        writeOwnerOnly(tmp, bytes.toByteArray());
        Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void writeOwnerOnly(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            file.setReadable(false, false);
            file.setWritable(false, false);
            file.setReadable(true, true);
            file.setWritable(true, true);
            out.write(data);
        } finally {
            out.close();
        }
    }
}
