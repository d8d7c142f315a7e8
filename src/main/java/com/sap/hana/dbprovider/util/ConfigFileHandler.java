/*
 * Keeps a configuration as a Java properties file, reached through a classpath resource name or a
 * given File. loadConfiguration fills a caller's Properties from the file. removeFromConfiguration
 * and writeConfiguration each read the whole file, change one key and rewrite it. All three
 * methods are synchronized on the instance and wrap any failure in a ProtocolHandlerException.
 */
package com.sap.hana.dbprovider.util;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.lhcommon.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

public class ConfigFileHandler
{
    private File m_configFile;
    
    public ConfigFileHandler (String configFileName) throws ProtocolHandlerException
    {
        if (configFileName == null)
            throw new ProtocolHandlerException("Config file name is empty.", false);
        
        // The name is looked up as a context class loader resource. If it is not found,
        // a ProtocolHandlerException is thrown.
        URL url = Thread.currentThread()
                        .getContextClassLoader()
                        .getResource(configFileName);
        if (url == null)
            throw new ProtocolHandlerException("Config file not found: " + configFileName, false);
                
        try {
            // The resource URL path is percent-encoded, so it is decoded first, turning "%20" into
            // a space. If decoding throws, the field stays null and every later method throws the
            // "empty" exception.
            m_configFile = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            
        }
    }
    
    public ConfigFileHandler (File configFileName) throws ProtocolHandlerException
    {
        if (configFileName == null)
            throw new ProtocolHandlerException("Config file name is empty.", false);
        m_configFile = configFileName;
    };
    
    public synchronized void loadConfiguration (Properties config) throws ProtocolHandlerException
    {
        if (m_configFile == null)
            throw new ProtocolHandlerException("Config file name is empty.", false);
        
        // The configuration is read from the same file that later writes go to.
        FileInputStream fis = null;
        try 
        {
            fis = new FileInputStream(m_configFile);
            // Keys are merged into the caller's Properties, so entries it already holds are
            // overwritten by values from the file.
            config.load(fis);
        }
        catch (Exception e)
        {
            throw new ProtocolHandlerException(e.getMessage(), false);
        }
        finally
        {
            StringUtil.closeStream(fis);
        }
    }

    public synchronized void removeFromConfiguration (String key) throws ProtocolHandlerException
    {
        if (m_configFile == null)
            throw new ProtocolHandlerException("Config file name is empty.", false);
        
        FileInputStream fis = null;
        FileOutputStream out = null;
        
        try
        {
            Properties config = new Properties();
            // A missing file means there is nothing to remove, so no file is created.
            if (m_configFile.exists())
            {
                fis = new FileInputStream(m_configFile);
                config.load(fis);
                // Opening the output stream truncates the file, so this must come after load has
                // read the old contents.
                out = new FileOutputStream(m_configFile);
                config.remove(key);
                
                // The file is rewritten even when the key was absent. Properties.store writes a
                // timestamp comment and drops any comments from the old file.
                config.store(out, null);
                
            }
        }
        catch (Exception e)
        {
            throw new ProtocolHandlerException(e.getMessage(), false);
        }
        finally
        {
            StringUtil.closeStream(fis);
            StringUtil.closeStream(out);
        }
    }
    
    public synchronized void writeConfiguration (String key, String value) throws ProtocolHandlerException
    {
        if (m_configFile == null)
            throw new ProtocolHandlerException("Config file name is empty.", false);
        
        FileInputStream fis = null;
        FileOutputStream out = null;
        
        try 
        {
            Properties config = new Properties();
            // A missing file starts empty, and the output stream below creates it.
            if (m_configFile.exists())
            {
                fis = new FileInputStream(m_configFile);
                config.load(fis);
            }
            out = new FileOutputStream(m_configFile);
            // Properties rejects a null key or value with a NullPointerException, which is wrapped
            // like any other failure.
            config.put(key, value);
            config.store(out, null);
            
        }
        catch (Exception e)
        {
            throw new ProtocolHandlerException(e.getMessage(), false);
        }
        finally
        {
            StringUtil.closeStream(fis);
            StringUtil.closeStream(out);
        }
    }
}
