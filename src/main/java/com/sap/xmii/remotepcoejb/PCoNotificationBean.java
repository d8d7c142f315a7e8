package com.sap.xmii.remotepcoejb;

import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.remotepcoejb.search.SearchNotifCriteria;
import com.sap.xmii.remotepcoejb.search.XmiiNotificationHeader;
import com.sap.xmii.sqlj.Sequence;
import com.sap.xmii.sqlj.SequenceDAO;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * The session bean behind {@link PCoNotification}. It keeps the configurations in
 * XMII_NOTIFIC_CONF and their children in the XMII_NOTI_* tables over plain JDBC, on the
 * connection of the caller's unit of work. The mapping is the one the entities declare: the
 * table of each entity is its Table annotation, a column is named after its field, a child list
 * is a OneToMany field whose rows point to their parent through the child's JoinColumn, and a new
 * row takes its id from the XMII_SEQUENCE row named by its TableGenerator. A configuration is
 * always read and written together with all its children. Database failures are thrown as
 * EJBException, as a container reports them.
 */
public class PCoNotificationBean implements PCoNotification {

    private static final String HEADER_COLUMNS = "ID, NAME, DESCRIPTION, PCODATASERVER, STATUS, VERSION";

    public XmiiNotificConf createNotificationConfiguration(XmiiNotificConf xmiiNotificConf) {
        Connection conn = null;
        try {
            conn = XMIIDataSource.getConnection();
            insert(conn, xmiiNotificConf, null);
            return xmiiNotificConf;
        } catch (Exception e) {
            throw new EJBException(e);
        } finally {
            XMIIDataSource.close(conn);
        }
    }

