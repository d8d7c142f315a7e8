package com.sap.xmii.bls.sdk;

import com.sap.xmii.common.ui.CommonLocalizer;

import java.awt.Window;

/**
 * Call order: initialize, then showDialog. In read-only mode, loadLinks may get a configuration
 * other than the action's own, so changes made there may not reach the action.
 */
public interface IConfigurationDialog {

	/**
	 * An initialization callback called immediately after instantiation and before the dialog
	 * is shown. Put all of your initialization here since you have access to the action
	 * configuration.
	 * 
	 * @param configuration The configuration of the action
	 * @param labelMode Indicates whether labels referenced by name or by description
	 * @param common The common localizer
	 * @param readOnly Determines if the dialog should be rendered as read-only
	 */
	public abstract void initialize(IActionConfiguration configuration,
			ConfigurationDialogLabelLocalizationType labelMode, CommonLocalizer common, boolean readOnly);

	/**
	 * Shows the configuration dialog. If OK is pressed, then the configuration
	 * can be retrieved. Pressing cancel will be ignored.
	 * 
	 * @param parentWindow The parent window
	 * @return The result of the dialog
	 */
	public abstract ActionDialogResult showDialog(Window parentWindow);
	
	/**
	 * This callback can be used to load links from the workbench or from xmii:// workbench tags.
	 * The newly configuration object will be inserted into the configuration of the executing
	 * action. If the action is in read-only mode, the configuration that is passed to this
	 * callback will not be the same configuration as the configuration of the action!
	 * 
	 * @param configuration The BLS objects
	 * @param labelType Indicates whether labels referenced by name or by description. May be null
	 * @param common The common localizer
	 */
	public abstract void loadLinks(IActionConfiguration configuration,
									ConfigurationDialogLabelLocalizationType labelType, 
									CommonLocalizer common);
}
