package com.sap.xmii.security;

import com.sap.lhcommon.util.Base64Util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for the secrets in property maps and for exports protected by a passphrase.
 */
public class EncryptUtils
{
	private EncryptUtils()
	{
	}

	/**
	 * Encrypts, in place, every non-empty value whose property name contains "password" in any
	 * case. A null encryptor leaves the map as it is.
	 */
	public static void encryptPasswordFields(Map<String, String> map, Encryptor encryptor) throws Exception
	{
		if (encryptor == null)
			return;
		for (Map.Entry<String, String> entry : map.entrySet())
		{
			if (isPasswordField(entry.getKey(), entry.getValue()))
				entry.setValue(encryptor.encryptString(entry.getValue()));
		}
	}

	/**
	 * Decrypts, in place, every non-empty value whose property name contains "password" in any
	 * case. A null encryptor leaves the map as it is.
	 */
	public static void decryptPasswordFields(Map<String, String> map, Encryptor encryptor) throws Exception
	{
		if (encryptor == null)
			return;
		for (Map.Entry<String, String> entry : map.entrySet())
		{
			if (isPasswordField(entry.getKey(), entry.getValue()))
				entry.setValue(encryptor.decryptString(entry.getValue()));
		}
	}

	private static boolean isPasswordField(String name, String value)
	{
		return name != null && value != null && value.length() > 0
				&& name.toLowerCase(Locale.ENGLISH).indexOf("password") >= 0;
	}

	/**
	 * Returns an encryptor whose key is derived from the passphrase, so that another server given
	 * the same algorithm and passphrase can read what it wrote. The algorithm is a cipher name:
	 * AES, DESede (also TripleDES or 3DES), DES or Blowfish, in any case.
	 */
	public static Encryptor getPassphraseEncryptor(String algorithm, String passphrase) throws Exception
	{
		String name = algorithm.trim().toUpperCase(Locale.ENGLISH);
		if ("AES".equals(name))
			return new PassphraseEncryptor("AES", 16, passphrase);
		if ("DESEDE".equals(name) || "TRIPLEDES".equals(name) || "3DES".equals(name))
			return new PassphraseEncryptor("DESede", 24, passphrase);
		if ("DES".equals(name))
			return new PassphraseEncryptor("DES", 8, passphrase);
		if ("BLOWFISH".equals(name))
			return new PassphraseEncryptor("Blowfish", 16, passphrase);
		throw new Exception("Unsupported encryption algorithm: " + algorithm);
	}

	/**
	 * Encrypts with a key derived from a passphrase by PBKDF2 over a random salt, in CBC mode with
	 * a random initialisation vector. Each value is written as Base64 of salt, vector and cipher
	 * text, so it carries what is needed to read it back. The text is encrypted behind a fixed
	 * mark, so that a wrong passphrase fails even where the padding happens to fit.
	 */
	private static final class PassphraseEncryptor implements Encryptor
	{
		private static final int SALT_LENGTH = 16;
		private static final int ITERATIONS = 10000;
		private static final String CHECK = "{PHRASE}";

		private final String cipherName;
		private final int keyLength;
		private final char[] passphrase;
		private final SecureRandom random = new SecureRandom();

		/** The salt and key of the last value read or written, so a whole export needs one derivation. */
		private byte[] salt;
		private SecretKeySpec key;

		PassphraseEncryptor(String cipherName, int keyLength, String passphrase)
		{
			this.cipherName = cipherName;
			this.keyLength = keyLength;
			this.passphrase = passphrase.toCharArray();
		}

		public synchronized String encryptString(String text) throws Exception
		{
			if (text == null)
				return null;
			if (salt == null)
			{
				byte[] newSalt = new byte[SALT_LENGTH];
				random.nextBytes(newSalt);
				useSalt(newSalt);
			}
			Cipher cipher = Cipher.getInstance(cipherName + "/CBC/PKCS5Padding");
			byte[] iv = new byte[cipher.getBlockSize()];
			random.nextBytes(iv);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] data = cipher.doFinal((CHECK + text).getBytes(StandardCharsets.UTF_8));
			byte[] result = new byte[SALT_LENGTH + iv.length + data.length];
			System.arraycopy(salt, 0, result, 0, SALT_LENGTH);
			System.arraycopy(iv, 0, result, SALT_LENGTH, iv.length);
			System.arraycopy(data, 0, result, SALT_LENGTH + iv.length, data.length);
			return new String(Base64Util.encode(result), StandardCharsets.US_ASCII);
		}

		public synchronized String decryptString(String text) throws Exception
		{
			if (text == null)
				return null;
			byte[] value = Base64Util.decode(text);
			Cipher cipher = Cipher.getInstance(cipherName + "/CBC/PKCS5Padding");
			int ivLength = cipher.getBlockSize();
			if (value.length <= SALT_LENGTH + ivLength)
				throw new Exception("The value was not encrypted with a passphrase");
			byte[] valueSalt = Arrays.copyOfRange(value, 0, SALT_LENGTH);
			if (!Arrays.equals(valueSalt, salt))
				useSalt(valueSalt);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(value, SALT_LENGTH, ivLength));
			byte[] data = cipher.doFinal(value, SALT_LENGTH + ivLength, value.length - SALT_LENGTH - ivLength);
			String plain = new String(data, StandardCharsets.UTF_8);
			if (!plain.startsWith(CHECK))
				throw new Exception("The value cannot be read with this passphrase");
			return plain.substring(CHECK.length());
		}

		private void useSalt(byte[] newSalt) throws Exception
		{
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			byte[] bytes = factory.generateSecret(new PBEKeySpec(passphrase, newSalt, ITERATIONS, keyLength * 8)).getEncoded();
			key = new SecretKeySpec(bytes, cipherName);
			salt = newSalt;
		}
	}
}
