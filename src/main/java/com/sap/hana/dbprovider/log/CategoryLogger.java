package com.sap.hana.dbprovider.log;

import com.sap.tc.logging.Category;
import com.sap.xmii.system.Logger;

/**
 * Logging utility for security audit entries
 *
 */
public class CategoryLogger extends Logger
{
   /**
    * Create a logger for Security Audit Entries
    * 
    * @param clazz
    *           The class to which the logger belongs to
    * @param cat
    *           The category to log to
    */
   public CategoryLogger(Class clazz, Category cat)
   {
      super(clazz, cat);
      // The effective severity is set once per logger, right after the category is attached, so
      // info output depends on this value rather than on later category configuration.
      getCAT().setEffectiveSeverity(500);
   }
   
   @Override
   public void info(String pattern, Object[] arguments)
   {
     // Info goes to the category together with the location, instead of to the plain location log.
     getCAT().infoT(getLOC(), pattern, arguments); 
   }
   
   @Override
   public void info(Object msg)
   {
      getCAT().infoT(getLOC(), stringVal(msg));
   }
   
   @Override
   public boolean isInfoEnabled()
   {
      return getCAT().beInfo();
   }
   
   private String stringVal (Object obj)
   {
      // A null message is logged as the text "null" rather than throwing.
      return (obj != null ? obj.toString() : "null");
   }

}
