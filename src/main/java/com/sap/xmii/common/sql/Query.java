package com.sap.xmii.common.sql;

import com.sap.xmii.common.sql.criteria.Criteria;
import com.sap.xmii.common.sql.criteria.Join;
import com.sap.xmii.common.sql.criteria.SimpleMatch;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Builds a SELECT statement from selections, joins, criteria, grouping and ordering. Clauses are
 * joined in SQL order.
 */
public class Query {
    private final List<Selectable> selections = new ArrayList<Selectable>();
    private final List<Criteria> criterias = new ArrayList<Criteria>();
    private final List<Order> orders = new ArrayList<Order>();
    private final List<Group> groups = new ArrayList<Group>();
    private final List<Join> joins = new ArrayList<Join>();
    private boolean isDistinct = false;

    public void setDistinct(boolean distinct) {
        isDistinct = distinct;
    }
    
    public void addFunction(Function function) {
        selections.add(function);
    }
    public void addColumn(Table table, String column) {
        selections.add(table.getColumn(column));
    }
    public void addColumn(Column column) {
        selections.add(column);
    }

    public void addCriteria(Criteria criteria) {
        this.criterias.add(criteria);
    }
    
    public void addOrder(Order order) {
        orders.add(order);
    }
    
    public void addGroupBy(Group groupBy) {
        groups.add(groupBy);
    }
    
    public void addInnerJoin(Column left, Column right) {
        addCriteria(new SimpleMatch<>(left, "=", right));
    }
    
    public void addJoin(Join join) {
        this.joins.add(join);
    }

    public void addEquiJoin(Column left, Column right) {
        addJoin(new Join("INNER JOIN", right.getTable(), left, right));
    }
    
    public void addLeftOuterJoin(Column left, Column right) {
        addJoin(new Join("LEFT OUTER JOIN", right.getTable(), left, right));
    }
    
    public void addRightOuterJoin(Column left, Column right) {
        addJoin(new Join("RIGHT OUTER JOIN", right.getTable(), left, right));
    }
    
    public List<Parameter<Object>> getParameters() {
        // Each criteria's parameters are kept, in the order of the "?" markers in toString, so a
        // parameter shared by two criteria is bound once for each of its markers.
        List<Parameter<Object>> parameters = new ArrayList<Parameter<Object>>();
        for (Criteria criteria : criterias) {
            LinkedHashSet<Parameter<Object>> own = new LinkedHashSet<Parameter<Object>>();
            criteria.addParametersTo(own);
            parameters.addAll(own);
        }
        return parameters;
    }

    /**
     * The tables come from selections, then criteria, then joins, each without duplicates and in
     * the order first seen.
     */
    public Iterator<Table> getTables() {
        LinkedHashSet<Table> tables = new LinkedHashSet<Table>();
        for (Selectable selection : selections) {
            selection.addTablesTo(tables);
        }
        for (Criteria criteria : criterias) {
            criteria.addTablesTo(tables);
        }
        for (Join join : joins) {
            join.addTablesTo(tables);
        }
        return tables.iterator();
    }

    public Table getTable(String tableName) {
        Iterator<Table> tables = getTables();
        while (tables.hasNext()) {
            Table table = tables.next();
            if (tableName.equals(table.getName()))
                return table;
        }

        return null;
    }

