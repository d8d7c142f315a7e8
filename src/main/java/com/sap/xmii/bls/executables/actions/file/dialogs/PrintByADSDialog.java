/*
 * Swing dialog that edits the static inputs of a PDF printing action: a data XML text, an XDP
 * template path, printer settings, a PDF save path and an output flag. The constructor builds
 * every control and fills the printer, format and PDF path lists. load then lays the controls out
 * through populate and copies the stored configuration into them. validateOK checks the entries,
 * and saveData writes them back under the same input names that load reads. Checkbox events enable
 * or disable the dependent controls, and the preview button renders a temporary PDF on the server
 * and opens its link.
 */
package com.sap.xmii.bls.executables.actions.file.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.bls.executables.actions.file.ADSPrintingUtils;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.ComboboxToolTipRenderer;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.shared.dialogs.XDPFileSelectionDialog;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.w3c.dom.Document;

/**
 * Configuration dialog for PrintByADS Action
 */
public class PrintByADSDialog extends BaseConfigurationDialog implements ActionListener {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The Print checkbox.
	 */
	private JCheckBox printerCheckBox;

	/**
	 * The Checkbox for "Save PDF file".
	 */
	private JCheckBox savePDFFileCheckBox;

	/**
	 * List box for "Select Printer Name".
	 */
	private JComboBox printerListBox;
	
	/**
	 * The Field to modify copies to print.
	 */
	private JSpinner copiesField;
	/**
	 * List box for the printing format.
	 */
	private JComboBox printingFormatListBox;

	/**
	 * Field for the User input text "Enter Save PDF file Path".
	 */
	private JComboBox pdfFilePathField;

	/**
	 * Field for the User input text "Select XDP file Path".
	 */
	private JTextField xdpFilePathField;

	/**
	 * The "Select XDP file Path" button.
	 */
	private JButton xdpSelectionButton;

	/**
	 * The "Preview" button.
	 */
	private JButton previewButton;

	/**
	 * Holds the sample XML data; the same text is checked in validateOK, formatted for preview,
	 * and saved as the Input value.
	 */
	private ScrollableTextArea xmlDataArea;

	/**
	 * Parameter panel.
	 */
	private JPanel dialogPanel;
	/**
	 * The Checkbox for "Output Document"
	 */
	private JCheckBox outputCheckBox;

	/**
	 * Source of every label, error and message text; it is set first in createLayoutObjects
	 * because all later control creation reads from it.
	 */
	private Localizer localizerOwner;

	/**
	 * The central logging facility for the ADS.
	 */
	private static final Logger ADSLogger = new Logger(PrintByADSDialog.class, LogCategory.ADS_PRINTING);

	/**
	 * Creates a new configuration dialog for the print by ADS action.
	 */
	public PrintByADSDialog() {
		super(500, 470, "XTIT_PRINT_BY_ADS_CONFIG");
		setResizable(false);
		// Only the controls are created here; they are laid out later, when load calls populate.
		createLayoutObjects();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent )
	 */
	public void actionPerformed(ActionEvent e) {
		// The source is compared by identity against the fields built in createLayoutObjects, so
		// only those exact components trigger the branches below.
		if (e.getSource() == xdpSelectionButton) {
			loadXDPFile();
		} else if (e.getSource() == previewButton) {
			// previewPDF reports its own exceptions through dialogs, which lets the hourglass
			// reset after it run once the preview ends.
			GUIUtils.turnOnHourglassForDialog(this);
			previewPDF();
			GUIUtils.turnOffHourglassForDialog(this);
		} else if (e.getSource() == printerCheckBox) {
			// The printer checkbox drives two groups of controls, the printer list with the copies
			// spinner and the format list, so both toggles run on each click.
			toggleSelectPrinter();
			togglePrintingFormat();
		} else if (e.getSource() == savePDFFileCheckBox) {
			toggleSavePDFFile();
		}
		// Every event is also passed to the base class, including sources not matched above.
		super.actionPerformed(e);
	}

