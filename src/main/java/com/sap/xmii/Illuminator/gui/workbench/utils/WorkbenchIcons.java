/*
 * Supplies the workbench's shared Swing icons and picks an icon for a repository entry or a
 * variant data type. Every constant icon is loaded once while the class initializes, by calling
 * LoadImageIcon with the singleton instance as the object whose class resolves the classpath path.
 * All three LoadImageIcon overloads end in the three-argument one, which never returns null: a
 * missing resource, an unusable image or any thrown error yields a blank 16x16 placeholder.
 * getFileIcon chooses among the constants by folder depth and file extension. getIconForType
 * builds a transaction-icon path from the type and loads a new icon on each call.
 */
package com.sap.xmii.Illuminator.gui.workbench.utils;

import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ResourceInfo;
import com.sap.xmii.applet.calendar.CalendarIcons;
import com.sap.xmii.common.FileConstants;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Has only static members; the single instance serves as the non-null source object that the icon
 * constants hand to LoadImageIcon for resource lookup.
 */
public class WorkbenchIcons
{
    /**
     * Absolute classpath folder, marked by the leading slash, for the general workbench images;
     * each icon path below is formed by appending a file name to one of these folders.
     */
    public static final String imagePath = "/com/sap/xmii/Illuminator/images/";
    public static final String animationIconImagePath = "/com/sap/xmii/xacute/editors/animation/resources/icons/";
    public static final String transactionIconImagePath = "/com/sap/xmii/xacute/editors/transaction/resources/icons/";
    public static final String mdoIconImagePath = "/com/sap/xmii/mdo/icons/";
    static final String actionImagePath = "/com/sap/xmii/xacute/actions/resources/icons/";
    
    private WorkbenchIcons ()
    {
    }
    
    /**
     * This declaration must stay above the icon constants: static fields initialize in textual
     * order, so if it came after them, its "= null" would run after the icon loads had already
     * created the instance and would clear it again.
     */
    private static WorkbenchIcons instance = null;
    /**
     * Creates the instance on the first call, which during class initialization is the
     * STARTUP_ICON load, and returns that same object on every later call.
     */
    public static WorkbenchIcons getInstance ()
    {
        if (instance == null)
        {
            instance = new WorkbenchIcons ();
        }
        return instance;
    }

	/**
	 * Icons loaded without a size or label keep their image's own dimensions and use their
	 * resource path as description.
	 */
	public static final ImageIcon STARTUP_ICON = LoadImageIcon(getInstance(), imagePath + "MII_Splash_Screen_Copyright1.png");
	public static final ImageIcon WORKBENCH_ICON = LoadImageIcon(getInstance(), imagePath + "ICON_GENERIC_SAP_APPLICATION.gif");
	/**
	 * These labels are looked up through Workbench.getLocalizer() while this class initializes,
	 * outside LoadImageIcon's try block, so the localizer must already work when the class is
	 * first used; an exception there fails class initialization instead of falling back to a
	 * placeholder.
	 */
	public static final ImageIcon NEW_ICON = LoadImageIcon(getInstance(), imagePath + "ICON_CREATE.gif", Workbench.getLocalizer ().getLabel("XBUT_NEW"));
	public static final ImageIcon LOAD_ICON = LoadImageIcon(getInstance(), imagePath + "ICON_OPEN.gif", Workbench.getLocalizer().getLabel("XMIT_LOAD"));
	public static final ImageIcon SAVEAS_ICON = LoadImageIcon(getInstance(), imagePath + "ICON_SAVE_AS_TEMPLATE.gif", Workbench.getLocalizer ().getLabel("XBUT_SAVE"));
	public static final ImageIcon SAVE_ICON = LoadImageIcon(getInstance(), imagePath + "ICON_SYSTEM_SAVE.gif", Workbench.getLocalizer().getLabel("XMIT_SAVEAS"));
	public static final ImageIcon SAVEALL_ICON = LoadImageIcon(getInstance(), imagePath + "XI_SAVE_ALL.gif", Workbench.getLocalizer ().getLabel("XMIT_SAVEALL"));
	public static final ImageIcon DELETE_ICON = LoadImageIcon(getInstance(), imagePath + "ICON_DELETE.gif", Workbench.getLocalizer ().getLabel("XMIT_DELETE"));
	public static final ImageIcon TEST_ICON = LoadImageIcon(getInstance(), imagePath + "ICON_SAP_TEST.gif", Workbench.getLocalizer ().getLabel("XMIT_TEST"));
	public static final ImageIcon CLOSE_ICON = LoadImageIcon(getInstance(), imagePath + "ICON_CLOSE.gif", Workbench.getLocalizer ().getLabel("XBUT_CLOSE"));
	public static final ImageIcon CLOSE_ALL_ICON = LoadImageIcon(getInstance(), imagePath + "XI_CLOSE_ALL.gif", Workbench.getLocalizer ().getLabel("XMIT_CLOSE_ALL"));
	public static final ImageIcon FIND_FILE_ICON = LoadImageIcon(getInstance(), imagePath + "ICON_SEARCH.gif", Workbench.getLocalizer ().getLabel("XMIT_FIND_FILE"));
	public static final ImageIcon FIND_NEXT_ICON = LoadImageIcon(getInstance(), imagePath + "ICON_SEARCH_NEXT.gif", Workbench.getLocalizer ().getLabel("XMIT_FIND_NEXT"));
            
