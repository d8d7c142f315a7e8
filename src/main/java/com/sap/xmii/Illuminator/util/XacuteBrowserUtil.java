/*
 * Static lookups that list repository contents and transaction parameters for browsing. The folder
 * methods share one pattern: they resolve the folder string to a Path through FileManager and
 * return an empty list when that gives null. Otherwise they collect the file names of one or more
 * file types and sort them. The transaction methods ask CatalogUtilities for an input or output
 * Rowsets document and read the ParamName, ParamType and ParamValue elements of its Row entries
 * with XPath. Apart from the logger no state is kept, so the methods may be called in any order.
 */
package com.sap.xmii.Illuminator.util;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.common.CatalogUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XacuteBrowserUtil {

	private static final com.sap.xmii.system.Logger LOG = new Logger(XacuteBrowserUtil.class);

	private XacuteBrowserUtil() {

		//prevent instantiation
	}

	/**
	 * Retrieves list of all the folders
	 * 
	 * @return folder information
	 * 
	 * @throws Exception
	 */

	public static FolderInfo getFolderList() throws Exception {
		// Delegates straight to FileManager with a null first argument and false, and returns its
		// FolderInfo unchanged.
		return (FileManager.getFolderInfoList(null, false));
	}

	/**
	 * Retrieves the sorted names of the transactions in a folder
	 * 
	 * @return list of transaction names
	 * 
	 * @throws Exception
	 */

	public static List<String> getTransactionList(String folder) throws Exception {
		List<DBFileInfo> list = null;
		List<String> result = new ArrayList<String>();
		Path path = FileManager.getPath(folder);

		// An unresolvable folder is not an error here: the caller gets an empty, non-null list and
		// can iterate without checks.
		if (null != path) {
			// Only files of the type "Transaction" are listed, by their DBFileInfo file names, in
			// FileManager's order until the sort below.
			list = FileManager.getFileList(path, "Transaction");
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
	                
	                DBFileInfo file =  i.next();
	                result.add(file.getFileName());
	            }
			// The sort uses String natural order, which is case-sensitive: "Zeta" sorts before
			// "alpha" because uppercase letters have lower code points.
			Collections.sort(result);
		}

		return (result);

	}
	
	 /**
	  * Same lookup pattern as getTransactionList, limited to the "MDOPersistentDefinition" file
	  * type; a folder that does not resolve gives an empty list.
	  */
	 public static List<String> getMDOList(String folder) throws Exception {
		 List<DBFileInfo> list = null;
	        List<String> result = new ArrayList<String>();
	        Path path = FileManager.getPath(folder);

	        if (null != path) {
	            list = FileManager.getFileList(path, "MDOPersistentDefinition");
	            
	            for (Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {

	                DBFileInfo file = i.next();
	                result.add(file.getFileName());
	            }
	            Collections.sort(result);
	        }

	        return (result);

	  }

    /**
     * Merges the names of twelve query file types in one folder into one list, from "SQLQuery"
     * through "KPIQuery". The list variable is reassigned for each type while result keeps growing
     * across all of them.
     */
    public static List<String> getQueryList(String folder) throws Exception {
    	
    		List<DBFileInfo> list = null;
		List<String> result = new ArrayList<String>();
		Path path = FileManager.getPath(folder);

		if (null != path) {
			list = FileManager.getFileList(path, "SQLQuery");
			
        		
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
	                
	                DBFileInfo file =  i.next();
	                result.add(file.getFileName());
	            }
			 
			 // Each further type appends to the same result and nothing removes duplicates, so a
			 // name stored under two query types appears twice.
			 list = FileManager.getFileList(path, "AggregateQuery");
			 
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
                
                DBFileInfo file =  i.next();
                result.add(file.getFileName());
            }
			
			 list = FileManager.getFileList(path, "AlarmQuery");
			 
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
                
                DBFileInfo file =  i.next();
                result.add(file.getFileName());
            }
			 
			 list = FileManager.getFileList(path, "OLAPQuery");
			 
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
                
                DBFileInfo file =  i.next();
                result.add(file.getFileName());
            }
			 
			 list = FileManager.getFileList(path, "MDOQuery");
			 
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
                
                DBFileInfo file =  i.next();
                result.add(file.getFileName());
            }
			 
			 list = FileManager.getFileList(path, "TagQuery");
			 
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
                
                DBFileInfo file =  i.next();
                result.add(file.getFileName());
            }
			 list = FileManager.getFileList(path, "PCoQuery");
			 
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
                
                DBFileInfo file =  i.next();
                result.add(file.getFileName());
            }
			 
			 list = FileManager.getFileList(path, "TemplateQuery");
			 
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
                
                DBFileInfo file =  i.next();
                result.add(file.getFileName());
            }
			 
			 list = FileManager.getFileList(path, "XacuteQuery");
			 
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
                
                DBFileInfo file =  i.next();
                result.add(file.getFileName());
            }
			 
			 list = FileManager.getFileList(path, "XMLQuery");
			 
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
                
                DBFileInfo file =  i.next();
                result.add(file.getFileName());
            }
			 
			 list = FileManager.getFileList(path, "CatalogQuery");
			 
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
                
                DBFileInfo file =  i.next();
                result.add(file.getFileName());
            }
			 list = FileManager.getFileList(path, "KPIQuery");
			 
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
                
                DBFileInfo file =  i.next();
                result.add(file.getFileName());
            }
			 
			
			// The sort runs once, after all types are collected, so the names of all types are
			// interleaved alphabetically and the caller cannot tell which type a name came from.
			Collections.sort(result);
		}

		return (result);
    }
    
  /**
   * Narrower variant of getQueryList that returns only "MDOQuery" file names, sorted, or an empty
   * list when the folder does not resolve.
   */
  public static List<String> getMDOQueryList(String folder) throws Exception  {
  	
    		List<DBFileInfo> list = null;
		List<String> result = new ArrayList<String>();
		Path path = FileManager.getPath(folder);

		if (null != path) {
				        		
			 list = FileManager.getFileList(path, "MDOQuery");
			 
			 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
                
                DBFileInfo file =  i.next();
                result.add(file.getFileName());
            }
			 
			 Collections.sort(result);
		}

		return (result);
    }
   
   /**
    * Same as getMDOQueryList but for the "KPIQuery" type.
    */
   public static List<String> getKPIQueryList(String folder) throws Exception  {
	  	
		List<DBFileInfo> list = null;
	List<String> result = new ArrayList<String>();
	Path path = FileManager.getPath(folder);

	if (null != path) {
			        		
		 list = FileManager.getFileList(path, "KPIQuery");
		 
		 for(Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {
           
           DBFileInfo file =  i.next();
           result.add(file.getFileName());
       }
		 
		 Collections.sort(result);
	}

	return (result);
  }
    
    /**
     * Requests the transaction's input list with the last flag false, then returns the text of
     * every ParamName under /Rowsets/Rowset/Row in document order, unsorted. It is empty when the
     * document has no such rows.
     */
    public static List<String> getTransactionInputs(String transaction,User user,LocalServiceConnection conn)throws Exception {
		List<String> list = new ArrayList<String>();

		Document doc = CatalogUtilities.LocalListInputs(conn,user, "Transaction", transaction,false);
		XPathEvaluator eval = new XPathEvaluator(doc);
		NodeList rows = eval.selectList("/Rowsets/Rowset/Row/ParamName");

		for (int i = 0; i < rows.getLength(); i++) {
			Node row = rows.item(i);
			list.add(XMLUtil.extractText(row));
		}

		return (list);
	}

	/**
	 * Maps each input parameter name to a two-entry map of its ParamType and ParamValue text.
	 * Unlike getTransactionInputs, this call passes true as the last flag to LocalListInputs.
	 */
	public static Map<String, Map<String, String>> getTransactionInputsMetaData(String transaction, User user,
			LocalServiceConnection conn) throws Exception {
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();

		Document doc = CatalogUtilities.LocalListInputs(conn,user, "Transaction", transaction, true);
		XPathEvaluator eval = new XPathEvaluator(doc);
		
		// The three node lists are paired by index, so this relies on every Row carrying all three
		// elements. A Row without ParamType, for example, would shift the types of all later rows
		// onto the wrong names.
		NodeList rowsName = eval.selectList("/Rowsets/Rowset/Row/ParamName");
		NodeList rowsType = eval.selectList("/Rowsets/Rowset/Row/ParamType");
		NodeList rowsValue = eval.selectList("/Rowsets/Rowset/Row/ParamValue");

		for (int i = 0; i<rowsName.getLength(); i++) {

			HashMap<String, String> properties = new HashMap<String, String>();
			Node rowName = rowsName.item(i);
			Node rowType = rowsType.item(i);
			Node rowValue = rowsValue.item(i);
			
			properties.put("ParamType", XMLUtil.extractText(rowType));
			properties.put("ParamValue", XMLUtil.extractText(rowValue));
			// Keys go into a HashMap, so iteration order is not document order, and a repeated
			// parameter name keeps only its last row's properties.
			map.put(XMLUtil.extractText(rowName), properties);
		}

		return (map);
	}
	
	/**
	 * Output counterpart of getTransactionInputsMetaData, using LocalListOutputs with the same
	 * index pairing and the same last-duplicate-wins map.
	 */
	public static Map<String, Map<String, String>> getTransactionOutputsMetaData(String transaction, User user,
			LocalServiceConnection conn) throws Exception {
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();

		Document doc = CatalogUtilities.LocalListOutputs(conn,user, "Transaction", transaction, true);
		XPathEvaluator eval = new XPathEvaluator(doc);
		
		NodeList rowsName = eval.selectList("/Rowsets/Rowset/Row/ParamName");
		NodeList rowsType = eval.selectList("/Rowsets/Rowset/Row/ParamType");
		NodeList rowsValue = eval.selectList("/Rowsets/Rowset/Row/ParamValue");

		for (int i = 0; i<rowsName.getLength(); i++) {

			HashMap<String, String> properties = new HashMap<String, String>();
			Node rowName = rowsName.item(i);
			Node rowType = rowsType.item(i);
			Node rowValue = rowsValue.item(i);
			
			properties.put("ParamType", XMLUtil.extractText(rowType));
			properties.put("ParamValue", XMLUtil.extractText(rowValue));
			map.put(XMLUtil.extractText(rowName), properties);
		}

		return (map);
	}
	
	/**
	 * Output counterpart of getTransactionInputs; the raw List it returns holds only the String
	 * text of each ParamName.
	 */
	public static List getTransactionOutputs(String transaction,User user,LocalServiceConnection conn)throws Exception {
		List list = new ArrayList();

		Document doc = CatalogUtilities.LocalListOutputs(conn,user, "Transaction", transaction,false);
		XPathEvaluator eval = new XPathEvaluator(doc);
		NodeList rows = eval.selectList("/Rowsets/Rowset/Row/ParamName");

		for (int i = 0; i < rows.getLength(); i++) {
			Node row = rows.item(i);
			list.add(XMLUtil.extractText(row));
		}

		return (list);
	}
	
	

	/**
	 * Sorted names of "ReferenceSchema" files in the folder, or an empty list when the folder does
	 * not resolve.
	 */
	public static List<String> getSchemaList(String folder) throws Exception {
        List<DBFileInfo> list = null;
        List<String> result = new ArrayList<String>();
        Path path = FileManager.getPath(folder);

        if (null != path) {
            list = FileManager.getFileList(path, "ReferenceSchema");
            
            for (Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {

                DBFileInfo file = i.next();
                result.add(file.getFileName());
            }
            Collections.sort(result);
        }

        return (result);

    }

	public static FolderInfo getFolderListWithWeb() throws Exception {
		// Like getFolderList, but goes through FileManager.getFolderInfoListWithWeb with a null
		// argument.
		return (FileManager.getFolderInfoListWithWeb(null));
	}

	/**
	 * Combines "BaseKPIDefinition" and "CompositeKPIDefinition" names into one sorted list; as in
	 * getQueryList, duplicates across the two types are kept.
	 */
	public static List<String> getKPIList(String folder) throws Exception {
    
		List<DBFileInfo> list = null;
        List<String> result = new ArrayList<String>();
        Path path = FileManager.getPath(folder);

        if (null != path) {
            list = FileManager.getFileList(path, "BaseKPIDefinition");
            
            for (Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {

                DBFileInfo file = i.next();
                result.add(file.getFileName());
            }
            
            list.clear();
            list = FileManager.getFileList(path, "CompositeKPIDefinition");
            
            for (Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {

                DBFileInfo file = i.next();
                result.add(file.getFileName());
            }
            Collections.sort(result);
        }

        return (result);
	}
	
	/**
	 * Sorted names of "AlertDefinition" files in the folder, or an empty list when the folder does
	 * not resolve.
	 */
	public static List<String> getAlertList(String folder) throws Exception {

        List<String> result = new ArrayList<String>();
        Path path = FileManager.getPath(folder);

        if (null != path) {
            List<DBFileInfo> list = FileManager.getFileList(path, "AlertDefinition");

            for (Iterator<DBFileInfo> i = list.iterator(); i.hasNext();) {

                DBFileInfo file = i.next();
                result.add(file.getFileName());
            }
            Collections.sort(result);
        }
        return (result);
    }

	
	
}
