/*
 * Keeps runtime values of shared properties per project in two stores, inline and persistent,
 * chosen by storage-type index, and backs each value with a design definition read from the
 * project's SharedProperties.mem document. Reads seed a missing value from its design entry,
 * refresh defaults from a static per-project design cache and check protected access. Writes
 * enforce read-only rules and turn null or sentinel values into removals. Saving a design document
 * compares it with the old definition, stamps creators and modifiers, drops affected runtime
 * values and writes the file. It then re-initializes values, clears obsolete ones and refreshes
 * the cache, in that order.
 */
package com.sap.xmii.xacute.properties;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.scheduler.Job;
import com.sap.lhcommon.scheduler.Scheduler;
import com.sap.lhcommon.scheduler.SchedulerException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.AuditLog;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.properties.dao.ISharedPropertiesDAO;
import com.sap.xmii.xacute.properties.dao.InlinePropertiesDAO;
import com.sap.xmii.xacute.properties.dao.PersistentPropertiesDAO;
import com.sap.xmii.xacute.properties.dao.PropertiesDAOResult;
import com.sap.xmii.xacute.properties.utils.ProtectedAccessException;
import com.sap.xmii.xacute.properties.utils.SharedPropertyList;
import com.sap.xmii.xacute.properties.utils.SharedPropertyUtilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * This class manages runtime shared properties.<br>
 * It allows getting and setting the runtime values of shared properties, removing those values, and viewing or
 * searching them.<br>
 * Runtime properties derive their names, namespaces, and default values from the corresponding design time properties.<br>
 * A design time property must exist before its runtime counterpart can be created.<br>
 * The runtime property itself derives from the SharedPropertyInfo class, and as such includes a
 * runtime value and a default value.
 */
public enum SharedPropertyManager
{
    /**
     * The sole enum constant, created once when the class initializes; every caller reaches the
     * same stores and cleanup job through it.
     */
    INSTANCE;


    private static final Logger LOG = new Logger( SharedPropertyManager.class );
    /**
     * Passed as a type only to getRuntimeProperties(type, project, namespace), where it merges
     * both stores; getDao rejects it, so single-property calls need 0 or 1.
     */
    public static final int ALL_STORAGE_TYPES = -1;
    /**
     * Each storage-type constant doubles as the index of its DAO in daoArray, so 0 selects the
     * inline store and 1 the persistent store.
     */
    public static final int INLINE_STORAGE_TYPE = 0;
    public static final int PERSISTENT_STORAGE_TYPE = 1;
    /**
     * Event-category log that records each runtime value change made by setRuntimeProperty, with
     * the property name and string value.
     */
    private static Logger AUDITLOG = new Logger(AuditLog.class, LogCategory.EVENT);
    /**
     * Lists the two concrete storage types and leaves out ALL_STORAGE_TYPES.
     */
    public static final int[] STORAGE_TYPES = new int[]
    {
        INLINE_STORAGE_TYPE,
        PERSISTENT_STORAGE_TYPE
    };


    /**
     * One DAO per storage type, in the order of the constants above; getDao, getRuntimeProperties,
     * initializeRuntimeValues and clearRuntimeValues index it directly with a storage type, so
     * this order must not change.
     */
    private final ISharedPropertiesDAO[] daoArray = new ISharedPropertiesDAO[]
    {
        new InlinePropertiesDAO(),
        new PersistentPropertiesDAO()
    };

    /** Shared property definition file, relative to the project path */
    public static final String MEMORY_FILE_NAME = "SharedProperties.mem";
    /**
     * Appended to a project name to form the design file path, for example project ProjA gives
     * ProjA/META-INF/SharedProperties.mem.
     */
    public static final String MEMORY_FILE_PATH = "/META-INF/" + MEMORY_FILE_NAME;

    /** Default content of an empty or missing design document */
    public final static String defaultFile = "<GlobalProperties/>";

    /**
     * Static map from project name to a map of full namespace to design definition. It is read to
     * refresh default values and is replaced as a whole by getAllDesignPropertiesMap or per
     * project by updateDesignCache. A project entry can be null when its design document failed to
     * parse.
     */
    private static Map<String, Map<String, SharedPropertyInfo>> designPropertiesCache = null;

    /**
     * Delimiters that checkDynamicLink looks for to find a variable name embedded in a property
     * path.
     */
    static final String BEGIN = "[";
    static final String END = "]";

    /**
     * Static initializers of an enum run after its constants are built, so this first load of the
     * cache happens after the INSTANCE constructor has finished.
     */
    static
    {
        designPropertiesCache = getAllDesignPropertiesMap();
    }

    /**
     * Runs while INSTANCE is being created, before non-constant static fields such as LOG and the
     * cache are set, so it touches only instance fields and inlined constants.
     */
    SharedPropertyManager()
    {
        // One listener object is shared by both stores, so property events from either DAO reach
        // the same updater.
        TimeoutUpdater updater = new TimeoutUpdater();
        for(int i=0, n=daoArray.length;i<n;i++)
        {
            daoArray[i].addPropertyListener( updater );
        }
        //setup the job to run the cleanups
        try
        {
            Scheduler scheduler = Scheduler.getInstance();
            // Registers the cleanup job with the scheduler by class name; a SchedulerException is
            // swallowed, so construction finishes even when the job cannot be added.
            Job job = new Job( "Shared Property Cleanup", "XMSG_SHARED_PROP_CLEANER_JOB_DESC", "",
                               "com.sap.xmii.xacute.properties.SharedPropertyCleanup", 60000L, null );

            job.setEnabled( true );
            scheduler.addJob( job );
        }
        catch( SchedulerException e )
        {
        }
    }

    public static SharedPropertyManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Accepts either a number or a name. A numeric string is returned as parsed, with no range
     * check, so "1" gives 1. A non-numeric string falls through to the name checks, which ignore
     * case, so "persistent" gives 1. "-1" parses to the sentinel -1, matches no name and ends in a
     * BlsException, as do null, empty and unknown names.
     */
    public int getStorageType( String name ) throws BlsException
    {
        if( (name == null) || (name.length() == 0) )
            throw new BlsException( "Invalid Storage Type Defined" );

        int iType = -1;
        try
        {
            iType = Integer.parseInt( name );
        }
        catch( NumberFormatException nfe )
        {
            iType = -1;
        }
        if( iType != -1 )
            return iType;

        if( name.equalsIgnoreCase( "Inline" ) )
        {
            return INLINE_STORAGE_TYPE;
        }
        if( name.equalsIgnoreCase( "Persistent" ) )
        {
            return PERSISTENT_STORAGE_TYPE;
        }

        throw new BlsException( "Invalid Storage Type Defined" );
    }

