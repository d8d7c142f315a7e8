/*
 * Builds the workbench's template types from the classpath resource
 * bundles/MasterTemplateDefinition.xml and passes them to setTemplateTypes as a map from each
 * Type's Name to its list of categories. For each Type, each Category becomes a TemplateCategory
 * with its labels, help key and custom panel settings, plus a status modifier created by
 * reflection. Each Group child becomes a bordered SubPanel that is built recursively from nested
 * groups and parameters. Each direct Parameter child is added to the category. Any exception is
 * logged and makes load return false, and the stream is closed in every case.
 */
package com.sap.xmii.Illuminator.gui.workbench.definitions;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.CategoryList;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.SubPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateCategory;
import com.sap.xmii.Illuminator.gui.workbench.modifiers.IStatusModifier;
import com.sap.xmii.Illuminator.gui.workbench.populators.IPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.awt.Color;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Template definition read from the master template XML; a template is a
 * category-specific definition of parameter objects.
 */
public class XmlTemplateDefinition extends AbstractTemplateDefinition {

	public XmlTemplateDefinition()
    {
    }

	/**
	 * Returns true only after the whole document has been read and setTemplateTypes has been
	 * called; on any exception it logs, returns false and does not call setTemplateTypes.
	 */
	public boolean load() {
		Map<String,CategoryList> templateTypes = new HashMap<String,CategoryList>();
		InputStream stream = null;

        try
        {
        	XMLDataType doc = new XMLDataType();
        	// One color shared by the border of every top-level group panel created below.
        	final Color DEFAULT_BORDER_COLOR = Color.decode("#6289AE");

            // getResourceAsStream yields null when the resource is absent; the document then stays
            // unassigned and the isEmpty check below throws.
            stream = Thread.currentThread().getContextClassLoader().getResourceAsStream("bundles/MasterTemplateDefinition.xml");

	        DocumentBuilder builder = FactoryManager.createXMLDocumentBuilderFactory().newDocumentBuilder();
	        if(stream != null)
	        {
		        Document mydoc = builder.parse(stream);
		        if(mydoc != null){
		        	doc.assignDocument(mydoc);
		        }
	        }

	        // Reached both for a missing resource and for a parse that assigned nothing, turning
	        // either into the logged failure path.
	        if(doc.isEmpty()){
	            throw new Exception("Template Definition Is Empty");
	        }

			//check master template for any categories
			NodeList templateTypeNodes = doc.selectNodes("/MasterTemplate/Type");
			int y = templateTypeNodes.getLength();
			for(int x=0; x<y; x++)
			{
				Node templateTypeNode = templateTypeNodes.item(x);
				String templateType = WorkbenchUtils.getAttributeValue(templateTypeNode,"Name");
				String typeHelpKey = WorkbenchUtils.getAttributeValue(templateTypeNode,"HelpKey");
				CategoryList categories = new CategoryList();

				// XPath positions start at 1, so loop index x selects Type[x+1]; for x=0 this
				// reads /MasterTemplate/Type[1]/Category, only the categories of the current Type.
				NodeList categoryNodes = doc.selectNodes("/MasterTemplate/Type["+(x+1)+"]/Category");
				int n = categoryNodes.getLength();
				for(int i=0; i<n; i++) {
				    Node node = categoryNodes.item(i);
				    node.getAttributes();

                    TemplateCategory cat = new TemplateCategory();

                    String categoryName = WorkbenchUtils.getAttributeValue(node,"Name");
                    cat.setName(categoryName);
                    String displayLabel = WorkbenchUtils.getAttributeValue(node,"DisplayLabel");
                    cat.setDisplayLabel(displayLabel);
                    String catHelpKey = WorkbenchUtils.getAttributeValue(node,"HelpKey");
                    // A missing or empty category HelpKey inherits the enclosing Type's HelpKey.
                    if(catHelpKey == null || catHelpKey.length() == 0) {
                    	catHelpKey = typeHelpKey;
                    }
                    cat.setHelpKey(catHelpKey);

                    String modifierClassName = WorkbenchUtils.getAttributeValue(node,"StatusModifier");
                    // Null when the attribute is absent, equals the literal "null", or the class
                    // cannot be instantiated.
                    cat.setStatusModifier(getStatusModifier(modifierClassName));

                    String customPanelName = WorkbenchUtils.getAttributeValue(node,"CustomPanel");
                    cat.setCustomPanelName(customPanelName);

                    String customPanelNameArgs = WorkbenchUtils.getAttributeValue(node,"CustomPanelArgs");
                    cat.setCustomPanelArgs(customPanelNameArgs);

                  if(cat!=null) {
				  	  //add subcategories
				      NodeList groups = doc.selectNodes("/MasterTemplate/Type["+(x+1)+"]/Category["+(i+1)+"]/Group");
				      String panelName = null;
                      int m = groups.getLength();

                      for(int j=0; j<m; j++) {
					      Node subPanelNode = groups.item(j);

					       //add nested nodes
					       SubPanel panel = checkAndCreateNestedPanels(subPanelNode, cat);
					       //set the border, now that the panel has been created
					       panelName = Workbench.getLocalizer().getLabel(WorkbenchUtils.getAttributeValue(subPanelNode,"Name"));
					       // Only the top-level panel gets a titled border here; nested subgroups
					       // built by the recursion are left without one.
					       panel.setBorder(new TitledBorder(new LineBorder(DEFAULT_BORDER_COLOR, 2), panelName));
					       cat.getSubCategories().add(panel);
				      }

				      //add root param objects
				      NodeList params = doc.selectNodes("/MasterTemplate/Type["+(x+1)+"]/Category["+(i+1)+"]/Parameter");
					  int m1 = params.getLength();

					  for(int j=0; j<m1; j++) {
					  	  Node paramNode = params.item(j);

						  // The parameter is bound to its category before createParameterFromNode
						  // copies the node's attributes onto it.
						  Parameter p = new Parameter(cat);

						  //add root params to the category's root param list
						  p = createParameterFromNode(paramNode,p);
						  cat.getParameters().add(p);
					  }

					  categories.add(cat);
					  // The same list is put again after each category, so the entry always holds
					  // the full list so far; a Type with no categories never gets an entry, and a
					  // later Type with the same Name replaces an earlier one.
					  templateTypes.put(templateType, categories);

                    } //end if cat != null
				}
			}

            setTemplateTypes(templateTypes);

        } catch (Exception ex){
            ConsoleLogger.error(ex);
 			return false;
        } finally {
			// Runs on both the success and the failure path, so the resource stream is released
			// either way.
			StringUtil.closeStream(stream);
		}
		return true;
	}

