// Stand-in for the SAP NetWeaver user management API: a logon account kept in memory.
package com.sap.security.api;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Base64;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The logon account of one user. The password is kept only as a salted PBKDF2 hash.
 */
class StoredAccount implements IUserAccount {

    private static final SecureRandom RANDOM = new SecureRandom();

    final String logonId;
    boolean locked;
    private byte[] salt;
    private byte[] hash;
    private boolean passwordChangeRequired;
    private Date validFrom;

    StoredAccount(String logonId) {
        this.logonId = logonId;
    }

    public synchronized boolean checkPassword(String password) {
        if (hash == null || password == null) {
            return false;
        }
        if (validFrom != null && validFrom.after(new Date())) {
            return false;
        }
        return MessageDigest.isEqual(hash, hash(password, salt));
    }

    public synchronized boolean isUserAccountLocked() {
        return locked;
    }

    /** Sets the password; an empty one is refused. */
    public synchronized void setPassword(String password) throws InvalidPasswordException {
        if (password == null || password.length() == 0) {
            throw new InvalidPasswordException("The password must not be empty");
        }
        salt = new byte[16];
        RANDOM.nextBytes(salt);
        hash = hash(password, salt);
    }

    /** Returns the salt and the hash of the password, Base64-encoded and joined by a colon, or null when there is no password. */
    synchronized String getPasswordHash() {
        if (hash == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash);
    }

    /** Takes the salt and the hash of the password in the form that getPasswordHash gives. */
    synchronized void setPasswordHash(String value) {
        int colon = value.indexOf(':');
        salt = Base64.getDecoder().decode(value.substring(0, colon));
        hash = Base64.getDecoder().decode(value.substring(colon + 1));
    }

    /**
     * Records that the password must be changed; the stand-in has no logon page to ask for the
     * change, so the flag is only kept.
     */
    public synchronized void setPasswordChangeRequired(boolean required) {
        passwordChangeRequired = required;
    }

    public synchronized void setValidFromDate(Date date) {
        validFrom = date;
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException("PBKDF2 is not available", e);
        }
    }
}
