package com.sap.xmii.mdo.gui;

import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.xacute.actions.illuminator.shared.ParameterSelectionDialog;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;
import com.sap.xmii.xacute.editors.transaction.dialogs.MapTableModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.MapEditorPanel;

/**
 * Table panel for editing Name/Value pairs with an added function that the input
 * parameters of the template are offered to the user when creating a name/value
 * pair 
 * 
 *
 */
public class ParameterTablePanel extends MapEditorPanel {
		
	/**
	 * The URI of the mdo template file
	 */
	private String targetObject = ""; //$NON-NLS-1$
	
	/**
	 * The type of the mdo template file.
	 */
	private String targetObjectClass = ""; //$NON-NLS-1$
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Default constructor method.
	 * @param model The model to show in this panel
	 */
	public ParameterTablePanel(MapTableModel model) {
		super(model);
	}
	
	/**
	 * Sets the URI for the template and the type for the file. This method tries to detect
	 * the proper type based on the file name.
	 * @param target The URI for the template.
	 */
	public void setTarget(String target){
		targetObject = target;
		targetObjectClass = WorkbenchUtils.getFileClass(target) ;		
	}
	
	/**
	 * Method used to set URI and type of template in the same method call.
	 * @param target The URI for the template file
	 * @param targetClass The type for the template file.
	 */
	public void setTarget(String target, String targetClass) {
		targetObject = target;
		targetObjectClass = targetClass;
	}
	
	/**
	 * Modifies the way to input new entries in the table. The table panel creates a request to the
	 * template to get a list of possible input parameters and their values. This method
	 * creates a new {@link ParameterSelectionDialog} to select both the key and its value from that 
	 * same list. If the template has no input parameters, the default behaviour is used.
	 * 
	 */
	@Override
	protected void addEntry() {
		// The empty list is replaced at once by the result of the server lookup; the lookup uses
		// the target set by setTarget, which is empty until that is called.
		NameValuePairList templateParameters = new NameValuePairList();			
		templateParameters = MDOUtilities.getInputParameters(HostConnection.getServiceConnection(), targetObject, targetObjectClass);
		
		// With no parameters from the template, the plain entry editor of the base panel is used
		// instead.
		if(templateParameters.size() > 0){
			ParameterSelectionDialog psg = new ParameterSelectionDialog(WorkbenchFrame.getInstance(), templateParameters);
			psg.setAction(templateParameters);
			psg.setVisible(true);
			// Nothing is added on Cancel or when OK is pressed with no pair selected. A name
			// already in the model is overwritten by put.
			if(psg.wasOKPressed() && psg.getSelectedPair() != null){
				NameValuePair selectedParam = psg.getSelectedPair();
				getMapTableModel().put(selectedParam.getName(), selectedParam.getValue());
			}
		}else{
			super.addEntry();
		}			
	}	
}
