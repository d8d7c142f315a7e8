/*
 * Handles the server side of one SCRAM-SHA-256 login. The constructor loads the user's salt and
 * stored verifier from the SDAUserstore singleton, looked up by upper-cased name.
 * getServerChallenge creates 48 random bytes once and caches them. validate hands the client
 * proof, both challenges, the salt and the verifier to SCRAMMSHA256.verify. getServerChallenge
 * must be called before validate, which reads the cached challenge.
 */
package com.sap.hana.dbprovider.util;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

public class SCRAMSHA256AuthenticationHandler
{
    /**
     * Static, so shared across handlers; every getServerChallenge call adds the current time, even
     * when the challenge is already cached.
     */
    protected static long internalseed = 17;

    private String m_username;
    private byte[] m_salt;
    private byte[] m_clientchallenge;
    private byte[] m_serverchallenge;
    private byte[] m_servertoken;


    
    public SCRAMSHA256AuthenticationHandler(String username, byte[] clientchallenge) throws ProtocolHandlerException
    {
        m_username = username.toUpperCase(Locale.ENGLISH);
        m_clientchallenge = clientchallenge;
        String userdata = SDAUserstore.getInstance().getStrUserDataByKey(m_username);
        if (userdata == null) 
            throw new ProtocolHandlerException( "Invalid user name.", true);            
        // Expects 128 hex characters (64 bytes): a 16-byte header, a 16-byte salt and a 32-byte
        // verifier, the layout SDAUserstore.createUser writes.
        if (userdata.length() != 128)
            throw new ProtocolHandlerException( "Invalid user data found in configuration file.", true);                        
        // Characters 32–63 hold the salt and 64–127 the verifier; the header characters 0–31 are
        // not read here.
        m_salt = HexDump.String2Hex(userdata.substring(32, 64));            
        m_servertoken = HexDump.String2Hex(userdata.substring(64, userdata.length()));
    }
    
    public byte[] getServerChallenge() throws ProtocolHandlerException
    {
        internalseed += System.currentTimeMillis();
        // Generated only once per handler; later calls return the same array.
        if(m_serverchallenge == null)
        {
            m_serverchallenge = new byte[48];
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
                    srnd.nextBytes(m_serverchallenge);
                    failed = false;
                }
                catch (Exception e)
                {
                    m_serverchallenge=null;
                    --retrycount;
                    if(retrycount<=0)
                        throw new ProtocolHandlerException("Couldn't get Client-Challenge", true);
                }            
            }        
        }
        return m_serverchallenge;
    }
	                        
    public byte[] getSalt()
    {        
        return m_salt;
    }

    public boolean validate(byte clientproof[]) throws ProtocolHandlerException
    {
        try
        {
            // m_servertoken is the stored verifier and goes in as verify's clientdata argument.
            return SCRAMMSHA256.verify(clientproof, m_salt, m_serverchallenge, m_clientchallenge, m_servertoken);
        }
        catch( NoSuchAlgorithmException e )
        {
            throw new ProtocolHandlerException( "No such authentication algorithm. " +  e.toString(), true );    
        }
    }   

    public boolean isAdminSession() throws ProtocolHandlerException
    {    
        return false;
    }
    
}
