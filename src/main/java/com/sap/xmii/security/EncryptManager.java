package com.sap.xmii.security;

import com.sap.lhcommon.util.Base64Util;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets the server stores (data server, job, connection and credential passwords)
 * with AES under the server's own key, and decrypts them again.
 * <p>
 * The key is created on first use and kept in the secure storage of the server (see
 * {@link SecureStoreManager}). Encrypted text starts with "{AES}" followed by Base64 of the
 * initialisation vector and the cipher text; encrypted bytes start with the same five characters
 * followed by the vector and the cipher text. Values without that mark are taken to be stored in
 * the older Base64 form, which is still read.
 */
public class EncryptManager implements Encryptor
{
	private static final Logger LOG = new Logger(EncryptManager.class);

	/** The name of the server key in the secure storage. */
	private static final String KEY_NAME = "com.sap.xmii.security.EncryptManager.key";

	private static final String PREFIX = "{AES}";
	private static final byte[] MARK = PREFIX.getBytes(StandardCharsets.US_ASCII);
	private static final int IV_LENGTH = 12;

	private static EncryptManager instance;

	private final List<SecureDataProvider> providers = new ArrayList<SecureDataProvider>();
	private final SecureRandom random = new SecureRandom();
	private SecretKey key;

	private EncryptManager()
	{
	}

	public static synchronized EncryptManager getInstance()
	{
		if (instance == null)
			instance = new EncryptManager();
		return instance;
	}

	/**
	 * Registers a provider of stored secrets (data servers, credentials, scheduler jobs).
	 */
	public synchronized void register(SecureDataProvider provider)
	{
		providers.add(provider);
	}

	/**
	 * The encryptor for secrets kept by this server: this manager.
	 */
	public Encryptor getEncryptor()
	{
		return this;
	}

	public String encryptString(String text) throws Exception
	{
		if (text == null)
			return null;
		byte[] sealed = seal(text.getBytes(StandardCharsets.UTF_8));
		return PREFIX + new String(Base64Util.encode(sealed), StandardCharsets.US_ASCII);
	}

	public String decryptString(String text) throws Exception
	{
		if (text == null)
			return null;
		if (!text.startsWith(PREFIX))
			return Base64Util.decodeString(text);
		byte[] sealed = Base64Util.decode(text.substring(PREFIX.length()));
		return new String(open(sealed, 0), StandardCharsets.UTF_8);
	}

	public byte[] encrypt(byte[] data) throws Exception
	{
		if (data == null)
			return null;
		byte[] sealed = seal(data);
		byte[] result = new byte[MARK.length + sealed.length];
		System.arraycopy(MARK, 0, result, 0, MARK.length);
		System.arraycopy(sealed, 0, result, MARK.length, sealed.length);
		return result;
	}

	public byte[] decrypt(byte[] data) throws Exception
	{
		if (data == null)
			return null;
		if (!isMarked(data))
			return Base64Util.decode(new String(data, StandardCharsets.US_ASCII));
		return open(data, MARK.length);
	}

	/**
	 * Re-encrypts under the server key the stored secrets that are still in an older form: the
	 * passwords of data servers, scheduler jobs and connections, and the credential store. A
	 * Base64 value is converted; a value that cannot be read (an older DES form, whose key is not
	 * known to this server) is logged and left as it is.
	 */
	public synchronized void migrateFromBase64OrDES(User user) throws Exception
	{
		int count = reencrypt("SELECT PROPVALUE, SERVERNAME, PROPNAME FROM XMII_ServerProp WHERE PROPNAME LIKE '%Password%'",
				"UPDATE XMII_ServerProp SET PROPVALUE = ? WHERE SERVERNAME = ? AND PROPNAME = ?", false);
		count += reencrypt("SELECT PROPVALUE, JOBID, PROPNAME FROM XMII_JOBPROP WHERE PROPNAME = 'runAsPassword'",
				"UPDATE XMII_JOBPROP SET PROPVALUE = ? WHERE JOBID = ? AND PROPNAME = ?", false);
		count += reencrypt("SELECT PROP_VALUE, CONN_ALIAS, CONN_TYPE, PROP_NAME FROM XMII_ConnStoreProp WHERE UPPER(PROP_NAME) = 'PASSWORD'",
				"UPDATE XMII_ConnStoreProp SET PROP_VALUE = ? WHERE CONN_ALIAS = ? AND CONN_TYPE = ? AND PROP_NAME = ?", false);
		count += reencrypt("SELECT CREDDATA, CREDKEY, CREDTYPE FROM XMII_CREDSTORE",
				"UPDATE XMII_CREDSTORE SET CREDDATA = ? WHERE CREDKEY = ? AND CREDTYPE = ?", true);
		if (count > 0)
			LOG.system(count + " stored secrets re-encrypted for " + (user == null ? null : user.getName()));
	}

