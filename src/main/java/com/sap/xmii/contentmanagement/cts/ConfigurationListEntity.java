/*
 * Describes one entry of a configuration ZIP as an object-list entity for the transport system.
 * The entry name serves as the object ID, its text after the last dot as the type and its text
 * before the first dot as the name. getLanguageParts matches the entry name against a fixed table
 * of file and folder names to pick a localization key. It then builds one language part per locale
 * from LocalizationManager, each carrying Localizer's message for that key. Entities are never
 * deletions, are always completely contained, and use English as the master language.
 */
package com.sap.xmii.contentmanagement.cts;

import com.sap.tc.ts.es.epi.ObjectlistEntity;
import com.sap.tc.ts.es.epi.ObjectlistLanguagePart;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.localization.Localizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;

public class ConfigurationListEntity extends ObjectlistEntity
{

    /**
     * Set only by the ZipEntry constructor; every name-based getter reads it, so it must be
     * non-null before they are called.
     */
    private ZipEntry entry = null;

    /**
     * Maps a path fragment inside the archive to the localization key of its description;
     * fragments ending in a slash name folders and match any entry beneath them.
     */
    private enum exportFiles
    {

        SYSTEM_PROPERTIES("SystemProperties.xml", "SYSTEM_PROPERTIES_INFO"),
        CONTENT_MAP("ContentMap.xml", "CONTENT_MAP_INFO"),
        TIME_PERIODS("TimePeriods.xml", "TIME_PERIODS_INFO"),
        SCHEDULES("Schedules.xml", "SCHEDULES_INFO"),
        SERVERS("Servers.xml", "SERVERS_INFO"),
        CONNECTION_STORE("ConnectionStore.xml", "CONNECTION_STORE_INFO"),
        CREDENTIAL_STORE("CredentialStore.xml", "CREDENTIAL_STORE_INFO"),
        SERVER_PERMISSIONS("ServerPermissions.xml", "SERVER_PERMISSIONS_INFO"),
        GLOBALS("Globals.xml", "GLOBALS_INFO"),
        UNIT_CONVERSIONS("UnitConversions.xml", "UNIT_CONVERSIONS_INFO"),
        MESSAGE_SERVERS("MessageServers.xml", "MESSAGE_SERVERS_INFO"),
        MESSAGE_PROCESS_RULES("MessageProcessRules.xml", "MESSAGE_PROCESS_RULES_INFO"),
        MESSAGE_CLEANUP_RULES("MessageCleanupRules.xml", "MESSAGE_CLEANUP_RULES_INFO"),
        LOCALIZATION("Localization/", "LOCALIZATION_INFO"),
        SIMULATOR_FILES("Simulator_Files/", "SIMULATOR_FILES_INFO"),
        SCHEDULER_JOBS("Scheduler_Jobs/jobs.xml", "SCHEDULER_JOBS_INFO"),
        PROFILES_USERS("Profiles/USER/", "PROFILES_USERS_INFO"),
        PROFILES_ROLES("Profiles/ROLE/", "PROFILES_ROLES_INFO"),
        CUSTOM_ATTRIBUTES("CustomAttributes.xml", "CUSTOM_ATTRIBUTES_INFO"),
        NWDI_PROPERTIES("NWDIProperties.xml", "NWDI_PROPERTIES_INFO"),
        CLIENT_PROPERTIES("ClientProperties.xml", "CLIENT_PROPERTIES_INFO"),
        QP_COMMENTS("QPComments.xml","QP_COMMENTS_INFO"),
        QP_SUPPRESS_POINTS("QPSuppressedPoints.xml","QP_SUPPRESS_POINTS_INFO"),
        CATALOG_PROPERTYSETS("PlantCatalog/PropertySets.xml","CATALOG_PROPERTYSETS_INFO"),
        CATALOG_CATEGORIES("PlantCatalog/Categories.xml","CATALOG_CATEGORIES_INFO"),
        CATALOG_EXPORT("PlantCatalog/Catalog.xml","CATALOG_EXPORT_INFO"),
        ALERT_CLEANUP_RULES("AlertCleanupRules.xml","ALERT_CLEANUP_RULES_INFO"),
        KPI_MONITOR("KPIMonitor.xml","KPI_MONITOR_INFO");   
        private String fileName;
        private String additionalInformation;

        private exportFiles(String fileName, String additionalInformation)
        {
            this.fileName = fileName;
            this.additionalInformation = additionalInformation;
        }

        public String getFileName()
        {
            return this.fileName;
        }

        public String getAdditionalInformation()
        {
            return this.additionalInformation;
        }
    }

    public ConfigurationListEntity()
    {
    }

    public ConfigurationListEntity(ZipEntry entry)
    {
        this.entry = entry;
    }

    public String getObjectID()
    {
        return entry.getName();
    }

    public String getObjectType()
    {
        // split takes a regular expression, hence the escaped dot. Example:
        // "Profiles/USER/admin.xml" splits into "Profiles/USER/admin" and "xml", giving type
        // "xml"; a name without a dot returns the whole name, and only a name made solely of dots,
        // such as ".", splits to an empty array and gives null.
        String[] parts = entry.getName().split("\\.");
        if(parts.length > 0)
            return parts[parts.length - 1];
        else
            return null;
    }

    public Boolean isDeletion()
    {
        return false;
    }

    public Iterator getLanguageParts()
    {
        Collection texts = new ArrayList();
        String additional_info = null;
        // The first table row whose fragment occurs anywhere in the entry name wins, so
        // declaration order decides overlaps; with no match, additional_info stays null and is
        // passed to Localizer as is.
        for(exportFiles iter : exportFiles.values())
        {
            if(entry.getName().contains(iter.getFileName()))
            {
                additional_info = iter.getAdditionalInformation();
                break;
            }
        }
        // One language part is added per locale, in the order LocalizationManager returns them.
        for(Locale locale : LocalizationManager.getLocales())
        {
            texts.add(new MasterLanguagePart(locale.getLanguage(),
                Localizer.getMessageForLocale(locale, additional_info)));
        }
        return texts.iterator();
    }

    public String getObjectName()
    {
        // Keeps only the text before the first dot. Example: "Scheduler_Jobs/jobs.xml" gives
        // "Scheduler_Jobs/jobs", and "a.b.xml" gives "a".
        String[] parts = entry.getName().split("\\.");
        if(parts.length > 0)
            return parts[0];
        else
            return null;
    }

    public String getMasterLanguage()
    {
        return Locale.ENGLISH.getLanguage();
    }

    public Boolean isCompletelyContained()
    {
        return new Boolean(true);
    }

    /**
     * Inner class holding a fixed language code and the localized description for one locale.
     */
    class MasterLanguagePart extends ObjectlistLanguagePart
    {

        private final String language;
        private final String info;

        MasterLanguagePart(String _language, String _info)
        {
            language = _language;
            info = _info;
        }

        public String getLanguage()
        {
            return language;
        }

        public String getAdditionalInfo()
        {
            return info;
        }
    }
}
