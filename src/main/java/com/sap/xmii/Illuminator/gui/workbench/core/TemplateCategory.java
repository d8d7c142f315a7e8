/*
 * Holds a template category: its parameters, an optional status modifier that decides whether it
 * is enabled, and a custom panel name with comma-separated options. The copy constructor rebuilds
 * a category from an existing one under a new template file. checkStatusModifier asks the modifier
 * against the parent template and then refreshes the shared action tree. The three flag methods
 * scan the option array for exact keywords.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTreeModel;
import com.sap.xmii.Illuminator.gui.workbench.modifiers.IStatusModifier;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import java.util.Iterator;

import javax.swing.ImageIcon;

public class TemplateCategory extends AbstractCategory implements Comparable<Object> {

    /**
     * Both custom panel fields stay null until set; getCustomPanelArgs turns a null array into a
     * single empty string.
     */
    private String customPanelName = null;
    private String[] customPanelArgs = null;
    private IStatusModifier statusModifier = null;
    private ParameterList parameters = new ParameterList();

    public TemplateCategory() {
        super();
    }


    public TemplateCategory(IFileInfo parent) {
        super();
        setParentFile(parent);
        checkStatusModifier();
    }


    /**
     * The new category shares the old one's panel argument array and status modifier, since the
     * getters return those fields directly.
     */
    public TemplateCategory(IFileInfo templateInfo, TemplateCategory oldCategory) {
        super();

        setParentFile(templateInfo);
        setName(oldCategory.getName());
        setEnabled(oldCategory.isEnabled());
        setDisplayLabel(oldCategory.getDisplayLabel());
        this.customPanelName = oldCategory.getCustomPanelName();
        this.customPanelArgs = oldCategory.getCustomPanelArgs();
        this.statusModifier = oldCategory.getStatusModifier();
        setHelpKey(oldCategory.getHelpKey());

        // clone parameters
        ParameterList predefinedParameters = (ParameterList)oldCategory.getParameterList().clone();
        // Each cloned parameter is rebuilt with this category passed in, so none of them stay tied
        // to oldCategory.
        this.parameters = new ParameterList();

        Iterator i = predefinedParameters.iterator();
        while (i.hasNext()) {
            Parameter predefinedParameter = (Parameter)i.next();
            this.parameters.add(new Parameter(this, predefinedParameter));
        }

        // A missing subcategory list becomes an empty CategoryList, so this category never holds
        // null there.
        if (oldCategory.getSubCategories() != null) {
            setSubCategories(oldCategory.getSubCategories());
        } else {
            setSubCategories(new CategoryList());
        }

        checkStatusModifier();
    }

    @Override
    public ImageIcon getIcon() {
        return WorkbenchIcons.BOX_ICON;
    }

    /**
     * Returns the parameterlist for this category
     */
    public ParameterList getParameterList() {
        return this.parameters;
    }

    public ParameterList getParameters() {
        return this.parameters;
    }

    public IStatusModifier getStatusModifier() {
        return this.statusModifier;
    }

    public void setStatusModifier(IStatusModifier modifier) {
        this.statusModifier = modifier;
    }

    public TemplateInfo getParentTemplate() {
        return (TemplateInfo)getParentFile();
    }

    /**
     * Without a modifier the enabled flag is left alone. Otherwise the parent file must be a
     * TemplateInfo, or getParentTemplate fails its cast.
     */
    public void checkStatusModifier() {
        IStatusModifier modifier = getStatusModifier();
        if (modifier != null) {
            setEnabled(modifier.checkStatusModifier(getParentTemplate()));

            // The tree is only refreshed when its model is an ActionTreeModel, so other models are
            // left untouched.
            if (ActionPanel.getActionTree().getModel() instanceof ActionTreeModel) {
                ((ActionTreeModel)ActionPanel.getActionTree().getModel()).refreshList();
            }
        }
    }

    public String getCustomPanelName() {
        return this.customPanelName;
    }

    public void setCustomPanelName(String name) {
        this.customPanelName = name;
    }

    /**
     * For example, "DisableWrap,PenList" gives {"DisableWrap", "PenList"}, "PenList" gives
     * {"PenList"}, and null gives {""}. String.split drops trailing empty entries and does not
     * trim spaces.
     */
    public void setCustomPanelArgs(String customPanelNameArgs) {
        if (customPanelNameArgs == null) {
            this.customPanelArgs = new String[] {""};
            return;
        }

        if (customPanelNameArgs.indexOf(",") > -1) {
            this.customPanelArgs = customPanelNameArgs.split(",");
        } else {
            this.customPanelArgs = new String[] {customPanelNameArgs};
        }
    }

    public void setCustomPanelArgs(String[] customPanelNameArgs) {
        this.customPanelArgs = customPanelNameArgs;
    }

    /**
     * This lazily stores the default, so later calls and the flag methods never see a null array.
     */
    public String[] getCustomPanelArgs() {
        if (this.customPanelArgs == null) {
            this.customPanelArgs = new String[] {""};
        }
        return this.customPanelArgs;
    }

    /**
     * Entries match exactly and case-sensitively, so " DisableWrap" with a leading space returns
     * false.
     */
    public boolean shouldNotWrap() {
        boolean val = false;
        String[] args = getCustomPanelArgs();

        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("DisableWrap")) {
                val = true;
                break;
            }
        }

        return val;
    }
    
    /**
     * Returns true if any entry equals "ShowScrollBars", checked the same way as shouldNotWrap.
     */
    public boolean showScrollBars() {
        boolean val = false;
        String[] args = getCustomPanelArgs();

        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("ShowScrollBars")) {
                val = true;
                break;
            }
        }

        return val;
    }

    /**
     * Returns true if any entry equals "PenList". The default array {""} gives false.
     */
    public boolean showPenList() {
        boolean val = false;
        String[] args = getCustomPanelArgs();

        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("PenList")) {
                val = true;
                break;
            }
        }

        return val;
    }
}