    /**
     * Returns the stored runtime value, else the design default, else a typed null value. When the
     * default is used, it is also written back as the runtime value, without a user and without
     * overriding read-only.
     */
    public VariantData getRuntimeValue( int storageType, String targetFullNamespace, String runtimeFilePath ) throws LHException
    {
        ISharedPropertiesDAO dao = getDao( storageType );
        SharedPropertyNamespace targetNamespace = null;
        SharedPropertyNamespace runtimeNamespace = null;

        if( !StringUtil.isNullOrEmpty( runtimeFilePath ) )
        {

            runtimeNamespace = new SharedPropertyNamespace( runtimeFilePath );
            targetNamespace = new SharedPropertyNamespace( runtimeNamespace.getProject(), targetFullNamespace );
        }
        else
        {
            // With no runtime path, the target project is empty and runtimeNamespace stays null,
            // so accessCheck later skips the protection test.
            targetNamespace = new SharedPropertyNamespace( "", targetFullNamespace );
        }

        // The lookup throws LHException when neither a stored value nor a design definition
        // exists, so property is never null below.
        SharedPropertyInfo property = getRuntimeProperty( dao, targetNamespace, runtimeNamespace );

        VariantData data = property.getRuntimeValue();
        // A missing value and a VariantData that reports isNull are treated alike here.
        if( data == null || data.isNull() )
        {
            // need to access a design time property value
            data = property.getDefaultValue();
            if( data != null )
            {
                // Persists the default so that later reads find it as the runtime value; failures
                // surface as LHException from setRuntimeProperty.
                setRuntimeProperty( dao, targetNamespace, runtimeNamespace, data, false, null );
            }
            else
            {
                try
                {
                    // With no default, a null value of the property's declared type is built, so
                    // callers still see the right type; if that conversion fails, a plain
                    // VariantData is returned instead.
                    data =
                        VariantData.createVariantDataByType( VariantDataTypes.getTypeFromBitValue( property.getType() ),
                                                             null );
                }
                catch( DataConversionException e )
                {
                    SharedPropertyManager.LOG.error( e );
                    data = new VariantData();
                }
            }
        }
        return data;
    }

    /**
     * Checks the store first, and a failing exists() call is only logged. If the store has no
     * entry, it falls back to the full lookup, which can seed and persist a value from the design
     * definition as a side effect and throws LHException when no definition matches.
     */
    public boolean hasRuntimeProperty( int storageType, String targetFullNamespace, String runtimeFilePath ) throws LHException
    {
        ISharedPropertiesDAO dao = getDao( storageType );

        // Unlike getRuntimeValue, this always builds a runtime namespace from runtimeFilePath and
        // has no empty-path branch.
        SharedPropertyNamespace runtimeNamespace = new SharedPropertyNamespace( runtimeFilePath );
        SharedPropertyNamespace targetNamespace = new SharedPropertyNamespace( runtimeNamespace.getProject(),
                                                                               targetFullNamespace );

        try
        {
            if( dao.exists( targetNamespace.getProject(), targetNamespace.getOriginalFullPath() ) )
            {
                // Just check if the property exist.
                return true;
            }
        }
        catch (Exception e)
        {
            SharedPropertyManager.LOG.error( "Shared property {0} is not found", new Object[]
            { targetNamespace.getOriginalFullPath() } );
        }

        SharedPropertyInfo property = getRuntimeProperty( dao, targetNamespace, runtimeNamespace );

        return (property != null);
    }

    /**
     * Public lookup that always builds the runtime namespace from runtimeFilePath and returns the
     * stored or seeded property after the protection check.
     */
    public SharedPropertyInfo getRuntimeProperty( int storageType, String targetFullNamespace, String runtimeFilePath )
        throws LHException
    {
        ISharedPropertiesDAO dao = getDao( storageType );

        SharedPropertyNamespace runtimeNamespace = new SharedPropertyNamespace( runtimeFilePath );
        SharedPropertyNamespace targetNamespace = new SharedPropertyNamespace( runtimeNamespace.getProject(),
                                                                               targetFullNamespace );

        return getRuntimeProperty( dao, targetNamespace, runtimeNamespace );
    }

    /**
     * Core read path. A stored entry gets its default refreshed from the design cache. A missing
     * entry is created from the design definition and persisted, or, for a dynamic name, borrowed
     * from the first design entry whose name starts with the static part. Every result passes
     * accessCheck and fires a used event. LHException is logged and rethrown; any other exception
     * becomes PROP_RETRIEVAL_ERROR.
     */
    private SharedPropertyInfo getRuntimeProperty( ISharedPropertiesDAO dao,
                                                   SharedPropertyNamespace targetNamespace,
                                                   SharedPropertyNamespace runtimeNamespace ) throws LHException
    {
        try
        {
            if( SharedPropertyManager.LOG.isDebugEnabled() )
            {
                SharedPropertyManager.LOG.debug( "begin getRuntimeProperty: target=" + targetNamespace + ", runtime="
                                                 + runtimeNamespace
                );
            }
            SharedPropertyInfo property = null;

            // Stores are queried by the original full path here, while setRuntimeProperty queries
            // by getNamespace.
            PropertiesDAOResult result = dao.getProperty( targetNamespace.getProject(),
                                                          targetNamespace.getOriginalFullPath() );
            // Only the first returned entry is used when a store returns several.
            if( !result.getReturnList().isEmpty() )
                property = result.getReturnList().get( 0 );

            if( property != null )
            {
                boolean found = false;

                // Refresh the default value from the design time definition.
                if( designPropertiesCache == null )
                {
                    designPropertiesCache = getAllDesignPropertiesMap();
                }

                // The cache lookup has two levels, first the property's own project and then its
                // full namespace; either level can miss.
                Map<String, SharedPropertyInfo> project = designPropertiesCache.get( property.getProject() );
                if( project != null )
                {
                    SharedPropertyInfo defaultValue = project.get( property.getFullNamespace() );
                    if( defaultValue != null )
                    {
                        property.setDefaultValue( defaultValue.getDefaultValue() );
                        found = true;
                    }
                }
                // On a cache miss, the design document is read directly for this one default, and
                // the whole cache is then rebuilt so that later reads hit it.
                if( !found )
                {
                    SharedPropertyInfo designProperty = getDesignProperty( targetNamespace.getProject(), targetNamespace );
                    if( designProperty != null )
                    {
                        property.setDefaultValue( designProperty.getDefaultValue() );
                    }
                    designPropertiesCache = getAllDesignPropertiesMap();
                }
            }
            else
            {
                // need to access a design time property value
                property = getDesignProperty( targetNamespace.getProject(), targetNamespace );
                // With no exact design entry, a static name is an error, while a dynamic name is
                // matched by prefix against the design list.
                if( property == null )
                {
                    // if the namespace is not found, try to find the static part of the name in the design properties

                    if( !targetNamespace.isDynamic() )
                    {
                        throw new LHException( "NO_PROPERTY_DEFINED", targetNamespace.getOriginalFullPath() );
                    }

                    String staticName = targetNamespace.getStaticName();
                    List<SharedPropertyInfo> props = getDesignPropertyList( targetNamespace.getProject() );
                    Iterator<SharedPropertyInfo> iter = props.iterator();
                    // Stops at the first design entry, in document order, whose name begins with
                    // the static part, and renames it to the requested property name. If
                    // getStaticName gives Line and the design list holds LineSpeed and then
                    // LineTemp, LineSpeed is taken. This borrowed entry is not persisted here.
                    while( (property == null) && iter.hasNext() )
                    {
                        SharedPropertyInfo info = iter.next();

                        String name = info.getName();
                        if( name.startsWith( staticName ) )
                        {
                            property = info;
                            property.setName( targetNamespace.getPropertyName() );
                        }
                    }
                }
                else
                {
                    // A design entry without a project takes the target's project before it is
                    // stored.
                    if( StringUtil.isNullOrEmpty( property.getProject() ) )
                    {
                        property.setProject( targetNamespace.getProject() );
                    }
                    // Cache-flagged properties start with an empty VariantData instead of the
                    // default; all others start from their default value.
                    if( property.isCache() )
                    {
                        property.setRuntimeValue( new VariantData() );
                    }
                    else
                    {
                        property.setRuntimeValue( property.getDefaultValue() );
                    }
                    // Persists the seeded entry and announces it, so later reads take the stored
                    // branch above.
                    dao.setProperty( targetNamespace.getProject(), targetNamespace.getNamespace(), property );
                    dao.firePropertyChangedEvent( property );
                }
            }
            // Runs for stored and seeded properties alike; with no runtime namespace, it only
            // rejects a null property.
            accessCheck( property, runtimeNamespace );

            // notify the listeners that the property was used
            dao.firePropertyUsedEvent( property );

            if( SharedPropertyManager.LOG.isDebugEnabled() )
            {
                SharedPropertyManager.LOG.debug( "end getRuntimeProperty: target=" + targetNamespace + ", runtime="
                                                 + runtimeNamespace
                );
            }
            return property;
        }
        catch( LHException ex )
        {
            SharedPropertyManager.LOG.error( ex );
            throw ex;
        }
        catch( Exception ex )
        {
            SharedPropertyManager.LOG.error( ex );
            throw( new LHException( "PROP_RETRIEVAL_ERROR", ex ) );
        }
    }

