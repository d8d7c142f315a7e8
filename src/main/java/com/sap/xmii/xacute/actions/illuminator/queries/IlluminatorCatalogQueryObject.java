/*
 * Adds a "TagList" parameter to the inherited query action, backed by a private list. Get and Set
 * handle "TagList" here and pass every other name to the superclass. Inputs and Outputs put
 * "TagList" into the parameter lists the superclass reports, and GetTypeInfo reports its type as
 * List.
 */
package com.sap.xmii.xacute.actions.illuminator.queries;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.core.TypeInfo;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class IlluminatorCatalogQueryObject extends IlluminatorQueryObject {

    @Override
	public String GetDocType() {
        return "CatalogQuery";
    }

    private List<PrimitiveVariantData> _taglist = new ArrayList<PrimitiveVariantData>();

    @Override
    public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step) {
        return AbstractActionHelper.getInstance(parentWindow, this, IlluminatorQueryObjectDialog.class, transaction, step).ShowDialog();
    }

    @Override
    public Object Get(Transaction tx, String Name) {
        if (Name.equals("TagList"))
            return _taglist;
        else
            return super.Get(tx, Name);
    }

    @Override
    public void Set(Transaction tx, String Name, Object Value) {
        // The unchecked cast means a value that is not a List fails here with a
        // ClassCastException; the list contents are not checked.
        if (Name.equals("TagList"))
            _taglist = (List<PrimitiveVariantData>) Value;
        else
            super.Set(tx, Name, Value);
    }

    /**
     * Copies the list without null entries and inserts "TagList" right after the first "Timeout"
     * only, e.g. ["Server", null, "Timeout", "Mode"] becomes ["Server", "Timeout", "TagList",
     * "Mode"]; if "Timeout" is absent, "TagList" is not added.
     */
    private String[] interjectTagList(String[] list) {
        List<String> al = new ArrayList<String>();
        boolean added = false;
        for (String item : list) {
            if (item != null) {
                al.add(item);
                if (item.equals("Timeout") && !added) {
                    al.add("TagList");
                    added = true;
                }
            }
        }
        return al.toArray(new String[0]);
    }

    @Override
    public String[] Inputs(Transaction tx) {
        return interjectTagList(super.Inputs(tx));
    }

    @Override
    public String[] Outputs(Transaction tx) {
        return interjectTagList(super.Outputs(tx));
    }

    @Override
    public TypeInfo GetTypeInfo(Transaction tx, String Name) {
        TypeInfo ti = super.GetTypeInfo(tx, Name);
        // The superclass TypeInfo is reused, so only its type is overridden for TagList.
        if (Name.equals("TagList"))
            ti.setType(java.util.List.class);
        return ti;
    }
}