    public static final ImageIcon QUERY_ICON      = LoadImageIcon(getInstance(), imagePath + "pawn_glass_blue.png");
	public static final ImageIcon DISPLAY_ICON      = LoadImageIcon(getInstance(), imagePath + "pawn_glass_green.png");
	public static final ImageIcon PLAIN_DOCUMENT_ICON = LoadImageIcon(getInstance(), imagePath + "document_plain.png");
	public static final ImageIcon FOLDER_ICON = LoadImageIcon(getInstance(), imagePath + "folder.png");
	public static final ImageIcon BOX_ICON = LoadImageIcon(getInstance(), imagePath + "box.png");
	public static final ImageIcon CLOSED_BOX_ICON = LoadImageIcon(getInstance(), imagePath + "box_closed.png");
	public static final ImageIcon WORKSTATION_ICON = LoadImageIcon(getInstance(), imagePath + "workstation2.png");
	
	/**
	 * The four-argument overload rescales these to 16x16 only when the loaded image differs from
	 * that size in both width and height.
	 */
	public static final ImageIcon SELECT_SVG_ICON = LoadImageIcon(getInstance(), animationIconImagePath + "SelectSVGButton.png", 16, 16);
	public static final ImageIcon PROPERTIES_ICON = LoadImageIcon(getInstance(), animationIconImagePath + "PropertiesButton.png", 16, 16);
	public static final ImageIcon CALCULATED_PROPERTIES_ICON = LoadImageIcon(getInstance(), animationIconImagePath + "CalculatedPropertiesButton.png", 16, 16);
	public static final ImageIcon DEFINE_LINKS_ICON = LoadImageIcon(getInstance(), animationIconImagePath + "LinkButton.png", 16, 16);
	public static final ImageIcon VIEW_SVG_ICON = LoadImageIcon(getInstance(), animationIconImagePath + "ViewSVGButton.png", 16, 16);
	public static final ImageIcon PREVIEW_ICON = LoadImageIcon(getInstance(), animationIconImagePath + "PreviewButton.png", 16, 16);
	public static final ImageIcon ANIMATED_OBJECT_ICON = LoadImageIcon(getInstance(), animationIconImagePath + "AnimationEditor.png", 16, 16);
	public static final ImageIcon TRANSACTION_ICON = LoadImageIcon(getInstance(), transactionIconImagePath + "TransactionEditor.png", 16, 16);
	
	public static final ImageIcon STRING_ICON = LoadImageIcon(getInstance(), transactionIconImagePath + "String.png");
	public static final ImageIcon GLOBALS_ATTR_ICON = LoadImageIcon(getInstance(), transactionIconImagePath + "Globals.png");
	public static final ImageIcon TRANSACTION_ATTR_ICON = LoadImageIcon(getInstance(), transactionIconImagePath + "Transaction.png");
	
