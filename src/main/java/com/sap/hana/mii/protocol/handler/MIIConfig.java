/*
 * Reads a JSON mapping resource once into a shared singleton. The file describes tables, each
 * matched by a name pattern and listing its columns and name mappings, plus rules that tie a
 * column name and a comparison operator to a URL parameter name. The constructor parses the file,
 * turns operator and SQL type names into ints, and groups the rules by column name. For each
 * query, getTableConfig picks the table, and extractParams or getDefaultContext fill an MIIContext
 * from WHERE conditions or column defaults. Every context holds the same TableConfig objects, so
 * updateTagDefaultValueForTable changes the defaults that all later contexts read.
 */
package com.sap.hana.mii.protocol.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sap.hana.dbprovider.ServerAdaptor;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.hana.mii.util.sql.SelectStatement;
import com.sap.hana.mii.util.sql.SelectWhereStatement;
import com.sap.hana.mii.util.sql.SelectWhereStatementComponent;
import com.sap.hana.mii.util.sql.SelectWhereStatementElement;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.ws.http.HTTPException;

public class MIIConfig {
    private static final Logger PROTOCOLHANDLER = new CategoryLogger(ServerAdaptor.class, LogCategory.HANA_SDA_PROTOCOLHANDLER);
    private static final Logger LOG_LOC = new Logger(MIIConfig.class);
    public class Column {
        public String name;
        public String sqltype;
        public int length;
        public String defaultValue;
        
        /**
         * Derived from sqltype by the constructor; it is not read from the file.
         */
        public int sqltypeInt;
    }
    
    /**
     * name is the column the rule applies to and the key under which it is grouped. urlname is the
     * request parameter it fills, and valuePattern is a regex that a value must fully match; when
     * it is null, every value is accepted.
     */
    public class Rule {
        String name;
        String operator;
        String urlname;
        String valuePattern;
        
        /**
         * Derived from operator at load time. extractParams compares it with the operator code of
         * a WHERE element.
         */
        int operatorInt;
    }
    
    /**
     * pattern is a regex matched case-insensitively against the whole table name.
     */
    public class TableConfig {
        String name;
        String pattern;
        
        ArrayList<Column> columns;
        ArrayList<MIINameMapping> nameMappings;
        
        /**
         * Built by the constructor from columns and keyed by exact column name.
         */
        HashMap<String,  Column> virtualColumns;
    }
    
    public class Config {
        ArrayList<TableConfig> tables;
        ArrayList<Rule> mappings;
        
        int defaultStrFieldLength;
        public String queryTypePattern;
    }
    

    
    public Config config;
    /**
     * Rules grouped by column name in file order, so one column can carry several rules, for
     * example one Equals rule and one In rule.
     */
    public HashMap<String, ArrayList<Rule>> mappingRules = new HashMap<String, ArrayList<Rule> >();

