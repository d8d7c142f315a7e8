package com.sap.xmii.Illuminator.system;

import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.system.UMEManager;

import java.util.HashMap;

/**
 * Process-wide cache of users by name, created lazily through getInstance.
 */
public class UserCache {
   private static HashMap<String, User> userCache = null;
   private static UserCache userCacheObj = null;

   private UserCache() {
      userCache = new HashMap<String, User>();
   }

   /**
    * @return The cached users by name
    */
   public HashMap<String, User> getUserCache() {
      return userCache;
   }

   /**
    * Returns the cached user, or the currently logged-in user if none is cached
    * under the given name.
    * 
    * @param username
    */
   public User getUserFromCache(String username) {
      // A name that is not cached yields the currently logged-in user, not null, and that user is
      // not added to the cache.
      User user;
      synchronized (UserCache.class) {
         user = userCache.get(username);
      }

      if (user == null) {
         UMEManager userMgr = UMEManager.getInstance();
         IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser();
         user = userMgr.convert(iUsr);
      }

      return user;
   }

   /**
    * @param userName
    * @param user
    */
   public void setUserInCache(String userName, User user) {
      synchronized (UserCache.class) {
         userCache.put(userName, user);
      }
   }

   public static UserCache getInstance() {
      // Not synchronized, so concurrent first calls can create more than one instance, each
      // replacing the shared static map.
      if (userCacheObj == null) {
         userCacheObj = new UserCache();
         return userCacheObj;
      } else
         return userCacheObj;
   }

   /**
    * @param user
    */
   public void resetUserCache(String user) {
      synchronized (UserCache.class) {
         userCache.remove(user);
      }
   }

}
