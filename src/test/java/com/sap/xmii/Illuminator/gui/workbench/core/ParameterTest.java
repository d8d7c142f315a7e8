package com.sap.xmii.Illuminator.gui.workbench.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sap.xmii.Illuminator.gui.workbench.populators.FontStylePopulator;
import com.sap.xmii.xacute.components.DeployedJarInfo;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;

import java.util.HashSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * A template property edited in the Workbench is read back from its field as the value that is
 * stored in the template; a category is found by its dotted path, and a listed file gets its kind.
 * A parameter moved by its name changes place, and a custom action jar is listed once.
 */
class ParameterTest {

    @Test
    void indexValuedComboBoxStoresThePickedItemsIndex() {
        Parameter param = new Parameter();
        param.setDisplayType("JComboBox");
        param.setIndexIsValue(true);
        JComboBox box = (JComboBox) param.getDisplayComponent();
        // filled as populateDisplayComponent fills it: the populator's items after a blank entry
        box.setModel(new DefaultComboBoxModel(FontStylePopulator.fontStyleList));
        box.insertItemAt("", 0);
        box.setSelectedItem("Bold");
        assertEquals(1, param.getDisplayComponentValue());
    }

    @Test
    void aDottedPathFindsTheCategoryInsideItsParent() {
        TemplateCategory parent = new TemplateCategory();
        parent.setName("Parent");
        TemplateCategory nested = new TemplateCategory();
        nested.setName("Child");
        CategoryList members = new CategoryList();
        members.add(nested);
        parent.setSubCategories(members);
        TemplateCategory topLevel = new TemplateCategory();
        topLevel.setName("Child");
        CategoryList categories = new CategoryList();
        categories.add(parent);
        categories.add(topLevel);
        assertSame(nested, categories.getCategory("Parent.Child"));
    }

    @Test
    void anObjectTemplateListedByItsClassIsATemplate() {
        AbstractFileInfo file = FileInfoFactory.getFileObject("AppletObject", new WorkbenchFolder("Default"), "Chart");
        assertEquals(IFileInfo.TEMPLATE_OBJECT_TYPE, file.getType());
    }

    @Test
    void aParameterMovedUpByItsNameTakesThePlaceAboveIt() {
        NameValuePairList params = new NameValuePairList();
        params.add(new NameValuePair("First", "1"));
        params.add(new NameValuePair("Second", "2"));
        assertEquals(0, params.moveUp("Second")[0]);
        assertEquals("Second", params.getNameValuePair(0).getName());
    }

    @Test
    void componentsOfOneJarListTheJarOnce() {
        DeployedJarInfo plain = new DeployedJarInfo();
        plain.setJarName("CustomActions.jar");
        DeployedJarInfo secured = new DeployedJarInfo();
        secured.setJarName("CustomActions.jar");
        secured.setRequiresSecurity(true);
        HashSet assemblyJARs = new HashSet();
        assemblyJARs.add(plain);
        assemblyJARs.add(secured);
        assertEquals(1, assemblyJARs.size());
    }
}