    /**
     * Sets the runtime value of a property. A readonly property that already has a runtime value
     * cannot be written.
     */
    public void setRuntimeProperty( int type, String fullpath, String runtimeFilePath, VariantData val, User user) throws LHException
    {
        // Delegates with overrideReadonly false, so a read-only property that already holds a
        // value cannot be changed through this overload.
        setRuntimeProperty(type, fullpath, runtimeFilePath, val, false, user);
    }

    /**
     * Sets the runtime value of a property. It will allow or disallow writing to a readonly variable,
     * depending on the flag "overrideReadonly"
     * 
     * In case the value to be set is null, the variant is completely removed.
     */
    public void setRuntimeProperty( int type,
                                    String fullpath,
                                    String runtimeFilePath,
                                    VariantData val,
                                    boolean overrideReadonly,
                                    User user ) throws LHException
    {
        // Uses the same namespace resolution as getRuntimeValue: an empty runtimeFilePath leaves
        // the target project empty and skips protection checks.
        SharedPropertyNamespace targetNamespace = null;
        SharedPropertyNamespace runtimeNamespace = null;

        if( !StringUtil.isNullOrEmpty( runtimeFilePath ) )
        {

            runtimeNamespace = new SharedPropertyNamespace( runtimeFilePath );
            targetNamespace = new SharedPropertyNamespace( runtimeNamespace.getProject(), fullpath );
        }
        else
        {
            targetNamespace = new SharedPropertyNamespace( "", fullpath );
        }

        // getDao throws INVALID_TYPE for any type other than 0 or 1, including ALL_STORAGE_TYPES.
        setRuntimeProperty( getDao( type ), targetNamespace, runtimeNamespace, val, overrideReadonly, user );
    }

    /**
     * Core write path. Finds or seeds the property like the read path, stamps the modifier and
     * time, and enforces read-only and protection rules. It then either stores val or removes the
     * stored entry. A seeded property is persisted only if a value is actually set. LHException
     * passes through unlogged; other exceptions are logged and wrapped as CANNOT_SET_PROPERTY.
     */
    private void setRuntimeProperty( ISharedPropertiesDAO dao,
                                     SharedPropertyNamespace targetNamespace,
                                     SharedPropertyNamespace runtimeNamespace,
                                     VariantData val,
                                     boolean overrideReadonly,
                                     User user ) throws LHException
    {
        try
        {
            if( SharedPropertyManager.LOG.isDebugEnabled() )
                SharedPropertyManager.LOG.debug( "start setRuntimeProperty: target=" + targetNamespace + ", runtime="
                                                 + runtimeNamespace
                );

            SharedPropertyInfo property = null;

            // Looked up by getNamespace rather than by the original full path used on the read
            // path.
            PropertiesDAOResult result = dao
                .getProperty( targetNamespace.getProject(), targetNamespace.getNamespace() );
            if( !result.getReturnList().isEmpty() )
                property = result.getReturnList().get( 0 );

            if( property == null )
            {
                property = getDesignProperty( targetNamespace.getProject(), targetNamespace );
                if( property == null )
                {
                    // if the namespace is not found, try to find the static part of the name in the design properties
                    if( !targetNamespace.isDynamic() )
                    {
                        // Same rule as the read path: only a dynamic name may fall back to a
                        // prefix match.
                        throw new LHException( "NO_PROPERTY_DEFINED", targetNamespace.getOriginalFullPath() );
                    }

                    String staticName = targetNamespace.getStaticName();
                    List<SharedPropertyInfo> props = getDesignPropertyList( targetNamespace.getProject() );
                    Iterator<SharedPropertyInfo> iter = props.iterator();
                    while( (property == null) && iter.hasNext() )
                    {
                        SharedPropertyInfo info = iter.next();

                        String name = info.getName();
                        if( name.startsWith( staticName ) )
                        {
                            property = info;
                            property.setName( targetNamespace.getPropertyName() );
                        }
                    }
                }
                else
                {
                    // Seeding mirrors the read path. Because the seeded runtime value of a
                    // non-cache property is its default, a read-only property with a non-null
                    // default already counts as holding a value in the check below.
                    if( property.isCache() )
                    {
                        property.setRuntimeValue( new VariantData() );
                    }
                    else
                    {
                        property.setRuntimeValue( property.getDefaultValue() );
                    }

                    if( StringUtil.isNullOrEmpty( property.getProject() ) )
                    {
                        property.setProject( targetNamespace.getProject() );
                    }
                }
            }

            // The modifier is replaced only when a user with a non-empty name is given; the
            // default write-back from getRuntimeValue passes null and keeps the old modifier.
            if( user != null && !StringUtil.isNullOrEmpty( user.getName() ) )
            {
                property.setModifiedBy( user.getName() );
            }

            // The timestamp is set on the in-memory object before the checks, so it reaches the
            // store only if the value is saved.
            property.setRuntimeModified( Calendar.getInstance().getTimeInMillis() );

            // Captured before val is applied, so the read-only test sees the previously stored or
            // seeded value.
            VariantData originalRuntimeValue = property.getRuntimeValue();

            // A read-only property blocks the write only when override is off and its current
            // value is present and not null. A read-only property with stored value 5 throws
            // PARAM_IS_READONLY; the same property with no value yet accepts one write.
            if( !overrideReadonly && originalRuntimeValue != null && !originalRuntimeValue.isNull()
                && property.isReadOnly() )
            {
                throw new LHException( "PARAM_IS_READONLY", targetNamespace.getNamespace() );
            }

            // Runs after the read-only test, so a read-only failure is reported before a
            // protection failure.
            accessCheck( property, runtimeNamespace );
            
            // A null val, or one that reports isNull, goes to the else branch and deletes the
            // stored value.
            if( (val != null) && !val.isNull() )
            {
                VariantDataTypes type = val.getType();
                String sVal = null;
                try
                {
                    // If the value cannot be rendered as a string, sVal stays null, and the string
                    // sentinel cannot match.
                    sVal = val.stringValue();
                }
                catch( DataConversionException ex )
                {
                    SharedPropertyManager.LOG.error( ex );
                    sVal = null;
                }

                // Sentinel values mean removal rather than storage: "---" for strings,
                // "TimeUnavailable" for calendars, and "NA" for byte, boolean and numeric types.
                // An INTEGER val whose string form is NA therefore deletes the stored entry
                // instead of saving it.
                if( ((sVal != null) && ((type == VariantDataTypes.STRING) && sVal.equals( "---" )))
                    || ((type == VariantDataTypes.CALENDAR) && sVal.equals( "TimeUnavailable" ))
                    || (((type == VariantDataTypes.BYTE) || (type == VariantDataTypes.BOOLEAN)
                        || (type == VariantDataTypes.DOUBLE) || (type == VariantDataTypes.FLOAT)
                        || (type == VariantDataTypes.INTEGER) || (type == VariantDataTypes.LONG)
                        || (type == VariantDataTypes.SHORT))
                           && sVal.equals( "NA" )) )
                {
                    dao.removeProperty( targetNamespace.getProject(), targetNamespace.getNamespace() );
                }
                else
                {
                    // Stores the new value, audits the change, persists the whole property and
                    // fires a changed event, in that order.
                    property.setRuntimeValue( val   );
                    // The audit entry is written before the store call, so it is logged even when
                    // persisting then fails.
                    AUDITLOG.system("Shared Property Value Changed. Property Name : " + property.getName() + "; Value: " + val.stringValue());                    	
                    dao.setProperty( targetNamespace.getProject(), targetNamespace.getNamespace(), property );
                    dao.firePropertyChangedEvent( property );
                }
            }
            else
            {
                // Removal goes to the store only; no changed event is fired for it.
                dao.removeProperty( targetNamespace.getProject(), targetNamespace.getNamespace() );
            }

            if( SharedPropertyManager.LOG.isDebugEnabled() )
                SharedPropertyManager.LOG.debug( "end setRuntimeProperty: target=" + targetNamespace + ", runtime="
                                                 + runtimeNamespace
                );
        }
        catch( LHException ex )
        {
            throw ex; // allow an LHException to be propagated
        }
        catch( Exception ex )
        {
            SharedPropertyManager.LOG.error( ex );
            LHException cause = new LHException( "CANNOT_SET_PROPERTY", ex );
            throw cause;
        }
    }