	/**
	 * Validate the PDF file input setting for the "Print By ADS" action in the dialog.
	 * 
	 * @return true means validated sucessfully
	 */
	protected boolean validateOK() {
		// The path checks apply only when saving is selected; the XML check further down runs in
		// either case.
		if (savePDFFileCheckBox.isSelected()) {
			// Lower-casing with a fixed locale makes the suffix and prefix tests case-insensitive,
			// so "Out.PDF" passes as "out.pdf".
			String pdfPathString = pdfFilePathField.getSelectedItem().toString().toLowerCase(Locale.ENGLISH);
			if (!pdfPathString.endsWith(".pdf")) {
				WorkbenchOptionPane.showMessageDialog(this, localizerOwner.getError("PDF_FILE_NAME_NOT_END_WITH_PDF"), localizerOwner
						.getLabel("XTIT_PDF_ERROR"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			String defaultFilePath = ADSPrintingUtils.getDefaultFilePath();
			if (!pdfPathString.startsWith("db://") && !pdfPathString
					.startsWith("web://") && !pdfPathString
							.startsWith("temp://") && !StringUtil
									.isNullOrEmpty(defaultFilePath) && !pdfPathString.startsWith(defaultFilePath
											.toLowerCase(Locale.ENGLISH))) {
				WorkbenchOptionPane.showMessageDialog(this, localizerOwner.getError("INVALID_PREFIX_FOR_PDF_FILEPATH"), localizerOwner
						.getLabel("XTIT_PDF_ERROR"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		try {
			// The document is parsed only to prove the text is well-formed; the result is thrown
			// away, and any parse error message is shown to the user.
			XMLHandler.createDocument(xmlDataArea.getText());
		} catch (Exception ex) {
			WorkbenchOptionPane.showMessageDialog(this, localizerOwner.getError("XML_DATA_ERROR", new Object[] {
					ex.getMessage()
			}), localizerOwner.getLabel("XTIT_SYNTAX_ERROR"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Load previously configured settings into the dialog.
	 */
	protected void load() {
		// Layout is built here, before the values are read, so the controls are placed in the
		// dialog before they are filled.
		populate();

		try {
			IActionConfiguration config = getConfiguration();

			printingFormatListBox.setSelectedItem(config.getStaticInput("PrintingFormat").stringValue());
			pdfFilePathField.setSelectedItem(config.getStaticInput("PDFFilePath").stringValue());
			xdpFilePathField.setText(config.getStaticInput("XDPFilePath").stringValue());
			// A stored copy count is used only if it is numeric, not "0" and not empty; otherwise
			// the spinner is reset to 1. For example, "3" gives 3, while "" or "0" gives 1.
			if (StringUtil.isNumeric(config.getStaticInput("PrintingCopies").stringValue()) && (!config
					.getStaticInput("PrintingCopies").stringValue().equals("0")) && !StringUtil
					.isNullOrEmpty(config.getStaticInput("PrintingCopies").stringValue())) {
				copiesField.setValue(Integer.parseInt(config.getStaticInput("PrintingCopies").stringValue()));
			} else {
				copiesField.setValue(1);
			}
			String xmlContent = config.getStaticInput("Input").stringValue();

			// Empty XML skips formatting; if formatting fails, the error is shown and the raw
			// stored text is still put into the area below.
			if (!StringUtil.isNullOrEmpty(xmlContent)) {
				try {
					xmlContent = formatXML(xmlContent);
				} catch (Exception e) {
					WorkbenchOptionPane.showErrorDialog(this, e);
				}
			}

			xmlDataArea.setText(xmlContent);

			if (printerCheckBox != null) {
				Boolean isPrintedToPrinter = config.getStaticInput("Print").booleanValue();
				printerCheckBox.setSelected(isPrintedToPrinter);
				// The printer checkbox state is applied to the three dependent controls directly,
				// since setSelected does not fire the action listener that toggles them on a
				// click.
				if (isPrintedToPrinter) {
					printerListBox.setEnabled(true);
					copiesField.setEnabled(true);
					printingFormatListBox.setEnabled(true);
				} else {
					printerListBox.setEnabled(false);
					copiesField.setEnabled(false);
					printingFormatListBox.setEnabled(false);
				}
			}
			if (savePDFFileCheckBox != null) {
				Boolean isSavedAsPDF = config.getStaticInput("Save").booleanValue();
				savePDFFileCheckBox.setSelected(isSavedAsPDF);
				// Only enabling is needed, because the path box is created disabled in
				// createLayoutObjects.
				if (isSavedAsPDF) {
					pdfFilePathField.setEnabled(true);
				}
			}
			// The printer list is not editable, so a stored name that is not among the listed
			// printers leaves the selection unchanged.
			printerListBox.setSelectedItem(config.getStaticInput("PrinterName").stringValue());
			if (outputCheckBox != null) {
				Boolean isOutput = config.getStaticInput("Output").booleanValue();
				outputCheckBox.setSelected(isOutput);
			}
		} catch (DataConversionException e) {
			// A conversion failure stops loading at the failing input, so the controls after it
			// keep their current values.
			ConsoleLogger.error("Error intializing dialog", e);
		}
	}

	/**
	 * Assign the entered information in the dialog to the action instance.
	 */
	protected void saveData() {
		// With an empty printer list, no item is selected and the stored printer name is null.
		String printerName = (String) this.printerListBox.getSelectedItem();
		XMLDataType inputXML = new XMLDataType();
		inputXML.assignXml(xmlDataArea.getText());
		IActionConfiguration config = getConfiguration();

		// The spinner's editor text is committed first, so a number typed but not yet committed
		// is still saved. Text the editor cannot parse leaves the last valid value.
		try {
			copiesField.commitEdit();
		} catch (ParseException e) {
			// The spinner keeps its last valid value.
		}
		// The spinner model has a minimum of 1, so the stored copy count is at least 1 here.
		config.setStaticInput("PrintingCopies", new VariantData(((Number) copiesField.getValue()).intValue()));
		String printingFormat = (String) this.printingFormatListBox.getSelectedItem();
		// The format, path and printer name are saved whether or not their controls are enabled,
		// so disabled settings are kept for later.
		config.setStaticInput("PrintingFormat", new VariantData(printingFormat));
		config.setStaticInput("Input", new VariantData(inputXML, false));
		// The path box is editable, so the selected item may be typed text rather than one of the
		// listed prefixes.
		config.setStaticInput("PDFFilePath", new VariantData(pdfFilePathField.getSelectedItem().toString()));
		config.setStaticInput("XDPFilePath", new VariantData(xdpFilePathField.getText()));
		if (printerCheckBox != null) {
			config.setStaticInput("Print", new VariantData(printerCheckBox.isSelected()));
		}

		if (savePDFFileCheckBox != null) {
			config.setStaticInput("Save", new VariantData(savePDFFileCheckBox.isSelected()));
		}
		config.setStaticInput("PrinterName", new VariantData(printerName));
		if (outputCheckBox != null) {
			config.setStaticInput("Output", new VariantData(outputCheckBox.isSelected()));
		}
	}

	/**
	 * Preview PDF before saving as PDF.
	 */
	protected void previewPDF() {
		ADSLogger.info("Starting to preview PDF...");

		// Formatting doubles as the XML syntax check; a parse failure ends the preview before the
		// template is checked.
		String xmlContent = xmlDataArea.getText();
		try {
			xmlContent = formatXML(xmlContent);
		} catch (Exception e) {
			WorkbenchOptionPane.showMessageDialog(this, e.getLocalizedMessage(), localizerOwner.getLabel(
					"XTIT_INVALID_XML_DATA_SOURCE"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			String xdpPath = xdpFilePathField.getText();
			// Template problems are raised as LHException with a message key and end up in the
			// catch at the bottom, which shows the localized message.
			if (StringUtil.isNullOrEmpty(xdpPath)) {
				throw new LHException("XDP_TEMPLATE_NOT_FILLED");
			}

			if (!xdpPath.toLowerCase(Locale.ENGLISH).endsWith(".xdp")) {
				throw new LHException("XDP_TEMPLATE_IS_INVALID");
			}

			String lineSeparator = System.getProperty("line.separator");

			if (StringUtil.isNullOrEmpty(xmlContent)) {
				// Missing data is allowed: only a NO_OPTION answer cancels, and any other answer
				// renders the template without data.
				if (JOptionPane.NO_OPTION == WorkbenchOptionPane.showConfirmDialog(this, localizerOwner.getMessage(
						"PREVIEW_TEMPLATE_WITHOUT_DATA") + lineSeparator + localizerOwner.getMessage("QUESTION_TO_CONTINUE"),
						localizerOwner.getLabel("XTIT_XML_DATA_IS_MISSING"), 3, 0, 0)) {
					return;
				}
			}

			// The server renders the PDF into temporary storage and returns the name of the object
			// it created; an empty name counts as failure.
			String pdfName = ADSPrintingUtils.generateTempPDF(xmlContent, xdpPath);
			if (StringUtil.isNullOrEmpty(pdfName)) {
				throw new LHException("XTIT_FAILED_TO_GENERATE_PDF");
			}

			StringBuffer buf = new StringBuffer();

			// The link targets the catalog service in GetTempPDF mode, with the temporary object
			// name added as the ObjectName query parameter.
			buf.append(HostConnection.getBaseURL());
			buf.append("/XMII");
			buf.append("/").append("Catalog"); //$NON-NLS-1$
			buf.append('?');
			buf.append("Mode").append('=').append("GetTempPDF"); //$NON-NLS-1$ //$NON-NLS-2$

			LHUtilFunctions.appendQueryParam(buf, "ObjectName", pdfName); //$NON-NLS-1$

			// When the platform cannot open a browser, the link is placed in an input dialog as
			// its initial value so the user can copy it.
			if (Desktop.isDesktopSupported()) {
				String uriString = buf.toString();
				Desktop.getDesktop().browse(new URI(uriString));
				ADSLogger.info("java.awt.Desktop is supported on the current platform. "
						+ "The web browser is launched to display the PDF.");
			} else {
				ADSLogger.info("java.awt.Desktop is NOT supported on the current platform. "
						+ "An input dialog is shown to display the link of the PDF.");
				JOptionPane.showInputDialog(this, localizerOwner.getMessage("LINK_OF_TEMP_PDF"), localizerOwner.getLabel(
						"XTIT_LINK_OF_TEMP_PDF"), JOptionPane.INFORMATION_MESSAGE, null, null, buf.toString());
			}

		} catch (Exception e) {
			ADSLogger.error("Exception thrown from PrintByADSDialog.previewPDF(): ", e);
			WorkbenchOptionPane.showMessageDialog(this, e.getLocalizedMessage(), localizerOwner.getLabel(
					"XTIT_FAILED_TO_GENERATE_PDF"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Creates a new configuration panel for the Print By ADS action.
	 */
	private void populate() {
		// The service configuration panel is added empty at row 0 of the dialog panel, above the
		// content and printer panels.
		JPanel serviceConfigPanel = new JPanel(new GridBagLayout());

		JPanel printContentPanel = new GroupPanel(new GridBagLayout());
		printContentPanel.setBorder(BorderFactory.createTitledBorder(localizerOwner.getLabel("XGRP_PRINT_CONFTENT")));

		JPanel savePrinterPanel = new JPanel(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		GridBagConstraints templateConstrants = new GridBagConstraints();

		// These constraints place the XML label, XML area, template label, template field with its
		// browse button, and the preview button on successive rows of the content panel.
		templateConstrants.anchor = GridBagConstraints.LINE_START;
		templateConstrants.insets = ActionUtilities.standardSquareInsets;

		// Select XML sample.
		templateConstrants.gridwidth = 2;
		// gridy starts at GridBagConstraints.RELATIVE, which is -1, so this first increment puts
		// the XML label on row 0.
		templateConstrants.gridy++;
		templateConstrants.weightx = 1;
		templateConstrants.fill = GridBagConstraints.NONE;
		printContentPanel.add(localizerOwner.getJLabel("XFLD_XML_SOURCE", xdpFilePathField), templateConstrants);

		// Panel for displaying current XML sample.
		templateConstrants.gridy++;
		templateConstrants.weightx = 1;
		templateConstrants.fill = GridBagConstraints.HORIZONTAL;
		printContentPanel.add(xmlDataArea, templateConstrants);

		// Panel for displaying current selected XDP file.
		templateConstrants.gridy++;
		templateConstrants.weightx = 1;
		templateConstrants.fill = GridBagConstraints.NONE;
		printContentPanel.add(localizerOwner.getJLabel("XFLD_FORMAT_TEMPLATE", xdpFilePathField), templateConstrants);
		templateConstrants.gridy++;
		templateConstrants.weightx = 5;
		// The template field and the browse button each take one column of the same row, so the
		// field's weight of 5 against the button's 0.1 gives the field nearly all the extra width.
		templateConstrants.gridwidth = 1;
		templateConstrants.fill = GridBagConstraints.HORIZONTAL;
		printContentPanel.add(xdpFilePathField, templateConstrants);
		templateConstrants.weightx = 0.1;
		templateConstrants.gridwidth = 1;
		templateConstrants.fill = GridBagConstraints.NONE;
		printContentPanel.add(xdpSelectionButton, templateConstrants);
		templateConstrants.gridy++;
		templateConstrants.weightx = 1;
		templateConstrants.gridwidth = 2;
		// With a span of 2 and CENTER, the preview button sits centered below the field and
		// button.
		templateConstrants.anchor = GridBagConstraints.CENTER;
		templateConstrants.fill = GridBagConstraints.NONE;
		printContentPanel.add(previewButton, templateConstrants);

		// Add service configuration panel.
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.gridwidth = 3;
		constraints.weighty = 0.4;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		dialogPanel.add(serviceConfigPanel, constraints);

		// Add XML text & XDP selection panel.
		constraints.gridy = 3;
		constraints.weightx = 1;
		constraints.weighty = 0.4;
		constraints.gridwidth = 3;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		dialogPanel.add(printContentPanel, constraints);

		GridBagConstraints savePDFConstrants = new GridBagConstraints();

		savePDFConstrants.anchor = GridBagConstraints.LINE_START;
		savePDFConstrants.insets = ActionUtilities.standardSquareInsets;

		// Printer checkbox and printer list.
		savePDFConstrants.gridy = 0;
		savePDFConstrants.weightx = 0.1;
		savePDFConstrants.fill = GridBagConstraints.NONE;
		savePrinterPanel.add(printerCheckBox, savePDFConstrants);
		savePDFConstrants.weightx = 0.7;
		savePDFConstrants.fill = GridBagConstraints.HORIZONTAL;
		savePDFConstrants.gridwidth = 3;
		// A fixed preferred size keeps the printer list from growing to the width of its longest
		// printer name.
		Dimension printerDimen = new Dimension(152, 20);
		printerListBox.setPreferredSize(printerDimen);
		savePrinterPanel.add(printerListBox, savePDFConstrants);
		savePDFConstrants.weightx = 0.1;
		savePDFConstrants.fill = GridBagConstraints.HORIZONTAL;

		savePDFConstrants.gridy++;
		savePDFConstrants.weightx = 0.0;

		// The 25-pixel left inset shifts the format and copies row right, under the printer
		// checkbox; the standard insets are restored before the next control.
		savePDFConstrants.insets = new Insets(0, 25, 0, 0);
		savePDFConstrants.anchor = GridBagConstraints.LINE_END;

		savePDFConstrants.gridwidth = 1;
		savePDFConstrants.fill = GridBagConstraints.HORIZONTAL;
		// gridx stays RELATIVE, so the format label, format list, copies label and copies spinner
		// are placed left to right on this row.
		savePrinterPanel.add(localizerOwner.getJLabel("XFLD_PRINTING_FORMAT"), savePDFConstrants);

		Dimension formatDimen = new Dimension(60, 20);
		savePDFConstrants.insets = ActionUtilities.standardSquareInsets;
		printingFormatListBox.setPreferredSize(formatDimen);
		savePrinterPanel.add(printingFormatListBox, savePDFConstrants);

		savePDFConstrants.weightx = 0.1;
		savePDFConstrants.fill = GridBagConstraints.NONE;
		savePrinterPanel.add(localizerOwner.getJLabel("XFLD_PRINTING_COPIES"), savePDFConstrants);
		
		savePDFConstrants.fill = GridBagConstraints.HORIZONTAL;
		savePrinterPanel.add(copiesField, savePDFConstrants);
		
		// The anchor and insets are reset because the row above changed them to LINE_END and the
		// custom indent.
		savePDFConstrants.anchor = GridBagConstraints.LINE_START;
		savePDFConstrants.insets = ActionUtilities.standardSquareInsets;

		// Save PDF checkbox.
		savePDFConstrants.gridy++;
		savePDFConstrants.weightx = 0.1;
		savePDFConstrants.fill = GridBagConstraints.NONE;
		savePrinterPanel.add(savePDFFileCheckBox, savePDFConstrants);
		savePDFConstrants.weightx = 0.9;
		savePDFConstrants.fill = GridBagConstraints.HORIZONTAL;
		savePDFConstrants.gridwidth = 3;
		savePrinterPanel.add(pdfFilePathField, savePDFConstrants);

		savePDFConstrants.anchor = GridBagConstraints.LINE_START;
		savePDFConstrants.insets = ActionUtilities.standardSquareInsets;
		savePDFConstrants.gridy++;
		savePDFConstrants.weightx = 0.1;
		savePDFConstrants.fill = GridBagConstraints.NONE;
		savePrinterPanel.add(outputCheckBox, savePDFConstrants);

		// Add checkbox & pdf location panel.
		constraints.gridy = 4;
		constraints.weighty = 0.4;
		constraints.gridwidth = 3;
		// Setting gridx to 0 leaves the earlier constraints unchanged except for this column, so
		// the printer panel is placed in the first column of row 4.
		constraints.gridx = 0;
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		dialogPanel.add(savePrinterPanel, constraints);

		// Add the panels to the dialog.
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();

		// Add parameters panel
		d.gridy = 0;
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.fill = GridBagConstraints.BOTH;
		getContentPane().add(dialogPanel, d);

		// Add the "OK/Cancel" buttons.
		d.gridy = 1;
		d.weighty = 0.0;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_END;
		createOKCancelPanel(this, d);
	}

	/**
	 * Create the layout objects.
	 */
	private void createLayoutObjects() {
		// The localizer must be fetched before any control is created, because every label below
		// comes from it.
		localizerOwner = Workbench.getLocalizer();
		xdpSelectionButton = new JButton(localizerOwner.getLabel("XFLD_BROWSE"));
		xdpSelectionButton.addActionListener(this);
		dialogPanel = new JPanel(new GridBagLayout());
		xmlDataArea = new ScrollableTextArea(1, 20);
		xmlDataArea.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		xdpFilePathField = new WorkbenchTextField();
		previewButton = new JButton(localizerOwner.getLabel("XBUT_PRWVIEW"));
		previewButton.addActionListener(this);
		printerListBox = new JComboBox();
		// The printer list, PDF path box and format list start disabled; load or the checkbox
		// listeners enable them to match the Print and Save flags.
		printerListBox.setEnabled(false);
		populatePrinterList(printerListBox);
		printerCheckBox = new JCheckBox(localizerOwner.getLabel("XFLD_PRINTER"));
		printerCheckBox.addActionListener(this);

		savePDFFileCheckBox = new JCheckBox(localizerOwner.getLabel("XFLD_SAVE_PDF"));
		savePDFFileCheckBox.addActionListener(this);

		pdfFilePathField = new JComboBox();
		pdfFilePathField.setEnabled(false);
		// The path box is editable so a full file name can be typed after one of the listed
		// prefixes.
		pdfFilePathField.setEditable(true);
		populatePdfList(pdfFilePathField);

		printingFormatListBox = new JComboBox();
		printingFormatListBox.setEnabled(false);
		populatePrintingFormatList(printingFormatListBox);
		// The copies spinner starts at 1, has a minimum of 1 and no maximum, and steps by 1.
		SpinnerNumberModel numberModel = new SpinnerNumberModel(Integer.valueOf(1),
				Integer.valueOf(1), null, Integer.valueOf(1));
		copiesField = new JSpinner(numberModel);
		// The output checkbox has no listener; its state is only read and written through load and
		// saveData.
		outputCheckBox = new JCheckBox(localizerOwner.getLabel("XFLD_IS_OUTPUT"));
	}

	/**
	 * Populate the PDF file list.
	 * 
	 * @param combo
	 *            The Combox object
	 */
	private void populatePdfList(JComboBox combo) {

		// Each tooltip is added in the same order as its item, so the renderer can match them by
		// index.
		ArrayList<String> tooltips = new ArrayList<String>();
		ComboboxToolTipRenderer renderer = new ComboboxToolTipRenderer();
		combo.setRenderer(renderer);
		String defaultFilePath = "";
		// If the default path cannot be read, the error is logged and an empty string is listed in
		// its place, so the three scheme prefixes are still offered.
		try {
			defaultFilePath = ADSPrintingUtils.getDefaultFilePath();
		} catch (LHException e) {
			ADSLogger.error("Exception thrown from PrintByADSDialog.populatePdfList(): ", e);
		}
		combo.addItem(defaultFilePath);
		tooltips.add(defaultFilePath);

		combo.addItem("db://");
		tooltips.add("db://");
		combo.addItem("temp://");
		tooltips.add("temp://");
		combo.addItem("web://");
		tooltips.add("web://");

		renderer.setTooltips(tooltips);
	}

	/**
	 * Populate the printing format list.
	 * 
	 * @param combo
	 *            The ComboBox object
	 */
	private void populatePrintingFormatList(JComboBox combo) {

		ArrayList<String> tooltips = new ArrayList<String>();
		ComboboxToolTipRenderer renderer = new ComboboxToolTipRenderer();
		combo.setRenderer(renderer);
		// There is one entry per PrintFormat constant, shown by its name, and its tooltip is the
		// file name that ADSPrintingUtils reports for that format.
		for (ADSPrintingUtils.PrintFormat item : ADSPrintingUtils.PrintFormat.values()) {
			combo.addItem(item.name());
			tooltips.add(ADSPrintingUtils.getXDCFileName(item.name()));
		}

		renderer.setTooltips(tooltips);
	}

	/**
	 * Populate the Printer name list.
	 * 
	 * @param combo
	 *            The Combox object
	 */
	private void populatePrinterList(JComboBox combo) {

		List<String> printerList = new ArrayList<String>();
		// The empty list created above is replaced right away by the printer names from
		// ADSPrintingUtils; with no printers, the box stays empty.
		printerList = ADSPrintingUtils.getPrinterList();

		ArrayList<String> tooltips = new ArrayList<String>();
		ComboboxToolTipRenderer renderer = new ComboboxToolTipRenderer();
		combo.setRenderer(renderer);

		for (String printerName : printerList) {
			combo.addItem(printerName);
			tooltips.add(printerName);
		}

		renderer.setTooltips(tooltips);
	}

	/**
	 * Toggle the "Save as PDF File" path state according to the "Save as PDF File"
	 * checkbox value.
	 */
	private void toggleSavePDFFile() {
		// This runs only on checkbox clicks; load sets the initial enabled state itself.
		if (savePDFFileCheckBox.isSelected()) {
			pdfFilePathField.setEnabled(true);
		} else {
			pdfFilePathField.setEnabled(false);
		}
	}

	/**
	 * Toggle the "Select Printer" and copies state according to the printer
	 * checkbox value.
	 */
	private void toggleSelectPrinter() {
		// The copies spinner follows the printer list, since a copy count matters only when
		// printing.
		if (printerCheckBox.isSelected()) {
			printerListBox.setEnabled(true);
			copiesField.setEnabled(true);
		} else {
			printerListBox.setEnabled(false);
			copiesField.setEnabled(false);
		}
	}
	/**
	 * Toggle the "PrintingFormat" state according to the "Print copies to printer"
	 * checkbox value.
	 */
	private void togglePrintingFormat() {
		// This is kept apart from toggleSelectPrinter, but both are always called together from
		// actionPerformed.
		if (printerCheckBox.isSelected()) {
			printingFormatListBox.setEnabled(true);
		} else {
			printingFormatListBox.setEnabled(false);
		}
	}
	/**
	 * Show a dialog for selecting the XDP file.
	 */
	private void loadXDPFile() {
		// The template field changes only when the selection dialog closes with OK; a cancel keeps
		// the current path.
		XDPFileSelectionDialog dialog = new XDPFileSelectionDialog(WorkbenchFrame.getInstance(), true);
		dialog.show();
		if (dialog.wasOKPressed()) {
			xdpFilePathField.setText(dialog.getSelectedFullPath());
		}
	}

	/**
	 * Format the XML String to a format like: &ltTag&gt value &lt/Tag&gt
	 *
	 * @param xmlContent
	 *            the XML String
	 * @return The formatted XML String
	 */
	private String formatXML(String xmlContent) throws Exception {
		// Empty text, or text equal to the XML value of an empty VariantData (ignoring case and
		// surrounding whitespace), gives an empty string instead of being parsed, so the default
		// empty value is not treated as data.
		if (!StringUtil.isNullOrEmpty(xmlContent) && !new VariantData("").xmlValue().toString().trim().equalsIgnoreCase(
				xmlContent.trim())) {
			Document doc = XMLHandler.createDocument(xmlContent);
			String formattedXML = XMLUtil.format(doc);
			String lineSeparator = System.getProperty("line.separator");
			// The formatted text has each pair of adjacent line separators replaced by one, which
			// removes the blank lines left between elements.
			return formattedXML.replaceAll(lineSeparator + lineSeparator, lineSeparator);
		}
		return "";
	}

}
