/*
 * Builds a sample rowset XML document that has one character column, "Item", and a single row,
 * then stores it as the configuration's "Output" static input. Initialization and a confirmed
 * dialog both run this generation, while clear resets Output to an empty XML value.
 */
package com.sap.xmii.bls.executables.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.common.IllumXmlUtilities;

import java.awt.Window;
import java.sql.Types;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StringListToXMLRefDocGen implements IReferenceDocumentGenerator
{
  @Override
  public void clear(IActionConfiguration configuration) {
    try {
      configuration.setStaticInput("Output", new VariantData(new XMLDataType()));
    }
    catch (DataConversionException ex) {
      // If the empty XML value cannot be built, Output still receives a plain VariantData.
      configuration.setStaticInput("Output", new VariantData());
    }
  }

  @Override
  public boolean generate(IActionConfiguration configuration) {
    Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());

    Element eRowset = IllumXmlUtilities.addRowset(doc);

    // The column metadata is declared as CHAR with zero bounds before any row is added.
    IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Item", "Item", Types.CHAR, 0.0D, 0.0D);

    Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
    // The one placeholder value "XXX" gives the output its sample shape.
    IllumXmlUtilities.addItem(doc, eRow, "Item", "XXX");

    VariantData output = null;
    try {
      output = new VariantData(new XMLDataType(doc, false, false));
    }
    catch (DataConversionException ex) {
      output = new VariantData();
    }

    configuration.setStaticInput("Output", output);

    // This returns true even when the conversion fell back to a plain VariantData.
    return true;
  }

  @Override
  public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration) {
    // Generation runs only on YES; NO, CANCEL or closing the dialog leave Output untouched.
    if (JOptionPane.showConfirmDialog(parentWindow, Workbench.getLocalizer().getMessage("GENERATE_SAP_DOCS")) == JOptionPane.YES_OPTION)
      generate(configuration);
  }

  @Override
  public boolean initialize(IActionConfiguration configuration)
  {
    return generate(configuration);
  }
}