    /**
     * Clears the runtime value of the given property.
     *
     * @param type the storage type
     * @param project the project in which the property belongs
     * @param fullNamespace the namespace of the property
     * @param runtimeNamespace the runtime namespace (not used)
     */
    public void removeRuntimeValue( int type, String project, String fullNamespace, String runtimeNamespace ) throws LHException
    {
        // Only a null namespace is rejected here; the call then goes straight to removeProperty
        // with the given type.
        if( fullNamespace == null )
        {
            throw new LHException( "NO_PROPERTY_DEFINED" );
        }

        removeProperty( type, project, fullNamespace );
    }

    /**
     * Removes the property matching the information found in the SharedPropertyInfo object.
     *
     * @param project  the project in which the property belongs
     * @param property the SharedPropertyInfo object containing the information
     *                 about the property that should be deleted
     *
     * @throws LHException if the property could not be deleted
     */
    public void removeProperty( String project, SharedPropertyInfo property ) throws LHException
    {
        // Uses the property's own storage type and full namespace, so the caller does not choose
        // the store.
        if( property == null )
        {
            throw new LHException( "NO_PROPERTY_DEFINED" );
        }

        removeProperty( property.getStorageType(), project, property.getFullNamespace() );
    }

    /**
     * Removes the property as defined by the input parameters.
     *
     * @param type          The storage type
     * @param project       The project
     * @param fullNamespace The namespace of the property
     *
     * @throws LHException Thrown if unable to remove the property
     */
    public void removeProperty( int type, String project, String fullNamespace ) throws LHException
    {
        try
        {
            if( SharedPropertyManager.LOG.isDebugEnabled() )
            {
                SharedPropertyManager.LOG.debug( "removeProperty: project=" + project + ", fullNamespace="
                                                 + fullNamespace
                );
            }
            // Checked inside the try, so this LHException passes out unchanged through the first
            // catch.
            if( fullNamespace == null )
            {
                throw new LHException( "NO_PROPERTY_DEFINED" );
            }

            // Surrounding blanks are trimmed before the store call, so " A/B " removes A/B.
            fullNamespace = fullNamespace.trim();

            // An invalid type yields INVALID_TYPE unchanged; store failures become
            // DB_PROP_STORAGE.
            ISharedPropertiesDAO dao = getDao( type );
            dao.removeProperty( project, fullNamespace );
        }
        catch( LHException ex )
        {
            throw ex;
        }
        catch( Exception ex )
        {
            LOG.error( ex );
            throw( new LHException( "DB_PROP_STORAGE", ex ) );
        }
    }

    /**
     * Splits the path at its first slash into project and namespace: ProjA/Line1/Temp gives
     * project ProjA and namespace Line1/Temp. Without a slash, the whole text serves as both
     * project and namespace. Null or empty input throws LHException.
     */
    public Collection<SharedPropertyInfo> getRuntimeProperties( int type, String namespace ) throws LHException
    {
        if( StringUtil.isNullOrEmpty( namespace ) )
        {
            throw new LHException( "No Namespace Defined" );
        }
        String project = "";
        int projectIdx = namespace.indexOf( "/" );
        if( projectIdx > -1 )
        {
            project = namespace.substring( 0, projectIdx );
            namespace = namespace.substring( projectIdx + 1, namespace.length() );
        }
        else
        {
            project = namespace;
        }
        return getRuntimeProperties( type, project, namespace );
    }

    /**
     * Gets all the active properties
     */
    public Collection<SharedPropertyInfo> getAllRuntimeProperties() throws Exception
    {
        return getAllRuntimeProperties( null, null );
    }

    public Collection<SharedPropertyInfo> getAllRuntimeProperties( String project ) throws Exception
    {
        return getAllRuntimeProperties( project, null );
    }

    /**
     * Collects the active properties of both stores. An empty project fans out over every project
     * with a non-empty name. When a store reports error entries, runtime values are initialized,
     * yet the list that store already returned is what gets added.
     */
    public Collection<SharedPropertyInfo> getAllRuntimeProperties( String project, String name ) throws Exception
    {
        Collection<SharedPropertyInfo> allActiveProperties = new SharedPropertyList();
        if( StringUtil.isNullOrEmpty( project ) )
        {
            List<ProjectInfo> projects = ProjectManager.getProjects();
            Iterator<ProjectInfo> projectIter = projects.iterator();
            while( projectIter.hasNext() )
            {
                ProjectInfo projectInfo = projectIter.next();
                if( !StringUtil.isNullOrEmpty( projectInfo.getName() ) )
                {
                    allActiveProperties.addAll( getAllRuntimeProperties( projectInfo.getName(), name ) );
                }
            }
        }
        else
        {
            String projectName = project;

            for(int i=0, n=daoArray.length;i<n;i++)
            {
                PropertiesDAOResult result = daoArray[i].listActiveProperties( projectName, null );
                if( result.hasErrorProperties( projectName ) )
                {
                    initializeRuntimeValues( projectName );
                }
                allActiveProperties.addAll( result.getReturnList() );
            }
        }
        return allActiveProperties;
    }

    /**
     * ALL_STORAGE_TYPES merges both stores into a new SharedPropertyList, 0 or 1 returns that
     * store's list as given, and any other type throws INVALID_TYPE. Error entries trigger
     * initializeRuntimeValues for the project without listing again. Failures other than
     * LHException are logged and wrapped as ACTIVE_PROPERTY_LIST.
     */
    public Collection<SharedPropertyInfo> getRuntimeProperties( int type, String project, String namespace )
        throws LHException
    {
        try
        {
            Collection<SharedPropertyInfo> allActiveProperties;
            switch( type )
            {
                case ALL_STORAGE_TYPES:

                    allActiveProperties = new SharedPropertyList();
                    for(int i=0, n=daoArray.length;i<n;i++)
                    {
                        PropertiesDAOResult result = daoArray[i].listActiveProperties( project, namespace );
                        if( result.hasErrorProperties( project ) )
                        {
                            initializeRuntimeValues( project );
                        }
                        allActiveProperties.addAll( result.getReturnList() );
                    }

                    break;
                case INLINE_STORAGE_TYPE:
                case PERSISTENT_STORAGE_TYPE:
                    // Storage constants equal daoArray indexes, so the type selects the store
                    // directly.
                    PropertiesDAOResult result1 = daoArray[type].listActiveProperties( project, namespace );
                    if( result1.hasErrorProperties( project ) )
                    {
                        initializeRuntimeValues( project );
                    }
                    return result1.getReturnList();

                default:
                    throw new LHException( "INVALID_TYPE" );
            }

            return allActiveProperties;
        }
        catch( LHException ex )
        {
            throw ex;
        }
        catch( Exception ex )
        {
            SharedPropertyManager.LOG.error( ex );
            LHException cause = new LHException( "ACTIVE_PROPERTY_LIST", ex );
            throw cause;
        }
    }