    /**
     * extractParams compares these numbers directly with the operator codes of parsed WHERE
     * elements, so the two numberings must agree. Any other name returns -1, which the constructor
     * rejects.
     */
    private int getOperatorAsInt(String operator) {
        if (operator.equals("Equals")) return 1;
        if (operator.equals("GreaterThan")) return 2;
        if (operator.equals("GreaterEqualThan")) return 3;
        if (operator.equals("SmallerThan")) return 4;
        if (operator.equals("SmallerEqualThan")) return 5;
        if (operator.equals("UnEqual")) return 6;
        
        if (operator.equals("NotSmallerThan")) return 8;
        if (operator.equals("NotGreaterThan")) return 9;
        if (operator.equals("Between")) return 10;
        if (operator.equals("In")) return 11;
        if (operator.equals("Like")) return 12;
        if (operator.equals("NotLike")) return 13;
        return -1;
    }
    /**
     * Any type other than the three listed, including a lower-case spelling, is treated as
     * VARCHAR.
     */
    private int getSQLTypeAsInt(String typeStr) {
        if (typeStr.equals("INTEGER")) { return Types.INTEGER;}
        if (typeStr.equals("VARCHAR")) { return Types.VARCHAR;}
        if (typeStr.equals("DOUBLE")) { return Types.DOUBLE;}
        
        return Types.VARCHAR;
    }
    
    
    /**
     * Guards the first creation of instance, so concurrent first calls build only one MIIConfig.
     */
    static private final ReentrantLock lock = new ReentrantLock();;
    static private MIIConfig instance;
    /**
     * Creates the instance on first use. If the constructor throws, the exception is printed,
     * instance stays null and this call returns null, and the next call tries again.
     */
    static public MIIConfig getInstance() throws HTTPException, IOException {
        if(instance == null) {
            try {
                lock.lock();
                if(instance == null) {
                    instance = new MIIConfig();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                lock.unlock();
            }
        }
        return instance;
    }

    private MIIConfig() throws IOException, ProtocolHandlerException {
        String mappingFile = "miiconfig_mapping.json";
        Gson gson = null;
        try  {
            GsonBuilder gsonB = new GsonBuilder();
            gson = gsonB.create();
        }
        catch(Exception e) {
            throw e;
        }
        
        // The file is looked up on the thread's context class loader. If it is absent, url is null
        // and getPath throws a NullPointerException.
        URL url = Thread.currentThread().getContextClassLoader().getResource(mappingFile);
        // The URL path is decoded so that escapes such as %20 in directory names become real
        // characters. The resource has to resolve to a plain file, because it is opened through
        // File.
        File file = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
        FileReader fis = null;
        try  {
            // parse the mapping file
            fis = new FileReader(file);
            config = gson.fromJson(fis, Config.class);
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if(fis != null)
                    fis.close();
            } catch (IOException e) {
                throw e;
            }
        }
        
        // Gson yields null for an empty document, so an empty file ends up here.
        if(null == config) {
            throw new ProtocolHandlerException("can't parse mapping file", true);
        }
        
        // initialize rules
        Iterator<Rule> iter = config.mappings.iterator();
        // A single rule with an unknown operator aborts loading the whole configuration.
        while(iter.hasNext()) {
            Rule r = iter.next();
            r.operatorInt = getOperatorAsInt(r.operator); 
            if (r.operatorInt < 0) {
                throw new ProtocolHandlerException("invalid mapping rule", true);
            }
            if (mappingRules.get(r.name) == null) {
                mappingRules.put(r.name, new ArrayList<Rule>());
            }
            mappingRules.get(r.name).add(r);
        }
        
        // initialize each table
        for(int i = 0; i < config.tables.size(); i++) {
            // When two columns share a name, the map keeps the last one while the columns list
            // keeps both.
            TableConfig tc = config.tables.get(i);
            HashMap<String, Column> tableColumns = new HashMap<String, Column>();
            Iterator<Column> colIter = tc.columns.iterator();
            while(colIter.hasNext()) {
                Column c = colIter.next();
                c.sqltypeInt = getSQLTypeAsInt(c.sqltype);
                tableColumns.put(c.name, c);
            }
            tc.virtualColumns = tableColumns;
        }
        
    }
    
    /**
     * The Method finds the table-config for any table
     */
    public TableConfig getTableConfig (String tableName) {
        // A negative offset means no pattern matched, and the method returns null.
        int idx = getTableOffset(tableName);
        if (idx >= 0) {
            return config.tables.get(getTableOffset(tableName));
        }

        return null;
    }
	
	/**
	 * An unknown table makes getTableConfig return null, so this call throws a
	 * NullPointerException.
	 */
	public ArrayList<Column> getVirtualColumns(String tableName) {
        return getTableConfig(tableName).columns;
    }

    /**
     * Tables are tried in file order and the first match wins. String.matches needs the whole name
     * to match, so "tag.*" matches "TAGDATA" but "tag" does not.
     */
    public int getTableOffset(String name) {
        Iterator<TableConfig> iter = config.tables.iterator();
        int i = 0;
        while(iter.hasNext()) {
            TableConfig tc = iter.next();
            if (name.toUpperCase(Locale.ENGLISH).matches(tc.pattern.toUpperCase(Locale.ENGLISH))) {
                if (LOG_LOC.isDebugEnabled()) {
                    LOG_LOC.debug("table name match: " + name + " matches pattern" + tc.pattern);
                }
                return i;
            }
            i++;
        }
        
        return -1;
    }

