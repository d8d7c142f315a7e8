/*
 * A Swing dialog that configures the XML-to-JSON action through a path field, a content area and
 * an exclude-root checkbox. When it loads, it fills these from the action's static inputs
 * "InputPath", "InputContent" and "RootExclude". saveData writes them back under the same keys.
 * load must create the widgets before it lays them out or sets their values, because the fields
 * are null until createLayoutObjects runs.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class XMLToJsonDialog extends BaseConfigurationDialog {

	private static final long serialVersionUID = 1L;
	private ScrollableTextArea sourceXmlContent;
	private JTextField sourceXmlPath;
	private JCheckBox rootExcluded;

	public XMLToJsonDialog() {
		super(450, 400, "XTIT_XML_TO_JSON");
	}

	@Override
	protected void load() {
		IActionConfiguration config = getConfiguration();
		// Order matters: widgets are created, then placed, then filled, so every setText call
		// below has a live component.
		createLayoutObjects();
		layoutMainPanel();
		// All three reads share one try block, so if an earlier read throws
		// DataConversionException, the later fields keep their empty defaults.
		try {
			sourceXmlPath.setText(config.getStaticInput("InputPath").stringValue());
			sourceXmlContent.setText(config.getStaticInput("InputContent").stringValue());
			rootExcluded.setSelected(config.getStaticInput("RootExclude").booleanValue());
		} catch (DataConversionException e) {
			ConsoleLogger.error("Error intializing dialog", e);
		}
	}

	protected void createLayoutObjects() {
		this.sourceXmlPath = new JTextField();
		this.sourceXmlContent = new ScrollableTextArea(5, 10);
		this.rootExcluded = new JCheckBox(Workbench.getLocalizer().getLabel("XCHK_EXCLUDE_ROOT_NODE"));
	}

	/**
	 * Builds a single column on the content pane: row 0 path label, 1 path field, 3 content label,
	 * 4 content area, 6 checkbox, 7 OK/Cancel panel. Rows 2 and 5 hold no component, and
	 * GridBagLayout gives empty rows no height.
	 */
	protected void layoutMainPanel() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setAlignmentX(0);
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_IN_XML_PATH", sourceXmlPath), c);
		c.gridy++;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(sourceXmlPath, c);
		// Jumps from row 1 to row 3, leaving row 2 empty.
		c.gridy = c.gridy + 2;
		c.insets = ActionUtilities.standardSquareInsets;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_IN_XML_CONTENT", sourceXmlContent), c);
		c.gridy++;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(sourceXmlContent, c);
		c.gridy = c.gridy + 2;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LINE_START;
		// This second anchor assignment replaces LINE_START, so the checkbox is anchored WEST.
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(rootExcluded, c);
		c.gridy++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		getContentPane().add(createOKCancelPanel(this, c), c);
	}

	@Override
	protected void saveData() {

		IActionConfiguration config = getConfiguration();
		// Writes the same three keys that load reads; the checkbox is stored as a boolean
		// VariantData so booleanValue can read it back.
		config.setStaticInput("InputPath", new VariantData(sourceXmlPath.getText()));
		config.setStaticInput("InputContent", new VariantData(sourceXmlContent.getText()));
		config.setStaticInput("RootExclude", new VariantData(rootExcluded.isSelected()));
	}

}