    /**
     * Each parameter's value is cast to the Java type that the driver reports for its position. A
     * value of any other type throws ClassCastException, and an unsupported SQL type throws
     * IllegalArgumentException.
     */
    public ResultSet execute(Connection connection, int maxRows) throws SQLException {
        PreparedStatement stmt = connection.prepareStatement(toString());
        List<Parameter<Object>> parameters = getParameters();
        // JDBC parameter indexes start at 1.
        int index = 1;
        ParameterMetaData meta = stmt.getParameterMetaData();
        Iterator<Parameter<Object>> iter = parameters.iterator();
        while (iter.hasNext()) {
            Parameter<Object> p = iter.next();
            Object value = p.getValue();

            switch (meta.getParameterType(index)) {
                case Types.BIT:
                case Types.BOOLEAN:
                    stmt.setBoolean(index, (Boolean)value);
                    break;
                case Types.TINYINT:
                    stmt.setByte(index, (Byte)value);
                    break;
                case Types.BIGINT:
                case Types.DECIMAL:
                    stmt.setLong(index, (Long)value);
                    break;
                case Types.LONGVARCHAR:
                case Types.VARCHAR:
                    stmt.setString(index, (String)value);
                    break;
                case Types.INTEGER:
                    stmt.setInt(index, (Integer)value);
                    break;
                case Types.FLOAT:
                    stmt.setFloat(index, (Float)value);
                    break;
                case Types.DOUBLE:
                    stmt.setDouble(index, (Double)value);
                    break;
                case Types.DATE:
                    stmt.setDate(index, (Date)value);
                    break;
                case Types.TIME:
                    stmt.setTime(index, (Time)value);
                    break;
                case Types.TIMESTAMP:
                    // A Calendar is accepted for timestamps and converted through its epoch
                    // milliseconds.
                    if (value instanceof Calendar)
                        value = new Timestamp(((Calendar)value).getTimeInMillis());
                    stmt.setTimestamp(index, (Timestamp)value);
                    break;
                default:
                    throw new IllegalArgumentException("Type is not supported, ask Morgan to improve the implementation, typeId=" + meta.getParameterType(index));
            }
            index++;
        }
        
        // The maxRows limit is passed to JDBC, where 0 means no limit.
        stmt.setMaxRows(maxRows);
        
        return stmt.executeQuery();
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer("SELECT");
        if (isDistinct)
            result.append(" DISTINCT");

        //First, we need to know any columns that have the same definition as an order
        //In other words, a column has a MAX(x) and the order has the same MAX(x) but a specific alias name
        //We'll select by definition, but then we need to use the alias in the order because it may
        //be ambiguous (for example in a join, the same column from different tables can have the
        //same function applied like MAX(x))
        HashMap<String, Selectable> orderedSelections = new HashMap<String, Selectable>();
        // Maps each order's definition to its selectable, so a selection with the same definition
        // is written with the order's alias and ORDER BY can refer to it.
        if (orders.size() > 0) {
            for (Order order : orders) {
                orderedSelections.put(order.getColumn().getDefinition(), order.getColumn());
            }
        }

        if (!selections.isEmpty()) {
            String definition = null;
            for (Selectable selection : selections) {
                Selectable orderedSelection = orderedSelections.get(selection.getDefinition());
                if (orderedSelection != null) {
                    definition = orderedSelection.getDefinition();
                } else {
                    definition = selection.toString();
                }
                result.append(" ").append(definition).append(",");
            }

            //Remove the last comma
            result.delete(result.length() - 1,
                          result.length());
        }

        // Joined tables are taken out of FROM because each one is added by its own JOIN clause.
        // Tables used only in a join are never listed in FROM.
        LinkedHashSet<Table> tables = new LinkedHashSet<Table>();
        for (Selectable selection : selections) {
            selection.addTablesTo(tables);
        }
        for (Criteria criteria : criterias) {
            criteria.addTablesTo(tables);
        }

        // Remove the joined tables from the FROM list, because they are
        // already brought in by their joins.
        for (Join join : joins) {
            tables.remove(join.getTable());
        }

        if (!tables.isEmpty()) {
            result.append(" FROM");
            for (Table table : tables) {
                result.append(" ").append(table).append(",");
            }

            //Remove the last comma
            result.delete(result.length() - 1,
                          result.length());
        }

        for (Join join : joins) {
          result.append(" ").append(join);
        }

        // Criteria are joined with AND. The 4 characters of the trailing " AND" are then removed.
        if (criterias.size() > 0) {
            result.append(" WHERE");
            for (Criteria critera : criterias) {
                result.append(" ").append(critera.toString()).append(" AND");
            }
            //Remove the last AND
            result.delete(result.length() - 4,
                          result.length());
        }
        
        if (groups.size() > 0) {
            result.append(" GROUP BY");
            for (Group group : groups) {
                result.append(" ").append(group).append(",");
            }

            //Remove the last comma
            result.delete(result.length() - 1,
                          result.length());
        }

        if (orders.size() > 0) {
            result.append(" ORDER BY");
            for (Order order : orders) {
                result.append(" ").append(order).append(",");
            }

            //Remove the last comma
            result.delete(result.length() - 1,
                          result.length());
        }
        
        return result.toString();
    }
    

    /**
     * WARNING - this assumes we don't add any more selections because once a selection is added, 
     * its index will never change.
     * @param selectable Some selectable (a column or function other than "*").  
     * A selectable that does not exist in the selection list will result in an error.
     * @return The index of the selectable we want in the result set (index start with 1).  
     * A return value of 0 indicates an error.
     */
    public int getSelectionIndex(Selectable selectable) {
        // The index is 1-based for ResultSet columns. It is found by equals, so a selectable that
        // is not in the list gives 0.
        return selections.indexOf(selectable) + 1;
    }
}
