-- Schema of the server's own tables (the XMII_* tables behind jdbc/XMIIDATASOURCE), for H2 2.x in
-- its default mode. Unquoted names, so the mixed-case names in the code's SQL resolve to them.
-- Columns and types follow the code's SQL and its JDBC calls: binary content (file text, blobs,
-- serialized objects) is BLOB, long text (logs, XML documents) is CLOB, ids drawn from
-- XMII_SEQUENCE are BIGINT keys. Applied once, when the database is new; db/seed.sql then adds
-- the rows the code reads and never writes.

CREATE TABLE IF NOT EXISTS XMII_ACTREQUEST (
    ENTRYDATE              TIMESTAMP,
    REQUESTID              BIGINT,
    STATUS                 VARCHAR(255),
    USERNAME               VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_ALERT (
    ID                     BIGINT NOT NULL,
    EXPIRATION             INTEGER,
    FILEPATH               VARCHAR(4000),
    LASTACTIONON           TIMESTAMP,
    LONGTEXT               VARCHAR(4000),
    RAISEDON               TIMESTAMP,
    REMARKS                BLOB,
    SEVERITY               SMALLINT,
    SHORTTEXT              VARCHAR(4000),
    SOURCEOBJECT           VARCHAR(4000),
    STATUS                 SMALLINT,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_ALERT_ACTIONS (
    ALERTID                BIGINT,
    NAME                   VARCHAR(255),
    URL                    VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS XMII_ALERT_CLEANUP (
    ID                     BIGINT NOT NULL,
    ALERTPATH              VARCHAR(4000),
    ALERTSEVERITY          SMALLINT,
    ALERTSTATUS            SMALLINT,
    CREATEDBY              VARCHAR(255),
    CREATEDON              TIMESTAMP,
    DESCRIPTION            VARCHAR(4000),
    ENABLED                VARCHAR(255),
    MODIFIEDBY             VARCHAR(255),
    MODIFIEDON             TIMESTAMP,
    NAME                   VARCHAR(255),
    OLDERBY                BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_ALERT_LOGS (
    ACTIVITY               VARCHAR(255),
    ALERTID                BIGINT,
    DATETIME               TIMESTAMP,
    USERID                 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_ALERT_ROLES (
    ALERTID                BIGINT,
    ROLE_USER              VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_ALRT_CNTAINER (
    ID                     BIGINT,
    ALERTID                BIGINT,
    PROPNAME               VARCHAR(255),
    PROPVALUE              VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS XMII_BREAKPOINTS (
    ID                     BIGINT,
    ACTIONNAME             VARCHAR(255),
    BREAKPOINTTYPE         SMALLINT,
    EXPRESSION             VARCHAR(4000),
    FILE                   BIGINT,
    USERNAME               VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_BUFFER (
    ID                     BIGINT NOT NULL,
    COMMENT                VARCHAR(4000),
    ENTRY_DATA             BLOB,
    ENTRY_TYPE             INTEGER,
    FILTER                 VARCHAR(4000),
    INITIAL_DATE_TIME      TIMESTAMP,
    LAST_RETRY_DATE        TIMESTAMP,
    RETRY_COUNT            INTEGER,
    STATUS                 INTEGER,
    USERNAME               VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_BUFFERHISTORY (
    ID                     BIGINT NOT NULL,
    BUFFER_ID              BIGINT,
    ERROR                  CLOB,
    RETRY_DATE             TIMESTAMP,
    STATUS                 INTEGER,
    SYSTEM                 VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_BUFFER_JOBS (
    DAYS_RETENTION         INTEGER,
    FILTER                 VARCHAR(4000),
    MAX_RETRY_COUNT        INTEGER,
    NEXT_RUN_TIME          TIMESTAMP,
    RETRY_INTERVAL         BIGINT,
    STATUS                 INTEGER,
    SYSTEM                 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_CAT_INFO (
    ID                     BIGINT NOT NULL,
    CATEGORYID             BIGINT,
    CATPATTERN             VARCHAR(4000),
    CATPATTERNUP           VARCHAR(4000),
    DEFID                  BIGINT,
    EUOM                   VARCHAR(255),
    UOM                    VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_CE_EXTN (
    DESCRIPTION            VARCHAR(4000),
    ENABLED                VARCHAR(255),
    EXTN_NAME              VARCHAR(255),
    EXTN_VALUE             BLOB,
    PROJECT                VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_CE_GBL_CNF (
    ID                     BIGINT,
    GROUPNAME              VARCHAR(255),
    GROUPTYPE              VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_CE_GBL_CNF_IN (
    ID                     BIGINT NOT NULL,
    CONFIGINSDESC          VARCHAR(4000),
    CONFIGINSNAME          VARCHAR(255),
    GROUPID                BIGINT,
    ISDEFAULT              VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_CE_GBL_CNF_PR (
    ID                     BIGINT,
    COMPOSITE              VARCHAR(255),
    GROUPID                BIGINT,
    LANGUAGEKEY            VARCHAR(255),
    MULTIVALUE             VARCHAR(4000),
    PARENTID               BIGINT,
    PROPNAME               VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_CE_GBL_CNF_VL (
    ID                     BIGINT NOT NULL,
    INSTANCEID             BIGINT,
    PROPID                 BIGINT,
    SETID                  BIGINT,
    VAL                    VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_CHANGELIST (
    ID                     BIGINT NOT NULL,
    APPROVEDBY             VARCHAR(255),
    CREATEDON              TIMESTAMP,
    DEFAULTCHANGELIST      VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    MODIFIEDON             TIMESTAMP,
    NAME                   VARCHAR(255),
    REMARKS                BLOB,
    STATUS                 VARCHAR(255),
    USERID                 VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_CHANGELIST_ST (
    ID                     BIGINT NOT NULL,
    DESCRIPTIONUP          VARCHAR(4000),
    NAMEUP                 VARCHAR(255),
    USERIDUP               VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_CHANGELST_LOG (
    ID                     BIGINT NOT NULL,
    CHANGELISTID           BIGINT,
    CLOPERATION            VARCHAR(255),
    DATETIME               TIMESTAMP,
    USERID                 VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_CLIENTINI (
    DEVICE                 VARCHAR(255),
    HEADERFIELD            VARCHAR(255),
    HEADERFIELDVALUE       VARCHAR(4000),
    MIMETYPE               VARCHAR(255),
    TOKEN                  VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_CMPNTCATEGORY (
    ID                     BIGINT NOT NULL,
    DESCRIPTION            VARCHAR(4000),
    LABEL                  VARCHAR(255),
    NAME                   VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_CMPNTJAR (
    NAME                   VARCHAR(255) NOT NULL,
    CONTENT                BLOB,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DEPLOYCOMPONENT        VARCHAR(255),
    PRIMARY KEY (NAME)
);

CREATE TABLE IF NOT EXISTS XMII_CMPNTLIST (
    ID                     BIGINT NOT NULL,
    ASSEMBLYNAME           VARCHAR(255),
    CATEGORYID             BIGINT,
    CLASSNAME              VARCHAR(255),
    COMPONENTTYPE          VARCHAR(255),
    CORE                   VARCHAR(255),
    DEPENDENCIES           VARCHAR(4000),
    DESCRIPTION            VARCHAR(4000),
    HELPFILENAME           VARCHAR(255),
    LABEL                  VARCHAR(255),
    NAME                   VARCHAR(255),
    REQSECURITY            VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_CONNECTORPROP (
    CONNECTORID            BIGINT NOT NULL,
    PROPNAME               VARCHAR(255) NOT NULL,
    PROPDEFAULTVALUE       VARCHAR(4000),
    PRIMARY KEY (CONNECTORID, PROPNAME)
);

CREATE TABLE IF NOT EXISTS XMII_CONNECTORS (
    ID                     BIGINT NOT NULL,
    CLASSNAME              VARCHAR(255),
    CONNECTORTYPEID        INTEGER,
    NAME                   VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_CONNECTORTYPE (
    ID                     BIGINT NOT NULL,
    NAME                   VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_CONNSTORE (
    CONN_ALIAS             VARCHAR(255) NOT NULL,
    CONN_TYPE              INTEGER NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    PRIMARY KEY (CONN_ALIAS, CONN_TYPE)
);

CREATE TABLE IF NOT EXISTS XMII_CONNSTOREPROP (
    CONN_ALIAS             VARCHAR(255) NOT NULL,
    CONN_TYPE              INTEGER NOT NULL,
    PROP_NAME              VARCHAR(255) NOT NULL,
    PROP_VALUE             VARCHAR(4000),
    PRIMARY KEY (CONN_ALIAS, CONN_TYPE, PROP_NAME)
);

CREATE TABLE IF NOT EXISTS XMII_CONTENTMAPS (
    NAME                   VARCHAR(255) NOT NULL,
    DESCRIPTION            VARCHAR(4000),
    LASTMODIFIEDDATE       TIMESTAMP,
    ROLES                  VARCHAR(4000),
    TARGET                 VARCHAR(4000),
    PRIMARY KEY (NAME)
);

CREATE TABLE IF NOT EXISTS XMII_COST_DATE (
    ID                     BIGINT NOT NULL,
    CATID                  BIGINT,
    FROMDATE               VARCHAR(255),
    TODATE                 VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_COST_DEF (
    ID                     BIGINT NOT NULL,
    DESCRIPTION            VARCHAR(4000),
    RULENAME               VARCHAR(255),
    RULENAMEUP             VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_COST_DET (
    ID                     BIGINT NOT NULL,
    CATEGORYID             BIGINT,
    CATEGORYNAME           VARCHAR(255),
    CATINFOID              BIGINT,
    COSTID                 BIGINT,
    DATEID                 BIGINT,
    EUOM                   VARCHAR(255),
    HOURID                 BIGINT,
    PRICE                  DECIMAL(31,10),
    RULENAME               VARCHAR(255),
    UOM                    VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_COST_RULE (
    ID                     BIGINT NOT NULL,
    DATEID                 BIGINT,
    FROMHOUR               INTEGER,
    LASTHOUR               INTEGER,
    PRICE                  DECIMAL(31,10),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_CREDROLESMAP (
    CREDKEY                VARCHAR(255),
    CREDROLE               VARCHAR(255),
    CREDTYPE               INTEGER
);

CREATE TABLE IF NOT EXISTS XMII_CREDSTORE (
    CREDKEY                VARCHAR(255) NOT NULL,
    CREDTYPE               INTEGER NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    CREDDATA               BLOB,
    ISPRIVATE              INTEGER,
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    PRIMARY KEY (CREDKEY, CREDTYPE)
);

CREATE TABLE IF NOT EXISTS XMII_CSTMATTRIB (
    NAME                   VARCHAR(255) NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DEFAULTVALUE           VARCHAR(4000),
    DESCRIPTION            VARCHAR(4000),
    FIELDSIZE              INTEGER,
    FIELDTYPE              INTEGER,
    FIELDVALIDATION        INTEGER,
    FIELDVALUES            VARCHAR(4000),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    REQUIRED               VARCHAR(255),
    PRIMARY KEY (NAME)
);

CREATE TABLE IF NOT EXISTS XMII_CSTMATTRIBMAP (
    ATTRIBUTENAME          VARCHAR(255),
    ATTRIBUTEVALUE         VARCHAR(4000),
    OBJECTNAME             VARCHAR(255),
    OBJECTTYPE             INTEGER,
    PRIORITY               INTEGER
);

CREATE TABLE IF NOT EXISTS XMII_CUSTOM_DATA (
    DATAVALUE              VARCHAR(4000),
    DEFID                  INTEGER,
    FILEPATH               VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS XMII_CUSTOM_DEFS (
    ID                     INTEGER,
    NAME                   VARCHAR(255),
    SOURCEXPATH            VARCHAR(4000),
    VALUETYPE              VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS XMII_CUSTOM_TAG (
    CLASSNAME              VARCHAR(255),
    GROUPID                BIGINT,
    TAGNAME                VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_CUSTTAG_GROUP (
    ID                     BIGINT NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DEPLOYCOMPONENT        VARCHAR(255),
    GROUPNAME              VARCHAR(255),
    NAMESPACE              VARCHAR(4000),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_DBGACTIONS (
    ACTIONNAME             VARCHAR(255),
    ACTIONSTATE            SMALLINT,
    SEQNUM                 BIGINT,
    STAMP                  BIGINT,
    TRXID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_DBGCMDS (
    ATTR1                  VARCHAR(4000),
    ATTR2                  VARCHAR(4000),
    CMDTYPE                SMALLINT,
    EXECSTAMP              BIGINT,
    MAINDATA               CLOB,
    REQSTAMP               BIGINT,
    SEQNUM                 BIGINT,
    STATUS                 SMALLINT,
    TRXID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_DBGLOGS (
    MESSAGE                CLOB,
    MSGLEVEL               INTEGER,
    SEQNUM                 BIGINT,
    STAMP                  BIGINT,
    TRXID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_DBGSESSION (
    TRXID                  BIGINT NOT NULL,
    EXPIRATION             TIMESTAMP,
    FILEID                 BIGINT,
    INPUTPARAMS            CLOB,
    LASTSEQNUM             BIGINT,
    STAMP                  BIGINT,
    TRXIMAGE               BLOB,
    TRXSTART               VARCHAR(255),
    TRXSTATE               SMALLINT,
    TRXSTATEDATA           BLOB,
    USERNAME               VARCHAR(255),
    PRIMARY KEY (TRXID)
);

CREATE TABLE IF NOT EXISTS XMII_DBGSTATUS (
    ACTIONTYPE             VARCHAR(255),
    EXCEPTIONSOURCE        VARCHAR(4000),
    EXCEPTIONTYPE          INTEGER,
    MESSAGE                VARCHAR(4000),
    SEQNUM                 BIGINT,
    STAMP                  BIGINT,
    STATDATE               BIGINT,
    STATUS                 INTEGER,
    TRXID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_DBGVARS (
    SEQNUM                 BIGINT,
    STAMP                  BIGINT,
    TRXID                  BIGINT,
    VARNAME                VARCHAR(255),
    VARTYPE                VARCHAR(255),
    VARVALUE               VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS XMII_DB_MEMORY (
    ID                     BIGINT NOT NULL,
    NAMESPACE              VARCHAR(4000),
    PROJECT                VARCHAR(255),
    PROPVALUE              BLOB,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_DEPENDENCIES (
    BUILDNUM               INTEGER,
    COMPONENT              VARCHAR(255),
    MAJOR                  INTEGER,
    MINOR                  INTEGER,
    NOTE_NUMBER            INTEGER,
    SUBMINOR               INTEGER
);

CREATE TABLE IF NOT EXISTS XMII_ENTITY_ASSOCT (
    ID                     BIGINT NOT NULL,
    FROM_ENTITY_ID         BIGINT,
    MULTIPLICITY           VARCHAR(255),
    NAME                   VARCHAR(255),
    NAVIGATION_NAME        VARCHAR(255),
    RELATION_TYPE          VARCHAR(255),
    TO_ENTITY_ID           BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_ENTITY_COLUMN (
    ID                     BIGINT NOT NULL,
    ENTITYID               BIGINT,
    IS_KEY                 VARCHAR(255),
    IS_NULL                VARCHAR(255),
    NAME                   VARCHAR(255),
    NAME_ALIAS             VARCHAR(255),
    SQL_TYPE               INTEGER,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_ENTITY_DETAIL (
    ID                     BIGINT NOT NULL,
    CREATED_BY             VARCHAR(255),
    CREATED_DATE           TIMESTAMP,
    DATA_SERVER            VARCHAR(255),
    ENTITY_NAME            VARCHAR(255),
    ENTITY_NAME_UP         VARCHAR(255),
    REFERENCE_OBJECT       VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_EN_ASSC_LINKS (
    ASSC_ID                BIGINT,
    FROM_COL_ID            BIGINT,
    TO_COL_ID              BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_ETCCATEGORY (
    ID                     BIGINT NOT NULL,
    CREATEDBY              VARCHAR(255),
    CREATEDON              TIMESTAMP,
    ETCOBJECTTYPE          SMALLINT,
    ICONPATH               VARCHAR(4000),
    ISDISCRETE             VARCHAR(255),
    MODIFIEDBY             VARCHAR(255),
    MODIFIEDON             TIMESTAMP,
    NAME                   VARCHAR(255),
    NAMEUP                 VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_ETCCATPSET (
    CATEGORYID             BIGINT,
    PROPERTYSETID          BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_ETCPROPERTIES (
    ID                     BIGINT NOT NULL,
    ALIASNAME              VARCHAR(255),
    ALIASNAMEUP            VARCHAR(255),
    ANALYSISRELEVANT       VARCHAR(255),
    CREATEDBY              VARCHAR(255),
    CREATEDON              TIMESTAMP,
    DESCRIPTION            VARCHAR(4000),
    MODIFIEDBY             VARCHAR(255),
    MODIFIEDON             TIMESTAMP,
    PROPERTYDATATYPE       INTEGER,
    PROPERTYNAME           VARCHAR(255),
    PROPERTYNAMEALIAS      VARCHAR(255),
    PROPERTYNAMEUP         VARCHAR(255),
    PROPERTYSETID          BIGINT,
    PROPERTYVALUE          BLOB,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_ETCPROPSETS (
    ID                     BIGINT NOT NULL,
    CREATEDBY              VARCHAR(255),
    CREATEDON              TIMESTAMP,
    DESCRIPTION            VARCHAR(4000),
    MODIFIEDBY             VARCHAR(255),
    MODIFIEDON             TIMESTAMP,
    NAME                   VARCHAR(255),
    NAMEUP                 VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_FILES (
    ID                     BIGINT NOT NULL,
    CHECKEDOUTBY           VARCHAR(255),
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    FILESIZE               BIGINT,
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    NAME                   VARCHAR(255),
    PATHID                 BIGINT,
    REMOTEPATH             VARCHAR(4000),
    RESOURCEID             VARCHAR(255),
    STATUS                 VARCHAR(255),
    TEXT                   BLOB,
    VERSION                VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_FILE_LOCK (
    FILEID                 BIGINT,
    IS_WEBIDE              INTEGER,
    USERNAME               VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_GLOBALS (
    NAME                   VARCHAR(255) NOT NULL,
    DESCRIPTION            VARCHAR(4000),
    MAXRANGE               DOUBLE PRECISION,
    MINRANGE               DOUBLE PRECISION,
    READONLY               VARCHAR(255),
    ROWTYPE                VARCHAR(255),
    ROWVALUE               CLOB,
    PRIMARY KEY (NAME)
);

CREATE TABLE IF NOT EXISTS XMII_HELPLINKS (
    KEYNAME                VARCHAR(255) NOT NULL,
    LINKVALUE              VARCHAR(4000),
    PRIMARY KEY (KEYNAME)
);

CREATE TABLE IF NOT EXISTS XMII_INDEXING (
    DETAIL                 VARCHAR(4000),
    FILEID                 BIGINT,
    INDEXTYPE              INTEGER,
    INDEXVALUE             VARCHAR(4000),
    REFNAME                VARCHAR(255),
    REFPATH                VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS XMII_INIT (
    PROP_NAME              VARCHAR(255) NOT NULL,
    PROP_VALUE             VARCHAR(4000),
    PRIMARY KEY (PROP_NAME)
);

CREATE TABLE IF NOT EXISTS XMII_JCOMESSAGES (
    MESSAGEID              BIGINT NOT NULL,
    CATEGORY               VARCHAR(255),
    DOCNUMBER              VARCHAR(255),
    DOCXML                 CLOB,
    FLAGGED                VARCHAR(255),
    JCOSERVERID            BIGINT,
    MESSAGENAME            VARCHAR(4000),
    MESSAGENUMBER          INTEGER,
    MESSAGETYPE            INTEGER,
    MESSAGEUID             VARCHAR(255),
    PACKETID               BIGINT,
    PROCESSINGDATETIME     TIMESTAMP,
    RECEIVEDDATETIME       TIMESTAMP,
    SERVER                 VARCHAR(255),
    STATUS                 INTEGER,
    STATUSTEXT             CLOB,
    PRIMARY KEY (MESSAGEID)
);

CREATE TABLE IF NOT EXISTS XMII_JCOMSGCAT (
    CATEGORY               VARCHAR(255),
    CATEGORYTYPE           INTEGER,
    CREATEDBY              VARCHAR(255),
    CREATEDDATE            TIMESTAMP,
    DESCRIPTION            VARCHAR(4000),
    STATUS                 INTEGER
);

CREATE TABLE IF NOT EXISTS XMII_JCOMSGCLEANUP (
    ID                     BIGINT NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    ENABLED                VARCHAR(255),
    JCOSERVERID            BIGINT,
    MESSAGENAME            VARCHAR(4000),
    MESSAGETYPE            INTEGER,
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    NAME                   VARCHAR(255),
    OLDERBY                BIGINT,
    RUNINTERVAL            BIGINT,
    STATUS                 INTEGER,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_JCOPROCRULES (
    ID                     BIGINT NOT NULL,
    CATEGORY               VARCHAR(255),
    CREATEDBY              VARCHAR(255),
    CREATEDDATE            TIMESTAMP,
    DESCRIPTION            VARCHAR(4000),
    JCOSERVERID            BIGINT,
    LOGLEVEL               VARCHAR(255),
    MODIFIEDBY             VARCHAR(255),
    MODIFIEDDATE           TIMESTAMP,
    MSGNAME                VARCHAR(255),
    MSGTYPE                INTEGER,
    PERSISTENCE            VARCHAR(255),
    RULENAME               VARCHAR(255),
    TRANSACTIONNAME        VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_JCORULEPROP (
    PROCRULEID             BIGINT,
    PROPNAME               VARCHAR(255),
    PROPTYPE               INTEGER,
    PROPVALUE              VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS XMII_JCOSERVER (
    ID                     BIGINT NOT NULL,
    ALLOWPARAPROCESS       VARCHAR(255),
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    DIRECTION              VARCHAR(255),
    ENABLED                VARCHAR(255),
    MESSAGENAME            VARCHAR(4000),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    NAME                   VARCHAR(255),
    NOOFMESSAGES           INTEGER,
    PROGRAMID              VARCHAR(255),
    SAPCLIENT              VARCHAR(255),
    SAPSERVER              VARCHAR(255),
    SERVERTYPE             INTEGER,
    USELEGACYFORMAT        VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_JDBCDRIVERS (
    NAME                   VARCHAR(255) NOT NULL,
    CONTENT                BLOB,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    PRIMARY KEY (NAME)
);

CREATE TABLE IF NOT EXISTS XMII_JOBHISTORY (
    DURATION               BIGINT,
    JOBID                  BIGINT,
    PLANNED_EXEC_TIME      TIMESTAMP,
    RUNTIME                TIMESTAMP,
    STATUS                 INTEGER,
    SYSTEM                 VARCHAR(255),
    TEXT                   CLOB,
    THREAD_NAME            VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_JOBPROP (
    JOBID                  BIGINT,
    PROPNAME               VARCHAR(255),
    PROPVALUE              VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS XMII_JOBS (
    ID                     BIGINT NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    ENABLED                VARCHAR(255),
    FILEID                 BIGINT,
    FILEPATH               VARCHAR(4000),
    LASTRUNTIME            TIMESTAMP,
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    NAME                   VARCHAR(255),
    NEXTRUNTIME            TIMESTAMP,
    PATTERN                VARCHAR(4000),
    STATUS                 INTEGER,
    SYSTEM                 VARCHAR(255),
    THREAD_NAME            VARCHAR(255),
    WORKERCLASSNAME        VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_KPIGROUPFIELD (
    AGGTYPE                INTEGER,
    BNAME                  VARCHAR(255),
    FNAME                  VARCHAR(255),
    FULL_KPI_PATH          VARCHAR(4000),
    KPIID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_KPI_DIMENSION (
    DIMENSIONNAME          VARCHAR(255),
    DIMENSIONVALUE         VARCHAR(4000),
    KPIHIERARCHY           VARCHAR(255),
    KPIID                  BIGINT,
    SEARCHTEMPLATEID       BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_KPI_HIERARCHY (
    KPIHIERARCHY           VARCHAR(255),
    KPIID                  BIGINT,
    KPIPATH                VARCHAR(4000),
    MODE                   SMALLINT,
    PARENTKPIID            BIGINT,
    SEARCHTEMPLATEID       BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_KPI_HOURS (
    ID                     BIGINT NOT NULL,
    KPI_DAY                INTEGER,
    KPI_HOUR               INTEGER,
    KPI_MONTH              INTEGER,
    KPI_QUARTER            VARCHAR(255),
    KPI_WEEK               INTEGER,
    KPI_YEAR               INTEGER,
    TIMESTRING             VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_KPI_MINUTES (
    KPI_MINUTE             INTEGER NOT NULL,
    KPI_10MINUTE           INTEGER,
    KPI_15MINUTE           INTEGER,
    KPI_20MINUTE           INTEGER,
    KPI_30MINUTE           INTEGER,
    KPI_5MINUTE            INTEGER,
    PRIMARY KEY (KPI_MINUTE)
);

CREATE TABLE IF NOT EXISTS XMII_KPI_RELATIONS (
    CHILDKPIID             BIGINT,
    CHILDKPINAME           VARCHAR(255),
    KPIID                  BIGINT,
    KPINAME                VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_KPI_ROLES (
    ASSIGNEDROLE           VARCHAR(255),
    KPINAME                VARCHAR(255),
    MODE                   INTEGER
);

CREATE TABLE IF NOT EXISTS XMII_KPI_TBS (
    FILEID                 BIGINT,
    FULL_KPI_PATH          VARCHAR(4000),
    GEN_TABLE_NAME         VARCHAR(255),
    TAG_KPI_TABLE_ACT      VARCHAR(255),
    TIMEZONEID             VARCHAR(255),
    TIMEZONE_OFFSET        INTEGER,
    UOM                    VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_LANGUAGES (
    LOCALE                 VARCHAR(255) NOT NULL,
    PRIMARY KEY (LOCALE)
);

CREATE TABLE IF NOT EXISTS XMII_LOCALIZATION (
    KEYNAME                VARCHAR(4000) NOT NULL,
    LOCALE                 VARCHAR(255) NOT NULL,
    TEXTVALUE              VARCHAR(4000),
    PRIMARY KEY (KEYNAME, LOCALE)
);

CREATE TABLE IF NOT EXISTS XMII_MDO_LOGS (
    ID                     BIGINT NOT NULL,
    FILEID                 BIGINT,
    LOGENTRY               CLOB,
    MSGLEVEL               INTEGER,
    STAMP                  TIMESTAMP,
    TASKID                 VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_MDO_TASKS (
    FILEID                 BIGINT,
    MSGLEVEL               INTEGER,
    STAMP                  TIMESTAMP,
    TASKID                 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_NODEADMIN_ACT (
    ADMIN_GROUP            VARCHAR(255),
    ISINHERITED            VARCHAR(255),
    NODE_ID                BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_NODE_ADMIN (
    ADMIN_GROUP            VARCHAR(255),
    ISINHERITED            VARCHAR(255),
    NODE_ID                BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_NWDIPROPS (
    PROP_NAME              VARCHAR(100) NOT NULL,
    PROP_VALUE             VARCHAR(4000),
    PRIMARY KEY (PROP_NAME)
);

CREATE TABLE IF NOT EXISTS XMII_PATHS (
    ID                     BIGINT NOT NULL,
    CHECKEDOUTBY           VARCHAR(255),
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    FULLPATH               VARCHAR(4000),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    PARENTID               BIGINT,
    REMOTEPATH             VARCHAR(4000),
    STATUS                 VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_PDF_FONTS (
    CONFIGNAME             VARCHAR(255) NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    EMBEDDED               VARCHAR(255),
    ENCODING               VARCHAR(255),
    FONTFILE               BLOB,
    FONTNAME               VARCHAR(255),
    PRIMARY KEY (CONFIGNAME)
);

CREATE TABLE IF NOT EXISTS XMII_PE_COL_DEFINE (
    ID                     BIGINT NOT NULL,
    ANALYSISRELEVANT       VARCHAR(255),
    COLUMNNAME             VARCHAR(255),
    DATATYPE               INTEGER,
    DESCRIPTION            VARCHAR(4000),
    ISWEIGHT               VARCHAR(255),
    JOINCONDITION          VARCHAR(4000),
    MAPPINGPROPERTY        VARCHAR(255),
    TARGETCOLUMN           VARCHAR(4000),
    TARGETTABLE            VARCHAR(4000),
    TEMPLATEID             BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_PE_INF (
    ID                     BIGINT NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    NAME                   VARCHAR(255),
    SERVERNAME             VARCHAR(255),
    TABLENAME              VARCHAR(255),
    TEMPLATEID             BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_PE_TMPLTS (
    ID                     BIGINT NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    LOCKEDBY               VARCHAR(255),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    NAME                   VARCHAR(255),
    TMPLTTYPE              VARCHAR(255),
    PRIMARY KEY (ID)
);

-- PICAnalysisUtility drops and recreates this table with one more column per analysis-relevant
-- property; these are its fixed columns, so that it can be read before the first analysis.

CREATE TABLE IF NOT EXISTS XMII_PIC_ANALYSIS (
    XMII_PIC_NODEID        NUMERIC(19) NOT NULL,
    XMII_PIC_NODETYPE      VARCHAR(10) NOT NULL,
    XMII_PIC_NAME          VARCHAR(100),
    XMII_PIC_PARENTID      NUMERIC(19),
    XMII_PIC_NAMESPACE     VARCHAR(999),
    XMII_PIC_CATEGORY      NUMERIC(19),
    XMII_PIC_KPIPATH       VARCHAR(501),
    PRIMARY KEY (XMII_PIC_NODEID, XMII_PIC_NODETYPE)
);

CREATE TABLE IF NOT EXISTS XMII_PIC_JRA_CONN (
    ID                     BIGINT NOT NULL,
    ISCURRENT              VARCHAR(255),
    JRA_ID                 BIGINT,
    SAPCLIENT              VARCHAR(255),
    SAPSERVER              VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_PROFILES (
    NAME                   VARCHAR(255) NOT NULL,
    PROFILETYPE            VARCHAR(255) NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    XMLDATA                BLOB,
    PRIMARY KEY (NAME, PROFILETYPE)
);

CREATE TABLE IF NOT EXISTS XMII_PROJECTPRMMAP (
    PROJECT_NAME           VARCHAR(255),
    ROLE_NAME              VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_PROJECTS (
    NAME                   VARCHAR(255) NOT NULL,
    COMPONENTNAME          VARCHAR(255),
    DCNAME                 VARCHAR(255),
    DCVENDOR               VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    HIDDEN                 VARCHAR(255),
    MONITORING             VARCHAR(255) DEFAULT 'F',
    PATHID                 BIGINT,
    REFERENCE              VARCHAR(255),
    SCNAME                 VARCHAR(255),
    SCVENDOR               VARCHAR(255),
    SYSTEM                 VARCHAR(255),
    PRIMARY KEY (NAME)
);

CREATE TABLE IF NOT EXISTS XMII_PROPS_CONTEXT (
    CONTEXTID              BIGINT,
    CONTEXTNAME            VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS XMII_PROP_GROUPS (
    GROUPID                BIGINT,
    GROUPNAME              VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_QPCOMMENTS (
    CHARTNAME              VARCHAR(255),
    CHARTTYPE              VARCHAR(255),
    COMMENTS               VARCHAR(4000),
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DELETED                VARCHAR(255),
    ELEMENTKEY             VARCHAR(255),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_QPSUPPDPOINTS (
    CHARTNAME              VARCHAR(255),
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    ELEMENTKEY             VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_QPSUPRSDPOINT (
    CHARTNAME              VARCHAR(255),
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    ELEMENTKEY             VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_QUERYCACHE (
    ID                     INTEGER NOT NULL,
    CREATED                TIMESTAMP,
    EXPIRATION             TIMESTAMP,
    PARAMS                 BLOB,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_SAPDFLTSERVER (
    ID                     BIGINT,
    SERVER                 VARCHAR(255),
    SERVER_TYPE            VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_SAPDFLTSRVPRP (
    PROPDEFAULTVALUE       VARCHAR(4000),
    PROPNAME               VARCHAR(255),
    SERVER_ID              BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_SAPSERVERPROP (
    PROPNAME               VARCHAR(255),
    PROPVALUE              VARCHAR(4000),
    SERVER_ALIAS           VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_SAPSERVERS (
    SERVER                 VARCHAR(255),
    SERVER_ALIAS           VARCHAR(255),
    SERVER_TYPE            VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_SCHEDULES (
    NAME                   VARCHAR(255) NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    DISPLAYNAME            VARCHAR(255),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    TIMEPERIODS            VARCHAR(4000),
    PRIMARY KEY (NAME)
);

CREATE TABLE IF NOT EXISTS XMII_SCHED_HISTORY (
    CURRENTUSER            VARCHAR(255),
    HISTORY                TIMESTAMP,
    STATUS                 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_SCHED_STATUS (
    EXPECTED_STATUS        INTEGER
);

CREATE TABLE IF NOT EXISTS XMII_SEQUENCE (
    NAME                   VARCHAR(255) NOT NULL,
    SEQVAL                 BIGINT,
    PRIMARY KEY (NAME)
);

CREATE TABLE IF NOT EXISTS XMII_SERVERPRMMAP (
    ROLENAME               VARCHAR(255),
    SERVERNAME             VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_SERVERPROP (
    SERVERNAME             VARCHAR(255) NOT NULL,
    PROPNAME               VARCHAR(255) NOT NULL,
    PROPVALUE              VARCHAR(4000),
    PRIMARY KEY (SERVERNAME, PROPNAME)
);

CREATE TABLE IF NOT EXISTS XMII_SERVERS (
    NAME                   VARCHAR(255) NOT NULL,
    CONNECTORID            BIGINT,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    ENABLED                VARCHAR(255),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    PRIMARY KEY (NAME)
);

CREATE TABLE IF NOT EXISTS XMII_SERVERUSERMAP (
    SERVERNAME             VARCHAR(255),
    USERNAME               VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_SHIFTSCHEDULE (
    ID                     BIGINT NOT NULL,
    FROMDATE               VARCHAR(255),
    PATTERNID              BIGINT,
    SCHEDULENAME           VARCHAR(255),
    TODATE                 VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_SHIFT_DET (
    ID                     BIGINT NOT NULL,
    HOURID                 BIGINT,
    PATTERNID              BIGINT,
    PATTERNNAME            VARCHAR(4000),
    SCHEDULENAME           VARCHAR(255),
    SHIFTDAY               INTEGER,
    SHIFTHOUR              INTEGER,
    SHIFTMONTH             INTEGER,
    SHIFTNAME              VARCHAR(255),
    SHIFTQUARTER           VARCHAR(255),
    SHIFTWEEK              INTEGER,
    SHIFTYEAR              INTEGER,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_SHIFT_PATTERN (
    ID                     BIGINT NOT NULL,
    DESCRIPTION            VARCHAR(4000),
    PATTERNNAME            VARCHAR(4000),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_SIMLATRGROUPS (
    GROUPNAME              VARCHAR(255),
    SIMULATORNAME          VARCHAR(255),
    TAGNAME                VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_SIMLATRTAGS (
    MAXRANGE               VARCHAR(255),
    MINRANGE               VARCHAR(255),
    SIMULATORNAME          VARCHAR(255),
    TAGNAME                VARCHAR(255),
    TAGTYPE                VARCHAR(255),
    TAGVALUE               VARCHAR(4000),
    WRITETAG               VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_SRCH_TEMPLATE (
    ID                     BIGINT NOT NULL,
    CREATEDON              TIMESTAMP,
    DESCRIPTION            VARCHAR(4000),
    DURATION               VARCHAR(255),
    ENDDATE                TIMESTAMP,
    MODIFIEDON             TIMESTAMP,
    NAME                   VARCHAR(255),
    STARTDATE              TIMESTAMP,
    USERNAME               VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_STATSFILE (
    FILEID                 BIGINT,
    MAXRUNTIME             BIGINT,
    MINRUNTIME             BIGINT,
    NUMBEROFRUNS           BIGINT,
    RECORDEDDATE           TIMESTAMP,
    TOTALRUNTIME           BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_STATSLOGIN (
    LOGINCOUNT             BIGINT,
    RECORDEDDATE           TIMESTAMP,
    USERNAME               VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_STATSMSGS (
    MAPPEDCATEGORY         BIGINT,
    NORULEDEFINED          BIGINT,
    PROCESSINGERROR        BIGINT,
    PROCESSINGEXCEPT       BIGINT,
    RECORDEDDATE           TIMESTAMP,
    SERVERNAME             VARCHAR(255),
    TOTALDUPLICATE         BIGINT,
    TOTALRECEIVED          BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_STATSSERVER (
    COMMERRORS             BIGINT,
    ERRORCOUNT             BIGINT,
    NUMBEROFHITS           BIGINT,
    RECORDEDDATE           TIMESTAMP,
    ROWSRETURNED           BIGINT,
    SERVERNAME             VARCHAR(255),
    TIMETORUN              BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_STATSTRX (
    ID                     BIGINT,
    ACTION_NAME            VARCHAR(255),
    LINK_DESTINATION       CLOB,
    PARENTTRXID            BIGINT,
    ROOTTRXID              BIGINT,
    SEQ_ID                 BIGINT,
    STATS_AVG              BIGINT,
    STATS_COUNT            BIGINT,
    STATS_MAX              BIGINT,
    STATS_MIN              BIGINT,
    STATS_TOTAL            BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_STATSUSER (
    NUMBERREQUESTS         BIGINT,
    RECORDEDDATE           TIMESTAMP,
    ROWSRETURNED           BIGINT,
    USERNAME               VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_SYSPRM (
    NAME                   VARCHAR(255) NOT NULL,
    DESCRIPTION            VARCHAR(4000),
    LISTABLE               VARCHAR(255),
    PRIMARY KEY (NAME)
);

CREATE TABLE IF NOT EXISTS XMII_SYSPRMMAP (
    ROLENAME               VARCHAR(255),
    SYSPRMNAME             VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_SYSPROPS (
    PROP_NAME              VARCHAR(100) NOT NULL,
    PROP_VALUE             VARCHAR(4000),
    PRIMARY KEY (PROP_NAME)
);

CREATE TABLE IF NOT EXISTS XMII_TAG (
    ID                     BIGINT NOT NULL,
    CATEGORYID             BIGINT,
    CHANGELISTID           BIGINT,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    FULL_KPI_PATH          VARCHAR(4000),
    ISCATEGORYSYNC         VARCHAR(255),
    ISINACTIVE             VARCHAR(255),
    LOCKEDBY               VARCHAR(255),
    MAPPINGTYPE            SMALLINT,
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    NAME                   VARCHAR(255),
    NAMESPACE              VARCHAR(4000),
    SERVERNAME             VARCHAR(255),
    SERVERNAMESPACE        VARCHAR(4000),
    SRCHKEYWORDS           VARCHAR(4000),
    TAGALIAS               VARCHAR(255),
    TAGGROUPID             BIGINT,
    TAGOPERATION           VARCHAR(255),
    TRX_PATH               VARCHAR(4000),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_TAGDEPENDENCY (
    CONTENT                BLOB,
    GROUPID                BIGINT,
    JARNAME                VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_TAGGROUP (
    ID                     BIGINT NOT NULL,
    CATEGORYID             BIGINT,
    CHANGELISTID           BIGINT,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    ISCATEGORYSYNC         VARCHAR(255),
    LOCKEDBY               VARCHAR(255),
    MAPPINGTYPE            SMALLINT,
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    NAME                   VARCHAR(255),
    NAMESPACE              VARCHAR(4000),
    PARENTID               BIGINT,
    SRCHKEYWORDS           VARCHAR(4000),
    TAGGROUPOPERATION      VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_TAGGROUP_ACT (
    ID                     BIGINT NOT NULL,
    APPLIEDBY              VARCHAR(255),
    APPLIEDON              TIMESTAMP,
    APPROVEDBY             VARCHAR(255),
    APPROVEDON             TIMESTAMP,
    CATEGORYID             BIGINT,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    MAPPINGTYPE            SMALLINT,
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    NAME                   VARCHAR(255),
    NAMESPACE              VARCHAR(4000),
    PARENTID               BIGINT,
    SRCHKEYWORDS           VARCHAR(4000),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_TAGGROUP_ST (
    ID                     BIGINT NOT NULL,
    DESCRIPTIONUP          VARCHAR(4000),
    NAMESPACEUP            VARCHAR(4000),
    NAMEUP                 VARCHAR(255),
    SRCHKEYWORDSUP         VARCHAR(4000),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_TAGGRP_ACT_ST (
    ID                     BIGINT NOT NULL,
    APPLIEDBYUP            VARCHAR(255),
    APPROVEDBYUP           VARCHAR(255),
    DESCRIPTIONUP          VARCHAR(4000),
    NAMESPACEUP            VARCHAR(4000),
    NAMEUP                 VARCHAR(255),
    SRCHKEYWORDSUP         VARCHAR(4000),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_TAGG_AUTH (
    DELETEPERM             VARCHAR(255),
    EXECUTEPERM            VARCHAR(255),
    PROPAGATE              VARCHAR(255),
    READPERM               VARCHAR(255),
    TAGGROUPID             BIGINT,
    TRANSPORTPERM          VARCHAR(255),
    USERGROUP              VARCHAR(255),
    WRITEPERM              VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_TAGG_AUTH_ACT (
    DELETEPERM             VARCHAR(255),
    EXECUTEPERM            VARCHAR(255),
    PROPAGATE              VARCHAR(255),
    READPERM               VARCHAR(255),
    TAGGROUPID             BIGINT,
    TRANSPORTPERM          VARCHAR(255),
    USERGROUP              VARCHAR(255),
    WRITEPERM              VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_TAGKPIDIM (
    TAGID                  BIGINT,
    COLUMNNAME             VARCHAR(255),
    DIMENSIONNAME          VARCHAR(255),
    VALUEPATH              VARCHAR(4000),
    VALUETYPE              VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_TAGKPIDIM_ACT (
    COLUMNNAME             VARCHAR(255),
    DIMENSIONNAME          VARCHAR(255),
    TAGID                  BIGINT,
    VALUEPATH              VARCHAR(4000),
    VALUETYPE              VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS XMII_TAGPROP (
    PCOMETADATANAME        VARCHAR(255),
    PROPERTYDATATYPE       SMALLINT,
    PROPERTYNAME           VARCHAR(255),
    PROPERTYNAMEUP         VARCHAR(255),
    PROPERTYSETID          BIGINT,
    PROPERTYTYPE           VARCHAR(255),
    PROPERTYTYPEUP         VARCHAR(255),
    PROPERTYVALUE          BLOB,
    PROPSTRINGVALUE        VARCHAR(4000),
    PROPSTRINGVALUEUP      VARCHAR(4000),
    TAGID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TAGPROP_ACT (
    PCOMETADATANAME        VARCHAR(255),
    PROPERTYDATATYPE       SMALLINT,
    PROPERTYNAME           VARCHAR(255),
    PROPERTYNAMEUP         VARCHAR(255),
    PROPERTYSETID          BIGINT,
    PROPERTYTYPE           VARCHAR(255),
    PROPERTYTYPEUP         VARCHAR(255),
    PROPERTYVALUE          BLOB,
    PROPSTRINGVALUE        VARCHAR(4000),
    PROPSTRINGVALUEUP      VARCHAR(4000),
    TAGID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TAGPROP_LOG (
    ID                     BIGINT NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    PROPCURRENTVALUE       BLOB,
    PROPERTYNAME           VARCHAR(255),
    PROPERTYOLDVALUE       BLOB,
    TAGID                  BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_TAG_ACT (
    ID                     BIGINT NOT NULL,
    APPLIEDBY              VARCHAR(255),
    APPLIEDON              TIMESTAMP,
    APPROVEDBY             VARCHAR(255),
    APPROVEDON             TIMESTAMP,
    CATEGORYID             BIGINT,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    FULL_KPI_PATH          VARCHAR(4000),
    ISINACTIVE             VARCHAR(255),
    MAPPINGTYPE            SMALLINT,
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    NAME                   VARCHAR(255),
    NAMESPACE              VARCHAR(4000),
    SERVERNAME             VARCHAR(255),
    SRCHKEYWORDS           VARCHAR(4000),
    SRCHTAGNAMESPACE       VARCHAR(4000),
    TAGALIAS               VARCHAR(255),
    TAGGROUPID             BIGINT,
    TRX_PATH               VARCHAR(4000),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_TAG_ACT_ST (
    ID                     BIGINT NOT NULL,
    APPLIEDBYUP            VARCHAR(255),
    APPROVEDBYUP           VARCHAR(255),
    DESCRIPTIONUP          VARCHAR(4000),
    FULL_KPI_PATH          VARCHAR(4000),
    NAMESPACEUP            VARCHAR(4000),
    NAMEUP                 VARCHAR(255),
    SRCHKEYWORDSUP         VARCHAR(4000),
    TRX_PATH               VARCHAR(4000),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_TAG_ATTRIB (
    GROUPID                BIGINT,
    PARAMNAME              VARCHAR(255),
    REQUIRED               VARCHAR(255),
    TAGNAME                VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_TAG_ETC (
    KPIID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TAG_METAINFO (
    JRA_PIC_ID             BIGINT,
    TAGID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TAG_PROPSET (
    CATEGORYID             BIGINT,
    ISSYNC                 VARCHAR(255),
    PROPERTYSETID          BIGINT,
    TAGID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TAG_PSET_ACT (
    CATEGORYID             BIGINT,
    PROPERTYSETID          BIGINT,
    TAGID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TAG_ST (
    ID                     BIGINT NOT NULL,
    DESCRIPTIONUP          VARCHAR(4000),
    FULL_KPI_PATH          VARCHAR(4000),
    NAMESPACEUP            VARCHAR(4000),
    NAMEUP                 VARCHAR(255),
    SRCHKEYWORDSUP         VARCHAR(4000),
    TRX_PATH               VARCHAR(4000),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_TAG_TRX (
    PARAMNAME              VARCHAR(255),
    PARAMTYPE              VARCHAR(255),
    PARAMVALUE             VARCHAR(4000),
    TAGID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TAG_TRX_ACT (
    PARAMNAME              VARCHAR(255),
    PARAMTYPE              VARCHAR(255),
    PARAMVALUE             VARCHAR(4000),
    TAGID                  BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TARIFF_CAT (
    ID                     BIGINT NOT NULL,
    CATINFOID              BIGINT,
    TARIFFID               BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_TEMPFILES (
    NAME                   VARCHAR(4000) NOT NULL,
    CREATED                TIMESTAMP,
    DESCRIPTION            VARCHAR(4000),
    FILETYPE               VARCHAR(255),
    TEXT                   BLOB,
    PRIMARY KEY (NAME)
);

CREATE TABLE IF NOT EXISTS XMII_TG_AUTH_TASK (
    CHANGELISTID           BIGINT,
    NAMESPACE              VARCHAR(4000),
    STATUS                 VARCHAR(255),
    TAGGROUPID             BIGINT,
    USERNAME               VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_TG_METAINFO (
    JRA_PIC_ID             BIGINT,
    TGID                   BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TG_PROP (
    PROPERTYDATATYPE       SMALLINT,
    PROPERTYNAME           VARCHAR(255),
    PROPERTYNAMEUP         VARCHAR(255),
    PROPERTYSETID          BIGINT,
    PROPERTYTYPE           VARCHAR(255),
    PROPERTYTYPEUP         VARCHAR(255),
    PROPERTYVALUE          BLOB,
    PROPSTRINGVALUE        VARCHAR(4000),
    PROPSTRINGVALUEUP      VARCHAR(4000),
    TAGGROUPID             BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TG_PROP_ACT (
    PROPERTYDATATYPE       INTEGER,
    PROPERTYNAME           VARCHAR(255),
    PROPERTYNAMEUP         VARCHAR(255),
    PROPERTYSETID          BIGINT,
    PROPERTYTYPE           VARCHAR(255),
    PROPERTYTYPEUP         VARCHAR(255),
    PROPERTYVALUE          BLOB,
    PROPSTRINGVALUE        VARCHAR(4000),
    PROPSTRINGVALUEUP      VARCHAR(4000),
    TAGGROUPID             BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TG_PROP_LOG (
    ID                     BIGINT NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    PROPCURRENTVALUE       BLOB,
    PROPERTYNAME           VARCHAR(255),
    PROPERTYOLDVALUE       BLOB,
    TAGGROUPID             BIGINT,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_TG_PSET (
    CATEGORYID             BIGINT,
    ISSYNC                 VARCHAR(255),
    PROPERTYSETID          BIGINT,
    TAGGROUPID             BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TG_PSET_ACT (
    CATEGORYID             BIGINT,
    PROPERTYSETID          BIGINT,
    TAGGROUPID             BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TIMEPERIOD (
    NAME                   VARCHAR(255) NOT NULL,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    DAYNAME                VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    DISPLAYNAME            VARCHAR(255),
    DURATION               VARCHAR(255),
    DURATIONUNIT           VARCHAR(255),
    ENDDATE                VARCHAR(255),
    FORMAT                 VARCHAR(255),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    STARTDATE              VARCHAR(255),
    STARTTIME              VARCHAR(255),
    PRIMARY KEY (NAME)
);

CREATE TABLE IF NOT EXISTS XMII_TMPLTPRMMAP (
    ALLOWWRITE             VARCHAR(255),
    ROLENAME               VARCHAR(255),
    TEMPLATEID             BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TMPLTPROP (
    OVERRIDE               VARCHAR(255),
    PROPNAME               VARCHAR(255),
    PROPVALUE              VARCHAR(4000),
    TEMPLATEID             BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TMPLTS (
    ID                     BIGINT,
    DESCRIPTION            VARCHAR(4000),
    NAME                   VARCHAR(255),
    TEMPLATETYPEID         BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TMPLT_GRP_MAP (
    CONTEXT                BIGINT,
    DATATYPE               BIGINT,
    GROUPID                BIGINT,
    LANGUAGEKEY            VARCHAR(255),
    PROPNAME               VARCHAR(255),
    TEMPLATEID             BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TMPL_CONTEXT (
    CONTEXT                BIGINT,
    DATATYPE               BIGINT,
    GROUPID                BIGINT,
    LANGUAGEKEY            VARCHAR(255),
    PROPNAME               VARCHAR(255),
    TEMPLATEID             BIGINT
);

CREATE TABLE IF NOT EXISTS XMII_TRANSACTIONS (
    ID                     BIGINT NOT NULL,
    ACTION_THREAD_NAME     VARCHAR(255),
    DURATION               BIGINT,
    ENDTIME                TIMESTAMP,
    EXPIRATION             TIMESTAMP,
    INSTANCE_OUTPUT        BLOB,
    LOG                    CLOB,
    MNG_THREAD_NAME        VARCHAR(255),
    NAME                   VARCHAR(255),
    RUNNING_USER           VARCHAR(255),
    RUNTIME                INTEGER,
    SERVER                 VARCHAR(255),
    STARTTIME              TIMESTAMP,
    STATUS                 INTEGER,
    STATUS_DETAILS         CLOB,
    TRX_THREAD_NAME        VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_UNITCONV (
    FROMUNIT               VARCHAR(255),
    MULTIPLIER             DOUBLE PRECISION,
    TOUNIT                 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_USER_FAV_DSH (
    FILEID                 BIGINT,
    USERNAME               VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS XMII_WHITELIST (
    RESOURCE               VARCHAR(255),
    RESOURCEVALUE          VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS XMII_WSSERVERPROPS (
    MESSAGENAMEXPATH       VARCHAR(4000),
    MESSAGEUIDXPATH        VARCHAR(4000),
    SCHEMAPATH             VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS XMII_XMLQUEUE (
    ID                     VARCHAR(255),
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    QUEUENAME              VARCHAR(255),
    TEXT                   CLOB
);

-- Catalogue of the tables that the MDO, KPI and production-event stores create at run time; the
-- stores delete and insert a row here after their DDL (the Java Dictionary runtime table).

CREATE TABLE IF NOT EXISTS BC_DDDBTABLERT (
    ACCESS                 VARCHAR(255),
    NAME                   VARCHAR(255),
    TIMESTMP               BIGINT,
    TYPE                   VARCHAR(255),
    XMLVALUE               CLOB
);

-- Remote PCo notifications, mapped by the JPA entities in com.sap.xmii.remotepcoejb.entities
-- (default column names; ids from XMII_SEQUENCE through their table generators).

CREATE TABLE IF NOT EXISTS XMII_NOTIFIC_CONF (
    ID                     BIGINT NOT NULL,
    JPAVERSION             BIGINT,
    NAME                   VARCHAR(255),
    NAMEUP                 VARCHAR(255),
    DESCRIPTION            VARCHAR(4000),
    PCODATASERVER          VARCHAR(255),
    VERSION                INTEGER,
    STATUS                 VARCHAR(255),
    NOTIFICATIONTYPE       VARCHAR(255),
    TRIGGEREXP             VARCHAR(4000),
    TRIGGEREXPTYPE         SMALLINT,
    PCOTRIGGEREXPVALUE     VARCHAR(4000),
    ISFIXEDMSG             VARCHAR(255),
    NUMOFMESSAGES          INTEGER,
    ISACCUMULATING         VARCHAR(255),
    MAXACCUMTIME           INTEGER,
    FAILEDPERSISTANCE      SMALLINT,
    DELETEMSGAFTERTIME     INTEGER,
    LIFETIMEDAYS           INTEGER,
    LIFETIMEHRS            INTEGER,
    LIFETIMEMINS           INTEGER,
    MAXRETRYATTEMPTS       INTEGER,
    RETRYINTERVAL          INTEGER,
    CREATED                TIMESTAMP,
    CREATEDBY              VARCHAR(255),
    MODIFIED               TIMESTAMP,
    MODIFIEDBY             VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_NOTI_SUB_ITEM (
    ID                     BIGINT NOT NULL,
    NOTIFICATIONID         BIGINT,
    PICTAGNAMESPACE        VARCHAR(4000),
    PCOTAGNAMESPACE        VARCHAR(4000),
    TAGALIAS               VARCHAR(255),
    ISDIRTY                VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_NOTI_PROPSET (
    ID                     BIGINT NOT NULL,
    NOTIFICATIONID         BIGINT,
    PICNAMESPACE           VARCHAR(4000),
    PROPSETNAME            VARCHAR(255),
    PROPNAME               VARCHAR(255),
    ISDIRTY                VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_NOTI_OUTEXPR (
    ID                     BIGINT NOT NULL,
    NOTIFICATIONID         BIGINT,
    ENAME                  VARCHAR(255),
    EXPRESSION             VARCHAR(4000),
    PCOEXPVALUE            VARCHAR(4000),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_NOTI_OUTCNTXT (
    ID                     BIGINT NOT NULL,
    OUTEXPRID              BIGINT,
    CNTXTNAME              VARCHAR(255),
    CNTXTVALUE             VARCHAR(4000),
    PCOCNTXTVALUE          VARCHAR(4000),
    DATATYPE               VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_NOTI_COMMVAR (
    ID                     BIGINT NOT NULL,
    NOTIFICATIONID         BIGINT,
    PARAMNAME              VARCHAR(255),
    PARAMVALUE             VARCHAR(4000),
    PCOVALUE               VARCHAR(4000),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_NOTI_DTRX (
    ID                     BIGINT NOT NULL,
    NOTIFICATIONID         BIGINT,
    DESTNAME               VARCHAR(255),
    DESTDESC               VARCHAR(4000),
    DESTSYSTEMNAME         VARCHAR(255),
    DESTTYPE               VARCHAR(255),
    DTRXNAME               VARCHAR(4000),
    DTRXINPUTPARAMNAME     VARCHAR(255),
    DTRXPERSISTANCELVL     SMALLINT,
    DTRXUSEASYNCMSG        VARCHAR(255),
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_NOTI_DESTINFO (
    ID                     BIGINT NOT NULL,
    DTRXID                 BIGINT,
    PARAMNAME              VARCHAR(255),
    PARAMVALUE             VARCHAR(4000),
    PCOVALUE               VARCHAR(4000),
    OBJECTTYPE             SMALLINT,
    PRIMARY KEY (ID)
);

CREATE TABLE IF NOT EXISTS XMII_NOTI_LCLIZATN (
    ID                     BIGINT NOT NULL,
    NOTIFICATIONID         BIGINT,
    LOCALE                 VARCHAR(255),
    LCLZVALUE              VARCHAR(4000),
    PRIMARY KEY (ID)
);
