package com.sap.xmii.xacute.valuemapping;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.xacute.valuemapping.exception.ValueMappingException;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;
import com.sap.xmii.xacute.valuemapping.info.RuleInfo;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utilities class to to translate between DOC, XML and CSV mapping files and objects
 *         
 */
public class ValueMappingUtilities {

	/**
	 * Generate Rule information for a specified XML Document
	 * @param doc -XML document
	 * @return List of Rules
	 */
	public static List<RuleInfo> fromXML(Document doc) throws ValueMappingException {
		Element rootElement = doc.getDocumentElement();
		// getElementsByTagName finds Rule elements at any depth, not only direct children of the
		// root.
		NodeList valueMapList = rootElement.getElementsByTagName("Rule");
		List<RuleInfo> ruleList = new ArrayList<RuleInfo>();
		for (int i = 0; i < valueMapList.getLength(); i++) {
			Element ruleElement = (Element) valueMapList.item(i);
			RuleInfo rule = RuleInfo.fromXML(ruleElement);
			// contains relies on RuleInfo equality, so two rules that compare equal make the whole
			// document fail.
			if(ruleList.contains(rule)){
				throw new ValueMappingException("DUPLICATE_RULE_NAME");
			}
			ruleList.add(rule);
		}
		return ruleList;
	}

	/**
	 * Generate XML Document for a list of Value Mappings
	 * @param ruleList -The list of Value Mappings
	 * @return An XML Document 
	 */
	public static Document toXML(List<RuleInfo> ruleList){		
		Document doc = XMLHandler.createDocument();		
		Element rootElement = doc.createElement(ValueMappingManager.VALUE_ELEMENT);		
		for(RuleInfo info: ruleList){
			Element ruleElement = info.toXML(doc);			
			rootElement.appendChild(ruleElement);
		}
		// The root is attached after all rules are added; an empty list yields an empty root
		// element.
		doc.appendChild(rootElement);
		return doc;
	}
	
	/**
	 * Get the string representation of the XML Value Map for a list of Value Mapping objects
	 * @param ruleList -The list of Value Mapping objects
	 * @return The XMl Value Map
	 */
	public static String getContent(List<RuleInfo> ruleList){
		Document doc = ValueMappingUtilities.toXML(ruleList);
		return XMLHandler.outputXMLDoc(doc);		
	}
	
	/**
	 * Convert an XML Document into an array of RuleInfo objects 
	 * @param doc -XML Document
	 * @return Array of RuleInfo Objects
	 */
	public static RuleInfo[] convert(Document doc) throws ValueMappingException{
		List<RuleInfo> ruleList = fromXML(doc);
		return ruleList.toArray(new RuleInfo[ruleList.size()]);
	}
	
	/**
	 * Convert a CSV File into a list of RuleInfo objects 
	 * @param csvContent -CSV File
	 * @param separator -CSV Column Separator
	 * @return List of RuleInfo Objects
	 */
	public static List<RuleInfo> convertRule(File csvContent,String separator) throws Exception{
		BufferedReader br = new BufferedReader(new FileReader(csvContent));
		// The first line is read and thrown away as a header, so a file with only a header gives
		// an empty list.
		String line = br.readLine();
		List<RuleInfo> ruleList = new ArrayList<RuleInfo>();
		//Order of CSV content: RuleName, RuleDescription, SourcePath, SourceDescription, Source, Mapping, Match
		separator = Pattern.quote(separator);
		try{
			while((line = br.readLine())!=null){
				//Trying to convert CSV value into the required data types
				String[] content = line.split(separator);
				try{
					// A row with fewer than seven columns or a non-numeric match throws here; the
					// catch below logs the row and skips it, so bad rows never stop the import.
					RuleInfo rule = new RuleInfo(content[0],new ArrayList<SourceInfo>());
					rule.setRuleDescription(content[1]);
					SourceInfo source = new SourceInfo(content[3],content[2]);
					MappingInfo mapping = new MappingInfo(content[4],content[5],Integer.parseInt(content[6]));
					// Rows sharing a rule name collect into one rule, and rows sharing a source
					// within it collect into one source; the first row's descriptions are kept.
					int ruleIndex = ruleList.indexOf(rule);
					if(ruleIndex>-1){
						rule = ruleList.get(ruleIndex);
						List<SourceInfo> sourceList = rule.getSourceList();
						int sourceIndex = sourceList.indexOf(source);
						if(sourceIndex>-1){
							source = sourceList.get(sourceIndex);
							// Duplicate mappings are not checked here; every valid row adds a
							// mapping.
							source.getMappingList().add(mapping);
						}
						else{
							source.getMappingList().add(mapping);
							sourceList.add(source);
						}
					}
					else{
						source.getMappingList().add(mapping);
						rule.getSourceList().add(source);
						ruleList.add(rule);
					}
					
				}
				catch(Throwable t){
					ConsoleLogger.error("Could not convert content to Rule "+line);
				}
			}
		}
		finally{
			// Closes the reader even when reading fails; per-row errors are caught inside the loop
			// and do not reach this point.
			StringUtil.closeStream(br);
		}
		return ruleList;
	}
	
