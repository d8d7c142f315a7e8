/*
 * Parses catalog XML from an MII server into two in-memory maps: folder rows keyed by folder name,
 * and per-folder maps of query objects keyed by a derived table name. The parsing works on plain
 * strings. getSubString, readTags and readElements cut out the text between literal markers, and
 * getValue pulls quoted attribute values out of a tag's attribute text. parseFolderXML and
 * parseObjectXML each read the Columns metadata once, then turn every Row element into a row
 * object that shares that one metadata list. setColumnsDefinition attaches column definitions to
 * an object already stored, so it has effect only after parseObjectXML.
 */
package com.sap.hana.mii.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MIIFolderHierarchy {
	/**
	 * Returns the current time instead of failing when the text does not match the pattern, which
	 * includes the empty string that getSubString returns for a missing tag.
	 */
	public Date parseDate(String dateText) {
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		try {
			// The ISO "T" separator is replaced with a space to match the pattern; "HH" is the
			// 0-23 hour field.
			return formatter.parse(dateText.replace("T", " "));
		} catch (ParseException e) {
			return new Date();
		}
	}

	/**
	 * Returns the text between the first <tag> and the first </tag>, or an empty string if either
	 * is missing; <Path>/a/b</Path> gives /a/b, and the leading angle bracket keeps Path from
	 * matching inside RemotePath.
	 */
	public String getSubString(String xml, String tag) {
		String start = "<"+tag+">";
		String end = "</"+tag+">";
		int off1 = xml.indexOf(start);
		int off2 = xml.indexOf(end);
		if (off1 == -1 || off2 == -1)
			return "";
		return xml.substring(off1+start.length(), off2);
	}

	/**
	 * Reads a double-quoted attribute value. The start skips the name, the equals sign and the
	 * opening quote, and the end stops one before the next space, dropping the closing quote. For
	 * Name="Foo" Type="x", off is 0+2+4=6 (the F), the next space after index 8 is at 10, and
	 * substring(6, 9) gives Foo. For the last attribute the end of the text is used instead of a
	 * space.
	 */
	public String getValue(String text, String propName) {
		int off = text.indexOf(propName + "=");
		off = off + 2 + propName.length();
		int off2 = text.indexOf(" ", off+2); if(off2==-1) off2 = text.length();
		String propStr = text.substring(off, off2-1);
		return propStr;
	}
	
	public class MetaProperty {
	  String description;
	  int maxRange;
	  int minRange;
	  String parentPath;
	  String name;
	  String sourceColumn;
	  int sqlType;	  
	}
	
	/**
	 * Parsed form of one Row from a file listing; tableName is set only when filePath starts with
	 * the root path, and _columns is filled later by setColumnsDefinition.
	 */
	public class ObjectRowProperties {
	  public String tableName;
      public String objectName;
      public String filePath;
      public String queryType;
      public Date createdAt;
      public String createdBy;
      public Date modifiedAt;
      public String modifiedBy;
	  public String dcPath;
	  public String checkedOutBy;
	  public String state;
	  boolean readOnly;
	  public String rootPath;
	  ArrayList<MetaProperty> _meta;
	  ArrayList<MIIColumn>  _columns;
	}

	public class FolderRowProperties {
	  public String folderName;
	  String parentFolderName;
	  public String path;
	  String parentPath;
	  boolean isWebDir;
	  boolean isMetaDir;
	  boolean isModDir;
	  int childFolderCount;
	  int childFileCount;
	  String remotePath;
	  String componentName;
	  String state;
	  ArrayList<MetaProperty> _meta;
	}
	
	/**
	 * MaxRange, MinRange and SQLDataType must hold integers, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	public MetaProperty readMetaProperties(String text) {
		MetaProperty mp = new MetaProperty();      
		mp.description = getValue(text, "Description");
		mp.maxRange = Integer.parseInt(getValue(text, "MaxRange"));
		mp.minRange = Integer.parseInt(getValue(text, "MinRange"));
		mp.parentPath = getValue(text, "ParentPath");
		mp.name = getValue(text, "Name");
		mp.sourceColumn = getValue(text, "SourceColumn");
		mp.sqlType = Integer.parseInt(getValue(text, "SQLDataType"));
		return mp;
	}
	
	/**
	 * The two count tags must be present and numeric, because Integer.parseInt rejects the empty
	 * string a missing tag gives; missing boolean tags read as false.
	 */
	public FolderRowProperties readFolderRow(String rowStr) { 
		FolderRowProperties props = new FolderRowProperties();
	    props.folderName = getSubString(rowStr, "FolderName");
		props.parentFolderName = getSubString(rowStr, "ParentFolderName");
		props.path = getSubString(rowStr, "Path");
		props.isWebDir = Boolean.parseBoolean(getSubString(rowStr, "IsWebDir"));
		props.isMetaDir = Boolean.parseBoolean(getSubString(rowStr, "IsMetaDir"));
		props.isModDir = Boolean.parseBoolean(getSubString(rowStr, "IsMDODir"));
		props.childFolderCount = Integer.parseInt(getSubString(rowStr, "ChildFolderCount"));
		props.childFileCount = Integer.parseInt(getSubString(rowStr, "ChildFileCount"));
		props.remotePath = getSubString(rowStr, "RemotePath");
		props.componentName = getSubString(rowStr, "ComponentName");
		props.state = getSubString(rowStr, "State");
		return props;
	}
	
	public ObjectRowProperties readObjectRow(String rowStr, String rootPath) { 
		ObjectRowProperties props = new ObjectRowProperties();
	    props.objectName = getSubString(rowStr, "ObjectName");
	    props.filePath = getSubString(rowStr, "FilePath");
	    props.queryType = getSubString(rowStr, "Type");
	    props.createdAt = parseDate(getSubString(rowStr, "Created"));
	    props.createdBy = getSubString(rowStr, "CreatedBy");
	    props.modifiedAt = parseDate(getSubString(rowStr, "Modified"));
	    props.modifiedBy = getSubString(rowStr, "ModifiedBy");
	    props.dcPath = getSubString(rowStr, "DcSpecificPath");
	    props.checkedOutBy = getSubString(rowStr, "CheckedOutBy");
	    props.state = getSubString(rowStr, "State");
	    props.readOnly = Boolean.parseBoolean(getSubString(rowStr, "ReadOnly"));
	    props.rootPath = rootPath;
	    // For rootPath Default/Q, filePath Default/Q/Sub and objectName Orders.qry, the remainder
	    // /Sub loses its slash and tableName becomes Sub/Orders; when filePath equals rootPath it
	    // is just Orders. The object name must contain a dot, or substring throws.
	    if(props.filePath.startsWith(rootPath)) {
		    String folderName = props.filePath.substring(rootPath.length());
		    if(folderName.startsWith("/"))  folderName = folderName.substring(1);
		    if(folderName.length() > 0) {
		        props.tableName = folderName + "/" + props.objectName.substring(0, props.objectName.indexOf("."));
		    } else {
		    	props.tableName = props.objectName.substring(0, props.objectName.indexOf("."));
		    }
	    }
		return props;
	}
	
	/**
	 * Collects the attribute text of each self-closing <tag .../> element. Each match ends at the
	 * first /> in the remaining text, and the search resumes just past it, since off plus the
	 * three lengths equals that index plus 2.
	 */
	public ArrayList<String> readTags(String text, String tag) {  
        int off=0;
        ArrayList<String> tags = new ArrayList<String>();
        String next = text;
        String openTag = "<"+tag+" ";
        String closeTag = "/>";
        off = next.indexOf(openTag);
        while(off >= 0) {
            String tagStr = next.substring(off+openTag.length(), next.indexOf(closeTag));
            tags.add(tagStr);
            next = next.substring(off+tagStr.length()+openTag.length() + closeTag.length());
            off = next.indexOf("<"+tag+" ");
        }
        return tags;
	}

	/**
	 * Collects the content between each <name> and the next </name>, so an element holding another
	 * element of the same name is cut at the inner closing tag.
	 */
	public ArrayList<String> readElements(String text, String name) {  
        int off=0;
        ArrayList<String> elements = new ArrayList<String>();
        String openTag = "<"+name+">";
        String closeTag = "</"+name+">";
        String next = text;
        
        off = next.indexOf(openTag);
        while(off >= 0) {
            String tagStr = next.substring(off+openTag.length(), next.indexOf(closeTag));
            elements.add(tagStr);
            next = next.substring(off+tagStr.length()+openTag.length()+closeTag.length());
            off = next.indexOf(openTag);
        }
        return elements;
	}
	
	/**
	 * Rows are read from the whole document, not only the Rowset, and a later row with the same
	 * folder name replaces the earlier one in folders.
	 */
	public void parseFolderXML(String xml) {
		String rowset = getSubString(xml, "Rowset");
		String columnsStr = getSubString(rowset, "Columns");
		
		ArrayList<String> tagList = readTags(columnsStr, "Column");
		ArrayList<MetaProperty> columns = new ArrayList<MetaProperty>();
		Iterator<String> iter = tagList.iterator();
		while(iter.hasNext()) {
			String tag = iter.next();
			columns.add(readMetaProperties(tag));
		}
		
		tagList = readElements(xml, "Row");
		iter = tagList.iterator();
		while(iter.hasNext()) {
			String tag = iter.next();
			FolderRowProperties props = readFolderRow(tag);
			props._meta = columns;	
			folders.put(props.folderName, props);
		}
	}

	/**
	 * folderName is the root path the listing was requested for; it prefixes each tableName and is
	 * the key under which this row map replaces any earlier one in objects.
	 */
	public void parseObjectXML(String xml, String folderName) {
		String rowset = getSubString(xml, "Rowset");
		String columnsStr = getSubString(rowset, "Columns");
		
		ArrayList<String> tagList = readTags(columnsStr, "Column");
		ArrayList<MetaProperty> columns = new ArrayList<MetaProperty>();
		Iterator<String> iter = tagList.iterator();
		while(iter.hasNext()) {
			String tag = iter.next();
			columns.add(readMetaProperties(tag));
		}
		
		tagList = readElements(xml, "Row");
		HashMap<String,ObjectRowProperties> rows = new HashMap<String, ObjectRowProperties>();
		iter = tagList.iterator();
		while(iter.hasNext()) {
			String tag = iter.next();
			ObjectRowProperties props = readObjectRow(tag, folderName);
			props._meta = columns;
			// Rows whose file path lies outside the root have a null tableName, so they share the
			// null key and only the last one is kept.
			rows.put(props.tableName, props);
		}
		objects.put(folderName, rows);
	}

	public HashMap<String,FolderRowProperties> folders = new HashMap<String, MIIFolderHierarchy.FolderRowProperties>();
	/**
	 * The outer key is the root path passed to parseObjectXML, and the inner key is the derived
	 * tableName.
	 */
	public HashMap<String, HashMap<String,ObjectRowProperties> > objects = new HashMap<String,HashMap<String, MIIFolderHierarchy.ObjectRowProperties> >();
	String[] tables;

	/**
	 * Prints each folder name, then the objects stored in objects under a key equal to that name;
	 * HashMap order is unspecified.
	 */
	public void printHierarchy() {
		Set<String> keys = folders.keySet();
		Iterator<String> iter = keys.iterator();
		while(iter.hasNext()) {
			FolderRowProperties props = folders.get(iter.next());
			System.out.println(props.folderName);
			if(objects.containsKey(props.folderName)) {
				Set<Map.Entry<String, ObjectRowProperties>> rows = objects.get(props.folderName).entrySet();
				Iterator<Map.Entry<String, ObjectRowProperties>> objectIter = rows.iterator();
				while(objectIter.hasNext()) {
					Map.Entry<String, ObjectRowProperties> objProps = objectIter.next();
					System.out.println("\t" + objProps.getValue().objectName + " : " + objProps.getValue().queryType);
				}
			}
		}
	}
	
	/**
	 * schemaName selects the root-path entry in objects and tableName the derived name inside it;
	 * if either is absent nothing changes.
	 */
	public void setColumnsDefinition(String catalogName, String schemaName, String tableName, ArrayList<MIIColumn> columns) {
		if(objects.containsKey(schemaName) && objects.get(schemaName).containsKey(tableName)) {
			objects.get(schemaName).get(tableName)._columns = columns;
		}
	}

}