	public static final ImageIcon CHART_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorChart.png", 16, 16);
	public static final ImageIcon GRID_ICON = LoadImageIcon(getInstance(), imagePath + "column.png", 16, 16);
	public static final ImageIcon SPCCHART_ICON = LoadImageIcon(getInstance(), imagePath + "chart.png", 16, 16);
	public static final ImageIcon TICKER_ICON = LoadImageIcon(getInstance(), imagePath + "stopwatch.png", 16, 16);
	public static final ImageIcon BROWSER_ICON = LoadImageIcon(getInstance(), imagePath + "window_earth.png", 16, 16);	
	public static final ImageIcon COMMAND_ICON = LoadImageIcon(getInstance(), imagePath + "application.png", 16, 16);
	/**
	 * Reuses the calendar applet's icon object rather than loading a copy, so both classes share
	 * one ImageIcon instance.
	 */
	public static final ImageIcon CALENDAR_ICON = CalendarIcons.CALENDAR_ICON;

	public static final ImageIcon I5CHART_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorI5Chart.png", 16, 16);
	public static final ImageIcon I5GRID_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorI5Grid.png", 16, 16);
	public static final ImageIcon I5SPCCHART_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorI5SPCChart.png", 16, 16);

	public static final ImageIcon TEXT_FILE_ICON = LoadImageIcon(getInstance(), imagePath + "text.png", 16, 16);

    public static final ImageIcon TAG_ICON = LoadImageIcon(getInstance(), imagePath + "tag_grey_32.png", 16, 16);

	public static final ImageIcon XML_FILE_ICON = LoadImageIcon(getInstance(), actionImagePath + "XmlLoader.png", 16, 16);
    public static final ImageIcon XSD_FILE_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/reference/icons/RefSchemaLoader.png", 16, 16);
	public static final ImageIcon VALUEMAP_FILE_ICON = LoadImageIcon(getInstance(), actionImagePath + "ValueMapFile.png", 16, 16);

	public static final ImageIcon SQLQUERY_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorSQLQuery.png", 16, 16);
	public static final ImageIcon TAGQUERY_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorTagQuery.png", 16, 16);
	public static final ImageIcon ETCQUERY_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorETCQuery.png", 16, 16);
	public static final ImageIcon AGGREGATEQUERY_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorAggregateQuery.png", 16, 16);
	public static final ImageIcon XMLQUERY_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorXMLQuery.png", 16, 16);
	public static final ImageIcon OLAPQUERY_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorOLAPQuery.png", 16, 16);
	public static final ImageIcon ALARMQUERY_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorAlarmQuery.png", 16, 16);
	public static final ImageIcon XACUTEQUERY_ICON = LoadImageIcon(getInstance(), actionImagePath + "XacuteQuery.png", 16, 16);
	public static final ImageIcon PCoQUERY_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorPCoQuery.png", 16, 16);
	/**
	 * Same resource as PCoQUERY_ICON but loaded as a separate ImageIcon at 32x32, so the 16x16 and
	 * 32x32 versions never share an image; the MDO and KPI action icons below follow the same
	 * pattern.
	 */
	public static final ImageIcon PCoQUERY_ACTION_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorPCoQuery.png", 32, 32);
	public static final ImageIcon MDOQUERY_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/MDOQuery.png", 16, 16);
	public static final ImageIcon KPIQUERY_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IllumKPIQuery.png", 16, 16);
	public static final ImageIcon MDOQUERY_ACTION_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/MDOQuery.png", 32, 32);
	public static final ImageIcon KPIQUERY_ACTION_ICON = LoadImageIcon(getInstance(), "/com/sap/xmii/bls/executables/actions/illuminator/icons/IllumKPIQuery.png", 32, 32);

    /**
     * An alias, not a separate load: template query files show the very same ImageIcon object as
     * QUERY_ICON.
     */
    public static final ImageIcon TEMPLATEQUERY_ICON = QUERY_ICON;