    public Document getRuntimePropertiesDocument( int type, String project, String namespace ) throws LHException
    {
        // Builds the DOM from whatever getRuntimeProperties returns, so its type rules and
        // exceptions apply here too.
        return SharedPropertyUtilities.buildDocument( project, getRuntimeProperties( type, project, namespace ) );
    }

    /**
     * Gets the design property that corresponds to the specified namespace.<br>
     * Design time properties correspond to the variables accessible by PARAM["namespace"].
     *
     * @param project the project of the design property
     * @param ns the namespace of the design property desired
     *
     * @return the design property corresponding to the namespace, or null if none found
     */
    public static SharedPropertyInfo getDesignProperty( String project, SharedPropertyNamespace ns )
        throws LHException
    {
        // Reads and converts the whole design document on each call; the design cache is not
        // consulted.
        try
        {
            SharedPropertyInfo[] list = SharedPropertyUtilities.convertToArray( getDesignProperties( project ) );

            // Linear scan that compares each design entry with the namespace through the entry's
            // equals; the first match is returned.
            for( int i = 0, n = list.length; i < n; i++ )
            {
                if( list[i].equals( ns ) )
                {
                    return list[i];
                }
            }

            return null;
        }
        catch( LHException ex )
        {
            throw ex;
        }
        catch( Exception ex )
        {
            // Failures other than LHException become COULD_NOT_GET_PROPERTY.
            throw( new LHException( "COULD_NOT_GET_PROPERTY", ex ) );
        }
    }

    /**
     * Returns the raw text of the project's design document. A null project throws. A missing
     * file, or content that StringUtil.isEmpty reports as empty, yields the default root element
     * instead.
     */
    public static String getDesignProperties( String project ) throws LHException
    {
        if( project == null )
        {
            throw new LHException( "No Project Specified" );
        }

        String doc = null;
        if( doc == null )
        {
            try
            {
                StringBuffer buf = new StringBuffer();
                buf.append( project ).append( MEMORY_FILE_PATH );
                DBFile file = FileManager.select( buf.toString() );
                String sContent = defaultFile;
                if( file != null )
                {
                    sContent = file.getContent();
                }
                if( StringUtil.isEmpty( sContent ) )
                {
                    sContent = defaultFile;
                }

                return sContent;
            }

            catch( LHException ex )
            {
                SharedPropertyManager.LOG.error( "Load Design Document", ex );
                throw ex;
            }
            catch( Exception ex )
            {
                SharedPropertyManager.LOG.error( "Load Design Document", ex );
                throw new LHException( ex );
            }
        }
        else
        {
            return doc;
        }
    }

    /**
     * Parses the design document into a list; a parse or conversion failure is logged and null is
     * returned. An LHException from reading the document is not caught here and reaches the
     * caller.
     */
    public static List<SharedPropertyInfo> getDesignPropertyList( String project )
    {
        String file = getDesignProperties( project );

        if( (file != null) && (file.length() > 0) )
        {
            try
            {
                return SharedPropertyUtilities.convertToList( XMLHandler.createDocument( file ) );
            }
            catch( Exception e )
            {
                SharedPropertyManager.LOG.error( "Could Not Convert To List", e );
            }
        }
        return null;
    }

    /**
     * Works like getDesignPropertyList but returns the map form. It returns null on a parse
     * failure, which getAllDesignPropertiesMap stores as a null project entry.
     */
    public static Map<String, SharedPropertyInfo> getDesignPropertyMap( String project )
    {
        String file = getDesignProperties( project );

        if( (file != null) && (file.length() > 0) )
        {
            try
            {
                return SharedPropertyUtilities.convertToMap( XMLHandler.createDocument( file ) );
            }
            catch( Exception e )
            {
                SharedPropertyManager.LOG.error( "Could Not Convert To Map", e );
            }
        }
        return null;
    }

    /**
     * Saves the design definition.<br>
     * This will determine whether the design (permanent) definition or the temporary definition will be accessed.<br>
     * The object name starts with the project name, followed by "/".
     *
     * @param objectName the name of the object for saving
     * @param content the document to be saved
     * @param user the user accessing the design document
     * @param isTemporaryFile if true, then the document is saved as a temporary file, else it is saved in the catalog
     * @throws LHException if there were problems trying to save the design document
     */
    public void saveDesignDocument( String objectName,
                                    String content,
                                    User user,
                                    boolean isTemporaryFile,
                                    ContentResourceInfo info ) throws LHException
    {
        // The user's name takes part in resolving the catalog path; a null path aborts with
        // OBJECT_PATH_NOT_FOUND before anything is read.
        Path path = CatalogUtilities.getPathForFile( objectName, user.getName(), true );
        if( path == null )
        {
            throw new LHException( "OBJECT_PATH_NOT_FOUND" );
        }
        String fileName = CatalogUtilities.getFinalName( objectName );

        if( SharedPropertyManager.LOG.isDebugEnabled() )
        {
            SharedPropertyManager.LOG.debug( "[Path: " + path.toString() + ", Fname=" + fileName + "]" );
        }

        // Stays null when no file exists, which the private save treats like an empty original, so
        // every property counts as new.
        List<SharedPropertyInfo> originalDesignPropertyList = null;
        try
        {
            DBFile file = FileManager.select( path, fileName );
            if( file != null )
            {

                String sContent = file.getContent();
                // An existing but empty file gives an empty list. A read or parse failure below
                // does the same after logging, so the save still goes ahead with all properties
                // counted as new.
                if( StringUtil.isNullOrEmpty( sContent ) )
                {
                    originalDesignPropertyList = new ArrayList<SharedPropertyInfo>();
                }
                else
                {
                    Document originalDoc = XMLHandler.createDocument( file.getContent() );
                    originalDesignPropertyList = SharedPropertyUtilities.convertToList( originalDoc );
                }
            }
        }
        catch( Exception ex )
        {
            originalDesignPropertyList = new ArrayList<SharedPropertyInfo>();
            SharedPropertyManager.LOG.error( ex );
        }

        // Hands over the resolved path and file name so they are not computed twice.
        saveDesignDocument( objectName, content, user, isTemporaryFile, info, originalDesignPropertyList, path,
                            fileName
        );

    }

    /**
     * Saves the design definition.<br>
     * This will determine whether the design (permanent) definition or the temporary definition will be accessed.<br>
     * The object name starts with the project name, followed by "/".
     *
     * @param objectName the name of the object for saving
     * @param content - the document to be saved
     * @param user - the user accessing the design document
     * @param isTemporaryFile - if true, then the document is saved as a temporary file, else it is saved in the catalog
     * @param originalDesignPropertyList - the original document from which the new document must be compared
     * @throws LHException if there were problems trying to save the design document
     */
    public void saveDesignDocument( String objectName,
                                    String content,
                                    User user,
                                    boolean isTemporaryFile,
                                    ContentResourceInfo info,
                                    List<SharedPropertyInfo> originalDesignPropertyList ) throws LHException
    {
        // Resolves the path like the other overload, but the caller supplies the original list.
        // That list is consumed: matched entries are removed from it during the save.
        Path path = CatalogUtilities.getPathForFile( objectName, user.getName(), true );
        if( path == null )
        {
            throw new LHException( "OBJECT_PATH_NOT_FOUND" );
        }
        String fileName = CatalogUtilities.getFinalName( objectName );

        if( SharedPropertyManager.LOG.isDebugEnabled() )
        {
            SharedPropertyManager.LOG.debug( "[Path: " + path.toString() + ", Fname=" + fileName + "]" );
        }

        saveDesignDocument( objectName, content, user, isTemporaryFile, info, originalDesignPropertyList, path,
                            fileName
        );
    }

