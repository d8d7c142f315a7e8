/*
 * Adds one extra property, TagList, to the query step and keeps its value in a list on this object
 * instead of passing it to the parent. Get and Set handle TagList here and pass every other name
 * to the parent. The input and output name lists gain TagList right after Timeout, and its type
 * info reports List.
 */
package com.sap.xmii.xacute.actions.illuminator.queries;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.core.TypeInfo;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a the Tag Query Workstep. It is really just an illuminator QueryObject
 * but it has an added property called TagList that will be inserted into the
 * input and output lists after the Timeout property
 *
 */
public class IlluminatorTagQueryObject extends IlluminatorQueryObject{
	
	private static final String TAGLIST     = "TagList";
	private List<PrimitiveVariantData> _taglist;
	
	
	/**
	 * Starts with an empty list, so Get returns a non-null list before any Set.
	 */
	public IlluminatorTagQueryObject(){
		_taglist = new ArrayList<PrimitiveVariantData>();
	}

	public String GetDocType() {
		return "TagQuery";
	}
	
	public int ShowConfigurationDialog(Window wi, Transaction tx, Step action) {
		AbstractActionDialog xmlQueryObjectDialog = AbstractActionHelper.getInstance(wi, this, IlluminatorQueryObjectDialog.class, tx, action);
						
		return xmlQueryObjectDialog.ShowDialog();
	}	
	
	@Override
	public Object Get(Transaction tx, String Name) {
		if (Name.equals(TAGLIST)) return _taglist;
		else return super.Get(tx, Name);
	}

	@Override
	public void Set(Transaction tx, String Name, Object Value) {
		if (Name.equals(TAGLIST)) _taglist = (List<PrimitiveVariantData>)Value;
		else super.Set(tx, Name, Value);
	}
	
	/**
	 * Copies the names, drops null entries and adds TagList after the first Timeout;
	 * {"Server","Timeout","Mode"} becomes {"Server","Timeout","TagList","Mode"}, and without
	 * Timeout TagList never appears.
	 */
	private String[] interjectTagList(String[] list){
		List<String> al = new ArrayList<String>();
		boolean added   = false;
		
		for(String item : list){
			if(item != null){
				al.add(item);
				// The flag stops a second Timeout from adding TagList twice.
				if(item.equals("Timeout") && !added){
					al.add(TAGLIST);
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
		// The parent builds the info, and only TagList gets its type replaced.
		TypeInfo ti = super.GetTypeInfo(tx, Name);
		if(Name.equals(TAGLIST)){
			ti.setType(List.class);
		}
		return ti;
	}	
}
