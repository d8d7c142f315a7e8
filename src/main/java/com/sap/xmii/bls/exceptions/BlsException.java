package com.sap.xmii.bls.exceptions;

import com.sap.lhcommon.localization.MessageCatalog;
import com.sap.xmii.system.Logger;

import java.util.Locale;

/**
 * Base exception class for the Business Logic Server.
 */
public class BlsException extends Exception
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = new Logger(BlsException.class);
	/**
     * Success error code (<tt>0</tt>).
     */
	public static final int SUCCESS = 0;
	
	/**
     * Fatal error code - operation stopped (<tt>-100</tt>).
     */
	public static final int FATAL = -100;
	
	/**
     * Information about potential erroneous state (<tt>100</tt>).
     */
	public static final int INFO = 100;
	
	/**
	 * When null or empty, messages are formatted without placeholders and the unlocalized form has
	 * no bracketed list.
	 */
	private Object[] arguments = null;
	private String bundleName = "bundles/ErrorMessages";
    private Locale locale = Locale.getDefault();
    /**
     * Built lazily; every setter of locale or bundle name clears it so the next lookup rebuilds
     * it.
     */
    private MessageCatalog catalog = null;
    /**
     * Stays FATAL unless the error-code constructor or setErrorCode changes it, so isFatal() is
     * true by default.
     */
    private int errorCode = FATAL;
	
    /**
     * Constructor.
     * 
     * @param resourceKey resource key
     */
	public BlsException(String resourceKey)
	{
		// The resource key is kept as the Throwable message and read back through
		// super.getMessage().
		super(resourceKey);
		this.catalog = null;
	}
	
	/**
     * Constructor.
     * 
     * @param resourceKey resource key
     * @param arg1 the first argument
     */
	public BlsException(String resourceKey, Object arg1)
	{
		this(resourceKey);
		this.arguments = new Object[1];
		this.arguments[0] = arg1;
	}
	
	/**
     * Constructor.
     * 
     * @param resourceKey resource key
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
	public BlsException(String resourceKey, Object arg1, Object arg2)
	{
		this(resourceKey);
		this.arguments = new Object[2];
		this.arguments[0] = arg1;
		this.arguments[1] = arg2;
	}
	
	/**
     * Constructor.
     * 
     * @param resourceKey resource key
     * @param arguments the arguments to replace
     */
	public BlsException(String resourceKey, Object[] arguments)
	{
		this(resourceKey);
		// The array is stored as given, so later changes by the caller show up in the message.
		this.arguments = arguments;
	}
	
	/**
     * Constructor.
     * 
     * @param errorCode the error code for the exception
     * @param resourceKey resource key
     * @param arguments the arguments to replace
     */
	public BlsException(int errorCode, String resourceKey, Object[] arguments)
	{
		this(resourceKey);
		this.errorCode = errorCode;
		this.arguments = arguments;
	}
	
	/**
	 * Sets the name of resource bundle for this exception.
	 * 
	 * @param bundleName the name of resource bundle
	 */
	public void setResourceBundleName(String bundleName)
	{
		this.bundleName = bundleName;
		this.catalog = null;
	}
	
	public String getResourceBundleName()
	{
        return this.bundleName;
    }
	
	/**
     * Sets message catalog.
     * 
     * @param catalog the message catalog for appropriate locale
     */
	public void setMessageCatalog(MessageCatalog catalog)
	{
        // Setting a catalog overrides locale and bundle name until one of them is changed again.
        if (LOG.isDebugEnabled()) LOG.debug("Setting message catalog to " + catalog);
        this.catalog = catalog;
    }
	
	public MessageCatalog getMessageCatalog()
	{
        // Rebuilt from the current locale and bundle name whenever it has been cleared.
        if (this.catalog == null)
        {
            this.catalog = new MessageCatalog(this.locale, this.bundleName);
        }
        return this.catalog;
    }
	
	public void setLocale(Locale locale)
	{
		this.locale  = locale;
		this.catalog = null;
	}
	
	public Locale getLocale()
	{
		return this.locale;
	}
	
	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public int getErrorCode()
	{
		return errorCode;
	}
	
	public boolean isFatal()
	{
		// Any negative code counts as fatal, so FATAL (-100) does and SUCCESS (0) and INFO (100)
		// do not.
		return this.errorCode < 0;
	}
	
	public Object[] getArguments()
	{
		return this.arguments;
	}
	
	@Override
	public String getMessage()
	{
		// Routed through localization, so getMessage() never returns the raw key unless the lookup
		// fails.
		return getLocalizedMessage();
	}
	
	@Override
	public String getLocalizedMessage()
	{
		try
		{
	        MessageCatalog catalog = this.getMessageCatalog();
	        String key = super.getMessage();
	        // Reached only when a subclass passed a null key.
	        if (key == null) return "Unknown error.";
	        if ((this.arguments != null) && (this.arguments.length > 0))
	        {
	        	return catalog.formatMessage(key, this.arguments);
	        }
	        return catalog.format(key);
		}
		catch(Throwable t)
		{
			// Any failure during lookup, including catalog construction, is logged and reduced to
			// the unlocalized text.
			LOG.warn("Unable to localize exception", t);
		}
		return getUnLocalizedMessage();
	}
	
	public String getLocalizedMessage(Locale locale)
	{
		// Changes the stored locale for all later calls, not only this one.
		this.locale = locale;
		this.catalog = null;
		return getLocalizedMessage();
	}
	
	public String getLocalizedMessage(Locale locale, String bundleName)
	{
		this.locale     = locale;
		this.bundleName = bundleName;
		this.catalog    = null;
		return getLocalizedMessage();
	}
	
	public String getLocalizedMessage(MessageCatalog catalog)
	{
		// Unlike the locale overloads, this keeps the given catalog for later calls.
		this.catalog = catalog;
		return getLocalizedMessage();
	}
	
	public String getUnLocalizedMessage()
	{
	    // Produces the key followed by the arguments, for example key "E1" with 1 and 2 gives "E1
	    // [1,2]".
	    StringBuffer message = new StringBuffer();
	    message.append(super.getMessage());
	    if((this.arguments != null) && (this.arguments.length > 0))
	    {
	        message.append(" [");
	        message.append(this.arguments[0]);
	        for(int i=1; i < this.arguments.length; i++)
	        {
	            message.append(",");
	            message.append(this.arguments[i]);
	        }
	        message.append("]");
	    }
	    return message.toString();
	}

}