    public static final ImageIcon WEB_FOLDER_ICON = LoadImageIcon(getInstance(), imagePath + "folderEarth.png");
	public static final ImageIcon PROJECT_FOLDER_ICON = LoadImageIcon(getInstance(), imagePath + "S_PROJCT.gif");
	public static final ImageIcon XML_DOCUMENT_ICON = LoadImageIcon(getInstance(), imagePath + "S_XMLDOC.gif");
	public static final ImageIcon CHECKED_OUT_ICON = LoadImageIcon(getInstance(), imagePath + "CheckedOut.gif");
	public static final ImageIcon OUT_OF_SYNC = LoadImageIcon(getInstance(), imagePath + "OutofSync.gif");
	public static final ImageIcon CHECKED_OUT_BY_ANOTHER_USER_ICON = LoadImageIcon(getInstance(), imagePath + "CheckedOutByAnotherUser.gif");
	public static final ImageIcon CHECKED_OUT_FOR_CREATE_ICON = LoadImageIcon(getInstance(), imagePath + "CheckedOutForCreate.gif");
	public static final ImageIcon CHECKED_OUT_FOR_DELETE_ICON = LoadImageIcon(getInstance(), imagePath + "CheckedOutForDelete.gif");
	public static final ImageIcon SHARED_LOCAL_ICON = LoadImageIcon(getInstance(), imagePath + "SharedLocal.gif");
	public static final ImageIcon FOLDER_CHECKED_OUT_ICON = LoadImageIcon(getInstance(), imagePath + "FolderCheckedOut.gif");
	public static final ImageIcon FOLDER_CHECKED_OUT_BY_ANOTHER_USER_ICON = LoadImageIcon(getInstance(), imagePath + "FolderCheckedOutByAnotherUser.gif");
	public static final ImageIcon SOFTWARE_COMPONENT_ICON = LoadImageIcon(getInstance(), imagePath + "SoftwareComponent.gif");
	public static final ImageIcon SHARED_PROJECT_ICON = LoadImageIcon(getInstance(), imagePath + "SharedProject.gif");
	public static final ImageIcon DEPLOYED_PROJECT_ICON = LoadImageIcon(getInstance(), imagePath + "DeployedProject.gif");
	public static final ImageIcon DEVELOPMENT_CONFIGURATION_ICON = LoadImageIcon(getInstance(), imagePath + "DevelopmentConfiguration.gif");
	public static final ImageIcon CLOSED_ACTIVITY_ICON = LoadImageIcon(getInstance(), imagePath + "ClosedActivity.gif");
	public static final ImageIcon OPEN_ACTIVITY_ICON = LoadImageIcon(getInstance(), imagePath + "OpenActivity.gif");
	public static final ImageIcon READONLY_ICON = LoadImageIcon(getInstance(), imagePath + "ReadOnly.gif");
	
	public static final ImageIcon PCo_MORE_ICON = LoadImageIcon(getInstance(), imagePath + "PCo_More_Icon.png");
    public static final ImageIcon PCo_TAG_ICON = LoadImageIcon(getInstance(), imagePath + "PCo_Tag_Icon.png");

	public static final ImageIcon MDO_PERSISTENT_ICON = LoadImageIcon(getInstance(), mdoIconImagePath + "mdoPersistent.png", 16, 16);
	public static final ImageIcon MDO_ONDEMAND_ICON = LoadImageIcon(getInstance(), mdoIconImagePath + "mdoOnDemand.png", 16, 16);
	public static final ImageIcon MDO_JOINED_ICON = LoadImageIcon(getInstance(), mdoIconImagePath + "joinedMDO.png", 16, 16);
	public static final ImageIcon KPI_BASE_ICON = LoadImageIcon(getInstance(), mdoIconImagePath + "baseKPI.png", 16, 16);
	public static final ImageIcon KPI_COMPOSITE_ICON = LoadImageIcon(getInstance(), mdoIconImagePath + "compositeKPI.png", 16, 16);
	
