package com.sap.xmii.Illuminator.gui.workbench.definitions;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.ActionCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.SubPanel;
import com.sap.xmii.Illuminator.gui.workbench.modifiers.IStatusModifier;
import com.sap.xmii.Illuminator.gui.workbench.populators.IPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Singleton that reads /bundles/ActionDefinition.xml and maps each action name to an
 * ActionCategory.
 */
public class ActionDialogDefinition extends AbstractTemplateDefinition
{
    ////-- Instance of the Class --////
    private static ActionDialogDefinition instance = null;

    /**
        * This class needs to be singleton
        */
    private ActionDialogDefinition()
    {
        // Load failures are logged and not rethrown, so the instance can exist with an empty
        // template map.
        load();
    }
  
    /**
        * Instance will be used to access the object
        */
    public static ActionDialogDefinition getInstance()
    {
        // Lazy creation is not synchronized. Calls from more than one thread could build more than
        // one instance.
        if (instance == null)
        {
            instance = new ActionDialogDefinition();
        }
        return instance;
    }
    /**
        * Load this definition and parse the xml file and upload the class definitions
        */
    public boolean load()
    {
        // A new map is filled and set only on success, so a failed load leaves the previous types
        // in place.
        Map templateTypes = new HashMap();
        try
        {
            URL url = WorkbenchFrame.getInstance().getClass().getResource("/bundles/ActionDefinition.xml");
            if (url == null)
                throw new Exception("Action Dialog Definition could not be found.  Dynamic Action Dialogs could not be loaded.");
            XMLDataType doc = new XMLDataType(url.toExternalForm());
        
            /* Iterate through all the Action items in the document */
            NodeList actionNodeList  = doc.selectNodes("/Actions/Action");
            int y = actionNodeList.getLength();
        
            for (int x=0; x < y; x++)
            {
                Node  actionNode  = actionNodeList.item(x);
                String actionName = WorkbenchUtils.getAttributeValue(actionNode, "Name");
                ActionCategory action  = new ActionCategory();
                action.setName(actionName);
            
                /* Now iterate through all the subpanel items */
                NodeList panels = doc.selectNodes("/Actions/Action[" + (x+1) + "]/SubPanel");
                int m = panels.getLength();
                for (int j=0; j < m; j++)
                {
                    Node subPanelNode = panels.item(j);
                    SubPanel panel = new SubPanel(WorkbenchUtils.getAttributeValue(subPanelNode, "Name"));
                
                    /* Now iterate through any parameters in the subpanel */
                    NodeList params = doc.selectNodes("/Actions/Action[" + (x+1) + "]/SubPanel[" + (j+1) + "]/Parameter");
                    int q = params.getLength();
                    for (int k=0; k < q; k++)
                    {
                        Node paramNode = params.item(k);
                        Parameter p = XmlTemplateDefinition.createParameterFromNode(paramNode, new Parameter());
                    
                        // Add the parameter to the subpanel
                        panel.addParameter(p);
                    
                        // Add the parameter to the action all parms list
                        action.getAllParameterList().add(p);
                    }
                
                    // Now add the panel to the action
                    action.getSubPanelList().add(panel);
                }
            
                /* Now iterate through any parameters in the Action panel */
                NodeList params = doc.selectNodes("/Actions/Action[" + (x+1) + "]/Parameter");
                int m1 = params.getLength();
                for (int j=0; j < m1; j++)
                {
                    Node paramNode = params.item(j);
                    Parameter p = XmlTemplateDefinition.createParameterFromNode(paramNode, new Parameter());
                
                    // Add the parameter to the action's own sub categories
                    action.getSubCategories().add(p);
                
                    // Add the parameter to the action all parms list
                    action.getAllParameterList().add(p);
                }
            
                /* Now add the action template to the templatetypes list */
                templateTypes.put(actionName, action);
            }
        
            /* Now finally set the template types and return */
            setTemplateTypes(templateTypes);
            return true;
        }
        catch (Exception ex)
        {
            ConsoleLogger.error(ex);
            return false;
        }
    }

    /**
     * Creates the named class from the populators package through its public no-arg constructor.
     * Returns null when the name is null or "null", or when the class cannot be created. That
     * failure is not logged.
     */
    public static IPopulator getPopulator(String className)
    {
        if (className != null && !className.equals("null"))
        {
            IPopulator populator = null;
            try
            {
                Class populatorClass = Class.forName("com.sap.xmii.Illuminator.gui.workbench.populators."+className);
                Class[] getConstructorArgs = new Class[0];
                Constructor panelConstructor = populatorClass.getConstructor(getConstructorArgs);
                Object[] constructorArgs = new Object[0];
                populator = (IPopulator) panelConstructor.newInstance(constructorArgs);
            }
            catch(Exception ex)
            {
                populator = null;
            }
            return populator;
        }
        return null;
    }

    /**
     * Same pattern as getPopulator but for the modifiers package. Creation failures are logged,
     * and null is returned.
     */
    public static IStatusModifier getStatusModifier(String className)
    {
        if (className != null && !className.equals("null"))
        {
            IStatusModifier modifier = null;
            try
            {
                Class populatorClass = Class.forName("com.sap.xmii.Illuminator.gui.workbench.modifiers."+className);
                Class[] getConstructorArgs = new Class[0];
                Constructor panelConstructor = populatorClass.getConstructor(getConstructorArgs);
                Object[] constructorArgs = new Object[0];
                modifier = (IStatusModifier) panelConstructor.newInstance(constructorArgs);
            }
            catch(Exception ex)
            {
                ConsoleLogger.error(ex);
            }
            return modifier;
        }
        return null;  
    }
}