	/**
	 * Builds a context as if each column that has an Equals rule were filtered on its default
	 * value; rules with other operators are skipped. For TagName, setParameter adds the default to
	 * the tag list instead of the URI parameters. An unknown table throws, because tableConfig is
	 * null.
	 */
	public MIIContext getDefaultContext(String tableName) {
	    MIIContext pInst = new MIIContext(tableName);
	    pInst.tableConfig = getTableConfig(tableName);
        Iterator<Column> iter = pInst.tableConfig.columns.iterator();
        while(iter.hasNext()) {
            Column vc = iter.next();
            if(mappingRules.containsKey(vc.name)) {
                Iterator<Rule> mapIter =  mappingRules.get(vc.name).iterator();
                while(mapIter.hasNext()) {
                    Rule rule = mapIter.next();
                    if(1 == rule.operatorInt) {
                        // Spaces are written as %20, which MIIContext turns back into a space before
                        // it encodes the value; a column without a default throws here.
                        String value = vc.defaultValue.replace(" ", "%20");
                        pInst.setParameter(rule.name, rule.urlname, value);
                    }
                }
            }
        }
        return pInst;
    }

	/**
	 * Only the first column named TagName, compared without regard to case, is changed. The Column
	 * object is shared through the singleton, so every context created afterwards sees the new
	 * default.
	 */
	public void updateTagDefaultValueForTable (String tableName, String defaultTagName )
	{
		TableConfig tC = getTableConfig(tableName);
		
		for ( Column col : tC.columns ) {
			if (col.name.equalsIgnoreCase("TagName")) {
				col.defaultValue = defaultTagName ;
				break ;
			}
		}
	}

	
    /**
     * Walks the WHERE components. For each component, the rules grouped under its column name are
     * checked against every element with the same column name and operator code. A matching value
     * that passes valuePattern is stored through setParameter.
     */
    public MIIContext extractParams(SelectStatement ss, String tableName) throws ProtocolHandlerException {
        MIIContext pInst = new MIIContext(tableName);
        pInst.tableConfig = getTableConfig(tableName);
        ArrayList<SelectWhereStatementComponent> comps = ss.getWhereColumns();
        HashSet<String> columnNames = new HashSet<String>();
        for(int i = 0; i < comps.size() ; i++) {
        	
            
            
            SelectWhereStatementComponent comp = comps.get(i);
            String colName = comp.getColumnName();
            
            // remember if it a bulk mode call.
            if (colName.equalsIgnoreCase("BulkMode")) {
            	SelectWhereStatement sws = (SelectWhereStatement) comp;
				SelectWhereStatementElement[] paramList = sws.getParamterElements();
				for (int o = 0; o < paramList.length; o++) {
					SelectWhereStatementElement sc = paramList[o];

					String value = sc.getOperator().getConditionValue();
					pInst.setbBulkMode("1".equals(value));
				}
            }
            columnNames.add(colName);
            // Rule lookup uses the exact column name, so a column name whose case differs from the
            // file finds no rules.
            ArrayList<Rule> mappings = mappingRules.get(colName);
            if(mappings == null) {
                if(PROTOCOLHANDLER.isInfoEnabled()) {
                    PROTOCOLHANDLER.info("found no mapping rule for column : " + comp.getColumnName());
                }
                continue;
            }
            Iterator<Rule> iter = mappings.iterator();
            
            while(iter.hasNext()) {
                Rule rule = iter.next();
                if(comp instanceof SelectWhereStatement) {
                    SelectWhereStatement sws = (SelectWhereStatement) comp;
                    SelectWhereStatementElement[] paramList = sws.getParamterElements();
                    for(int o = 0; o < paramList.length; o++) {
                        SelectWhereStatementElement sc = paramList[o];
        
                        if(rule.name.equals(sc.getColumnName()) && sc.getOperator() != null && sc.getOperator().getOperator() == rule.operatorInt) {
                            // Operator code 11 is In. Its value list is split on commas and each
                            // part is trimmed, so "A, B C" yields "A" and "B%20C". For TagName
                            // each value is added to the tag list. For other columns, each value
                            // overwrites the previous one under the same urlname, so only the last
                            // value remains.
                            if(rule.operatorInt == 11) {
                                String[] values = sc.getOperator().getConditionValue().trim().split(",");
                                for(int v = 0; v < values.length; v++) {
                                    String value = values[v].trim();
                                    if(rule.valuePattern == null || value.matches(rule.valuePattern))
                                        pInst.setParameter(rule.name, rule.urlname, value.replace(" ", "%20"));
                                }
                            }
                            else {
                                // Values for other operators are used whole, with no trimming and
                                // no replacement of spaces.
                                if(rule.valuePattern == null ||sc.getOperator().getConditionValue().matches(rule.valuePattern))
                                    pInst.setParameter(rule.name, rule.urlname, sc.getOperator().getConditionValue());
                            }
                        }
                    }
                }
            }
        }
        return pInst;
    }

    
    
}
