/*
 * Captures what is needed to run a transaction later as a Serializable snapshot: its name,
 * persistence, timeouts, output settings, logging options, request cookies, running user and a
 * copy of the input parameters. The full constructor copies its inputs into fields, flattening
 * each servlet Cookie into a CookieData and storing the user's name beside a transient User
 * reference. Because the User is not serialized, getUser resolves it again from the stored name,
 * and getCookies rebuilds Cookie objects from the CookieData array. The transaction ID starts
 * unset and is assigned afterwards through setTransactionId.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLDataTypeExt;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

public class TransactionRuntimeImage implements Serializable {

    public static final String DEFAULT_CONTENTTYPE = "text/xml; charset=UTF-8";
    public static final String DEFAULT_CHARSET = "UTF-8";
    private static final long serialVersionUID = 1L;
    /**
     * getTransactionId returns -2 until setTransactionId is called.
     */
    private long transactionID = -2;
    private final String transactionName;
    private String userName;
    /**
     * Not serialized, so userName is kept as well and lets getUser look the user up again.
     */
    private transient User user;
    private final PersistenceType persistence;
    private final long expiration;
    private final long breakPointTimeout;
    private final boolean allowBreaks;
    private final CookieData[] cookies;
    private final LogLevel logLevel;
    private final boolean isTemp;
    private final RunnerType runner;
    private final String serverUrl;
    private final String origPath;
    private final String outputParam;
    private final String contentType;
    private final boolean isBinary;
    private final String charSet;
    private final boolean isSync;
    private final boolean logsToBePosted;
    private final HashMap<String, VariantData> parameters;
    private final boolean storeOutput;
    private final long root;
    private final long parent;

    /**
     * Builds an empty image with an empty name, unknown persistence, logging disabled, no cookies,
     * no user, and root and parent both -1.
     */
    public TransactionRuntimeImage() {
        this.transactionName = "";
        this.persistence = PersistenceType.UNKNOWN_PERSIST;
        this.expiration = 0L;
        this.breakPointTimeout = 0L;
        this.allowBreaks = false;
        this.storeOutput = false;
        this.cookies = null;
        this.userName = null;
        this.logLevel = LogLevel.DISABLE;
        this.isTemp = false;
        this.runner = RunnerType.DEFAULT;
        this.serverUrl = null;
        this.origPath = null;
        this.outputParam = null;
        this.contentType = null;
        this.isBinary = false;
        this.charSet = null;
        this.isSync = false;
        this.logsToBePosted = false;
        this.parameters = new HashMap<String, VariantData>();
        this.root = -1;
        this.parent = -1;
    }

    public TransactionRuntimeImage(String transactionName, PersistenceType persistance, boolean storeOutput,
                                   Map<String, VariantData> parameters, long expiration, long breakPointTimeout, boolean allowBreaks,
                                   Cookie[] cookies, User user, LogLevel level, boolean isTemp, RunnerType runner, String serverUrl, String originalPath,
                                   String outputParam, String contentType, boolean isBinary, String charSet, boolean isSync, boolean logsToBePosted, long root, long parent) {
        this.transactionName = transactionName;
        this.persistence = persistance;
        this.storeOutput = storeOutput;
        this.expiration = expiration;
        this.breakPointTimeout = breakPointTimeout;
        this.allowBreaks = allowBreaks;
        //copy cookies
        if (cookies != null) {
            // Each Cookie is copied into a CookieData at the same index, so getCookies returns the
            // cookies in the original order.
            this.cookies = new CookieData[cookies.length];
            for (int i = 0; i < cookies.length; i++) {
                Cookie c = cookies[i];
                CookieData cd = new CookieData();
                cd.comment = c.getComment();
                cd.domain = c.getDomain();
                cd.maxAge = c.getMaxAge();
                cd.name = c.getName();
                cd.path = c.getPath();
                cd.secure = c.getSecure();
                cd.value = c.getValue();
                cd.version = c.getVersion();
                this.cookies[i] = cd;
            }
        } else {
            this.cookies = null;
        }
        //Get user Name
        this.user = user;
        // A null user leaves userName null, which getUser treats like SYSTEM and resolves to the
        // local admin user.
        if (user == null) {
            this.userName = null;
        } else {
            this.userName = user.getName();
        }
        this.logLevel = level;
        this.isTemp = isTemp;
        this.runner = runner;
        this.serverUrl = serverUrl;
        this.origPath = originalPath;
        this.outputParam = outputParam;
        this.contentType = contentType;
        this.isBinary = isBinary;
        this.charSet = charSet;
        this.isSync = isSync;
        this.logsToBePosted = logsToBePosted;
        // Copying keeps the replace step below and later changes away from the caller's map; a
        // null map throws NullPointerException here.
        this.parameters = new HashMap<>(parameters);

        try {
            XMLDataTypeExt.replace(this.parameters);
        } catch (DataConversionException e) {
            // A conversion failure is only printed, and construction goes on with the copied map.
            e.printStackTrace();
        }
        this.root = root;
        this.parent = parent;
    }

    public long getTransactionId() {
        return this.transactionID;
    }

    public long getRootTransactionId(){
        return this.root;
    }

    public long getParentTransactionId(){
        return this.parent;
    }

    public void setTransactionId(long transactionId) {
        this.transactionID = transactionId;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTransactionName() {
        return this.transactionName;
    }

    public PersistenceType getPersistence() {
        return this.persistence;
    }

    public long getExpiration() {
        return this.expiration;
    }

    public long getBreakpointTimeout() {
        return this.breakPointTimeout;
    }

    public boolean allowBreaks() {
        return this.allowBreaks;
    }

    /**
     * Resolves the user on the first call, or after deserialization has cleared the transient
     * field, and caches the result.
     */
    public User getUser() {
        //fetch it, if we don't have it
        if (this.user == null) {
            // For example, an image built with a null user or the name "SYSTEM" gets
            // SessionHandler.LOCAL_ADMIN_USER.
            if (this.userName == null || this.userName.equals("SYSTEM")) {
                //SYSTEM defaults to admin
                this.user = SessionHandler.LOCAL_ADMIN_USER;
            } else {
                try {
                    this.user = UMEManager.getInstance().getUser(this.userName);
                } catch (Exception e) {
                    //lookup failed, keep the user name so a later call looks it up again
                    this.user = null;
                }
            }
        }
        // The result is null only when the UME lookup threw for a name other than SYSTEM.
        return this.user;
    }

    public LogLevel getLogLevel() {
        return this.logLevel;
    }

    /**
     * Builds new Cookie objects on every call, so changes to the returned cookies never reach the
     * image; returns null rather than an empty array when no cookies were captured.
     */
    public Cookie[] getCookies() {
        Cookie[] trxCookies = null;
        if (this.cookies != null) {
            trxCookies = new Cookie[this.cookies.length];
            for (int i = 0; i < this.cookies.length; i++) {
                CookieData cd = this.cookies[i];
                Cookie c = new Cookie(cd.name, cd.value);
                // Comment, domain and path are set only when they were captured as non-null;
                // maxAge, secure and version are primitives and are always copied back.
                if (cd.comment != null) {
                    c.setComment(cd.comment);
                }
                if (cd.domain != null) {
                    c.setDomain(cd.domain);
                }
                if (cd.path != null) {
                    c.setPath(cd.path);
                }
                c.setMaxAge(cd.maxAge);
                c.setSecure(cd.secure);
                c.setVersion(cd.version);
                trxCookies[i] = c;
            }
        }
        return trxCookies;
    }

    public boolean isTemp() {
        return isTemp;
    }

    public RunnerType getRunner() {
        return this.runner;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public String getOriginalPath() {
        return origPath;
    }

    public String getOutputParameter() {
        return this.outputParam;
    }

    public String getOutputContentType() {
        return this.contentType;
    }

    public boolean isOutputBinary() {
        return this.isBinary;
    }

    public String getCharSet() {
        return this.charSet;
    }

    public boolean isSync() {
        return this.isSync;
    }

    public boolean logsToBePosted() {
        return this.logsToBePosted;
    }

    /**
     * Returns the internal map itself, so any change the caller makes alters the parameters this
     * image carries.
     */
    public Map<String, VariantData> getParameters() {
        return parameters;
    }

    public boolean getStoreOutput() {
        return this.storeOutput;
    }

    /**
     * Holds a cookie's fields as plain values so the image can carry cookies through
     * serialization.
     */
    private class CookieData implements Serializable {

        private static final long serialVersionUID = 1L;
        public String comment;
        public String domain;
        public String name;
        public String path;
        public int maxAge;
        public boolean secure;
        public String value;
        public int version;
    }

}