	/**
	 * Walks the group's child nodes in document order: a child Group becomes a nested SubPanel in
	 * subGroups, a child Parameter is added to this panel, and any other node, such as text or
	 * comments, is ignored. OccupyEntireRow defaults to "false" when missing or empty; otherwise
	 * its localized label is parsed, so only a case-insensitive "true" sets it.
	 */
	private SubPanel checkAndCreateNestedPanels(Node subPanelNode, TemplateCategory cat) {
		String panelName = Workbench.getLocalizer().getLabel(WorkbenchUtils.getAttributeValue(subPanelNode,"Name"));
		String occupyEntireRow = (StringUtil.isNullOrEmpty(WorkbenchUtils.getAttributeValue(subPanelNode, "OccupyEntireRow"))) ? "false" :
				Workbench.getLocalizer().getLabel(WorkbenchUtils.getAttributeValue(subPanelNode, "OccupyEntireRow"));
		SubPanel panel = new SubPanel(panelName, Boolean.parseBoolean(occupyEntireRow));
		for (int i = 0; i < subPanelNode.getChildNodes().getLength(); i++) {
			Node chileNode = subPanelNode.getChildNodes().item(i);
			if (chileNode.getNodeName().equalsIgnoreCase("Group")) {
				SubPanel subPanel = checkAndCreateNestedPanels(chileNode, cat);
				panel.getSubGroups().add(subPanel);
			} else if (chileNode.getNodeName().equalsIgnoreCase("Parameter")) {
				//add group params to the group param list of the current panel
				Parameter groupParam = createParameterFromNode(chileNode,new Parameter(cat));
				panel.getParameters().add(groupParam);
			}
		}
		return panel;
	}