    /**
     * Save a design document and compare it to the original document.
     * If the property is created, set the created and modified user/date.
     * If the property is modified, set the modified user/date.
     * If the property was deleted, remove the property and the active value associated with it.
     * @param objectName - the name of the object for saving
     * @param content - the document to save
     * @param user - the user accessing the document
     * @param isTemporaryFile - a boolean as to if we are saving a temporary file
     * @param info - the content resource information
     * @param originalDesignPropertyList - the document to compare the design document against
     * @param path - the path of the file
     * @param fileName - the file name
     * @throws LHException - thrown if there was an error saving the document
     */
    private void saveDesignDocument( String objectName,
                                     String content,
                                     User user,
                                     boolean isTemporaryFile,
                                     ContentResourceInfo info,
                                     List<SharedPropertyInfo> originalDesignPropertyList,
                                     Path path,
                                     String fileName ) throws LHException
    {

        // Temporary saves only store the raw bytes. Catalog saves compare the new list with the
        // original, stamp creation and modification, drop runtime values that must be rebuilt and
        // remove deleted properties. They then rewrite the file from the processed list and
        // refresh runtime values and the cache. LHException is logged and rethrown; other
        // exceptions are logged and wrapped.
        try
        {

            // An empty original list counts as absent, so nothing can be matched and all
            // properties are treated as new.
            boolean hasOriginalList = ((originalDesignPropertyList != null) && (originalDesignPropertyList.size() > 0));
            String username = user.getName();
            if( isTemporaryFile )
            {
                // Temporary content is saved as UTF-8 bytes, with no comparison, catalog write or
                // cache refresh.
                TempFileManager.create( objectName, content.getBytes( "UTF-8" ), "GlobalMemory" );
            }
            else
            {
                // The project is the text before the first slash of the object name, or the whole
                // name if it has none: ProjA/META-INF/SharedProperties.mem gives ProjA.
                String project = null;
                int projectIdx = objectName.indexOf( "/" );
                if( projectIdx > -1 )
                {
                    project = objectName.substring( 0, projectIdx );
                }
                else
                {
                    project = objectName;
                }

                if( SharedPropertyManager.LOG.isDebugEnabled() )
                {
                    SharedPropertyManager.LOG.debug( "[Path: " + path.toString() + ", Fname=" + fileName + "]" );
                }

                List<SharedPropertyInfo> newDesignPropertyList = SharedPropertyUtilities.convertToList( XMLHandler
                                                                                                            .createDocument( content ) );

                Iterator<SharedPropertyInfo> newListIter = newDesignPropertyList.iterator();
                while( newListIter.hasNext() )
                {
                    SharedPropertyInfo property = newListIter.next();
                    // Runtime fields are cleared so that the rewritten design document carries no
                    // runtime data.
                    property.setRuntimeCreated( -1L );
                    property.setRuntimeModified( -1L );
                    property.setRuntimeValue( null );

                    if( StringUtil.isNullOrEmpty( property.getProject() ) )
                    {
                        property.setProject( project );
                    }

                    // Matching uses indexOf, so it relies on the entries' equals.
                    int found = -1;
                    if( hasOriginalList )
                    {
                        found = originalDesignPropertyList.indexOf( property );
                    }

                    // if the property was found in the original list, compare it
                    // with the original definition
                    if( found > -1 )
                    {
                        // Removing the match leaves only deleted properties in the original list
                        // for the loop after this one.
                        SharedPropertyInfo originalProperty = originalDesignPropertyList
                            .remove( found );
                        if( StringUtil.isNullOrEmpty( originalProperty.getProject() ) )
                        {
                            originalProperty.setProject( project );
                        }
                        try
                        {
                            // Loads the current runtime value so that the change checks can
                            // compare it. The project is passed as the runtime path, and the
                            // lookup can create a value if none was stored. A failure is logged,
                            // and the comparison goes on without the value.
                            SharedPropertyInfo activeProperty =
                                getRuntimeProperty( originalProperty.getStorageType(), originalProperty
                                    .getFullNamespace(), project
                                );
                            if( activeProperty != null )
                                originalProperty.setRuntimeValue( activeProperty.getRuntimeValue() );
                        }
                        catch( Exception ex )
                        {
                            SharedPropertyManager.LOG
                                .error( "Could not retrieve the runtime value for the property " + originalProperty
                                    .getFullNamespace(), ex
                                );
                        }
                        // The modification stamps change when the definition differs, or when the
                        // incoming entry lacks them.
                        if( property.checkAnyChanges( originalProperty ) || (property.getModified() == null)
                            || (property.getModifiedBy() == null) )
                        {
                            property.setModified( Calendar.getInstance() );
                            property.setModifiedBy( username );
                        }

                        // Runtime values of read-only properties, and of properties whose
                        // checkRuntimeUpdateChanges reports a change, are removed. They are then
                        // reseeded from the new definition by initializeRuntimeValues once the
                        // file is written.
                        if( !property.isReadOnly() && !property.checkRuntimeUpdateChanges( originalProperty ) )
                        {
                            if( SharedPropertyManager.LOG.isDebugEnabled() )
                            {
                                SharedPropertyManager.LOG.debug( "MODIFED: " + property.debug() );
                            }
                        }
                        else
                        {
                            if( SharedPropertyManager.LOG.isDebugEnabled() )
                            {
                                SharedPropertyManager.LOG.debug( "MODIFED RUNTIME: " + property.debug() );
                            }
                            removeProperty(project, property);
                        }
                    }
                    else
                    {
                        // A property not found in the original list gets both created and modified
                        // stamps from this user.
                        property.setCreated( Calendar.getInstance() );
                        property.setCreatedBy( username );
                        property.setModified( Calendar.getInstance() );
                        property.setModifiedBy( username );
                        if( SharedPropertyManager.LOG.isDebugEnabled() )
                        {
                            SharedPropertyManager.LOG.debug( "NEW: " + property.debug() );
                        }
                    }

                    // Fills in creation stamps for matched entries that came without them.
                    if( (property.getCreated() == null) || (property.getCreatedBy() == null) )
                    {
                        property.setCreated( Calendar.getInstance() );
                        property.setCreatedBy( username );
                    }
                }

                // Whatever remains in the original list has no counterpart in the new document, so
                // its runtime value is removed.
                if( hasOriginalList )
                {
                    Iterator<SharedPropertyInfo> originalListIter = originalDesignPropertyList.iterator();
                    while( originalListIter.hasNext() )
                    {
                        SharedPropertyInfo property = originalListIter.next();
                        // Deleting needs the SharedMemory delete permission; the check runs per
                        // remaining entry, so a user without it fails at the first deleted
                        // property.
                        if( !user.hasPermission( new UMEPermissionActionManager( "SharedMemory", "delete" ) ) )
                        {
                            throw new LHException( "Insufficient permission for operation" );
                        }
                        if( SharedPropertyManager.LOG.isDebugEnabled() )
                        {
                            SharedPropertyManager.LOG.debug( "DELETED: " + property.debug() );
                        }
                        removeProperty(project, property);
                    }
                }

                // The stored file is rebuilt from the processed list, so the stamps set above are
                // written rather than the submitted text.
                content = XMLHandler
                    .outputXMLDoc( SharedPropertyUtilities.buildDocument( project, newDesignPropertyList ) );
                // The file must be written before the refresh calls that follow, since
                // initializeRuntimeValues and clearObsoleteValues read the design document from
                // storage.
                FileManager.save( path, fileName, content.getBytes( "UTF-8" ), username, info );

                // initialize caches.
                initializeRuntimeValues( project );
                clearObsoleteValues( project );
                // The cache is updated from the rewritten content last, so that it matches the
                // file.
                updateDesignCache( project, content );
            }
        }
        catch( LHException ex )
        {
            SharedPropertyManager.LOG.error( "Save Design Document", ex );
            throw ex;

        }
        catch( Exception ex )
        {
            SharedPropertyManager.LOG.error( "Save Design Document", ex );
            throw new LHException( ex );
        }
    }