	/**
	 * Re-encrypts the values of one table in one unit of work. The query returns the value first
	 * and then the key columns, in the order of the update's parameters after the value.
	 */
	private int reencrypt(String query, String update, boolean binary) throws Exception
	{
		int count = 0;
		Connection conn = null;
		PreparedStatement select = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		JTAHandler trans = new JTAHandler();
		try
		{
			trans.begin();
			conn = XMIIDataSource.getConnection();
			select = conn.prepareStatement(query);
			rs = select.executeQuery();
			pst = conn.prepareStatement(update);
			int keys = rs.getMetaData().getColumnCount() - 1;
			while (rs.next())
			{
				Object value = binary ? (Object) rs.getBytes(1) : rs.getString(1);
				Object newValue;
				try
				{
					newValue = binary ? reencrypt((byte[]) value) : reencrypt((String) value);
				}
				catch (Exception e)
				{
					LOG.warn("Unable to read a stored secret of " + query.substring(query.indexOf(" FROM ") + 6), e);
					continue;
				}
				if (newValue == null)
					continue;
				pst.setObject(1, newValue);
				for (int i = 1; i <= keys; i++)
					pst.setObject(i + 1, rs.getObject(i + 1));
				pst.executeUpdate();
				count++;
			}
			trans.commit();
		}
		catch (Exception e)
		{
			trans.rollback();
			throw e;
		}
		finally
		{
			XMIIDataSource.close(null, select, rs);
			XMIIDataSource.close(conn, pst);
		}
		return count;
	}

	/** The value in the current form, or null if it is empty or already in that form. */
	private String reencrypt(String value) throws Exception
	{
		// "---" is how scheduler jobs store an empty value
		if (value == null || value.length() == 0 || "---".equals(value) || value.startsWith(PREFIX))
			return null;
		return encryptString(decryptString(value));
	}

	private byte[] reencrypt(byte[] value) throws Exception
	{
		if (value == null || value.length == 0 || isMarked(value))
			return null;
		return encrypt(decrypt(value));
	}

	private static boolean isMarked(byte[] data)
	{
		if (data.length < MARK.length)
			return false;
		for (int i = 0; i < MARK.length; i++)
		{
			if (data[i] != MARK[i])
				return false;
		}
		return true;
	}

	/** Returns the vector followed by the cipher text and its tag. */
	private byte[] seal(byte[] data) throws Exception
	{
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(data);
		byte[] result = new byte[IV_LENGTH + sealed.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
		return result;
	}

	private byte[] open(byte[] data, int offset) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, data, offset, IV_LENGTH));
		return cipher.doFinal(data, offset + IV_LENGTH, data.length - offset - IV_LENGTH);
	}

	/**
	 * The server key from the secure storage; a new random key is created and stored there the
	 * first time.
	 */
	private synchronized SecretKey getKey() throws Exception
	{
		if (key == null)
		{
			SecureStoreManager store = SecureStoreManager.getInstance();
			byte[] bytes;
			if (store.exists(KEY_NAME))
			{
				bytes = (byte[]) store.get(KEY_NAME);
			}
			else
			{
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(256);
				bytes = generator.generateKey().getEncoded();
				store.store(bytes, KEY_NAME);
				LOG.system("Created the server encryption key");
			}
			key = new SecretKeySpec(bytes, "AES");
		}
		return key;
	}
}