    /**
     * Resolves a simple class name inside the populators package and instantiates it with its
     * public no-argument constructor; for example "Foo" loads
     * com.sap.xmii.Illuminator.gui.workbench.populators.Foo. It returns null for a null name, for
     * the literal "null", or after logging any failure, including a class that is not an
     * IPopulator.
     */
    public IPopulator getPopulator(String className){
        if(className != null &&  !className.equals("null")){
            IPopulator populator = null;
            try{
               Class<?> populatorClass = Class.forName("com.sap.xmii.Illuminator.gui.workbench.populators."+className );
               Class<?>[] getConstructorArgs = new Class[0];
               Constructor<?> panelConstructor = populatorClass.getConstructor(getConstructorArgs);
               Object[] constructorArgs = new Object[0];
               populator = (IPopulator)panelConstructor.newInstance(constructorArgs);

            } catch (Exception ex){
                ConsoleLogger.error(ex);
                populator = null;
            }

           return populator;

        } else {
           return null;
        }

    }

	/**
	 * Works like getPopulator but looks in the modifiers package and casts to IStatusModifier; a
	 * missing class, a missing constructor or a wrong type is logged and yields null.
	 */
	public IStatusModifier getStatusModifier(String className){
		if(className != null &&  !className.equals("null")){
			IStatusModifier modifier = null;

			try {
				Class<?> populatorClass = Class.forName("com.sap.xmii.Illuminator.gui.workbench.modifiers."+className );
				Class<?>[] getConstructorArgs = new Class[0];
				Constructor<?> panelConstructor = populatorClass.getConstructor(getConstructorArgs);
				Object[] constructorArgs = new Object[0];
				modifier = (IStatusModifier) panelConstructor.newInstance(constructorArgs);
			} catch (Exception ex) {
				ConsoleLogger.error(ex);
			}

			return modifier;
		} else {
			return null;
		}
	}

    /**
     * Fills the given parameter, or a new one when null is passed, from the node's attributes and
     * returns it. IndexIsValue is true only for a case-insensitive "true", and false when absent.
     * DisplayLabel is localized through getMessage, and an absent label becomes "". The populator
     * and status modifier are resolved through ActionDialogDefinition's static methods, not
     * through this class's instance methods.
     */
    public static Parameter createParameterFromNode(Node node,Parameter parameter){

        if(parameter == null) {
            parameter = new Parameter();
        }
        parameter.setName(WorkbenchUtils.getAttributeValue(node,"Name"));
        parameter.setDisplayType(WorkbenchUtils.getAttributeValue(node,"DisplayType"));
        parameter.setIndexIsValue(Boolean.valueOf(WorkbenchUtils.getAttributeValue(node, "IndexIsValue")));
        String displayLabel = WorkbenchUtils.getAttributeValue(node,"DisplayLabel");
        if(displayLabel != null){
          parameter.setDisplayLabel(Workbench.getLocalizer().getMessage(displayLabel));
        } else {
          parameter.setDisplayLabel("");
        }
        parameter.setToolTipText(WorkbenchUtils.getAttributeValue(node,"ToolTipText"));
        parameter.setDisplayArgs(WorkbenchUtils.getAttributeValue(node,"DisplayArgs"));
	    parameter.setSubPanelName(WorkbenchUtils.getAttributeValue(node, "SubPanelName"));

        String populatorClassName = WorkbenchUtils.getAttributeValue(node,"Populator");
        parameter.setPopulator(ActionDialogDefinition.getPopulator(populatorClassName));
        parameter.setPopulatorArgs(WorkbenchUtils.getAttributeValue(node,"PopulatorArgs"));
        parameter.setDefaultValues(WorkbenchUtils.getAttributeValue(node,"DefaultValues"));
        parameter.setDefaultStatusValues(WorkbenchUtils.getAttributeValue(node,"DefaultStatusValues"));
        parameter.setListeners(WorkbenchUtils.getAttributeValue(node,"Listeners"));

		String statusModifierClassName = WorkbenchUtils.getAttributeValue(node,"StatusModifier");
		parameter.setStatusModifier(ActionDialogDefinition.getStatusModifier(statusModifierClassName));
        return parameter;
    }

}
