package com.sap.xmii.xacute.valuemapping.editors;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.schema.SchemaToXmlConverter;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.DBSchemaResolver;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.LinkTreeModel;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;

/**
 * ValueMapTreeModel class is a Concrete implementation of LinkTreeModel class Used for creating the required xml tree structure using the xsd/xml source file from datastore.
 */
public class ValueMapTreeModel extends LinkTreeModel{
	
	/** element select from source file  */
	private String selectedElement;
	
	/**
	 * Default constructor for ValueMapTreeModel
	 * @param root
	 *            Top node of the tree structure
	 * @param selectedElement Selected Element from the source file
	 */
	public ValueMapTreeModel(DefaultMutableTreeNode root, String selectedElement) {
		super(root);
		this.selectedElement = selectedElement;
	}
	
	/**
	 * Overridden implementation of addTopNode of LinkTreeModel class
	 * 
	 * @param obj
	 *            source file path
	 */
	@Override
	public void addTopNode(Object obj){
		try {
			// Failures are logged and swallowed, so the tree stays without a top node instead of
			// propagating the error.
			setNodeFromObject(obj, (DefaultMutableTreeNode) root);
		} catch (Exception e) {
			ConsoleLogger.error(e);
		}
	}

	/**
	 * Overridden implementation of createTreeForAction of LinkTreeModel class. Not supported in this context.
	 * 
	 * @param trans
	 *            unused
	 * @param selectedStep
	 *            unused
	 * @param includeSelectedAction
	 *            unused
	 */
	@Override
	public void createTreeForAction(Transaction trans, Step selectedStep,
			boolean includeSelectedAction) {
		
	}

	/**
	 * Overridden implementation of refreshTreeModel of LinkTreeModel class. Not supported in this context.
	 * 
	 * @param obj
	 *            unused
	 * @param dir
	 *            unused
	 */
	@Override
	public void refreshTreeModel(Object obj, int dir) {
		
	}

	/**
	 * Overridden implementation of setNodeFromObject of LinkTreeModel class. Calls private method createXMLStructure to create an xml tree 
	 * structure from the source file path.
	 * 
	 * @param obj
	 *            source file path
	 * @param parentNode
	 *            Top node of the tree structure
	 */
	@Override
	public void setNodeFromObject(Object obj, DefaultMutableTreeNode parentNode) {
		try {
			// The object must be a String path; any other type throws a ClassCastException, which
			// is caught and logged.
			createXMLStructure((String)obj, parentNode);
		} catch (Exception e) {
			ConsoleLogger.error(e);
		} 
	}
	
	/**
	 * creates xml tree structure for a input xml/xsd file path 
	 * 
	 * @param docSource
	 *            source file path
	 * @param parentNode
	 *            Top node of the tree structure
	 */
	private void createXMLStructure(String docSource, DefaultMutableTreeNode parentNode) throws Exception {
		// The extension decides the parsing: "xml" unwraps the stored payload, "xsd" builds a
		// sample instance of selectedElement, and any other extension keeps the loaded document as
		// it is.
		String docType = FileConstants.getExtension(docSource);
		Document doc = ClientCatalogUtilities.GenericLoad( WorkbenchFrame.getServiceConnection(), "Content", docSource);
		if(docType.equals("xml")){			
			String payload =  UserContentInfo.getPayLoad(doc);
			doc = XMLHandler.createDocument(payload);
		} else if(docType.equals("xsd")) {			
			// The resolver is rooted at the schema's folder, so relative imports and includes
			// resolve against that folder.
			DBSchemaResolver dbResolver = new DBSchemaResolver(FileConstants.getPath(docSource));				
			doc = SchemaToXmlConverter.CreateInstanceFromSchema(dbResolver, XMLHandler.outputXMLDoc(doc),selectedElement);
		} 
		Context context = new Context("XPaths");
		XMLDataType xmlData = new XMLDataType();
		xmlData.assignDocument(doc);
		// The context holds exactly one item, so the loop below adds a single XMLContent child.
		context.add(0, new ContextItem("XMLContent", xmlData));
		DefaultMutableTreeNode topXmlNode = new DefaultMutableTreeNode(context);
		// When no document is available, an empty placeholder node is added so the tree still
		// shows a top entry.
		if (doc != null) {
			parentNode.add(topXmlNode);
			for (int j = 0, n = context.size(); j < n; j++) {
				ContextItem ctxItem = context.getContextItem(j);				
				DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(ctxItem);				
				XMLDataType xml = (XMLDataType) ctxItem.getValue();
				Document childDocument = xml.getDocument();
				if (doc != null) {
					topXmlNode.add(BrowserUtilities.addXmlNode(childNode,
							childDocument.getDocumentElement()));
				} else {
					topXmlNode.add(BrowserUtilities.addXmlNode(topXmlNode, null));
				}
			}
		} else {
			parentNode.add(BrowserUtilities.addXmlNode(topXmlNode, null));
		}		
	}	
}