	/**
	 * Convert a CSV File into a list of SourceInfo objects 
	 * @param csvContent -CSV File
	 * @param separator -CSV Column Separator
	 * @return List of SourceInfo Objects
	 */
	public static List<SourceInfo> convert(File csvContent,String separator) throws Exception{
		BufferedReader br = new BufferedReader(new FileReader(csvContent));
		String line = br.readLine();
		List<SourceInfo> sourceList = new ArrayList<SourceInfo>();
		//Order of CSV content: SourcePath, SourceDescription, Source, Mapping, Match
		separator = Pattern.quote(separator);
		try{
			while((line = br.readLine())!=null){
				//Trying to convert CSV value into the required data types
				String[] content = line.split(separator);
				try{
					// Columns: 0 is the path and 1 the description, the reverse of the constructor
					// argument order.
					SourceInfo source = new SourceInfo(content[1],content[0]);
					int matchType = Integer.parseInt(content[4]);
					MappingInfo mapping = new MappingInfo(content[2],content[3],matchType); 
					int sourceIndex = sourceList.indexOf(source);
					if(sourceIndex>-1){
						SourceInfo info = sourceList.get(sourceIndex);
						info.getMappingList().add(mapping);
					}
					else{
						List<MappingInfo> mappingList = new ArrayList<MappingInfo>();
						mappingList.add(mapping);
						// A fresh list is set on a new source so the mapping list is not shared
						// between sources.
						source.setMappingList(mappingList);
						sourceList.add(source);
					}
					
				}
				catch(Throwable t){
					ConsoleLogger.error("Could not convert content to Source "+line);
				}
			}
		}
		finally{
			StringUtil.closeStream(br);
		}
		return sourceList;
	}
	
	/**
	 * Convert a CSV File into a list of MappingInfo objects 
	 * @param csvContent -CSV File
	 * @param separator -CSV Column Separator
	 * @return List of MappingInfo Objects
	 */
	public static List<MappingInfo> convertMapping(File csvContent,String separator) throws Exception{
		BufferedReader br = new BufferedReader(new FileReader(csvContent));
		String line = br.readLine();
		List<MappingInfo> mappingList = new ArrayList<MappingInfo>();
		//Order of CSV content: Source, Mapping, Match
		separator = Pattern.quote(separator);
		try{
			while((line = br.readLine())!=null){
				//Trying to convert CSV value into the required data types
				String[] content = line.split(separator);
				try{
					int matchType = Integer.parseInt(content[2]);
					MappingInfo mapping = new MappingInfo(content[0],content[1],matchType);
					int mappingIndex = mappingList.indexOf(mapping);
					// Mappings that compare equal to one already read are skipped, so the first
					// occurrence wins.
					if(mappingIndex<=-1){
						mappingList.add(mapping);
					}				
				}
				catch(Throwable t){
					ConsoleLogger.error("Could not convert content to Mapping "+line);
				}
			}
		}
		finally{
			StringUtil.closeStream(br);
		}
		return mappingList;
	}
	

	/**
	 * Merge 2 RuleInfo objects to check for duplicate Mappings and Rules
	 * @param existingRule -RuleInfo primarily in the Value Map
	 * @param incomingRule -RuleInfo to be added to the Value Map
	 * @return The merged RuleInfo Object
	 */
	public static RuleInfo mergeRule(RuleInfo existingRule,RuleInfo incomingRule){
		// The same object needs no merge, and going on would change the list being iterated.
		if(incomingRule==existingRule)
			return existingRule;
		List<SourceInfo> incomingSources = incomingRule.getSourceList();
		List<SourceInfo> existingSources = existingRule.getSourceList();
		for (SourceInfo source : incomingSources) {
			int index = existingSources.indexOf(source);
			if (index > -1) {
				SourceInfo existingSource = existingSources.get(index);
				// Removing then inserting at the same index keeps the source's position while
				// replacing it with the merged one.
				existingSources.remove(existingSource);
				existingSources.add(index, mergeSource(existingSource, source));
			} else {
				// New sources are appended at the end, after the existing ones.
				existingSources.add(source);
			}
		}
		return existingRule;
	}
	
	/**
	 * Merge 2 Source Informations to check for duplicate Mappings
	 * @param existingSource -SourceInfo primarily in the Value Map
	 * @param incomingSource -SourceInfo to be added to the Value Map
	 * @return The merged SourceInfo Object
	 */
	public static SourceInfo mergeSource(SourceInfo existingSource,SourceInfo incomingSource){
		if(incomingSource==existingSource)
			return existingSource;
		List<MappingInfo> incomingMappings = incomingSource.getMappingList();
		List<MappingInfo> existingMappings = existingSource.getMappingList();
		for (MappingInfo mapping : incomingMappings) {
			int index = existingMappings.indexOf(mapping);
			if (index > -1) {
				// An incoming mapping that compares equal to an existing one replaces it at the
				// same position, so the incoming values win.
				existingMappings.remove(index);
				existingMappings.add(index, mapping);
			} else {
				// New mappings are appended after the existing ones.
				existingMappings.add(mapping);
			}
		}
		return existingSource;
	}

}