    /**
     * Creates the runtime values of design properties that have no runtime value yet.
     *
     * @param project the project from which all of the design values are fetched
     */
    public void initializeRuntimeValues( String project )
    {
        // Creates stored values for design properties whose store has no entry yet, by reading
        // each one through getRuntimeValue with the project as runtime path. An empty project
        // covers every project. A failure on one property is logged and the loop continues; any
        // other failure is logged and never thrown.
        if( SharedPropertyManager.LOG.isDebugEnabled() )
            SharedPropertyManager.LOG.debug( "initializeRuntimeValues: project=" + project );
        try
        {
            if( StringUtil.isNullOrEmpty( project ) )
            {
                List<ProjectInfo> projects = ProjectManager.getProjects();
                Iterator<ProjectInfo> projectIter = projects.iterator();
                while( projectIter.hasNext() )
                {
                    ProjectInfo projectInfo = projectIter.next();
                    project = projectInfo.getName();
                    // this will create the defaults for all shared properties of all types with no runtime value set

                    List<SharedPropertyInfo> props = getDesignPropertyList( project );
                    Iterator<SharedPropertyInfo> iter = props.iterator();
                    while( iter.hasNext() )
                    {
                        SharedPropertyInfo prop = iter.next();
                        try
                        {
                            // The storage type indexes the store directly, and the exists check
                            // keeps existing values from being touched.
                            if( !daoArray[prop.getStorageType()].exists( project, prop.getFullNamespace() ) )
                                getRuntimeValue( prop.getStorageType(), prop.getFullNamespace(), project );
                        }
                        catch( Exception ex )
                        {

                            SharedPropertyManager.LOG
                                .error( "Could not initialize property " + prop.getFullNamespace() );
                        }
                    }
                }
            }
            else
            {
                // this will create the defaults for all shared properties of all types with no runtime value set
                List<SharedPropertyInfo> props = getDesignPropertyList( project );
                Iterator<SharedPropertyInfo> iter = props.iterator();
                while( iter.hasNext() )
                {
                    SharedPropertyInfo prop = iter.next();
                    try
                    {
                        if( !daoArray[prop.getStorageType()].exists( project, prop.getFullNamespace() ) )
                            getRuntimeValue( prop.getStorageType(), prop.getFullNamespace(), project );
                    }
                    catch( Exception ex )
                    {
                        SharedPropertyManager.LOG.error( "Could not initialize property " + prop.getFullNamespace() );
                    }
                }
            }
        }
        catch( Exception ex )
        {
            SharedPropertyManager.LOG.error( "Could Not Initialize Runtime Values", ex );
        }
    }

    /**
     * Delete the runtime values of properties that no longer have a design time definition.
     *
     * @param project the project whose obsolete runtime values will be cleaned up
     */
    public void clearObsoleteValues( String project )
    {
        // Removes stored runtime values that no design entry matches by equals. An empty project
        // recurses over each named project, and each recursive call catches and logs its own
        // errors, so one failing project does not stop the others.
        if( SharedPropertyManager.LOG.isDebugEnabled() )
        {
            SharedPropertyManager.LOG.debug( "clearObsoleteValues: project=" + project );
        }
        try
        {
            if( StringUtil.isNullOrEmpty( project ) )
            {
                List<ProjectInfo> projects = ProjectManager.getProjects();
                Iterator<ProjectInfo> projectIter = projects.iterator();
                while( projectIter.hasNext() )
                {
                    ProjectInfo projectInfo = projectIter.next();
                    String projectName = projectInfo.getName();
                    if( !StringUtil.isNullOrEmpty( projectName ) )
                    {
                        clearObsoleteValues( projectName );
                    }
                }
            }
            else
            {
                // Both stores are listed, and each removal uses the runtime entry's own project
                // and storage type.
                Collection<SharedPropertyInfo> runtimeProperties = getAllRuntimeProperties( project, null );

                List<SharedPropertyInfo> designPropertyList = getDesignPropertyList( project );

                for( SharedPropertyInfo runtimeProperty : runtimeProperties )
                {
                    if( designPropertyList.indexOf( runtimeProperty ) == -1 )
                    {
                        removeProperty(runtimeProperty.getProject(), runtimeProperty);
                    }
                }
            }
        }
        catch( Exception ex )
        {
            SharedPropertyManager.LOG.error( "Could Not Clear Obsolete Values", ex );
        }
    }

    /**
     * Accepts only 0 up to daoArray.length - 1, that is 0 or 1; -1 and anything larger throw
     * INVALID_TYPE.
     */
    private ISharedPropertiesDAO getDao( int type ) throws LHException
    {
        if( (type > ALL_STORAGE_TYPES) && (type < daoArray.length) )
        {
            return daoArray[type];
        }
        throw new LHException( "INVALID_TYPE" );
    }

    /**
     * A null property throws NO_PROPERTY_DEFINED. Without a runtime namespace, or with an empty
     * one, access is unrestricted. A protected property is placed in the caller's project and must
     * be part of the caller's namespace; otherwise ProtectedAccessException is thrown.
     */
    private static void accessCheck( SharedPropertyInfo property, SharedPropertyNamespace runtimeNamespace )
        throws LHException
    {
        if( property == null )
        {
            throw new LHException( "NO_PROPERTY_DEFINED" );
        }

        if( runtimeNamespace == null || runtimeNamespace.getNamespace().length() == 0 )
        {
            return;
        }

        if( property.isProtected() )
        {
            // Uses the runtime project, not the property's own project, so the comparison happens
            // within the caller's project.
            SharedPropertyNamespace propertyNs = new SharedPropertyNamespace( runtimeNamespace.getProject(),
                                                                              property.getNamespace() );
            if( !propertyNs.isPartOf( runtimeNamespace ) )
            {
                throw new ProtectedAccessException( propertyNs.getNamespace(), runtimeNamespace.getNamespace() );
            }
        }
    }

    /**
     * This will clear the runtime values of all shared properties of the specified project
     *
     * @param project the project that will cleared
     */
    public void clearRuntimeValues( String project ) throws Exception
    {
        // Removes every stored value of the project in both stores without recreating defaults;
        // resetRuntimeValues adds that step. An empty project throws before any store is touched,
        // and store failures are logged and rethrown.
        if( SharedPropertyManager.LOG.isDebugEnabled() )
            SharedPropertyManager.LOG.debug( "clearRuntimeValues: project=" + project );
        if( StringUtil.isNullOrEmpty( project ) )
        {
            throw new Exception( "No Project Specified" );
        }
        try
        {
            for(int i=0, n=daoArray.length;i<n;i++)
            {
                daoArray[i].removeAllProperties( project );

            }
        }
        catch( Exception e )
        {
            LOG.error( e );
            throw e;
        }
    }

