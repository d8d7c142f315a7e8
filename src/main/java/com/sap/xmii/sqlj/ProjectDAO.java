/*
 * Stores and reads project records in the XMII_PROJECTS table and builds the folder tree and
 * default metadata files that a new project needs in the path and file tables. Read methods open a
 * pooled connection from XMIIDataSource, run one query and map each row through populate, which
 * also loads the project's roles from ProjectPermissionDAO. The public create runs inside a
 * JTAHandler transaction: it builds the path tree first, then the files inside it, then the
 * project row that refers to the root path id. The path and file helpers look up an existing entry
 * before inserting, so running them against a partly built project adds only what is absent.
 */
package com.sap.xmii.sqlj;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.ServiceLocatorException;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMII Project Data Access Class.
 * 
 */
public class ProjectDAO {

    /**
     * Shared by the creation helpers to record each file they insert.
     */
    private static final Logger LOG = new Logger(ProjectDAO.class);

    /**
     * Get project monitoring attributes.
     * 
     * @return mapping of project to monitoring status
     * @throws SQLException
     */
    public static Map<String, Boolean> getMonitoringData() throws SQLException {
        // Reads every project row into a name-to-flag map; a name seen twice keeps the flag of the
        // later row.
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT Name, Monitoring FROM XMII_PROJECTS");
            while (rs.next()) {
                // Monitoring holds "T" or "F"; any case of "T" maps to true and every other value
                // to false.
                map.put(rs.getString(1), rs.getString(2).equalsIgnoreCase("T"));
            }
        } catch (ServiceLocatorException e) {
            // Connection lookup failures are wrapped in SQLException so callers handle a single
            // exception type.
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            // Runs on success and on failure, so the connection and statement go back even when
            // the query throws.
            XMIIDataSource.close(conn, stmt, rs);
        }
        return map;
    }

    /**
     * Get project for specified project name.
     * 
     * @param name
     *            name of the project
     * @return Project container object
     * @throws SQLException
     */
    public static ProjectInfo select(String name) throws SQLException {
        // Stays null when no project has the given name, so callers must check for null.
        ProjectInfo info = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            // The column order here must match the order populate reads by index; the join to
            // XMII_PATHS supplies the created and modified data.
            String sql = "SELECT pr.Name, pr.Description, pr.PathId, pr.Reference, pr.Hidden, pr.System, pr.Monitoring, pa.Created, pa.CreatedBy, pa.Modified, pa.ModifiedBy, pr.ComponentName, pr.DCNAME, pr.DCVENDOR, pr.SCNAME, pr.SCVENDOR FROM XMII_PROJECTS pr, XMII_PATHS pa WHERE pr.PathID = pa.ID AND Name = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, name);
            rs = pstmt.executeQuery();
            // Only the first matching row is used; any further rows with the same name are
            // ignored.
            if (rs.next()) {
                info = populate(rs);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }
        return info;
    }

    /**
     * Get all projects in the system.
     * 
     * @return list of all projects
     * @throws SQLException
     */
    public static List<ProjectInfo> select() throws SQLException {
        // Returns an empty list, never null, when the table has no projects.
        List<ProjectInfo> list = new ArrayList<ProjectInfo>();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.createStatement();
            // Same column list as the single-project query; a project whose PathID has no row in
            // XMII_PATHS is left out by the inner join.
            String sql = "SELECT pr.Name, pr.Description, pr.PathId, pr.Reference, pr.Hidden, pr.System, pr.Monitoring, pa.Created, pa.CreatedBy, pa.Modified, pa.ModifiedBy, pr.ComponentName, pr.DCNAME, pr.DCVENDOR, pr.SCNAME, pr.SCVENDOR FROM XMII_PROJECTS pr, XMII_PATHS pa WHERE pr.PathID = pa.ID ";
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                ProjectInfo info = populate(rs);
                list.add(info);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }

        return list;
    }

    /**
     * Create project.
     * 
     * @param info
     *            project container object
     * @param username
     *            current username
     * @return path id of created project
     * @throws SQLException
     */
    public static long create(ProjectInfo info, String username) throws SQLException {
        @SuppressWarnings("unused")
        Timestamp now = new Timestamp(new Date().getTime());
        long pathId = -1;
        Connection conn = null;
        // The transaction is started before the connection is fetched so that every path, file and
        // project insert in the helpers is committed or rolled back together.
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            // create all paths and files inside database
            pathId = create(conn, info, username);

            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch(Throwable t){
        	// any failure rolls back the whole creation
    	    trans.rollback();
    	    // Reached for any failure after begin, including unchecked exceptions from the
    	    // helpers; the transaction is rolled back before the error is rethrown.
    	    LOG.debug("Exception in Project creation" + t.getMessage());
    	    // The new SQLException takes the stack trace of the original error so logs point to
    	    // where the creation failed.
    	    SQLException e = new SQLException(t.getMessage());
    	    e.setStackTrace(t.getStackTrace());
    	    throw e;
	    } finally {
            XMIIDataSource.close(conn);
        }
        return pathId;
    }

    /**
     * Create a new path entry in the database.
     * 
     * @param conn
     *            current connection
     * @param parentId
     *            parent path id to whom it belongs
     * @param fullPath
     *            full qualified path name
     * @param username
     *            current username
     * @return path id of the created
     * @throws SQLException
     */
    private static long createPath(Connection conn, long parentId, String fullPath, String username) throws SQLException {
        // Returns the id of the path named fullPath, inserting it under parentId only when a
        // lookup finds no existing path, so calling it twice for one path yields one entry.
        long pathId = -1;
        Path p = PathsDAO.getPath(fullPath);
        if (p == null) {
            pathId = PathsDAO.create(conn, parentId, fullPath, username);
        } else {
            pathId = p.getPathId();
        }
        return pathId;
    }

    /**
     * Create emptry bundle resource file for a new project.
     * 
     * @param conn
     *            current connection
     * @param projectName
     *            name of the project
     * @param pathId
     *            path id containing file
     * @param username
     *            current username
     * @return file id resource bundle
     * @throws SQLException
     * @throws UnsupportedEncodingException
     */
    private static long createEmptyBundleFile(Connection conn, String projectName, long pathId, String username)
        throws SQLException, UnsupportedEncodingException {
        // For a project named Demo this builds Demo.properties, placed in the Bundles folder by
        // the caller.
        String filename = projectName + "." + "properties";
        long fileID = FileDAO.getID(conn, pathId, filename);
        // FileDAO.getID returns -1 when the folder has no file of that name; an existing file
        // keeps its content and its id is returned.
        if (fileID == -1) {

            LOG.debug("Creating file " + filename);
            String content = "# Java Resource Bundle, format one entry per line [key=translation]\n";
            // The header line is stored as UTF-8 bytes; no key entries are written.
            fileID = FileDAO.insert(conn, pathId, filename, content.getBytes("UTF-8"), username);
        }
        return fileID;
    }

    /**
     * Create shared memory properties file.
     * 
     * @param conn
     *            current connection
     * @param pathId
     *            path id containing file
     * @param username
     *            current username
     * @return file id of shared memory
     * @throws SQLException
     * @throws UnsupportedEncodingException
     */
    private static long createSharedMemoryFile(Connection conn, long pathId, String username)
        throws SQLException, UnsupportedEncodingException {
        // Creates SharedProperties.mem holding an empty GlobalProperties element, or returns the
        // id of the one already in the folder.
        long fileID = FileDAO.getID(conn, pathId, "SharedProperties.mem");
        if (fileID == -1) {
            LOG.debug("Creating file SharedProperties.mem");
            fileID = FileDAO.insert(conn, pathId, "SharedProperties.mem",
                "<GlobalProperties/>".getBytes("UTF-8"), username);
        }
        return fileID;
    }

    /**
     * Create Project info file.
     * 
     * @param conn
     *            current connection
     * @param pathId
     *            path id containing file
     * @param info
     *            project container object
     * @param username
     *            current username
     * @return file id of project info file
     * @throws Exception
     */
    private static long createProjectInfoFile(Connection conn, long pathId, ProjectInfo info, String username)
        throws Exception {
        // Returns the id of an existing ProjectInfo.xml without rewriting it, so later changes to
        // info are not written by this method.
        long fileID = FileDAO.getID(conn, pathId, "ProjectInfo.xml");
        if (fileID == -1) {
            LOG.debug("Creating file ProjectInfo.xml");
            // The XML document is built from info and username, so info must already carry the
            // values that belong in the file.
            String content = XMLHandler.outputXMLDoc(ProjectManager.toXML(info, username));
            fileID =
                FileDAO.insert(conn, pathId, "ProjectInfo.xml", content.getBytes("UTF-8"),
                    username);
        }
        return fileID;
    }

    /**
     * Raw create project method.
     * 
     * @param conn
     *            current connection
     * @param info
     *            project container object
     * @param username
     *            current username
     * @return path id of created project
     * @throws Exception
     */
    private static long create(Connection conn, ProjectInfo info, String username) throws Exception {

        // create project paths
        long pathId = createPath(conn, -1, info.getName(), username);
        // The root path uses -1 as its parent; for a project named Demo the tree becomes Demo,
        // Demo/WEB, Demo/META-INF, Demo/MIIOBJ, Demo/META-INF/Bundles and Demo/META-INF/Profiles.
        createPath(conn, pathId, info.getName() + "/" + "WEB", username);
        long metaPathId = createPath(
            conn,
            pathId,
            info.getName() + "/" + "META-INF",
            username);
        createPath(conn, pathId, info.getName() + "/" + "MIIOBJ", username);
        // Bundles and Profiles are created under META-INF, so its id must be known first.
        long bundlesPathId =
            createPath(
                conn,
                metaPathId,
                info.getName() + "/" + "META-INF" + "/" + "Bundles",
                username);
        createPath(
            conn,
            metaPathId,
            info.getName() + "/" + "META-INF" + "/" + "Profiles",
            username);

        // create project resource files
        createEmptyBundleFile(conn, info.getName(), bundlesPathId, username);
        createSharedMemoryFile(conn, metaPathId, username);
        // The root path's creation time and user are copied onto info before ProjectInfo.xml is
        // generated from it.
        Path path = PathsDAO.getPath(pathId);
        if (path != null) {
            info.setCreated(path.getCreated(), path.getCreatedBy());
        }
        createProjectInfoFile(conn, metaPathId, info, username);
        createValueMappingFile(conn, metaPathId, username);
        createRolesFile(conn, metaPathId, username);
        createJobConfigurationFile(conn, metaPathId, username);
        createSSCEExtensionFile(conn, metaPathId, username);

        // The project row refers to the root path id, so it is inserted only after the path tree
        // exists and the id is set on info.
        info.setPathId(pathId);
        insert(conn, info);

        return pathId;
    }

	/**
	 * Creates SSCEExtn.extn holding an empty ExtensionProperties element, or returns the id of the
	 * existing file.
	 */
	private static long createSSCEExtensionFile(Connection conn, long pathId, String username) throws SQLException,
			UnsupportedEncodingException {
		 long fileID = FileDAO.getID(conn, pathId, "SSCEExtn.extn");
	        if (fileID == -1) {
	            LOG.debug("Creating file SSCEExtn.extn");
	            fileID = FileDAO.insert(conn, pathId, "SSCEExtn.extn",
	                "<ExtensionProperties/>".getBytes("UTF-8"), username);
	        }
	        return fileID;
	}

	/**
	 * Creates Roles.xml in the given folder, or returns the id of the existing one.
	 */
	private static long createRolesFile(Connection conn, long pathId, String username)
	    throws SQLException, UnsupportedEncodingException {
	    long fileID = FileDAO.getID(conn, pathId, "Roles.xml");
	    if (fileID == -1) {
	        LOG.debug("Creating file Roles.xml");
	        // The file body is a document with a single empty Roles root element, serialized by
	        // XMLHandler.
	        Document doc = XMLHandler.createDocument();
	        Element roles = doc.createElement("Roles");
	        doc.appendChild(roles);
	        String roleFileContent = XMLHandler.outputXMLDoc(doc);
	        fileID =
	            FileDAO.insert(
	                conn,
	                pathId,
	                "Roles.xml",
	                roleFileContent.getBytes("UTF-8"),
	                username);
	    }
	    return fileID;
	}

	/**
	 * Creates jobsconfig.xml with a single empty Jobs root element, or returns the id of the
	 * existing file.
	 */
	private static long createJobConfigurationFile(Connection conn, long pathId, String username)
	    throws SQLException, UnsupportedEncodingException {
	    long fileID = FileDAO.getID(conn, pathId, "jobsconfig.xml");
	    if (fileID == -1) {
	        LOG.debug("Creating file jobsconfig.xml");
	        Document doc = XMLHandler.createDocument();
	        Element roles = doc.createElement("Jobs");
	        doc.appendChild(roles);
	        String jobsFileContent = XMLHandler.outputXMLDoc(doc);
	        fileID =
	            FileDAO.insert(
	                conn,
	                pathId,
	                "jobsconfig.xml",
	                jobsFileContent.getBytes("UTF-8"),
	                username);
	    }
	    return fileID;
	}

    /**
     * Raw creation of project into the table.
     * 
     * @param conn
     *            current connection
     * @param info
     *            project container object
     * @throws SQLException
     */
    protected static void insert(Connection conn, ProjectInfo info) throws SQLException {
        // Empty optional text fields are stored as NULL instead of empty strings.
        String desc = StringUtil.isNullOrEmpty(info.getDescription()) ? null : info.getDescription();
        String ref = StringUtil.isNullOrEmpty(info.getReference()) ? null : info.getReference();
        // Boolean flags are stored as the one-letter values "T" and "F", the same form the read
        // methods test for.
        String hidden = info.isHidden() ? "T" : "F";
        String system = info.isSystem() ? "T" : "F";
        String monitoring = info.isMonitoring() ? "T" : "F";
        String componentName = StringUtil.isNullOrEmpty(info.getComponentName()) ? null : info.getComponentName();
        String dcName = StringUtil.isNullOrEmpty(info.getDcName()) ? null : info.getDcName();
        String dcVendorName = StringUtil.isNullOrEmpty(info.getDcVendorName()) ? null : info.getDcVendorName();
        String scName = StringUtil.isNullOrEmpty(info.getScName()) ? null : info.getScName();
        String scVendorName = StringUtil.isNullOrEmpty(info.getScVendorName()) ? null : info.getScVendorName();

        String sql =
            "INSERT INTO XMII_PROJECTS (NAME, PATHID, REFERENCE, DESCRIPTION, COMPONENTNAME, HIDDEN, SYSTEM, DCNAME, DCVENDOR, SCNAME, SCVENDOR, MONITORING ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        // Uses the caller's connection and does not close it, so it joins whatever transaction the
        // caller has open.
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setString(1, info.getName());
        stmt.setLong(2, info.getPathId());
        stmt.setString(3, ref);
        stmt.setString(4, desc);
        stmt.setString(5, componentName);
        stmt.setString(6, hidden);
        stmt.setString(7, system);
        stmt.setString(8, dcName);
        stmt.setString(9, dcVendorName);
        stmt.setString(10, scName);
        stmt.setString(11, scVendorName);
        stmt.setString(12, monitoring);

        // The statement is closed only when executeUpdate succeeds; on failure the SQLException
        // goes straight to the caller.
        stmt.executeUpdate();
        stmt.close();
    }

    /**
     * Modify a project.
     * 
     * @param info
     *            project container object
     * @throws SQLException
     */
    public static void update(ProjectInfo info) throws SQLException {
        // Changes only description, reference, hidden and monitoring; name, path, system flag and
        // component fields stay as stored.
        String desc = StringUtil.isNullOrEmpty(info.getDescription()) ? null : info.getDescription();
        String ref = StringUtil.isNullOrEmpty(info.getReference()) ? null : info.getReference();
        String hidden = info.isHidden() ? "T" : "F";
        String monitoring = info.isMonitoring() ? "T" : "F";
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = XMIIDataSource.getConnection();
            // Rows are matched by name, so a name with no row changes nothing and no error is
            // raised.
            pstmt =
                conn.prepareStatement("UPDATE XMII_PROJECTS SET Description = ?, Reference = ?, Hidden = ?, Monitoring = ? WHERE Name = ?");
            pstmt.setString(1, desc);
            pstmt.setString(2, ref);
            pstmt.setString(3, hidden);
            pstmt.setString(4, monitoring);
            pstmt.setString(5, info.getName());
            // Runs on its own connection with no JTAHandler transaction, unlike create and
            // projectUpdate.
            pstmt.executeUpdate();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pstmt);
        }
    }

    /**
     * Populate an project container object from a resultset.
     * 
     * @param rs
     *            resultset
     * @return projectInfo object
     * @throws SQLException
     */
    private static ProjectInfo populate(ResultSet rs) throws SQLException {
        // Reads the 16 columns in query order with a running index: 1 name, 2 description, 3 path
        // id, 4 reference, 5 to 7 the flags, 8 and 9 created, 10 and 11 modified, 12 to 16 the
        // component fields.
        int p = 1;
        ProjectInfo info = new ProjectInfo(rs.getString(p++));
        info.setDescription(rs.getString(p++));
        info.setPathId(rs.getLong(p++));
        info.setReference(rs.getString(p++));
        // Hidden, System and Monitoring must be non-null, because equalsIgnoreCase is called on
        // each value.
        info.setHidden(rs.getString(p++).equalsIgnoreCase("T"));
        info.setSystem(rs.getString(p++).equalsIgnoreCase("T"));
        info.setMonitoring(rs.getString(p++).equalsIgnoreCase("T"));
        // Java evaluates arguments left to right, so the timestamp takes index 8 and the user
        // takes index 9.
        info.setCreated(rs.getTimestamp(p++), rs.getString(p++));
        info.setModified(rs.getTimestamp(p++), rs.getString(p++));
        info.setComponentName(rs.getString(p++));
        info.setDcName(rs.getString(p++));
        info.setDcVendorName(rs.getString(p++));
        info.setScName(rs.getString(p++));
        info.setScVendorName(rs.getString(p++));
        // Every row mapped here costs one extra roles query through ProjectPermissionDAO.
        info.setRoles(ProjectPermissionDAO.selectRoles(info.getName()));
        return info;
    }

    /**
     * Get deployed Projects.
     * 
     * @param componentName
     *            component the projects belong to
     * @return projects of the component
     * @throws SQLException
     */
    public static final ProjectInfo[] getDeployedProjects(String componentName) throws SQLException {
        // Collects every project whose ComponentName equals the argument.
        List<ProjectInfo> projectList = new ArrayList<ProjectInfo>();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            // Same 16-column order as the other selects, which populate depends on.
            String sql =
                "SELECT pr.Name, pr.Description, pr.PathId, pr.Reference, pr.Hidden, pr.System, pr.Monitoring, pa.Created, pa.CreatedBy, pa.Modified, pa.ModifiedBy, pr.ComponentName, pr.DCNAME, pr.DCVENDOR, pr.SCNAME, pr.SCVENDOR FROM XMII_PROJECTS pr, XMII_PATHS pa WHERE pr.PathID = pa.ID AND ComponentName =  ?  ";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, componentName);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                ProjectInfo info = populate(rs);
                projectList.add(info);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }

        // Returns an empty array when no project matches.
        return projectList.toArray(new ProjectInfo[0]);
    }

    /**
     * Get the DC names of the projects of a software component.
     * 
     * @return list of DC names
     * @throws SQLException
     */
    public static List<String> select(String scName, String scVendor) throws SQLException {
        // Returns the DC name of each project whose SC name and SC vendor both match exactly; the
        // list can hold nulls and repeats.
        List<String> dcList = new ArrayList<String>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            String statement = "SELECT pr.DcName FROM XMII_PROJECTS pr where pr.ScName = ? and pr.ScVendor = ?  ";
            stmt = conn.prepareStatement(statement);
            stmt.setString(1, scName);
            stmt.setString(2, scVendor);
            rs = stmt.executeQuery();
            while (rs.next()) {
                dcList.add(rs.getString(1));
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return dcList;

    }

    /**
     * Project Insert ( only in case of deploy project ).
     * 
     * @param info
     *            project container object
     * @return true if the project was inserted
     * @throws SQLException
     */
    public static final boolean projectInsert(ProjectInfo info) throws SQLException {
        // Only set after commit; every failure path throws, so the method either returns true or
        // throws.
        boolean flag = false;
        Connection conn = null;
        PreparedStatement stmt = null;
        // The transaction wraps a single insert so that a failure leaves no partial row behind.
        JTAHandler trans = new JTAHandler();

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            insert(conn, info);
            trans.commit();
            flag = true;

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());

        } catch(SQLException t){
    	   
        	// Rolls back and rethrows a fresh SQLException carrying the original message and stack
        	// trace.
        	trans.rollback();
        	SQLException e = new SQLException(t.getMessage());
        	e.setStackTrace(t.getStackTrace());
        	throw e;
        }finally {
            XMIIDataSource.close(conn, stmt);
        }
        return flag;
    }

    /**
     * Modify specified project, identified by its path id.
     * 
     * @param info
     *            project container object
     * @throws SQLException
     */

    public static void projectUpdate(ProjectInfo info) throws SQLException {
        // Matches the row by path id, so this can rename a project while keeping its path.
        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        
        try {
           
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // Values are written exactly as given, so empty strings stay empty instead of becoming
            // NULL as in insert.
            String statement =
                "UPDATE XMII_PROJECTS SET  NAME = ?, REFERENCE = ?, DESCRIPTION = ?, COMPONENTNAME = ?, DCNAME = ?, DCVENDOR = ?, SCNAME = ?, SCVENDOR = ? WHERE PATHID =  ? ";
            stmt = conn.prepareStatement(statement);
            stmt.setString(1, info.getName());
            stmt.setString(2, info.getReference());
            stmt.setString(3, info.getDescription());
            stmt.setString(4, info.getComponentName());
            stmt.setString(5, info.getDcName());
            stmt.setString(6, info.getDcVendorName());
            stmt.setString(7, info.getScName());
            stmt.setString(8, info.getScVendorName());
            stmt.setLong(9, info.getPathId());

            stmt.executeUpdate();
            trans.commit();
         } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch(SQLException e) {
         // Something went wrong: rollback
         trans.rollback();
         
         // Rethrown after rollback so the caller sees the original SQLException.
         throw e;
         
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Get list of all unique Software Component names
     * 
     * @return list of software component names
     * @throws SQLException
     */

    public static List<String> selectUniqueSoftwareComponent() throws SQLException {
        // Returns one entry per distinct SCNAME, including a null entry if any project has no SC
        // name.
        List<String> scNames = new ArrayList<String>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            // DISTINCT removes repeats inside the database, so the list holds each name once.
            String statement = "SELECT DISTINCT SCNAME FROM XMII_PROJECTS ";

            stmt = conn.prepareStatement(statement);
            rs = stmt.executeQuery();

            while (rs.next()) {
                scNames.add(rs.getString(1));
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());

        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return scNames;
    }

    /**
     * Get list of DC Name+Vendor for Software Components
     * 
     * @return list of "name,vendor" entries
     * @throws SQLException
     */
    public static List<String> getDevelopmentComponents(String scName, String scVendor) throws SQLException {
        // Matches with LIKE, so the arguments may carry SQL wildcards such as % to match several
        // SC names or vendors.
        List<String> dcNames = new ArrayList<String>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            String statement =
                "SELECT DCNAME, DCVENDOR FROM XMII_PROJECTS WHERE SCNAME LIKE ? AND SCVENDOR LIKE ?";

            stmt = conn.prepareStatement(statement);
            stmt.setString(1, scName);
            stmt.setString(2, scVendor);
            rs = stmt.executeQuery();
            while (rs.next()) {

                // Each entry joins name and vendor with a comma, for example dcA and vendorB give
                // "dcA,vendorB"; a NULL column is appended as the text "null".
                StringBuffer s = new StringBuffer();
                s.append(rs.getString(1));
                s.append(",");
                s.append(rs.getString(2));

                dcNames.add(s.toString());
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());

        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return dcNames;
    }

    /**
     * Create Value mapping file.
     * 
     * @param conn
     *            current connection
     * @param pathId
     *            path id containing file
     * @param username
     *            current username
     * @return file id of Value Mapping file
     * @throws SQLException
     * @throws UnsupportedEncodingException
     */
    private static long createValueMappingFile(Connection conn, long pathId, String username)
        throws SQLException, UnsupportedEncodingException {
        // Creates ValueMap.vmap holding an empty ValueMap element, or returns the id of the
        // existing file.
        long fileID = FileDAO.getID(conn, pathId, "ValueMap.vmap");
        if (fileID == -1) {
            LOG.debug("Creating file ValueMap.vmap");
            fileID =
                FileDAO.insert(conn, pathId, "ValueMap.vmap",
                    "<ValueMap/>".getBytes("UTF-8"), username);
        }
        return fileID;
    }

    /**
     * Internalization - check Meta Files for existing project and create if new Meta files are introduced in
     * this version of code.
     * 
     * @param info
     *            projectInfo
     * @param username
     *            current username
     * @throws SQLException
     */
    public static long checkMetaFiles(ProjectInfo info, String username) throws SQLException {

        @SuppressWarnings("unused")
        Timestamp now = new Timestamp(new Date().getTime());
        // Adds any missing metadata files to an existing project's META-INF folder while leaving
        // files already present untouched.
        long pathId = -1;
        Connection conn = null;
        JTAHandler trans = new JTAHandler();

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            // The folder is found by the name-based path Name/META-INF; if no such path exists,
            // getPathId is called on null and the error is handled as a failure below.
            Path metaPath = PathsDAO.getPath(info.getName() + "/" + "META-INF");
            long metaPathId = metaPath.getPathId();

            // check for each file and create if not exists
            createSharedMemoryFile(conn, metaPathId, username);

            Path path = PathsDAO.getPath(pathId);
            if (path != null) {
                info.setCreated(path.getCreated(), path.getCreatedBy());
            }

            // ProjectInfo.xml, ValueMap.vmap, Roles.xml and jobsconfig.xml are each created only
            // if missing; the bundle and SSCE files are not checked here.
            createProjectInfoFile(conn, metaPathId, info, username);
            createValueMappingFile(conn, metaPathId, username);
            createRolesFile(conn, metaPathId, username);
            createJobConfigurationFile(conn, metaPathId, username);


            // All files added by this pass commit together; any Throwable before this point rolls
            // them all back and is rethrown as an SQLException.
            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (Throwable t) {
            trans.rollback();
            SQLException sqlEx = new SQLException(t.getMessage());
            sqlEx.setStackTrace(t.getStackTrace());
            throw sqlEx;
        } finally {
            XMIIDataSource.close(conn);
        }
        return pathId;
    }

}
