/*
 * Upgrades a saved template XML document in place by rewriting the attributes of its root element
 * according to the version recorded there. migrate picks one branch by comparing that version
 * against fixed thresholds. The full branches merge the element's attributes over the default
 * properties of the template type and pass the map through a chain of step methods, each returning
 * a new map stamped with the current XML version. The chain runs the oldest step first, so later
 * steps see, and may overwrite, earlier changes. The element's attributes are cleared and replaced
 * by the final map only after every step has run, while a few narrower branches instead set a
 * single attribute directly on the element for one template type.
 */
package com.sap.xmii.migration;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.applet.util.context.ContextRuleMatcher;
import com.sap.xmii.applet.util.context.rules.ContextParser;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TemplateMigrator
{
    /**
     * Shared by every instance; convertColorContextProperties also hands it to the ContextParser
     * it builds.
     */
    private static final Logger LOG = new Logger(TemplateMigrator.class);

    public final boolean migrate(Document doc) throws MigrationException
    {
        boolean migrated = false;
        Element root = doc.getDocumentElement();

        // Every later decision compares against this parsed version, and the branches are ordered
        // so the oldest ranges are tested first.
        VersionInfo version = MigrationUtils.parseVersion(root);
        if (version.compareTo(MigrationUtils.VERSION_12_2_0_0)<0)
        {
            migrated = true;
            // Works on a map copy of the attributes so the element itself changes only at the end,
            // after every step has succeeded; an exception thrown before the clear leaves the
            // element as it was.
            Map<String, String> attributes = XMLUtil.namedNodeMapToMap(root.getAttributes());
            
            // Get doc (template) type
            TemplateType templateType = TemplateType.get(root.getNodeName());
            if (templateType==null)
            {   // If not set, try and retrieve from attributes
                // DocType is removed from the map here, so when the type came from this attribute
                // it is not written back to the element at the end.
                templateType = TemplateType.get(attributes.remove("DocType"));
            }
            if (templateType==null)
            {
                throw new MigrationException("Unable to determine template type");
            }

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Migrating template of type "+templateType+ " from version "+version);
            }

            // Get default property values for template type
            Template defaultTemplate = TemplateManager.getDefaultTemplate(templateType.getName());
            // Its properties are the base every step method starts from, so a type without a
            // default template cannot be migrated.
            if (defaultTemplate==null)
            {
                throw new MigrationException("Invalid doctype of "+templateType+" for creating new template"); 
            }
            if (version.compareTo(MigrationUtils.VERSION_12_1_0_0) < 0)
            {
                attributes = migrateTo121(templateType, defaultTemplate, attributes);
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Migrated template properties to 12.1 are: " + attributes);
                }
            }
            // Migrate versions between 12.1 and 12.2
            if (version.compareTo(MigrationUtils.VERSION_12_2_0_0) < 0)
            {
                attributes = migrateTo122(templateType, defaultTemplate, attributes);
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Migrated template properties to 12.2 are: " + attributes);
                }
            }
            // The 14.0, 15.0 and 15.1 steps follow with no version test, so a template from before
            // 12.2 is carried through every step in one call.
            attributes = migrateTo140(templateType,defaultTemplate,attributes);
            attributes = migrateTo150(templateType,defaultTemplate,attributes);
            attributes = migrateTo151(templateType,defaultTemplate,attributes);
            
            // Clear all attributes in document and copy migrated attributes
            XMLUtil.clearAllAttributes(root);
            // Clearing first means attributes the steps removed, such as ThreeD or DocType,
            // disappear from the element, while every surviving or added key, including the new
            // Version, is written back.
            for (Map.Entry<String, String> entry : attributes.entrySet())
            {
                root.setAttribute(entry.getKey(), entry.getValue());
            }
        }
        else if (version.compareTo(MigrationUtils.VERSION_12_1_0_0)>0 && version.compareTo(MigrationUtils.VERSION_12_1_4_0)<0)
        {
            // Unlike the full branches, this one changes a single attribute on the element for
            // type 1 and leaves every other attribute, including Version, as it was.
            migrated = true;
            TemplateType templateType = TemplateType.get(root.getNodeName());
            if (templateType==null)
            {
                throw new MigrationException("Unable to determine template type");
            }

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Migrating template of type "+templateType+ " from version "+version);
            }
            if (templateType.intValue() == 1)
            {
                 root.setAttribute("AlwaysCenterColumnHeadings", "true");
            }
        }
        else if (version.compareTo(MigrationUtils.VERSION_12_2_0_0) >0 && version.compareTo(MigrationUtils.VERSION_12_2_4_0) <0)
        {
            // This range only patches one attribute in place: type 5 gets ComboBoxHeight and type
            // 1 gets ZeroBasedHeaderPosition; the map-based steps and the Version stamp are not
            // applied.
            TemplateType templateType = TemplateType.get(root.getNodeName());
            if (templateType==null)
            {
                throw new MigrationException("Unable to determine template type");
            }

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Migrating template of type "+templateType+ " from version "+version);
            }
			// ComboBoxHeight uses the same value the 12.2 step gives type 5, while
			// ZeroBasedHeaderPosition is set to false here and the 12.2 step writes true for type
			// 1.
			if(templateType.intValue() == 5)
			{
				root.setAttribute("ComboBoxHeight", "8");
			} 
			else if (version.compareTo(MigrationUtils.VERSION_12_2_0_0) >0 && version.compareTo(MigrationUtils.VERSION_12_2_4_87) < 0 && templateType.intValue() == 1)
            {
                 root.setAttribute("ZeroBasedHeaderPosition", "false");
            }
        }
        else if (version.compareTo(MigrationUtils.VERSION_12_2_0_0) >0 && version.compareTo(MigrationUtils.VERSION_12_2_5_80) < 0 )
        {
            TemplateType templateType = TemplateType.get(root.getNodeName());
            if (templateType.intValue() == 6)
            {   
               root.setAttribute("RemoveExtraRows", "false");
            }
           
        }
        else if (version.compareTo(MigrationUtils.VERSION_14_0_6_0)<0)
        {
            migrated = true;
            Map<String, String> attributes = XMLUtil.namedNodeMapToMap(root.getAttributes());
            
            // Get doc (template) type
            TemplateType templateType = TemplateType.get(root.getNodeName());
            if (templateType==null)
            {   // If not set, try and retrieve from attributes
                templateType = TemplateType.get(attributes.remove("DocType"));
            }
            if (templateType==null)
            {
                throw new MigrationException("Unable to determine template type");
            }

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Migrating template of type "+templateType+ " from version "+version);
            }

            // Get default property values for template type
            Template defaultTemplate = TemplateManager.getDefaultTemplate(templateType.getName());
            if (defaultTemplate==null)
            {
                throw new MigrationException("Invalid doctype of "+templateType+" for creating new template"); 
            }
            
            // The 14.0 step runs first, followed by the 15.0 and 15.1 steps in the same call.
            attributes = migrateTo140(templateType,defaultTemplate,attributes);
            attributes = migrateTo150(templateType,defaultTemplate,attributes);
            attributes = migrateTo151(templateType,defaultTemplate,attributes);
            
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Migrated template properties to 14.0 are: " + attributes);
            }

            // Clear all attributes in document and copy migrated attributes
            XMLUtil.clearAllAttributes(root);
            for (Map.Entry<String, String> entry : attributes.entrySet())
            {
                root.setAttribute(entry.getKey(), entry.getValue());
            }
        }
        else if (version.compareTo(MigrationUtils.VERSION_15_0_5_0)<0)
        {
            migrated = true;
            Map<String, String> attributes = XMLUtil.namedNodeMapToMap(root.getAttributes());
            
            // Get doc (template) type
            TemplateType templateType = TemplateType.get(root.getNodeName());
            if (templateType==null)
            {   // If not set, try and retrieve from attributes
                templateType = TemplateType.get(attributes.remove("DocType"));
            }
            if (templateType==null)
            {
                throw new MigrationException("Unable to determine template type");
            }

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Migrating template of type "+templateType+ " from version "+version);
            }

            // Get default property values for template type
            Template defaultTemplate = TemplateManager.getDefaultTemplate(templateType.getName());
            if (defaultTemplate==null)
            {
                throw new MigrationException("Invalid doctype of "+templateType+" for creating new template"); 
            }
            
            attributes = migrateTo150(templateType,defaultTemplate,attributes);
            attributes = migrateTo151(templateType,defaultTemplate,attributes);
            
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Migrated template properties to 14.0 are: " + attributes);
            }

            // Clear all attributes in document and copy migrated attributes
            XMLUtil.clearAllAttributes(root);
            for (Map.Entry<String, String> entry : attributes.entrySet())
            {
                root.setAttribute(entry.getKey(), entry.getValue());
            }
        }
        else if (version.compareTo(MigrationUtils.VERSION_15_1_0_0)<0) {
            migrated = true;
            Map<String, String> attributes = XMLUtil.namedNodeMapToMap(root.getAttributes());
            
            // Get doc (template) type
            TemplateType templateType = TemplateType.get(root.getNodeName());
            if (templateType==null)
            {   // If not set, try and retrieve from attributes
                templateType = TemplateType.get(attributes.remove("DocType"));
            }
            if (templateType==null)
            {
                throw new MigrationException("Unable to determine template type");
            }

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Migrating template of type "+templateType+ " from version "+version);
            }

            // Get default property values for template type
            Template defaultTemplate = TemplateManager.getDefaultTemplate(templateType.getName());
            if (defaultTemplate==null)
            {
                throw new MigrationException("Invalid doctype of "+templateType+" for creating new template"); 
            }
            
            attributes = migrateTo151(templateType,defaultTemplate,attributes);
            
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Migrated template properties to 14.0 are: " + attributes);
            }

            // Clear all attributes in document and copy migrated attributes
            XMLUtil.clearAllAttributes(root);
            for (Map.Entry<String, String> entry : attributes.entrySet())
            {
                root.setAttribute(entry.getKey(), entry.getValue());
            }
        }
        return migrated;
    }
    
    /**
     * Merges the attributes over a copy of the type's default properties, so a key present in both
     * keeps the attribute's value and neither input map is changed. For types 1 to 5 it then
     * forces SourceSystemTimeZone to false and clears TimeZone, even when the template had set
     * them; type 29 additionally forces UserTimeZone to false, and every other type only gets the
     * Version stamp.
     */
    private Map<String, String> migrateTo140(TemplateType templateType, Template defaultTemplate, Map<String, String> attributes) {
        // Copy default properties and overwrite with current specified properties
        Map<String, String> map = new HashMap<String, String>(defaultTemplate.getProperties());
        map.putAll(attributes);
        
        // Check for any properties which have changed in this version
        switch(templateType.intValue()) {
            case 2:
                map.put("SourceSystemTimeZone","false");
                map.put("TimeZone", "");
                break;
            case 1:
                map.put("SourceSystemTimeZone","false");
                map.put("TimeZone",""); 
                break;
            case 3:
                map.put("SourceSystemTimeZone","false");
                map.put("TimeZone",""); 
                break;
            case 4:
                map.put("SourceSystemTimeZone","false");
                map.put("TimeZone",""); 
                break;
            case 5:
                map.put("SourceSystemTimeZone","false");
                map.put("TimeZone",""); 
                break;
            case 29:
                map.put("UserTimeZone","false");
                map.put("SourceSystemTimeZone","false");
                map.put("TimeZone","");  
                break;
            default:
                break;
        }
        
        // Set version of saved template
        map.put("Version", VersionInfo.getXMLVersion());
        return map;
    }

    /**
     * Uses the same merge as the other steps, then rewrites the reader and writer role lists and
     * applies per-type changes for types 1 to 6 and 27. The per-type values are put after the
     * merge, so they replace whatever the template held; types 1, 2 and 3 also have their legacy
     * match rules converted, and type 5 has AllowDeselect and FontStyle normalised.
     */
    private Map<String, String> migrateTo121(TemplateType templateType, Template defaultTemplate, Map<String, String> attributes)
    {
        // Copy default properties and overwrite with current specified properties
        Map<String, String> map = new HashMap<String, String>(defaultTemplate.getProperties());
        map.putAll(attributes);
        
        // Convert Reader and WriterRoles properties
        String roleNames = map.get("ReaderRoles");
        // The default readers are joined with commas and passed as the fallback to convertRoleList
        // together with the template's current ReaderRoles, which arrives as null when neither the
        // defaults nor the attributes contain it.
        String defaultReaderRoles = StringUtil.expandList(defaultTemplate.getReaders().toArray(),",");
        map.put("ReaderRoles", MigrationUtils.convertRoleList(roleNames, defaultReaderRoles, false));

        roleNames = map.get("WriterRoles");
        String defaultWriterRoles = StringUtil.expandList(defaultTemplate.getWriters().toArray(),",");
        // Writers go through the same conversion, differing only in the final flag, true here and
        // false for readers.
        map.put("WriterRoles", MigrationUtils.convertRoleList(roleNames, defaultWriterRoles, true));

        // Check for any properties which have changed in this version
        switch(templateType.intValue()) {
            case 1:
                {
                map.put("UseLocaleFormat","false");
                map.put("ShowAppToolBar","false");
                map.put("ShowMessageArea","false");
                map.put("AllowColumnArranging","true");
                map.put("ShowTitleArea","false");
                map.put("AllowRowResizing","false");
                map.put("ShowRowResizeHandle","false");
                map.put("UseServerTimeZone","true");
                map.put("AlwaysCenterColumnHeadings","false");
                map.put("RaisedHeaders","true");
                
                // These keys are removed outright rather than reset, so after the clear-and-copy
                // in migrate they no longer appear on the element.
                map.remove("ThreeD");
                map.remove("ThreeDHeader");
                
                //the row select border options were removed 
                map.remove("RowSelectBorderColor");
                map.remove("ShowRowSelectBorder");
                
                //convert old style cond format to new
                convertColorContextProperties(map);
                
               
                // MatchValuesFormat is set after the conversion, which rewrites MatchValues only
                // when a MatchMode was present.
                map.put("MatchValuesFormat","true");
                }
                break;
                case 2:
                    map.put("UseServerTimeZone","true");
                    convertColorContextProperties(map);
                    break;   
                case 3:
                    map.put("ShowAppToolBar", "false");
                    map.put("ShowMessageArea", "false");
                    map.put("UseLocaleFormat","false");
                    map.put("UseServerTimeZone","true");
                    map.put("XAxisRotationAngle","0");
                    map.put("XAxisLabelAutoRotation","false");
                    map.put("LegendOrientation","2");
                    map.put("FirstDatasetDeterminesLabels","true");
                    map.put("UseBarColorForValuesMarker","true");
                    map.put("XAxisEnableMultiline","false");
                    convertColorContextProperties(map);
                    break;
                case 4:
                    map.put("ShowAppToolBar", "false");
                    map.put("ShowMessageArea", "false");
                    map.put("ShowUpperViolationBorder","false");
                    map.put("ShowLowerViolationBorder","false");
                    map.put("UseLocaleFormat","false");
                    map.put("UseServerTimeZone","true");
                    map.put("XAxisRotationAngle","0");
                    map.put("XAxisLabelAutoRotation","false");
                    break;
                case 5:
                    map.put("CollapseTree","false");
                    map.put("BrowserHeader","");
                    map.put("DisplayFormat","Default");
                    map.put("UseServerTimeZone","true");
                    map.put("IgnoreExtraData","true");
                    map.put("NumberFormat","");
                    // Both helpers read their property without a null check, so for type 5
                    // AllowDeselect and FontStyle must come from the default template or the saved
                    // attributes; a missing one makes the call throw NullPointerException.
                    allowDeselect(map);
                    convertFontStyle(map);
                    break;
                case 6:
                    map.put("UseLocaleFormat","false");
                    map.put("UseServerTimeZone","true");
                    break;
                case 27:
                    map.put("AutoEncode","false");
                    break;
                    
                default:
                    break;
        }
        
        // Set version of saved template
        map.put("Version", VersionInfo.getXMLVersion());

        return map;
    }

    /**
     * Adds the 12.2 properties: RestrictedPropertyOverride for every query template, then
     * type-specific values. Type 3 gets limit columns, limit lines, region colours and
     * ViolationMarkerColor entries numbered 1 to 32, of which entry 3 has a different value from
     * the rest.
     */
    private Map<String, String> migrateTo122(TemplateType templateType, Template defaultTemplate, Map<String, String> attributes)
    {
        // Copy default properties and overwrite with current specified properties
        Map<String, String> map = new HashMap<String, String>(defaultTemplate.getProperties());
        map.putAll(attributes);
        
        //RestrictedPropertyOverride is a new property for all query templates
        if (TemplateType.isQueryTemplate(templateType))
        {
            map.put("RestrictedPropertyOverride","false");
        }

         // Check for any properties which have changed in this version
        switch(templateType.intValue()) {
            case 1:
                map.put("ZeroBasedHeaderPosition", "true");
                break;
            case 3:
                map.put("AllowSpecificationLimitAlarm", "false");
                map.put("UpperLimitColumn", "");
                map.put("UpperLimit", "");
                map.put("UpperLimitLineColor", "#FF0000");
                map.put("CenterLimitColumn", "");
                map.put("CenterLimit", "");
                map.put("CenterLimitLineColor", "#00FF00");
                map.put("LowerLimitColumn", "");
                map.put("LowerLimit", "");
                map.put("LowerLimitLineColor", "#FF0000");
                map.put("LimitLinesThickness", "1");
                map.put("LimitLinesStyle", "0");
                map.put("AboveUpperLimitRegionColor", "#FFFFFF");
                map.put("UpperLimitToCenterLineRegionColor", "#FFFFFF");
                map.put("CenterLineToLowerLimitRegionColor", "#FFFFFF");
                map.put("BelowLowerLimitRegionColor", "#FFFFFF");
                map.put("ViolationMarkerColor.1", "#FF0000");
                map.put("ViolationMarkerColor.2", "#FF0000");
                map.put("ViolationMarkerColor.3", "#0000FF");
                map.put("ViolationMarkerColor.4", "#FF0000");
                map.put("ViolationMarkerColor.5", "#FF0000");
                map.put("ViolationMarkerColor.6", "#FF0000");
                map.put("ViolationMarkerColor.7", "#FF0000");
                map.put("ViolationMarkerColor.8", "#FF0000");
                map.put("ViolationMarkerColor.9", "#FF0000");
                map.put("ViolationMarkerColor.10", "#FF0000");
                map.put("ViolationMarkerColor.11", "#FF0000");
                map.put("ViolationMarkerColor.12", "#FF0000");
                map.put("ViolationMarkerColor.13", "#FF0000");
                map.put("ViolationMarkerColor.14", "#FF0000");
                map.put("ViolationMarkerColor.15", "#FF0000");
                map.put("ViolationMarkerColor.16", "#FF0000");
                map.put("ViolationMarkerColor.17", "#FF0000");
                map.put("ViolationMarkerColor.18", "#FF0000");
                map.put("ViolationMarkerColor.19", "#FF0000");
                map.put("ViolationMarkerColor.20", "#FF0000");
                map.put("ViolationMarkerColor.21", "#FF0000");
                map.put("ViolationMarkerColor.22", "#FF0000");
                map.put("ViolationMarkerColor.23", "#FF0000");
                map.put("ViolationMarkerColor.24", "#FF0000");
                map.put("ViolationMarkerColor.25", "#FF0000");
                map.put("ViolationMarkerColor.26", "#FF0000");
                map.put("ViolationMarkerColor.27", "#FF0000");
                map.put("ViolationMarkerColor.28", "#FF0000");
                map.put("ViolationMarkerColor.29", "#FF0000");
                map.put("ViolationMarkerColor.30", "#FF0000");
                map.put("ViolationMarkerColor.31", "#FF0000");
                map.put("ViolationMarkerColor.32", "#FF0000");
                break;
            case 4:
                // Both role lists are replaced with the same fixed comma-separated list, whatever
                // the template held before.
                map.put("PointSuppressionRoles", "SAP_XMII_Administrator,SAP_XMII_Developer,SAP_XMII_User");
                map.put("CommentEditingRoles", "SAP_XMII_Administrator,SAP_XMII_Developer,SAP_XMII_User");
                break;
            case 5:
                map.put("ComboBoxHeight", "8");
                break;
            case 6:
                map.put("RemoveExtraRows", "false");
		break; 
            default:
                break;
        }
        // Set version of saved template
        map.put("Version", VersionInfo.getXMLVersion());
        
        return map;
    }
    
    /**
     * Sets AllowDeselect to true where it was false.
     */
    private void allowDeselect(Map<String, String> props)
    {
        // Uses a case-sensitive equals, so only the exact text false is changed; true, False or
        // any other value is left as it is, and a missing key throws NullPointerException.
        String oldAllowDeselect = props.get("AllowDeselect");
        String newAllowDeselect = "true";
        if (oldAllowDeselect.equals("false"))
        {
            props.put("AllowDeselect", newAllowDeselect);
        }
    }
    /**
     * Maps the style name case-insensitively to a number: Bold gives 1, Italic gives 2, Bold
     * Italic gives 3, and any other text gives 0, so for example bold italic becomes 3 and Plain
     * becomes 0. A value that is already numeric, such as 1, also becomes 0 because none of the
     * names match, and a missing FontStyle throws NullPointerException at the first comparison.
     */
    private void convertFontStyle(Map<String, String> props)
    {
        //change style from String to int
        String fontStyle = props.get("FontStyle");
        String intStyle = "0";
        if (fontStyle.equalsIgnoreCase("Bold"))
        {
            intStyle = "1";
        }
        else if (fontStyle.equalsIgnoreCase("Italic"))
        {
            intStyle = "2";
        }
        else if (fontStyle.equalsIgnoreCase("Bold Italic"))
        {
            intStyle = "3";
        }
        props.put("FontStyle", intStyle);
    }
        
    /** convert old style conditional format colors to new design time context rules */
    private void convertColorContextProperties(Map<String, String> props)
    {
        // MatchMode is removed from the map whether or not it is used, so it never reaches the
        // element after migration; a null or empty mode leaves MatchValues and the other match
        // keys unchanged.
        String matchMode = props.remove("MatchMode");
        if (StringUtil.isNullOrEmpty(matchMode))
        {
            return;
        }
        
        matchMode = matchMode.trim();
        String matchValues = props.get("MatchValues");
        
        matchValues.split(",");
        
        matchMode.equalsIgnoreCase("Number");

        // Make new context string
        StringBuffer buf = new StringBuffer();

        // Convert string-based comparison to new parsed logic
        ContextParser parser = new ContextParser(LOG);
        ContextRuleMatcher matcher = new ContextRuleMatcher();
        // The parser receives the trimmed mode, the match columns, colours and values, and the
        // number and date formats, and fills the buffer passed in. The returned buffer's text then
        // replaces MatchValues, while MatchColumns and MatchColors stay in the map.
        buf = parser.configureLegacyRules(matchMode,props.get("MatchColumns"),props.get("MatchColors"),matchValues,props.get("NumberFormat"),props.get("DateFormat"), matcher, buf);
        props.put("MatchValues",buf.toString());

    }
    
    /**
     * Builds a new document whose root element is named after the type and carries every given
     * attribute plus the current Version. The Version entry is put into the caller's map itself,
     * not a copy, so the caller sees it afterwards.
     */
    @SuppressWarnings("unused")
    private Document buildXML(TemplateType docType, Map<String, String> attributes)
    {
        // Create new XML doc
        Document doc = XMLHandler.createDocument();

        // Add root element to doc
        Element rootElement = doc.createElement(docType.getName());

        // Set attributes for the template
        attributes.put("Version", VersionInfo.getXMLVersion());
        for (Map.Entry<String, String> entry : attributes.entrySet())
        {
            rootElement.setAttribute(entry.getKey(), entry.getValue());
        }
        
        // Add root to doc
        doc.appendChild(rootElement);
        
        return doc;
    }
    
    /**
     * Uses the same merge and Version stamp as the other steps; only type 10 changes, with
     * IgnoreLowerSpecInCalc and IgnoreUpperSpecInCalc forced to false even if the template had set
     * them to true.
     */
    private Map<String, String> migrateTo150(TemplateType templateType, Template defaultTemplate, Map<String, String> attributes)
    {
        Map<String, String> map = new HashMap<String, String>(defaultTemplate.getProperties());
        map.putAll(attributes);
        
        // Check for any properties which have changed in this version
        switch(templateType.intValue()) {
            case 10:
            {
                map.put("IgnoreLowerSpecInCalc", "false");
                map.put("IgnoreUpperSpecInCalc", "false");
                break;
            }
              default:
                break;
        }
        // Set version of saved template
        map.put("Version", VersionInfo.getXMLVersion());
      
        return map;
    }
    
    private Map<String, String> migrateTo151(TemplateType templateType, Template defaultTemplate, Map<String, String> attributes)
    {
        Map<String, String> map = new HashMap<String, String>(defaultTemplate.getProperties());
        map.putAll(attributes);
        
        // Check for any properties which have changed in this version
        switch(templateType.intValue()) {
            case 10:
            {
                map.put("IgnoreLowerSpecInCalc", "false");
                map.put("IgnoreUpperSpecInCalc", "false");
                break;
            }
            case 25:
            case 27:
            case 23:
            case 24:
            case 21:
            case 29:
            case 31:
            case 22:
            case 30:
            case 26:
            case 20:
            case 28:
            {
                // UseNativeLibrary stays in the map, and only TransformerLibrary is derived from
                // it. For example true gives NATIVE, while an empty or missing value, or any value
                // for which safeStringToBoolean, called with false as its default, returns false,
                // gives an empty string.
                String useNativeLibrary = map.get("UseNativeLibrary");
                if (StringUtil.isNullOrEmpty(useNativeLibrary)) {
                    map.put("TransformerLibrary", "");
                } else {
                    boolean nativeLib = ConversionUtil.safeStringToBoolean(useNativeLibrary, false);
                    if (nativeLib) {
                        map.put("TransformerLibrary", "NATIVE");
                    } else {
                        map.put("TransformerLibrary", "");
                    }
                }
                break;
            }
              default:
                break;
        }
        // Set version of saved template
        map.put("Version", VersionInfo.getXMLVersion());
      
        return map;
    }
}
