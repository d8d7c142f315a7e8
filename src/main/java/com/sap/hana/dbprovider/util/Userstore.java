/*
 * Stores user accounts and user keys as hex-encoded binary records in a properties-style
 * configuration file. Entries named "user.<name>" hold a user-type byte, a 16-byte salt and a
 * SCRAM-SHA-256 verifier. Upper-cased key entries hold a length-prefixed user name, an 8-byte salt
 * and an MD5andDES value tied to a "master" entry, which is generated on first use. Writes go
 * through ConfigFileHandler and then reload the file into m_userdata, so later lookups read from
 * memory.
 */
package com.sap.hana.dbprovider.util;

import com.sap.db.util.FullswapMem;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;

public class Userstore
{
    
    /*
     * Key record layout, starting at offset 8:
     * lenOfUser      (int = 4 byte)
     * User
     * lenOfNonce     (int = 4 byte)
     * Nonce          raw bytes
     * lenOfVerifier  (int = 4 byte)
     * Verifier
     */
	
	public class UserData
	{
	    /**
	     * Filled from the stored record by getUserDataByKey.
	     */
	    public String m_user;
		/**
		 * Holds the result of MD5andDES.generateVerifier, not the string stored in the record.
		 */
		public String m_verifier;
	}

    /**
     * In-memory copy of the file, keyed by "master", "user.<name>" or an upper-cased user key.
     */
    private Properties m_userdata = new Properties();

    private ConfigFileHandler m_userstoreFile = null;

    // user character offset in user info
    private static final int USERTYPE_OFFSET = 0;

    // CHECKSTYLE:OFF MagicNumber
    
    private static final byte USERTYPE_DEFAULT= 0;
    private static final byte USERTYPE_ADMIN = 1;

	
	// CHECKSTYLE:ON
    
	public Userstore(String userstoreFile) throws ProtocolHandlerException
    {
        this(new File(userstoreFile));
    }

	public Userstore(File userstoreFile) throws ProtocolHandlerException
    {
        m_userstoreFile = new ConfigFileHandler(userstoreFile);
		// Loads existing entries so duplicate checks and lookups work straight after construction.
		m_userstoreFile.loadConfiguration(m_userdata);
    }

    private String generateMasterKey() throws ProtocolHandlerException
    {
        // Thirty random bytes give a 60-character hex string.
        String masterKey = HexDump.asHexString(SCRAMMSHA256.generateChallenge(30));
        m_userstoreFile.writeConfiguration("master", masterKey);
		// Reloading lets getMasterKey find the new entry, so later calls reuse it instead of
		// generating another.
		m_userstoreFile.loadConfiguration( m_userdata );
        return masterKey;
    }
    
    private String getMasterKey() throws ProtocolHandlerException
    {
        String masterKey = m_userdata.getProperty("master");
        if(masterKey == null)
        	masterKey = generateMasterKey();

        return masterKey;
    }

	public void createUserKey( String user, String passwd, String key ) throws ProtocolHandlerException
	{
	    // user key is not case sensitive
		key = key.toUpperCase(Locale.ENGLISH);

		// The duplicate check lives only here; storeUserKeyData itself overwrites an existing
		// entry.
		if( m_userdata.containsKey(key) )
		{
			throw new ProtocolHandlerException(
					"Could not create user " + user + " for key " + key + ". Key already exists.", false );
		}		
		
		storeUserKeyData( user, passwd, key );
	}
	
