package com.sap.xmii.globalsettings.core;

import com.google.gson.JsonObject;
import com.sap.xmii.globalsettings.dao.GlobalSettingsDAO;

import java.util.List;

/**
 * Static facade that passes every call straight to GlobalSettingsDAO, so its exceptions,
 * transactions and return values are exactly those of the DAO.
 */
public class GlobalSettingsManager {
    
    /** Method to get all global setting types
     * 
     * @return
     * @throws Exception
     */
    public static List<GlobalSettingsType> getAllGlobalSettingTypes()  throws Exception{
        return GlobalSettingsDAO.getAllGlobalSettingTypes();
    }
    
    /** Method to get all global setting properties
     * 
     * @param groupId
     * @return
     * @throws Exception
     */
    public static List<GlobalSettingProperties> getGlobalSettingPropertiesByGroupId(long groupId) throws Exception{
        
        return GlobalSettingsDAO.getGlobalSettingPropertiesByGroupId(groupId);
    }

    /** Method to get all global settings
     * 
     * @return
     * @throws Exception
     */
    public static List<GlobalSettingInstance> getAllGlobalSettings() throws Exception{
        return GlobalSettingsDAO.getAllGlobalSettings();
    }
    
    
    /** Method to save global settings
     * 
     * @param settingInstanceJsonObj
     * @param settingsDetailsJsonObj
     * @return
     * @throws Exception
     */
    public static long saveMapSetting(JsonObject settingInstanceJsonObj, JsonObject settingsDetailsJsonObj) throws Exception{
        
        // Returns 0 when the instance JSON is null, otherwise the new instance id; a true
        // IsDefault clears the flag on the other instances of the same group.
        return GlobalSettingsDAO.saveMapSetting(settingInstanceJsonObj, settingsDetailsJsonObj);
        
    }

    /** Method to get all Settings details
     * 
     * @param instanceId
     * @return
     * @throws Exception
     */
    public static List<GlobalSettingDetails> getSettingsDetails(long instanceId) throws Exception{
        
        return GlobalSettingsDAO.getSettingsDetails(instanceId);
    }

    /** Method to update global settings
     * 
     * @param settingInstanceJsonObj
     * @param settingsDetailsJsonObj
     * @return
     * @throws Exception
     */
    public static long updateMapSetting(JsonObject settingInstanceJsonObj, JsonObject settingsDetailsJsonObj) throws Exception{
        
        // Returns 0 when no instance row matched both the id and the group id; the stored values
        // are then left untouched.
        return GlobalSettingsDAO.updateMapSetting(settingInstanceJsonObj, settingsDetailsJsonObj );
        
    }
    
    
    /** Method to delete global map settings
     * 
     * @param instanceId
     * @return
     * @throws Exception
     */
    public static boolean deleteMapSetting(long instanceId) throws Exception{
        // Returns false only for id -1; an id with no row still returns true.
        return GlobalSettingsDAO.deleteMapSetting(instanceId);
        
    }
    
    /** Method to get default map config ID
     * 
     * @return
     * @throws Exception
     */
    public static long getDefaultMapConfigInstanceId() throws Exception{
        
        // Returns -1 when no MAP group instance is marked default; with several, the last row read
        // wins.
        return GlobalSettingsDAO.getDefaultMapConfigId();
        
    }

    /** Method to get global map settings details
     * 
     * @param instanceId
     * @return
     * @throws Exception
     */
    public static GlobalSettingInstance getSettingInstanceDetails(long instanceId) throws Exception{
        
        // An id with no row yields an empty instance whose fields keep their defaults rather than
        // null.
        return GlobalSettingsDAO.getSettingInstanceDetails(instanceId);
        
    }
}
