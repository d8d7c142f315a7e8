/*
 * Keeps users in memory only. createUser derives a random 16-byte salt and a SHA-256 verifier from
 * the password. It packs a type byte, the salt and the verifier into a hex record. It then indexes
 * one SDAUserData under both the upper-cased user name and the connection name. Lookups by key
 * upper-case their argument; lookup by connection does not, so connection names must match
 * exactly.
 */
package com.sap.hana.dbprovider.util;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SDAUserstore
{

  /**
   * Holds entries keyed by user name and by connection name; a later createUser with an equal key
   * replaces the earlier entry.
   */
  private Map<String, SDAUserData> userMap = new HashMap<String, SDAUserData>();

  private static SDAUserstore instance = null;

  private SDAUserstore()
  {
  }

  /**
   * Gets the Userstore singleton.
   */
  public static SDAUserstore getInstance()
  {
    if (instance == null)
      instance = new SDAUserstore();
    return instance;
  }

  public class SDAUserData
  {

    public String m_user;

    public String m_verifier;

    public String m_struserdata;

    public String m_connectionname;
  }

  // user character offset in user info
  private static final int USERTYPE_OFFSET = 0;

  // CHECKSTYLE:OFF MagicNumber

  private static final byte USERTYPE_DEFAULT = 0;

  private static final byte USERTYPE_ADMIN = 1;

  // CHECKSTYLE:ON

  public void createUser(String user, String passwd, String connectionName,
      boolean adminUser) throws ProtocolHandlerException
  {

    SDAUserData ud = new SDAUserData();
    ud.m_user = user;
    // m_verifier holds the password exactly as passed in; the derived verifier goes only into
    // m_struserdata.
    ud.m_verifier = passwd;
    ud.m_connectionname = connectionName;
    byte salt[] = SCRAMMSHA256.generateChallenge(16); // SDA
                                                      // SCRAMM_SALT_SDA
    try
    {
      byte[] clientverifier = SCRAMMSHA256.generateVerifier(salt,
          passwd.getBytes("UTF-8"));
      // 16 header bytes + 16 salt + 32 verifier = 64 bytes, which hex-encodes to the 128
      // characters the authentication handler requires.
      byte[] content = new byte[16 + salt.length + clientverifier.length]; // SDA
                                                                            // SCRAMM_SALT_SDA
      int i = 0;
      // Only byte 0 carries the user type; bytes 1–15 stay zero.
      content[i] = adminUser ? USERTYPE_ADMIN : USERTYPE_DEFAULT;
      i += 16; // SDA SCRAMM_SALT_SDA + USERTYPE_OFFSET;
      System.arraycopy(salt, 0, content, i, salt.length);
      i += salt.length;
      System.arraycopy(clientverifier, 0, content, i, clientverifier.length);

      ud.m_struserdata = HexDump.asHexString(content);
      userMap.put(user.toUpperCase(Locale.ENGLISH), ud);
      // Stored without case conversion, so getStrUserDataByKey finds this entry only if the
      // connection name is already upper case.
      userMap.put(connectionName, ud);
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new ProtocolHandlerException(
          "Could not create user " + user + ". " + e.getMessage(), false);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new ProtocolHandlerException(
          "Could not create user " + user + ". " + e.getMessage(), false);
    }
  }

  public String getStrUserDataByKey(String key)
  {
    SDAUserData ud = userMap.get(key.toUpperCase(Locale.ENGLISH));
    return ud == null ? null : ud.m_struserdata;
  }
  
  public SDAUserData getUserDataByKey(String key)
  {
    return userMap.get(key.toUpperCase(Locale.ENGLISH));
  }
  
  public SDAUserData getUserDataByConnection(String connectionName)
  {
    return userMap.get(connectionName);
  }

}