    /**
     * Every column of the row is written from the given configuration, its children are replaced
     * by the given ones and the JPA version is counted up.
     */
    public XmiiNotificConf updateNotificationConfiguration(long notiConfId, XmiiNotificConf xmiiNotificConf) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = XMIIDataSource.getConnection();
            xmiiNotificConf.setId(notiConfId);
            xmiiNotificConf.setJpaVersion(xmiiNotificConf.getJpaVersion() + 1);
            List<Field> columns = columns(XmiiNotificConf.class);
            StringBuffer sql = new StringBuffer();
            for (Field field : columns) {
                sql.append(sql.length() == 0 ? "" : ", ").append(field.getName().toUpperCase()).append(" = ?");
            }
            stmt = conn.prepareStatement("UPDATE XMII_NOTIFIC_CONF SET " + sql + " WHERE ID = ?");
            int index = bind(stmt, xmiiNotificConf, columns);
            stmt.setLong(index, notiConfId);
            stmt.executeUpdate();
            deleteChildren(conn, XmiiNotificConf.class, "?", notiConfId);
            insertChildren(conn, xmiiNotificConf);
            return xmiiNotificConf;
        } catch (Exception e) {
            throw new EJBException(e);
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * An id that is not stored is no error.
     */
    public void deleteNotificationConfiguration(long notiConfId) {
        delete(notiConfId, true);
    }

    public void deleteChildren(long notiConfId) {
        delete(notiConfId, false);
    }

    /**
     * Returns null when no configuration has the id.
     */
    public XmiiNotificConf getNotificationConfigurationById(long notiConfId) {
        List<XmiiNotificConf> confs = find(" WHERE ID = ?", "ID", 0, new Object[] { notiConfId });
        return confs.isEmpty() ? null : confs.get(0);
    }

    public List<XmiiNotificConf> getAllNotificationConfigurations() {
        return find("", "ID", 0, new Object[0]);
    }

    public XmiiNotificConf getLatestNotification(String notiConfName, String pcoDataServer) {
        List<XmiiNotificConf> confs = find(" WHERE NAME = ? AND PCODATASERVER = ?", "VERSION DESC", 1,
                new Object[] { notiConfName, pcoDataServer });
        return confs.isEmpty() ? null : confs.get(0);
    }

    /**
     * Lowest version first.
     */
    public List<XmiiNotificConf> getNotificationConfigurationsByName(String notiConfName, String dataServerName) {
        return find(" WHERE NAME = ? AND PCODATASERVER = ?", "VERSION", 0, new Object[] { notiConfName, dataServerName });
    }

    public List<XmiiNotificConf> getNotificationsByNameAndDataServer(String notiConfName, String dataServerName) {
        return getNotificationConfigurationsByName(notiConfName, dataServerName);
    }

    public List<XmiiNotificConf> getNotificationConfigurationsByStatus(String status) {
        return find(" WHERE STATUS = ?", "ID", 0, new Object[] { status });
    }

    /**
     * A null or empty notification type does not narrow the list.
     */
    public List<XmiiNotificationHeader> getNotificationConfigurationsByDataServer(String dataServerName,
            String notificationType) {
        if (notificationType == null || notificationType.length() == 0) {
            return findHeaders(" WHERE PCODATASERVER = ?", new Object[] { dataServerName }, false);
        }
        return findHeaders(" WHERE PCODATASERVER = ? AND NOTIFICATIONTYPE = ?",
                new Object[] { dataServerName, notificationType }, false);
    }

    public boolean checkForDuplicates(String notiConfNameUp, String dataServerName) {
        return !findHeaders(" WHERE NAMEUP = ? AND PCODATASERVER = ?",
                new Object[] { notiConfNameUp, dataServerName }, false).isEmpty();
    }

    /**
     * A criteria list that is null or empty does not narrow the search.
     */
    public List<XmiiNotificConf> searchNotifications(SearchNotifCriteria searchCriteria) {
        List<Object> params = new ArrayList<Object>();
        String where = where(searchCriteria, params);
        return find(where, "NAME, PCODATASERVER, VERSION", 0, params.toArray());
    }

    /**
     * Each header is the one of the highest version of its name and data server.
     */
    public List<XmiiNotificationHeader> browseNotifications(SearchNotifCriteria searchCriteria) {
        List<Object> params = new ArrayList<Object>();
        String where = where(searchCriteria, params);
        return findHeaders(where, params.toArray(), true);
    }

    /**
     * A configuration counts as changed by the user who modified it last or, before any change,
     * who created it.
     */
    public List<XmiiNotificConf> getLatestNotificationsForUser(String user, int numberOfNotifications) {
        return find(" WHERE COALESCE(MODIFIEDBY, CREATEDBY) = ?", "COALESCE(MODIFIED, CREATED) DESC", numberOfNotifications,
                new Object[] { user });
    }

    public List<XmiiNotificConf> getNotifications(String name, int version) {
        return find(" WHERE NAME = ? AND VERSION = ?", "ID", 0, new Object[] { name, version });
    }

    /**
     * Reads the configurations the condition selects, with their children, at most max of them
     * when max is above 0.
     */
    private List<XmiiNotificConf> find(String where, String order, int max, Object[] params) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<XmiiNotificConf> confs = new ArrayList<XmiiNotificConf>();
        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT * FROM XMII_NOTIFIC_CONF" + where + " ORDER BY " + order);
            if (max > 0) {
                stmt.setMaxRows(max);
            }
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                confs.add((XmiiNotificConf) read(conn, XmiiNotificConf.class, rs, null));
            }
            return confs;
        } catch (Exception e) {
            throw new EJBException(e);
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

    /**
     * Reads the headers the condition selects; latestOnly keeps only the highest version of each
     * name and data server.
     */
    private List<XmiiNotificationHeader> findHeaders(String where, Object[] params, boolean latestOnly) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<XmiiNotificationHeader> headers = new ArrayList<XmiiNotificationHeader>();
        Set<String> seen = new HashSet<String>();
        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT " + HEADER_COLUMNS + " FROM XMII_NOTIFIC_CONF" + where
                    + " ORDER BY NAME, PCODATASERVER, VERSION DESC");
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                if (!latestOnly || seen.add(rs.getString(2) + "\n" + rs.getString(4))) {
                    headers.add(new XmiiNotificationHeader(rs.getLong(1), rs.getString(2), rs.getString(3),
                            rs.getString(4), rs.getString(5), rs.getInt(6)));
                }
            }
            return headers;
        } catch (Exception e) {
            throw new EJBException(e);
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

    private static String where(SearchNotifCriteria criteria, List<Object> params) {
        StringBuffer where = new StringBuffer();
        in(where, "PCODATASERVER", criteria.getDataServers(), params);
        in(where, "NAME", criteria.getNotifNames(), params);
        in(where, "STATUS", criteria.getStatuses(), params);
        return where.toString();
    }

    private static void in(StringBuffer where, String column, List<String> values, List<Object> params) {
        if (values == null || values.isEmpty()) {
            return;
        }
        where.append(where.length() == 0 ? " WHERE " : " AND ").append(column).append(" IN (");
        for (int i = 0; i < values.size(); i++) {
            where.append(i == 0 ? "?" : ", ?");
            params.add(values.get(i));
        }
        where.append(")");
    }

    private void delete(long notiConfId, boolean withConfiguration) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = XMIIDataSource.getConnection();
            deleteChildren(conn, XmiiNotificConf.class, "?", notiConfId);
            if (withConfiguration) {
                stmt = conn.prepareStatement("DELETE FROM XMII_NOTIFIC_CONF WHERE ID = ?");
                stmt.setLong(1, notiConfId);
                stmt.executeUpdate();
            }
        } catch (Exception e) {
            throw new EJBException(e);
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Deletes the child rows, grandchildren first, of the rows of the given type whose ids the
     * SQL selects. The SQL takes the id as its only parameter.
     */
    private static void deleteChildren(Connection conn, Class<?> type, String ids, long id) throws SQLException {
        for (Field list : childLists(type)) {
            Class<?> childType = childType(list);
            String column = joinColumn(childType);
            String childIds = "SELECT ID FROM " + table(childType) + " WHERE " + column + " IN (" + ids + ")";
            deleteChildren(conn, childType, childIds, id);
            PreparedStatement stmt = conn.prepareStatement("DELETE FROM " + table(childType) + " WHERE " + column
                    + " IN (" + ids + ")");
            try {
                stmt.setLong(1, id);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
        }
    }

    /**
     * Inserts the entity under a new id, pointing to the parent when it has one, and then its
     * children.
     */
    private static void insert(Connection conn, Object entity, Object parent) throws Exception {
        Class<?> type = entity.getClass();
        Field idField = annotated(type, Id.class);
        String sequence = idField.getAnnotation(TableGenerator.class).pkColumnValue();
        long id = SequenceDAO.next(new Sequence(sequence, table(type), "ID"));
        if (id < 0) {
            throw new SQLException("No row " + sequence + " in XMII_SEQUENCE");
        }
        idField.setLong(entity, id);
        List<Field> columns = columns(type);
        StringBuffer names = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        for (Field field : columns) {
            names.append(names.length() == 0 ? "" : ", ").append(field.getName().toUpperCase());
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        Field parentField = annotated(type, ManyToOne.class);
        if (parentField != null) {
            names.append(", ").append(joinColumn(type));
            marks.append(", ?");
            parentField.set(entity, parent);
        }
        PreparedStatement stmt = conn.prepareStatement("INSERT INTO " + table(type) + " (" + names + ") VALUES ("
                + marks + ")");
        try {
            int index = bind(stmt, entity, columns);
            if (parentField != null) {
                stmt.setLong(index, annotated(parent.getClass(), Id.class).getLong(parent));
            }
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        insertChildren(conn, entity);
    }

    private static void insertChildren(Connection conn, Object entity) throws Exception {
        for (Field list : childLists(entity.getClass())) {
            List<?> children = (List<?>) list.get(entity);
            if (children != null) {
                for (Object child : children) {
                    insert(conn, child, entity);
                }
            }
        }
    }

    /**
     * Builds the entity of the current row and reads its children.
     */
    private static Object read(Connection conn, Class<?> type, ResultSet rs, Object parent) throws Exception {
        Object entity = type.getDeclaredConstructor().newInstance();
        for (Field field : columns(type)) {
            String column = field.getName().toUpperCase();
            Class<?> fieldType = field.getType();
            if (fieldType == long.class) {
                field.setLong(entity, rs.getLong(column));
            } else if (fieldType == int.class) {
                field.setInt(entity, rs.getInt(column));
            } else if (fieldType == short.class) {
                field.setShort(entity, rs.getShort(column));
            } else if (fieldType == Date.class) {
                field.set(entity, rs.getTimestamp(column));
            } else {
                field.set(entity, rs.getString(column));
            }
        }
        Field parentField = annotated(type, ManyToOne.class);
        if (parentField != null) {
            parentField.set(entity, parent);
        }
        long id = annotated(type, Id.class).getLong(entity);
        for (Field list : childLists(type)) {
            Class<?> childType = childType(list);
            List<Object> children = new ArrayList<Object>();
            PreparedStatement stmt = conn.prepareStatement("SELECT * FROM " + table(childType) + " WHERE "
                    + joinColumn(childType) + " = ? ORDER BY ID");
            ResultSet childRs = null;
            try {
                stmt.setLong(1, id);
                childRs = stmt.executeQuery();
                while (childRs.next()) {
                    children.add(read(conn, childType, childRs, entity));
                }
            } finally {
                XMIIDataSource.close(null, stmt, childRs);
            }
            list.set(entity, children);
        }
        return entity;
    }

    /**
     * Sets the values of the fields as the statement's parameters from 1 on, and returns the
     * index of the next parameter.
     */
    private static int bind(PreparedStatement stmt, Object entity, List<Field> columns) throws Exception {
        int index = 1;
        for (Field field : columns) {
            Object value = field.get(entity);
            if (value instanceof Date) {
                value = new Timestamp(((Date) value).getTime());
            }
            stmt.setObject(index++, value);
        }
        return index;
    }

    /**
     * The fields of the entity's own columns: all but the child lists and the parent.
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(OneToMany.class)
                    && !field.isAnnotationPresent(ManyToOne.class)) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    private static List<Field> childLists(Class<?> type) {
        List<Field> lists = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(OneToMany.class)) {
                field.setAccessible(true);
                lists.add(field);
            }
        }
        return lists;
    }

    private static Field annotated(Class<?> type, Class<? extends java.lang.annotation.Annotation> annotation) {
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(annotation)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    private static Class<?> childType(Field list) {
        return (Class<?>) ((ParameterizedType) list.getGenericType()).getActualTypeArguments()[0];
    }

    private static String table(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /**
     * The column of a child table that holds the id of its parent.
     */
    private static String joinColumn(Class<?> type) {
        return annotated(type, ManyToOne.class).getAnnotation(JoinColumn.class).name();
    }
}