    /**
     * This will clear the runtime value of shared property at the specified namespace
     *
     * @param project the project that will cleared
     */
    public void clearRuntimeValues( String project, String targetNamespace, int storageType ) throws Exception
    {
        // Removes one stored value. storageType indexes daoArray directly, without getDao, so a
        // value outside 0 and 1 raises an array index exception, which is logged and rethrown.
        if( StringUtil.isNullOrEmpty( project ) )
        {
            throw new Exception( "No Project Specified" );
        }
        try
        {
            daoArray[storageType].removeProperty( project, targetNamespace );

        }
        catch( Exception e )
        {
            LOG.error( e );
            throw e;
        }
    }

    /**
     * Merge the original properties with the new list of saved properties.  Any changes will be reflected.
     */
    public List<SharedPropertyInfo> mergeSharedProperties( String projectName,
                                                           List<SharedPropertyInfo> originalProps,
                                                           List<SharedPropertyInfo> newProps )
    {
        // For each new property, an equal original is kept, with its stamps, when checkAnyChanges
        // reports no change; otherwise the new object is taken. Originals missing from newProps
        // are dropped, and the result follows the order of newProps.
        List<SharedPropertyInfo> mergedProperties = new ArrayList<SharedPropertyInfo>();
        Iterator<SharedPropertyInfo> iter = newProps.iterator();
        while( iter.hasNext() )
        {
            SharedPropertyInfo newProp = iter.next();
            SharedPropertyInfo originalProp = null;
            int idx = originalProps.indexOf( newProp );
            boolean useNewProperty = false;
            // if the property was in the list of design properties, keep the original
            // unless the new one has changes
            if( idx > -1 )
            {
                originalProp = originalProps.get( idx );
                useNewProperty = newProp.checkAnyChanges( originalProp );
            }
            else
            {
                useNewProperty = true;
            }
            if( !useNewProperty && (originalProp != null) )
            {
                mergedProperties.add( originalProp );
            }
            else
            {
                mergedProperties.add( newProp );
            }
        }

        try
        {
            // Clears obsolete runtime values against the stored design document, not against the
            // merged list returned here; failures are only logged.
            clearObsoleteValues( projectName );
        }
        catch( Exception ex )
        {
            SharedPropertyManager.LOG.error( "Could Not Cleanup Obsolete Properties", ex );
        }

        return mergedProperties;
    }

    /**
     * Search through the runtime properties by the name
     * @param project - the project to search in
     * @param propertyName - the name of the property to search for
     * @return the matching runtime properties
     */
    public Collection<SharedPropertyInfo> searchRuntimeProperties( String project, String propertyName )
    {
        // Searches both stores by name and fills each hit's default from the design cache, by
        // project and then full namespace. Hits missing from the cache keep the default the store
        // returned. Any failure is logged, and the hits gathered so far are returned.
        if( designPropertiesCache == null )
        {
            designPropertiesCache = getAllDesignPropertiesMap();
        }

        Collection<SharedPropertyInfo> list = new ArrayList<SharedPropertyInfo>();

        try
        {
            for(int i=0, n=daoArray.length;i<n;i++)
            {
                PropertiesDAOResult result = daoArray[i].searchRuntimeProperties( project, propertyName );
                // Error entries trigger initialization, but the current result is still used as
                // returned.
                if( result.hasErrorProperties( project ) )
                {
                    initializeRuntimeValues( project );
                }

                for( SharedPropertyInfo iter : result.getReturnList() )
                {
                    Map<String, SharedPropertyInfo> projectMap = designPropertiesCache.get( iter.getProject() );
                    if( projectMap != null )
                    {
                        SharedPropertyInfo info = projectMap.get( iter.getFullNamespace() );
                        if( info != null )
                        {
                            iter.setDefaultValue( info.getDefaultValue() );
                        }
                    }
                }
                list.addAll( result.getReturnList() );
            }
        }
        catch( Exception ex )
        {
            SharedPropertyManager.LOG.error( "Error On Runtime Property Search: " + project + ", " + propertyName, ex );
        }

        return list;
    }

    /*
     * Cleanup the runtime values, and recreate them
     */
    public void resetRuntimeValues( String project ) throws Exception
    {
        // Clears both stores for the project and then seeds every design property again with its
        // default.
        clearRuntimeValues( project );
        initializeRuntimeValues( project );
    }
    /*
    * Cleanup the runtime value, and recreate it
    */
    public void resetRuntimeValues( String project, String targetNamespace, int storageType ) throws Exception
    {
        // Clears one stored value and reads it back at once, which stores the design default
        // again; the project is passed as the runtime path.
        clearRuntimeValues( project, targetNamespace, storageType );
        getRuntimeValue( storageType, targetNamespace, project );

    }
    /**
     * Resolves one bracketed variable inside a property path using the transaction's current
     * value. Only the first [ and the first ] after it are used, and the text between them is the
     * variable name. That name, without the brackets, is handed to stringReplace as the text to
     * swap for the variable's string value. Null or empty input, or input lacking both brackets,
     * is returned unchanged.
     */
    public String checkDynamicLink( int persistenceType, String variable, ITransactionInstance trxInstance )
        throws LHException
    {
        if( !StringUtil.isNullOrEmpty( variable ) )
        {
            // look to see if this is a dynamic link
            int begin = variable.indexOf( BEGIN );
            int end = variable.indexOf( END, begin );
            if( (begin > -1) && (end > -1) )
            {
                // this is a dynamic link
                String dynamicName = null;
                VariantData var = null;
                try
                {
                    // replace the variable name with the variable's current value
                    dynamicName = variable.substring( begin + 1, end );
                    // An unknown variable becomes INVALID_DYNAMIC_NAME, and a value without a
                    // string form becomes INVALID_DYNAMIC_NAME_TYPE.
                    var = trxInstance.getVariable( new VariableName( dynamicName ), true );
                    variable = LHUtilFunctions.stringReplace( variable, dynamicName, var.stringValue() );
                }
                catch( InvalidVariableException e )
                {
                    throw new LHException( "INVALID_DYNAMIC_NAME", e );
                }
                catch( DataConversionException e )
                {
                    throw new LHException( "INVALID_DYNAMIC_NAME_TYPE", e );
                }
            }
        }
        return variable;
    }

    /**
     * Builds a fresh map with one entry per project, each holding the parsed design map, which is
     * null if that project's document failed to parse. An SQLException while listing projects is
     * logged, and an empty map is returned.
     */
    public static Map<String, Map<String, SharedPropertyInfo>> getAllDesignPropertiesMap()
    {
        Map<String, Map<String, SharedPropertyInfo>> properties = new HashMap<String, Map<String, SharedPropertyInfo>>();
        try
        {
            List<ProjectInfo> projects = ProjectManager.getProjects();
            for( ProjectInfo iter : projects )
            {
                properties.put( iter.getName(), getDesignPropertyMap( iter.getName() ) );
            }
        }
        catch( SQLException e )
        {
            LOG.error( e );
        }
        return properties;
    }

    /**
     * Refreshes the cache after a design save. If no cache exists yet, all projects are loaded and
     * the content is ignored. With a project and content, only that project's entry is replaced by
     * the parsed content. A parse failure, or an empty project or content, rebuilds the whole
     * cache from storage instead.
     */
    public static void updateDesignCache( String project, String content )
    {
        if( designPropertiesCache == null )
        {
            designPropertiesCache = getAllDesignPropertiesMap();
            return;
        }
        if( !StringUtil.isNullOrEmpty( project ) && !StringUtil.isNullOrEmpty( content ) )
        {
            try
            {
                Map<String, SharedPropertyInfo> designProps = SharedPropertyUtilities.convertToMap( XMLHandler
                                                                                                        .createDocument( content ) );
                designPropertiesCache.put( project, designProps );
            }
            catch( Exception e )
            {
                LOG.error( e );
                designPropertiesCache = getAllDesignPropertiesMap();
            }
        }
        else
        {
            designPropertiesCache = getAllDesignPropertiesMap();
        }
    }

}
