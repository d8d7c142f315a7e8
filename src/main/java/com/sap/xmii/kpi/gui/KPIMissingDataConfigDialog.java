/*
 * Collects a time range and a value for each KPI dimension, asks the server to check that KPI for
 * missing data, and saves the returned content to a local CSV file. The constructor fixes the KPI
 * file path and builds the form. Pressing the check button runs actionPerformed, which validates
 * the dates and uses buildRequestDoc and validateDimensionList to turn the form into an XML
 * request. It then posts the request, extracts the result with convertContent and writes it
 * through a save dialog. textFieldMap, filled in createObjects, links the form to the request: its
 * keys become the dimension names sent to the server.
 */
package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.io.FileUtil;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.CalendarPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.components.WorkbenchFileChooser;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A dialog for getting the timestamp and dimensions for KPI.
 */
public class KPIMissingDataConfigDialog extends WorkbenchOKCancelDialog
    implements ActionListener {
  /**
   * The check button; actionPerformed reacts only to events whose source is this button.
   */
  private JButton okButton;
  private KPIDefinition kpiDef;
  /**
   * KPI path with its extension appended; it is sent as the Path attribute and the CSV file name
   * is derived from it.
   */
  private String kpiFullPath;

  private JLabel message;
  /**
   * Maps each dimension name to its input field and is rebuilt by createObjects; only attributes
   * that are neither TimeStamp nor end in Value get an entry.
   */
  private Map<String, JTextField> textFieldMap = null;
  /**
   * Range pickers; the start defaults to one month before the current time and the end to the
   * current time.
   */
  private CalendarPanel startTime;
  private CalendarPanel endTime;

  private static final Logger LOG =
      new Logger(KPIMissingDataConfigDialog.class);

  /**
   * Construct a new dialog for checking missing KPI data.
   *
   * @param parent parent frame
   * @param base   localizer
   * @param def    KPI definition
   * @param path   KPI file path
   */
  public KPIMissingDataConfigDialog(Frame parent, CommonLocalizer base,
                                    KPIDefinition def, String path) {
    super(parent, Workbench.getLocalizer().getLabel("XTIT_MISSING_DATA_DIMENSION"),
          true);
    // The definition must be stored before createObjects, which reads its key attributes.
    this.setKpiDef(def);
    //need to know the extension of KPI file
    
    if (def.getMode() == KPIConstants.BASE_KPI_MODE) {
      // Base KPIs get .kpib and composite KPIs get .kpic; for any other mode kpiFullPath is left
      // null.
      this.setKpiFullPath(path + ".kpib");
    } else if (def.getMode() == KPIConstants.COMPOSITE_KPI_MODE) {
      this.setKpiFullPath(path + ".kpic");
    }
    createObjects();
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  /**
   * Add GUI objects to the dialog, including initialize buttons/labels/text fields
   * in the dialog, add listeners, and set their layout.
   */
  public void createObjects() {
    // Replaced rather than cleared, so only fields created by this call are validated and sent.
    textFieldMap = new HashMap<>();
    List<MDOAttribute> attributes = this.kpiDef.getKeyAttributes();
    TimeZone tz = this.kpiDef.getTimezone();
    if (tz == null){
      //default timezone is machine timezone
      tz = TimeZone.getDefault();
    }

    //Setup outermost layout
    this.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    // gridy starts at GridBagConstraints.RELATIVE (-1), so the increment puts the time panel on
    // row 0.
    c.gridy++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.insets = new Insets(10, 6, 0, 0);

    //start time and end time
    JPanel timePanel = new JPanel(new GridBagLayout());
    
    //Setup timePanel layout
    GridBagConstraints cc = new GridBagConstraints();
    cc.gridx = 0;
    cc.gridy = 0;
    cc.weightx = 0.3;
    cc.anchor = GridBagConstraints.FIRST_LINE_START;
    cc.insets = new Insets(0, 0, 0, 0);
    JLabel startTimeLabel = new JLabel(Workbench.getLocalizer().getLabel("XFLD_START_DATE"));
    timePanel.add(startTimeLabel, cc);

    cc.weightx = 0.7;
    cc.gridx = 1;

    // The start picker defaults to the same moment one month earlier, in the localizer's locale;
    // both pickers use the pattern yyyy-MM-dd'T'HH:mm:ss.
    Calendar previousCalendar = Calendar.getInstance(Workbench.getLocalizer().getLocale());
    previousCalendar.add(Calendar.MONTH, -1);
    startTime = new CalendarPanel(WorkbenchFrame.getInstance(), previousCalendar, 
                                Workbench.getLocalizer().getLocale(), "yyyy-MM-dd'T'HH:mm:ss", true);
    startTime.setPreferredSize(new Dimension(300, 30));

    timePanel.add(startTime, cc);

    cc.gridx = 0;
    cc.gridy += 1;
    cc.weightx = 0.3;
    JLabel endTimeLabel = new JLabel(Workbench.getLocalizer().getLabel("XFLD_END_DATE"));
    timePanel.add(endTimeLabel, cc);

    cc.weightx = 0.7;
    cc.gridx = 1;
    endTime = new CalendarPanel(WorkbenchFrame.getInstance(), Calendar.getInstance(Workbench.getLocalizer().getLocale()), 
                                  Workbench.getLocalizer().getLocale(), "yyyy-MM-dd'T'HH:mm:ss", true);
    endTime.setPreferredSize(new Dimension(300, 30));
    timePanel.add(endTime, cc);
    this.add(timePanel, c);
    


    //Setup label layout
    c.gridx = 0;
    c.gridy++;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    message = new JLabel(localizer.getLabel("XFLD_DIMENSIONS"));
    this.add(message, c);

    //Setup panel layout
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEtchedBorder());
    
    GridBagConstraints cs = new GridBagConstraints();
    cs.gridy = 0;
    cs.insets = new Insets(0, 6, 0, 0);
    //add labels and text fields
    for (MDOAttribute attr : attributes) {
      // TimeStamp and any attribute whose name ends in Value get no field; for example, attributes
      // TimeStamp, Plant and YieldValue yield a single field, Plant.
      if (!attr.getName().equals("TimeStamp") && !attr.getName().endsWith("Value")) {
        cs.gridx = 0;
        cs.anchor = GridBagConstraints.LINE_START;
        cs.weightx = 0.4;
        cs.weighty = 0.0;
        JLabel label = new JLabel(attr.getName());
        panel.add(label, cs);

        cs.gridx = 1;
        cs.weightx = 0.6;
        // fill is never reset, so labels in column 0 on later rows also stretch horizontally.
        cs.fill = GridBagConstraints.HORIZONTAL;
        JTextField field = new JTextField(30);
        this.textFieldMap.put(attr.getName(), field);
        panel.add(field, cs);
        // Each kept attribute takes one row, with its label in column 0 and a 30-column field in
        // column 1.
        cs.gridy += 1;
      }
    }
    // With no dimensions the placeholder label sits on row 0, and the request will carry no
    // Dimension elements.
    if(this.textFieldMap.size() < 1) {
      cs.gridx = 0;
      cs.weighty = 0.0;
      JLabel label = new JLabel(localizer.getLabel("XLBL_NO_DIMENSION"));
      panel.add(label, cs);
    }
    //add dimension panel
    c.gridx = 0;
    c.gridy += 1;
    c.weightx = 1.0;
    c.weighty = 0.8;
    // ipady adds 40 pixels of height to the dimension panel; it is reset to 0 below so the button
    // row is not padded.
    c.ipady = 40;
    c.insets = new Insets(20, 0, 0, 0);
    c.fill = GridBagConstraints.HORIZONTAL;
    
    this.add(panel, c);

    JPanel smallPanel = new JPanel();
    this.okButton = new JButton(localizer.getLabel("XBUT_CHECK"));
    this.okButton.addActionListener(this);
    smallPanel.add(this.okButton);
    
    c.gridy += 1;
    c.weightx = 1.0;
    c.ipady = 0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.PAGE_END;
    
    this.add(smallPanel, c);
    
    // Sizes the dialog to its components' preferred sizes.
    this.pack();
  }

  /**
   * Invoked when the check button is pressed.
   *
   * @param e EventObject
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == this.okButton) {
      try {
        // Both dates must be set; a start equal to the end passes, and only a start later than the
        // end is rejected.
        if (this.startTime.getCurrentCalendar() == null || this.endTime.getCurrentCalendar() == null) {
          WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("XMSG_ST_ET_CANNOT_EMPTY"));
          return;
        }

        if (this.startTime.getCurrentCalendar().compareTo(this.endTime.getCurrentCalendar()) > 0) {
          WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("XMSG_INVALID_ST_ET"));
          return;
        }
        
        // The CSV name derived from the KPI path is both sent in the request and offered as the
        // default save name.
        String fileName = FileUtil.getFileName(this.kpiFullPath) + ".csv";

        WorkbenchFileChooser chooser = WorkbenchFileChooser.getInstance();
        // Shows the chooser's auto-overwrite option; when the user turns it on, the existing-file
        // check below is skipped.
        chooser.setAutoOverwriteVisible(true);
        

        Document doc = buildRequestDoc(fileName);
        // Null means a dimension was empty (an error was already shown) or the document could not
        // be created; the dialog stays open for correction.
        if (doc == null) {
          return;
        }
        
        StringWriter xmlDocWriter = new StringWriter();
        XMLHandler.outputXMLDoc(doc, xmlDocWriter);
        // The serialized XML is encoded because it travels as the payload parameter of the
        // form-style request string.
        String payload = WebUtil.encode(xmlDocWriter.toString());
 
        ServiceConnection connection = HostConnection.getServiceConnection();
        String stringContent = ClientCatalogUtilities
                .postServiceConnection(connection, "Illuminator",
                    "service=MDO&mode=CheckData&type=Export&payload=" + payload);
        //check whether is missing data returned
        if (StringUtil.isNullOrEmpty(stringContent)) {
          WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("NO_MISSING_DATE"));
          return;
        }

        //even if there're missing data, the content is still normal KPI result content
        stringContent = this.convertContent(stringContent);
        
        chooser.setSelectedFile(fileName);
        int returnVal = chooser.showSaveDialog(WorkbenchFrame.getInstance());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          File selectedFile = chooser.getSelectedFile();
          if (selectedFile != null) {
            if (chooser.shouldAutoOverwrite() == false) {
              try {
                byte[] bytes = null;

                // A non-empty existing file triggers an overwrite confirmation; any answer other
                // than Yes aborts and keeps the dialog open.
                bytes = ClientCatalogUtilities.LocalFileSystemLoadBinary(selectedFile.getAbsolutePath());
                if ((bytes != null) && (bytes.length >
                                        0)) {
                  int iresult = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("FILE_EXISTS_OVERWRITE", new Object[] { selectedFile.getAbsolutePath() }));
                  if (iresult != JOptionPane.YES_OPTION) {
                    return;
                  }

                }

              } catch (FileNotFoundException ex) {
                // A missing file means there is nothing to overwrite, so saving proceeds.
                ConsoleLogger.debug("FileNotFound On Overwrite check" + ex.getLocalizedMessage());
              } catch (Exception ex) {
                // Other read failures are only logged, and the save still proceeds.
                ConsoleLogger.warn("Error on local file check: " + ex.getLocalizedMessage());
              }
            }
            String targetPath = selectedFile.getAbsolutePath();
            ClientCatalogUtilities.LocalFileSystemSave(targetPath, stringContent);
            WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("EXPORT_COMPLETE"));
          }
        }
        // Reached after a save, after the chooser is cancelled, or after a null selection; the
        // dialog closes in each of these cases.
        dispose();
      } catch (Exception e1) {
        // Any failure, such as a server error or a failed save, is logged and shown while the
        // dialog stays open.
        LOG.error("Couldn't check the missing data for KPI", e1);
        WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), e1.getLocalizedMessage());
      }
    } 
  }

  /**
   * Extracts the text of the /KPI/TimeStamp element from the service response.
   * @param content service response with missing data
   * @return text content of the TimeStamp element
   * @throws Exception if the response contains a fatal error
   */
  private String convertContent(String content) throws Exception {
    Document doc = XMLHandler.createDocument(content);
    // A fatal error reported inside the response document is turned into an exception carrying its
    // text.
    Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    if (eError != null) {
      throw new LHException(XMLHandler.getNodeValue(eError));
    }
    XPathEvaluator eval = new XPathEvaluator(doc);
    Element root = (Element)eval.select("/KPI/TimeStamp");
    // The first child's text is the content later saved as the CSV; if the element has no child
    // node this line throws, and actionPerformed reports it.
    content = root.getFirstChild().getNodeValue();
    return content;
  }

  /**
   * Build the request payload
   * @return XML document
   */
  private Document buildRequestDoc(String fileName) {
    Document doc = null;
    List<ETCKpiDimension> dimensionList = new ArrayList<>();
    // Validation fills dimensionList as a side effect; on failure the error has already been
    // shown.
    if (!this.validateDimensionList(dimensionList)) {
      return null;
    }
    try {
      doc = XMLUtil.createDocument();
      // Request shape: a KPI root with Path, FileName, StartDate and EndDate attributes, plus one
      // Dimension child with Name and Value for each field.
      Element root = doc.createElement("KPI");
      root.setAttribute("Path", this.kpiFullPath);
      root.setAttribute("FileName", fileName);

      
      // Each calendar becomes a Timestamp at its millisecond instant, and the attribute text is
      // PrimitiveVariantData's string form.
      PrimitiveVariantData str_start = new PrimitiveVariantData(new Timestamp(this.startTime.getCurrentCalendar().getTimeInMillis()));
      PrimitiveVariantData str_end = new PrimitiveVariantData(new Timestamp(this.endTime.getCurrentCalendar().getTimeInMillis()));
      root.setAttribute("StartDate", str_start + "");
      root.setAttribute("EndDate", str_end + "");

      for(ETCKpiDimension dim : dimensionList) {
        Element child = doc.createElement("Dimension");
        child.setAttribute("Name", dim.getName());
        child.setAttribute("Value", dim.getValue());
        root.appendChild(child);
      }
      // The root is attached only after every attribute and child succeeds, so a conversion
      // failure returns a document without a root element.
      doc.appendChild(root);
    } catch (ParserConfigurationException e) {
      LOG.error("Error occurs when building request for checking missing data for KPI",
                e);
    } catch (DataConversionException e) {
      LOG.error("Error occurs when building request for checking missing data for KPI",
                e);
    }

    return doc;
    
  }

  /**
   * Validate that all the dimensions has value, return false and pop up error message if not
   * @return true if each dimension of the timestamp has value
   */
  private boolean validateDimensionList(List<ETCKpiDimension> dimensionList) {
    // HashMap order is unspecified, so when several fields are empty, which name gets reported can
    // vary; the first empty field found stops the loop.
    for (String key : this.textFieldMap.keySet()) {
      String dimensionValue = this.textFieldMap.get(key).getText();
      if (StringUtil.isNullOrEmpty(dimensionValue)) {
        WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                        Workbench.getLocalizer().getError("NO_VALUE_SPECIFIED",
                                                                          new Object[] { key }));
        return false;
      }
      // An empty map leaves the list empty and returns true.
      dimensionList.add(new ETCKpiDimension(key, dimensionValue));
    }
    return true;
  }

  public void setKpiDef(KPIDefinition def) {
    this.kpiDef = def;
  }

  public KPIDefinition getKpiDef() {
    return kpiDef;
  }

  public String getKpiFullPath() {
    return kpiFullPath;
  }

  public void setKpiFullPath(String kpiFullPath) {
    this.kpiFullPath = kpiFullPath;
  }
}