	private void storeUserKeyData( String user, String passwd, String key ) throws ProtocolHandlerException
	{
		try
		{
	        String masterKey = getMasterKey();
	        byte [] salt = SCRAMMSHA256.generateChallenge(8);
	        String verifier = MD5andDES.generateChallenge(passwd, salt, masterKey.toCharArray(), MD5andDES.getAlgorithm());
	        // The size is 8 leading bytes plus three 4-byte lengths plus the three payloads. For
	        // user "ABC", an 8-byte salt and a 24-character verifier, that is 12+3+4+8+4+24 = 55
	        // bytes.
	        FullswapMem mem = new FullswapMem(new byte [12+user.length()+4+salt.length+4+verifier.length()]);

	        // The first 8 bytes are skipped and stay zero from array creation.
	        int offset = 8;
	        mem.putInt4(user.length(), offset);
	        offset += 4;
	        mem.putString(user, offset);
	        offset+=user.length();
	        mem.putInt4(salt.length, offset);
            offset += 4;
            mem.putBytes(salt, offset);
            offset += salt.length;
            mem.putInt4(verifier.length(), offset);
            offset += 4;
            mem.putString(verifier, offset);
            offset += verifier.length();
	        
	        // At this point offset equals the buffer size, 55 in the example, so the whole record
	        // is stored.
	        m_userstoreFile.writeConfiguration(key, HexDump.asHexString(mem.getBytes(0, offset)));
	        m_userstoreFile.loadConfiguration( m_userdata );
		}
		catch(SQLException ex)
		{
			throw new ProtocolHandlerException(ex.toString(), false);			
		}
	}

    public void createUser(String user, String passwd, boolean adminUser) throws ProtocolHandlerException
    {
        String userKey = "user." + user;

        if( m_userdata.containsKey(userKey) )
        {
            throw new ProtocolHandlerException(
                    "Could not create user " + user + ". User name already exists.", false );
        }
        
        byte salt[] = SCRAMMSHA256.generateChallenge(16); // SDA SCRAMM_SALT_SDA
        try
        {
            byte [] clientverifier = SCRAMMSHA256.generateVerifier(salt, passwd.getBytes("UTF-8"));
            // Layout: byte 0 is the user type, bytes 1 to 15 stay zero, the salt starts at 16 and
            // the verifier follows it.
            byte [] content = new byte[16+salt.length+clientverifier.length]; // SDA SCRAMM_SALT_SDA
            int i = 0;
            content[i] = adminUser ? USERTYPE_ADMIN : USERTYPE_DEFAULT;
            i+=16; // SDA SCRAMM_SALT_SDA + USERTYPE_OFFSET;
            System.arraycopy(salt, 0, content, i, salt.length);
            i+=salt.length;
            System.arraycopy(clientverifier , 0, content, i, clientverifier.length);

            m_userstoreFile.writeConfiguration(userKey, HexDump.asHexString(content));
            m_userstoreFile.loadConfiguration( m_userdata );
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new ProtocolHandlerException(
                    "Could not create user " + user + ". " + e.getMessage(), false );
        }
        catch (UnsupportedEncodingException e)
        {
            throw new ProtocolHandlerException(
                    "Could not create user " + user + ". " + e.getMessage(), false );
        }
        
    }
    

    public void alterUser(String user, String passwd) throws ProtocolHandlerException
    {
        String userKey = "user." + user;

        if( !m_userdata.containsKey(userKey) )
            throw new ProtocolHandlerException(
                    "Could not alter user " + user + ". User name does not exists.", false );
        
        byte salt[] = SCRAMMSHA256.generateChallenge(16); // SDA SCRAMM_SALT_SDA
        try
        {
            byte [] clientverifier = SCRAMMSHA256.generateVerifier(salt, passwd.getBytes("UTF-8"));
            byte [] content = new byte[16+salt.length+clientverifier.length]; // SDA SCRAMM_SALT_SDA
            // Copies the existing type byte from the first two hex characters, so changing the
            // password keeps the admin flag.
            content[USERTYPE_OFFSET] = HexDump.String2Hex(m_userdata.getProperty(userKey).substring(USERTYPE_OFFSET, USERTYPE_OFFSET + 2))[0];
            // With a 16-byte salt, the salt fills bytes 16 to 31 and the verifier starts at byte
            // 32, matching the layout written by createUser.
            System.arraycopy(salt, 0, content, USERTYPE_OFFSET+16, salt.length); // SDA SCRAMM_SALT_SDA
            System.arraycopy(clientverifier , 0, content, salt.length+16, clientverifier.length); // SDA SCRAMM_SALT_SDA
            
            m_userstoreFile.writeConfiguration(userKey, HexDump.asHexString(content));
            m_userstoreFile.loadConfiguration( m_userdata );
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new ProtocolHandlerException(
                    "Could not create user " + user + ". " + e.getMessage(), false );
        }
        catch (UnsupportedEncodingException e)
        {
            throw new ProtocolHandlerException(
                    "Could not create user " + user + ". " + e.getMessage(), false );
        }
    }
    
