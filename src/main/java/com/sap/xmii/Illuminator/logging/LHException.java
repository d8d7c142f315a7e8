package com.sap.xmii.Illuminator.logging;

import com.sap.lhcommon.localization.MessageCatalog;
import com.sap.xmii.system.Logger;

import java.util.Locale;

/**
 * The LHException defines a platform for all
 * messages such as warnings and errors.
 * Each exception extends the existing RuntimeException
 * and propagates the message through
 * the entire application.
 *
 * The message level is given by the error code;
 * negative codes are fatal.
 *
 * User can access the type of exception
 * by a function call:
 *
 * <pre>
 * public boolean isFatal()
 * </pre>
 *
 */

public class LHException extends RuntimeException
{
    private static final Logger LOG = new Logger(LHException.class);
    /**
     * Message Levels
     */
    public static final int SUCCESS = 0;
    /**
     * Any negative code counts as fatal; FATAL is the default for every constructor except the int
     * one.
     */
    public static final int FATAL = -100;
    public static final int INFO = 100;

    private Object[]      arguments = null;
    private String		  bundleName = "bundles/ErrorMessages";
    private Locale        locale = Locale.getDefault();
    /**
     * Transient and lazily rebuilt, so a deserialized exception recreates its catalog from locale
     * and bundleName.
     */
    private transient MessageCatalog catalog = null;

    /** The message level */
    private int errorCode = LHException.FATAL;

    public LHException(Throwable t)
    {
        super(t);
        // Wrapping keeps the inner exception's locale and bundle, but not its code or arguments;
        // the key becomes the cause's toString.
        if(t instanceof LHException) {
          locale = ((LHException)t).getLocale();
          bundleName = ((LHException)t).getResourceBundleName();
        }
    }
    public LHException(String key)
    {
        super(key);
    }
    public LHException(String key, Object arg)
    {
        super(key);
        arguments = new Object[1];
        arguments[0] = arg;
    }
    public LHException(String key, Object arg1, Object arg2)
    {
        super(key);
        arguments = new Object[2];
        arguments[0] = arg1;
        arguments[1] = arg2;
    }
    public LHException(String key, Object[] args)
    {
        super(key);
        this.arguments = args;
    }
    public LHException(int code, String key, Object[] args)
    {
        super(key);
        this.errorCode = code;
        this.arguments = args;
    }

    public void setResourceBundleName(String bundleName)
    {
        this.bundleName = bundleName;
        // Dropping the cached catalog forces the next lookup to use the new bundle.
        this.catalog = null;
    }

    public String getResourceBundleName()
    {
        return bundleName;
    }

    public void setMessageCatalog(MessageCatalog catalog)
    {
      if(LOG.isDebugEnabled()) {
        LOG.debug("Setting message catalog to " + catalog);
      }
      this.catalog = catalog;
    }

    public MessageCatalog getMessageCatalog()
    {
        if(catalog == null){
            catalog = new MessageCatalog(locale, bundleName);
        }
        return catalog;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
        this.catalog = null;
    }

    public Locale getLocale()
    {
        return this.locale;
    }

    public void setErrorCode(int code)
    {
        this.errorCode = code;
    }

    public int getErrorCode()
    {
        return this.errorCode;
    }

    public String getKey()
    {
        // The superclass message holds the message key, not the readable text.
        return super.getMessage();
    }

    public boolean isFatal()
    {
        return this.errorCode < 0;
    }

    public Object[] getArguments()
    {
        return this.arguments;
    }

    //invoke the MessageCatalog's format function to perform the
    //message formatting
    public String getMessage()
    {
        // Overridden so every caller, including loggers and stack traces, sees the localized text.
        return this.getLocalizedMessage();
    }

   	public String getLocalizedMessage() {
      try {

        MessageCatalog catalog = getMessageCatalog();

        //create the message with the arguments
        if( arguments != null && arguments.length > 0){
           return catalog.formatMessage( super.getMessage() , arguments );
        }
        else{
           return catalog.format( super.getMessage() );
        }
      }
      catch(Throwable t) { // can't localize message - log cause and format raw message
        LOG.warn("Unable to localize exception", t);
        return getUnLocalizedMessage();
      }
   	}

    public String getLocalizedMessage( Locale locale ) {
        // Like setLocale, this drops any cached catalog, so the requested locale is used.
        this.locale = locale;
        this.catalog = null;
        return getLocalizedMessage();
    }

    public String getLocalizedMessage( Locale locale , String bundleName){
        this.locale = locale;
        this.bundleName = bundleName;
        this.catalog = null;
        return getLocalizedMessage();
    }

    /**
     * Replaces the cached catalog for this and later calls.
     */
    public String getLocalizedMessage( MessageCatalog catalog ){
        this.catalog = catalog;
        return getLocalizedMessage();
    }

    /**
     * Returns a message with the arguments inlined.
     *
     * This is just a convenience method. This message
     * is normally not used. Rather, most of the times
     * the getLocalizedMessage() variations are used.
     */
    public String getUnLocalizedMessage()
    {
      StringBuffer message = new StringBuffer();

      message.append( super.getMessage() );
      if( arguments != null && arguments.length > 0){
        message.append(" [");
        message.append( arguments[0] );
        for (int i=1; i< arguments.length; i++){
          message.append(",");
          message.append( arguments[i] );
        }
      message.append("]");
      }
      return message.toString();
    }
}