	public static final ImageIcon ALERT_ICON = LoadImageIcon(getInstance(), actionImagePath + "Alert.png", 16, 16);
	public static final ImageIcon PATTERN_EDITOR_ICON = LoadImageIcon(getInstance(), imagePath + "alarmclock.gif");

	public static final ImageIcon TRISTATE_CHECKBOX_ICON = LoadImageIcon(getInstance(), imagePath + "TristateCheckbox.png");
    public static final ImageIcon VALUE_HELP_ICON = LoadImageIcon(getInstance(), imagePath + "vho.png", 16, 16);

	/**
	 * At 10x10, even the 16x16 placeholder gets scaled down here, since it differs from the
	 * requested size in both dimensions.
	 */
	public static final ImageIcon EDITED_ICON = LoadImageIcon(getInstance(), imagePath + "edited.png", 10, 10);
	public static final ImageIcon NOT_EDITED_ICON = LoadImageIcon(getInstance(), imagePath + "notEdit.png", 10, 10);
	
    /**
     * Loads the specified icon as a resource through the class of the
     * <code>source</code> object.
     * @param source The reference object whose class is used to find the image
     * @param sPath The path to the image
     * @return The <code>ImageIcon</code>
     */
    public static ImageIcon LoadImageIcon (Object source, String sPath)
    {
        // Passes the path as the description too, so the icon's accessible name becomes its
        // resource path.
        return LoadImageIcon (source, sPath, sPath);
    }
    