    public void dropUserKey(String key) throws ProtocolHandlerException
    {
      // Upper-cases the key to match how createUserKey stored it.
      dropUserByKeyName(key.toUpperCase(Locale.ENGLISH));
    }

    public void dropUser(String user) throws ProtocolHandlerException
    {
      String userKey = "user." + user;
      dropUserByKeyName(userKey);
    }

    /**
     * Takes the exact property name, with no case folding or prefix, so callers must build it as
     * dropUserKey and dropUser do.
     */
    public void dropUserByKeyName(String userKey) throws ProtocolHandlerException
    {    

	    if( !m_userdata.containsKey(userKey) )
	    {
	        throw new ProtocolHandlerException(
	                "Could not drop user " + userKey + ". User name or key doesn't exists.", false );
	    }
	    
	    // Removes the entry from both the file and the in-memory copy, so no reload is needed.
	    m_userstoreFile.removeFromConfiguration( userKey );
	    m_userdata.remove( userKey );
    }
    
    public String getUserData(String string)
    {
        // Returns the raw hex string, or null when the name is absent.
        return m_userdata.getProperty(string);
    }

	public UserData getUserDataByKey( String key ) throws ProtocolHandlerException
	{
	    // user key is not case sensitive
	    String val = m_userdata.getProperty(key.toUpperCase(Locale.ENGLISH));
	    if (null == val)
	        {
	        // A missing key yields null rather than an exception.
	        return null;
	        }
		
	    try
        {
            UserData ud = new UserData();
            // Decodes the hex and reads fields in the same order and at the same offsets that
            // storeUserKeyData wrote them.
            FullswapMem mem = new FullswapMem(HexDump.String2Hex(val));
            int offset = 8;
            int len;
            len = mem.getInt4(offset);
            offset += 4;
            ud.m_user = mem.getString(offset, len);
            // skip user
            offset+=len;
            len = mem.getInt4(offset);
            offset += 4;
            byte [] salt = mem.getBytes(offset, len);
            // skip salt
            offset += len;
            len = mem.getInt4(offset);
            offset += 4;
            String verifier = mem.getString(offset, len);
            
            // skip verifier
            offset += len;
            
	        // Uses the same master key that produced the stored value; if the "master" entry were
	        // missing, getMasterKey would generate a new one.
	        ud.m_verifier = MD5andDES.generateVerifier(verifier, salt, getMasterKey().toCharArray(), MD5andDES.getAlgorithm());
	        return ud;
        }
        catch (Exception e)
        {
            // Any failure while decoding, such as bad hex or an out-of-range length, is wrapped
            // with the original exception as its cause.
            ProtocolHandlerException ex = new ProtocolHandlerException(
                    "Cannot read user data for key " + key + ". " + e.toString(), false );
            ex.initCause( e );
            throw ex;
        }
	}

    /**
     * Is user an administrator.
     * @param user User name.
     * @return true is administrator.
     * @throws ProtocolHandlerException
     */
    public boolean isAdmin(String user) throws ProtocolHandlerException
    {
        String uDataStr = getUserData("user." + user);
        if (uDataStr == null)
		{
			// An unknown user is an error here, unlike getUserDataByKey, which returns null.
			throw new ProtocolHandlerException( "Invalid user name", true );
		}
        // Decodes only the first hex pair, the type byte written by createUser.
        byte [] uData = HexDump.String2Hex(uDataStr.substring(USERTYPE_OFFSET, USERTYPE_OFFSET + 2));
        return (uData[0] == USERTYPE_ADMIN);
    }
}
