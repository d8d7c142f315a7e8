package com.sap.xmii.xacute.common;

import com.sap.xmii.common.FileConstants;

/**
 * Names shared by the Catalog service and its clients: the file classes a request may name
 * besides the template classes, the parameter that asks for a change notification, and the
 * service registry operations for classifications.
 */
public class WebServiceConstants {

	/**
	 * Request parameter: when true, the other nodes are told about the change.
	 */
	public static final String PARAM_NOTIFY = "Notify";

	public static final String SR_OPERATION_CLASSIFICATION_LIST = "ListClassifications";
	public static final String SR_OPERATION_CLASSIFICATION_BROWSE = "BrowseClassifications";

	/**
	 * The file classes other than templates that the Catalog service accepts.
	 */
	public static final String[] CLASS_LIST = { "Content", "Folder", "Transaction", "AnimatedObject",
			"SVGObject", "ComponentCatalog", "ReferenceDocument", "ReferenceSchema", "TransactionDocumentation",
			"GlobalMemory", "Globals", "Configuration", "ValueMap", "SSCEEXTN", "SSCEDashboard", "SSCETemplate",
			"MDOPersistentDefinition", "MDOOnDemandDefinition", "MDOJoinedDefinition", "BaseKPIDefinition",
			"CompositeKPIDefinition", "AlertDefinition" };

	/**
	 * The MIME type in which a file of the class is viewed: PDF for transaction documentation, SVG
	 * for SVG objects, XML for all other classes.
	 */
	public static String getClassMimeType(String sClass) {
		String ext = FileConstants.getClassExtension(sClass);
		if (FileConstants.PDF_EXTENSION.equals(ext)) {
			return "application/pdf";
		}
		if (FileConstants.SVG_OBJECT_EXTENSION.equals(ext)) {
			return "image/svg+xml";
		}
		return "text/xml";
	}
}