    /**
     * Loads the specified icon as a resource through the class of the
     * <code>source</code> object.
     * @param source The reference object whose class is used to find the image
     * @param sPath The path to the image
     * @param sDescription A text description that may be used for accessibility
     * @return The <code>ImageIcon</code>
     */
    public static ImageIcon LoadImageIcon (Object source, String sPath, String sDescription)
    {
        // Stays null on every failure path, so the single check after the try block can substitute
        // the placeholder.
        ImageIcon image = null;

		try
		{
			// A null source has no class to resolve against, so a blank placeholder is returned at
			// once, with no description and no log entry.
			if (source == null)
			{
				return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));
			}
			else
			{
				// Only reached for a non-null source; a null description falls back to the path,
				// for example imagePath + "ICON_OPEN.gif".
				if (sDescription == null)
					sDescription = sPath;

				// Class.getResource treats a path with a leading slash as absolute, so the lookup
				// depends on the classpath seen by the source's class loader, not on the source's
				// package.
				URL targetURL = source.getClass().getResource(sPath);
				// getResource returns null when nothing exists at the path; that case is logged
				// and falls through to the placeholder.
				if ( targetURL != null )
				{
					// The URL constructor loads the image before returning, which is why its width
					// can be checked right after.
					image = new ImageIcon(targetURL, sDescription);

					// expose the description as the accessible name
					image.getAccessibleContext().setAccessibleName(sDescription);

					// A negative width means no usable image came out of the load, so the icon is
					// dropped and replaced by the placeholder below.
					if ( image.getImage().getWidth(null) < 0 )
					{
						image = null;
					}
				}
				else
				{
					ConsoleLogger.error("LoadIcon: Could Not Find Image for path " + sPath);
				}

			}
		}
		catch(Throwable ex)
		{
			// Catches Throwable, errors included, so a broken image cannot stop the class from
			// initializing; the path and exception are logged and the placeholder is used.
			ConsoleLogger.error("LoadIcon: Error Loading Image " + sPath, ex);
		}

		// Guarantees a non-null result: each failure above ends here with a blank 16x16 RGB image
		// that carries no description.
		if(image == null)
		{
			image = new ImageIcon(new
					BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));
		}

		return image;
    }

	/**
	 * Loads like the three-argument form with the path as description, then rescales to width x
	 * height when needed; the result is never null because the delegate never returns null.
	 */
	public static ImageIcon LoadImageIcon (Object source, String sPath, int width, int height)
	{
		ImageIcon imageIcon = LoadImageIcon(source, sPath, sPath);

		// Scaling happens only when both dimensions differ: a 32x32 image requested at 16x16 is
		// scaled, but a 16x32 image requested at 16x16 is kept as it is because its width already
		// matches.
		if (imageIcon.getIconHeight() != height && imageIcon.getIconWidth() != width)
		{
			// SCALE_FAST favours speed over smoothness, and getScaledInstance produces exactly the
			// requested size even if that changes the aspect ratio.
			Image scaledImg = imageIcon.getImage().getScaledInstance(width, height, Image.SCALE_FAST);
			// Replaces the image inside the same icon object, so the description and accessible
			// name set during loading are kept.
			imageIcon.setImage(scaledImg);
		}
		return imageIcon;
	}

	/**
	 * Picks the tree icon for a repository entry; info must be non-null, and the extension is
	 * computed before the folder check even though folders never use it.
	 */
	public static Icon getFileIcon(ResourceInfo info)
	{
		String filePath = info.getFilePath();
		String fileExtension = FileConstants.getExtension(filePath);
				
		// Folders are told apart by depth: "MyProject" has no slash and gets PROJECT_FOLDER_ICON,
		// while "MyProject/Web" gets FOLDER_ICON.
		if (!info.isFile())
		{
			int idx = filePath.indexOf("/");
			if (idx == -1)
				return PROJECT_FOLDER_ICON;
			else
				return FOLDER_ICON;
		}
		else
		{
			// Checked before the extension, so a file path that FileConstants recognizes as a
			// project takes the project-folder icon whatever its extension is.
			if (FileConstants.isProjectWithPartDelimiters(filePath))
				return PROJECT_FOLDER_ICON;
				
		    // Comparisons ignore case, so "TRX" matches like "trx"; each branch returns at once,
		    // and unknown extensions reach the final plain-document branch. Several extensions
		    // share an icon: trx and mem both give TRANSACTION_ICON, while cat, pdf and the four
		    // "to" kinds give PLAIN_DOCUMENT_ICON.
		    if ("trx".equalsIgnoreCase(fileExtension))
				return TRANSACTION_ICON;
			else if ("sva".equalsIgnoreCase(fileExtension))
				return ANIMATED_OBJECT_ICON;
			else if ("svg".equalsIgnoreCase(fileExtension))
				return SELECT_SVG_ICON;
			else if ("cat".equalsIgnoreCase(fileExtension))
				return PLAIN_DOCUMENT_ICON;
			else if ("xml".equalsIgnoreCase(fileExtension))
				return XML_FILE_ICON;
			else if ("xsd".equalsIgnoreCase(fileExtension))
			    return XSD_FILE_ICON;
			else if ("pdf".equalsIgnoreCase(fileExtension))
				return PLAIN_DOCUMENT_ICON;
			else if ("mem".equalsIgnoreCase(fileExtension))
				return TRANSACTION_ICON;
			else if ("tqag".equalsIgnoreCase(fileExtension))
				return AGGREGATEQUERY_ICON;
			else if ("tqal".equalsIgnoreCase(fileExtension))
				return ALARMQUERY_ICON;
			else if ("tqol".equalsIgnoreCase(fileExtension))
				return OLAPQUERY_ICON;
			else if ("tqsq".equalsIgnoreCase(fileExtension))
				return SQLQUERY_ICON;
			else if ("tqta".equalsIgnoreCase(fileExtension))
				return TAGQUERY_ICON;
			else if ("tqet".equalsIgnoreCase(fileExtension))
				return ETCQUERY_ICON;
			else if ("tqte".equalsIgnoreCase(fileExtension))
				return TEMPLATEQUERY_ICON;
			else if ("tqxc".equalsIgnoreCase(fileExtension))
				return XACUTEQUERY_ICON;				
			else if ("tqxm".equalsIgnoreCase(fileExtension))
				return XMLQUERY_ICON;
			else if ("tdgr".equalsIgnoreCase(fileExtension))
				return GRID_ICON;
			else if ("tdti".equalsIgnoreCase(fileExtension))
				return TICKER_ICON;
			else if ("tdch".equalsIgnoreCase(fileExtension))
				return CHART_ICON;
			else if ("tdsp".equalsIgnoreCase(fileExtension))
				return SPCCHART_ICON;
			else if ("tdbr".equalsIgnoreCase(fileExtension))
				return BROWSER_ICON;
			else if ("tdcm".equalsIgnoreCase(fileExtension))
				return COMMAND_ICON;
			else if ("tdca".equalsIgnoreCase(fileExtension))
				return CALENDAR_ICON;
			else if ("tdcu".equalsIgnoreCase(fileExtension))
				return I5CHART_ICON;
			else if ("tdgu".equalsIgnoreCase(fileExtension))
				return I5GRID_ICON;
			else if ("tdsu".equalsIgnoreCase(fileExtension))
				return I5SPCCHART_ICON;
			else if ("toap".equalsIgnoreCase(fileExtension))
				return PLAIN_DOCUMENT_ICON;
			else if ("togr".equalsIgnoreCase(fileExtension))
				return PLAIN_DOCUMENT_ICON;
			else if ("tohy".equalsIgnoreCase(fileExtension))
				return PLAIN_DOCUMENT_ICON;
			else if ("tore".equalsIgnoreCase(fileExtension))
				return PLAIN_DOCUMENT_ICON;
			else 
				return PLAIN_DOCUMENT_ICON;
		}
	}
	
	/**
	 * Returns the icon shown for a variant data type.
	 * @param type The data type
	 * @return The icon for the type
	 */
	public static ImageIcon getIconForType( VariantDataTypes type )
	{
		// Collects transactionIconImagePath, a type-specific base name and ".png"; for example,
		// BOOLEAN gives transactionIconImagePath + "Boolean.png".
		StringBuffer path = new StringBuffer();
		
	    // A switch on an enum needs a non-null value; a null type throws NullPointerException
	    // before any path is built.
	    switch ( type )
	    {
	    	case BINARY:
	    		path.append( WorkbenchIcons.transactionIconImagePath ).append( "Binary" ).append( ".png" );
	    		break;
	    	case BOOLEAN:
	    		path.append( WorkbenchIcons.transactionIconImagePath ).append( "Boolean" ).append( ".png" );
	    		break;
	    	case BYTE:
	    	// All four integral kinds share the "Integer" image.
	    	case SHORT:
	    	case LONG:
	    	case INTEGER:
	    		path.append( WorkbenchIcons.transactionIconImagePath ).append( "Integer" ).append( ".png" );
	    		break;
	    	case FLOAT:
	    	// Both floating-point kinds share the "Double" image.
	    	case DOUBLE:
	    		path.append( WorkbenchIcons.transactionIconImagePath ).append( "Double" ).append( ".png" );
	    		break;
	    	case STRING:
	    		path.append( WorkbenchIcons.transactionIconImagePath ).append( "String" ).append( ".png" );
	    		break;
	    	// CALENDAR values use the "DateTime" image.
	    	case CALENDAR:
	    		path.append( WorkbenchIcons.transactionIconImagePath ).append( "DateTime" ).append( ".png" );
	    		break;
	    	case XML:
	    		path.append( WorkbenchIcons.transactionIconImagePath ).append( "Xml" ).append( ".png" );
	    		break;
	    	case LIST:
	    		path.append( WorkbenchIcons.transactionIconImagePath ).append( "List" ).append( ".png" );
	    		break;
	    	case MAP:
	    		path.append( WorkbenchIcons.transactionIconImagePath ).append( "Map" ).append( ".png" );
	    		break;
	    	// Any other enum constant falls back to the generic "Object" image, so constants
	    	// without a case of their own still get an icon.
	    	default:
	    		path.append( WorkbenchIcons.transactionIconImagePath ).append( "Object" ).append( ".png" );
	    		break;
	    }
	    
	    if( path != null )
	    {
			// Resolves the path through the class of WorkbenchFrame's instance and loads a new
			// ImageIcon on each call, with the type's getName() as description and accessible
			// name; if that instance is null, the blank placeholder comes back instead.
			return WorkbenchIcons.LoadImageIcon( WorkbenchFrame.getInstance(), path.toString(), type.getName() );
	    }else
	    {
	    	return null;
	    }
	}
}
