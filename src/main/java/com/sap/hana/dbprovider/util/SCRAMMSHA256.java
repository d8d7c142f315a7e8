/*
 * Computes SCRAM-style client proofs, stored verifiers and server-side proof checks, built on an
 * HMAC with a 64-byte block, and produces random challenge bytes. Each proof path first salts the
 * password with hmac. It then hashes the result twice to get a client key and a verifier. Next it
 * HMACs salt‖serverkey‖clientkey under the verifier and XORs that with the client key. verify
 * undoes this last XOR using only the stored verifier and checks a hash. generateChallenge mixes a
 * shared static counter into the seed of a fresh SecureRandom on each call.
 */
package com.sap.hana.dbprovider.util;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SCRAMMSHA256
{
    public static final String algorithmname = "SCRAMSHA256";
    /**
     * Byte length of a SHA-256 digest, and so of every proof scrammSHA256 returns.
     */
    public static final int clientProofSizeSHA256 = 32;

    /**
     * Shared by all generateChallenge calls; each call adds the current time in milliseconds
     * before using it as extra seed material.
     */
    private static long internalseed = 17;

    /**
     * HMAC over the given digest with a fixed 64-byte block: inner hash of (key XOR 0x36
     * pad)‖data, then outer hash of (key XOR 0x5c pad)‖inner hash. Each digest() call resets the
     * MessageDigest, so callers can reuse the same instance afterwards.
     */
    private static byte[] hmac(byte[] data, byte[] key, MessageDigest digest) throws NoSuchAlgorithmException
    {
        // Keys longer than the block are replaced by their digest (16 bytes for MD5, 32 for
        // SHA-256) so they fit in the pads.
        if ( key.length > 64 )
        {
            digest.update(key);
            key = digest.digest();
        }
        
        byte[] ipad = new byte[64];
        byte[] opad = new byte[64];
        
        int i;
        for( i = 0; i < 64; i++)
        {
            ipad[i] = (byte)0x36;
            opad[i] = (byte)0x5c;
        }
        
        // Only the first key.length pad bytes are XORed, so a short key acts as zero-padded; for
        // example, a 10-byte password changes ipad[0..9] and leaves ipad[10..63] at 0x36.
        for (i = key.length-1; i >= 0; i--)
        {
            ipad[i]^=key[i];
            opad[i]^=key[i];
        }

        byte[] content = new byte[data.length+64];
        System.arraycopy(ipad, 0, content, 0, 64);
        System.arraycopy(data, 0, content, 64, data.length);
        
        // Only the local reference is reassigned, so the caller's data array is left unchanged.
        data = digest.digest(content);
        
        content = new byte[data.length+64];
        System.arraycopy(opad, 0, content, 0, 64);
        System.arraycopy(data, 0, content, 64, data.length);
        
        return digest.digest(content);
    }
    
    /**
     * Same derivation as scrammSHA256 but with MD5, giving a 16-byte proof; one MD5 instance
     * serves hmac and the other serves the two plain hashes.
     */
    public static byte[] scrammMD5(byte[] salt, byte[] password, byte[] clientkey, byte[] serverkey) throws NoSuchAlgorithmException
    {
        final MessageDigest md5 = MessageDigest.getInstance("MD5");
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] salted_pass = hmac(salt, password, digest );
        byte[] client_key = md5.digest(salted_pass);
        byte[] client_verifier = md5.digest(client_key);

        int saltLen = salt.length;
        int serverkeyLen = serverkey.length;
        int clientkeyLen = clientkey.length;
        int k=0; 
        // Message layout is salt, server key, client key back to back; with a 16-byte salt and
        // 48-byte server key, the client key starts at offset 64.
        byte[] content = new byte[saltLen+serverkeyLen+clientkeyLen];
        System.arraycopy(salt, 0, content, k, saltLen); k+=saltLen;
        System.arraycopy(serverkey, 0, content, k, serverkeyLen); k+=serverkeyLen;
        System.arraycopy(clientkey, 0, content, k, clientkey.length);
            
        byte [] shared_key = hmac(content, client_verifier, digest );
        
        byte[] client_proof = new byte[shared_key.length];
        // Proof = shared key XOR client key; both are one digest long, so the indices line up.
        for (int i = shared_key.length-1; i >= 0 ; --i )
            client_proof[i] = (byte) ( shared_key[i] ^ client_key[i] );

        return client_proof;
    }
    
    /**
     * Client-side proof from the raw password; the server can check it with verify, holding only
     * the verifier that generateVerifier produces for the same salt.
     */
    public static byte[] scrammSHA256(byte[] salt, byte[] password, byte[] clientkey, byte[] serverkey) throws NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] salted_pass = hmac(salt, password, digest );
        byte[] client_key = digest.digest(salted_pass) ;
        byte[] client_verifier = digest.digest(client_key) ;

        int saltLen = salt.length;
        int serverkeyLen = serverkey.length;
        int clientkeyLen = clientkey.length;
        int k=0; 
        byte[] content = new byte[saltLen+serverkeyLen+clientkeyLen];
        System.arraycopy(salt, 0, content, k, saltLen); k+=saltLen;
        System.arraycopy(serverkey, 0, content, k, serverkeyLen); k+=serverkeyLen;
        System.arraycopy(clientkey, 0, content, k, clientkey.length);
            
        byte [] shared_key = hmac(content, client_verifier, digest );
        
        byte[] client_proof = new byte[shared_key.length];
        for (int i = shared_key.length-1; i >= 0 ; --i )
            client_proof[i] = (byte) ( shared_key[i] ^ client_key[i] );  

        return client_proof;
    }
    
    /**
     * Returns H(H(HMAC keyed by password over salt)), the value the user stores keep instead of
     * the password; it equals client_verifier in scrammSHA256 for the same inputs.
     */
    public static byte[] generateVerifier(byte[] salt, byte[] password) throws NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] salted_pass = hmac(salt, password, digest );
        byte[] client_key = digest.digest(salted_pass) ;
        byte[] client_verifier = digest.digest(client_key) ;
        return client_verifier;
    }
    
    /**
     * Server-side check with the stored verifier passed as clientdata: recomputes the shared key,
     * XORs it out of the proof to recover the client key, and accepts only if hashing that key
     * reproduces the verifier. The challenges must be given in the same order the client
     * concatenated them.
     */
    public static boolean verify(byte clientProof[], byte salt[], byte serverchallenge[], byte clientchallenge[], byte clientdata[]) throws NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        int saltLen = salt.length;
        int serverkeyLen = serverchallenge.length;
        int clientkeyLen = clientchallenge.length;
        int k=0; 
        byte[] content = new byte[saltLen+serverkeyLen+clientkeyLen];
        System.arraycopy(salt, 0, content, k, saltLen); k+=saltLen;
        System.arraycopy(serverchallenge, 0, content, k, serverkeyLen); k+=serverkeyLen;
        System.arraycopy(clientchallenge, 0, content, k, clientkeyLen);
            
        byte [] shared_key = hmac(content, clientdata, digest );
        
        byte[] client_proof = new byte[shared_key.length];
        // Reads clientProof up to shared_key.length-1, so a proof shorter than 32 bytes ends in
        // ArrayIndexOutOfBoundsException instead of false.
        for (int i = shared_key.length-1; i >= 0 ; --i )
            client_proof[i] = (byte) ( shared_key[i] ^ clientProof[i] );

        shared_key = digest.digest(client_proof);
        return MessageDigest.isEqual(shared_key, clientdata);
    }
    
    /**
     * Fills len bytes from a new SecureRandom given time, memory figures and the shared counter as
     * extra seeds; on an exception it retries, and after ten failed attempts it throws
     * ProtocolHandlerException.
     */
    public static byte[] generateChallenge(int len) throws ProtocolHandlerException
    {
        internalseed += System.currentTimeMillis();
        byte[] challenge = new byte[len];
        boolean failed = true;
        int retrycount=10;
        while(failed)
        { 
            try
            {
                SecureRandom srnd = new SecureRandom();
                srnd.setSeed(System.currentTimeMillis());
                srnd.setSeed(Runtime.getRuntime().freeMemory());
                srnd.setSeed(Runtime.getRuntime().totalMemory());
                srnd.setSeed(internalseed);
                srnd.nextBytes(challenge);
                failed = false;
            }
            catch (Exception e)
            {
                challenge=null;
                --retrycount;
                if(retrycount<=0)
                    throw new ProtocolHandlerException("Couldn't get Client-Challenge", true);
            }            
        }     
        return challenge;  
    }    
}
