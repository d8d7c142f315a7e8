/*
 * Imports and exports value-mapping rules, the sources of the current rule and the mappings of the
 * selected source as CSV files, working on the lists held by a ValueMappingPanel. Each import
 * opens the shared file chooser, checks the extension, parses every chosen file with
 * ValueMappingUtilities using the chooser's separator, and merges or replaces entries already in
 * the panel's list. It then rebuilds the table or panel and marks the parent file as changed. Each
 * export reads the selected rows, asks before replacing a non-empty file unless auto-overwrite is
 * chosen, writes a header plus one CSV line per selection, and reports the rows that failed.
 */
package com.sap.xmii.xacute.valuemapping.editors;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.EndActionException;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.components.ClassFileFilter;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.valuemapping.ValueMappingUtilities;
import com.sap.xmii.xacute.valuemapping.exception.ExportException;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;
import com.sap.xmii.xacute.valuemapping.info.RuleInfo;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;

/**
 * This class will contain methods for the import and export of rules, source values and target values.
 */
public class ValueMapImportExportHandler
{
  /**
   * While true, an export without auto-overwrite reads the target file first and asks before
   * replacing it when it already has content.
   */
  private boolean checkOverwrite = true;

  private static final String RULE_TYPE = "Rules";
  /**
   * This extension is used for all three kinds of data: it is checked on import and added to the
   * default file name on export.
   */
  private static final String RULE_EXTENSION = "csv";
  private static final String MAPPING_TYPE = "Mapping";
  private static final String MAP_EXTENSION = "csv";
  private static final String SOURCE_TYPE = "Source";

  /**
   * One filter instance is shared by all six actions and is set on the chooser before each dialog
   * opens.
   */
  ClassFileFilter fileFilter = new ClassFileFilter(RULE_EXTENSION, "csv");


  /**
   * Imports the source value/location pair to the current selected rule.
   * 
   * @param panel
   *          the Value Mapping Panel through which we will get the current RuleInfo
   * @throws Exception
   */
  public void importSource(ValueMappingPanel panel) throws Exception
  {
    ValueMappingFileChooser chooser = ValueMappingFileChooser.getInstance(true);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setFileFilter(this.fileFilter);

    int returnVal = chooser.showOpenDialog(WorkbenchFrame.getInstance());
    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      // The extension test covers the chooser's primary selection: for example, "data.CSV" passes
      // because the comparison ignores case, while "data.txt" ends the action with an
      // EndActionException before anything is read.
      File[] selectFiles = new File[1];
      selectFiles[0] = chooser.getSelectedFile();
      String fileExt = FileConstants.getExtension(selectFiles[0].getAbsolutePath());

      // -- If Wrong Extension, Throw Error and return --
      if (!RULE_EXTENSION.equalsIgnoreCase(fileExt))
        throw new EndActionException(Workbench.getLocalizer().getError("FILETYPE_INVALID_FOR_LOC"));

      // The one-element array is replaced by the chooser's full selection, so every chosen file is
      // parsed below.
      selectFiles = chooser.getSelectedFiles();

      File[] selectedFiles = selectFiles;
      if (selectedFiles == null)
      {
        throw new EndActionException(Workbench.getLocalizer().getError("NO_ITEM_SELECTED"));
      }

      java.util.List<SourceInfo> sources = new ArrayList<SourceInfo>();

      // Each file is parsed with the separator currently set in the chooser, and the results are
      // appended in selection order, so the same source can appear more than once across files.
      for (File file : selectedFiles)
      {
        sources.addAll(ValueMappingUtilities.convert(file, chooser.getCSVSeparator()));
      }

      // When nothing was parsed, only a warning is shown: the rule, the table and the change flag
      // stay untouched.
      if (sources.size() == 0)
      {
        WorkbenchOptionPane.showMessageDialog(panel.getParent(),
            Workbench.getLocalizer().getError("NO_SOURCES_TO_IMPORT"),
            Workbench.getLocalizer().getLabel("XTIT_IMPORT_ACTION"), JOptionPane.WARNING_MESSAGE);
        return;
      }

      // Imported sources always go into the rule that is currently shown, whichever rows are
      // selected in the source table.
      RuleInfo rule = panel.getCurrentRuleInfo();

      java.util.List<SourceInfo> sourceList = rule.getSourceList();
      // A rule without sources gets a fresh list, which is stored on the rule before it is filled.
      if (sourceList == null)
      {
        sourceList = new ArrayList<SourceInfo>();
        rule.setSourceList(sourceList);
      }

      // Matching uses SourceInfo equality: a new source is appended, and a match is merged with
      // the existing entry and written back at the same index, so the order does not change. For
      // example, existing [A, B] plus imported [B', C] gives [A, merge(B, B'), C].
      for (SourceInfo source : sources)
      {
        if(!sourceList.contains(source))
        {
          sourceList.add(source);
        }
        else
        {
          int sourceIndex = sourceList.indexOf(source);
          SourceInfo existingSource = sourceList.get(sourceIndex);

          SourceInfo mergedSource = ValueMappingUtilities.mergeSource(existingSource, source);
          sourceList.set(sourceIndex, mergedSource);
        }
      }

      // The selected row is read before the model's data is replaced, so the same position can be
      // selected again afterwards.
      int selectedSource = panel.getSourceTable().getSelectedRow();

      DefaultTableModel model = (DefaultTableModel) panel.getSourceTable().getModel();
      model.setDataVector(panel.setData(sourceList), new Object[]{
          Workbench.getLocalizer().getLabel("XCOL_SOURCE_DOCUMENT"),
          Workbench.getLocalizer().getLabel("XCOL_SOURCE_LOCATION")});

      // Both row 0 and -1 (no selection) lead to selecting the first row. The list has at least
      // one entry at this point because the import was not empty, so row 0 exists.
      if (selectedSource > 0)
        panel.getSourceTable().setRowSelectionInterval(selectedSource, selectedSource);
      else
        panel.getSourceTable().setRowSelectionInterval(0, 0);

      // Setting the change flag marks the owning file as modified so the merged sources are kept
      // when it is saved.
      panel.getParentFile().setHasChanges(true);
      WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
          Workbench.getLocalizer().getMessage("IMPORT_COMPLETE"));
      WorkbenchFrame.getStatusBar().refreshLayout(false);
    }
  }


  /**
   * Export the source value/location pair of the current rule to a .csv file type
   * 
   * @param panel
   *          the Value Mapping Panel to get the current RuleInfo
   * @throws Exception
   */
  public void exportSource(ValueMappingPanel panel) throws Exception
  {
    // These row numbers are later used unchanged as positions in the current rule's source list,
    // so the table rows must follow the list order.
    int[] selectedSources = panel.getSourceTable().getSelectedRows();

    // With no rows selected the action stops before any dialog opens.
    if (selectedSources.length == 0)
    {
      WorkbenchOptionPane.showMessageDialog(panel, Workbench.getLocalizer().getMessage("NO_SOURCE_SELECTED"),
          Workbench.getLocalizer().getLabel("XTIT_EXPORT_ACTION"), JOptionPane.WARNING_MESSAGE);
      return;
    }
    ValueMappingFileChooser chooser = ValueMappingFileChooser.getInstance();
    chooser.setAutoOverwriteVisible(true);
    chooser.setFileFilter(this.fileFilter);
    chooser.setSelectedFile("Sources." + RULE_EXTENSION);
    int returnVal = chooser.showSaveDialog(WorkbenchFrame.getInstance());
    // The auto-overwrite choice is read right after the dialog closes and is used only if the user
    // approved.
    boolean autoOverwrite = chooser.shouldAutoOverwrite();
    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      File selectedFile = chooser.getSelectedFile();
      if (selectedFile != null)
      {
        // The target is loaded to find out whether it already holds data: a non-empty file needs a
        // YES to continue, and any other answer returns without writing. A missing file is only
        // logged at debug level, and any other read error is logged as a warning; in both cases
        // the export goes on. An existing empty file is replaced without asking.
        if (!autoOverwrite && this.checkOverwrite)
        {
          try
          {
            byte[] bytes = ClientCatalogUtilities.LocalFileSystemLoadBinary(selectedFile.getAbsolutePath());
            if (bytes != null && bytes.length > 0)
            {
              int iresult = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench
                  .getLocalizer().getMessage("FILE_EXISTS_OVERWRITE", new Object[]{selectedFile.getAbsolutePath()}));
              if (iresult != JOptionPane.YES_OPTION)
              {
                return;
              }
            }
          }
          catch (FileNotFoundException ex)
          {
            ConsoleLogger.debug("FileNotFound On Overwrite check" + ex.getLocalizedMessage());
          }
          catch (Exception ex)
          {
            ConsoleLogger.warn("Error on local file check: " + ex.getLocalizedMessage());
          }
        }

        RuleInfo selectedRule = panel.getCurrentRuleInfo();

        java.util.List<SourceInfo> sourceList = selectedRule.getSourceList();

        // The header is written first with the same separator as the data lines, so the file can
        // be read back by the import.
        StringBuffer buf = new StringBuffer();
        buf.append(SourceInfo.createHeader(chooser.getCSVSeparator()));

        StringBuffer message = new StringBuffer();
        // A row that throws ExportException is left out while the others are still written, and
        // its message is collected. For example, three selected rows with one failure give a
        // header plus two lines and a one-line warning.
        for (int i = 0; i < selectedSources.length; i++)
        {
          try
          {
            buf.append(sourceList.get(selectedSources[i]).toCSV(chooser.getCSVSeparator()));
          }
          catch (ExportException ee)
          {
            message.append(ee.getLocalizedMessage());
            message.append("\n");
          }
        }

        // The file is saved before the failure messages are checked, so a partial export still
        // reaches disk.
        ClientCatalogUtilities.LocalFileSystemSave(selectedFile.getAbsolutePath(), buf.toString());

        // When any row failed, the warning takes the place of the completion message and the
        // status bar is not refreshed.
        if (!StringUtil.isNullOrEmpty(message.toString()))
        {
          WorkbenchOptionPane.showMessageDialog(panel.getParent(), message.toString(),
              Workbench.getLocalizer().getLabel("XTIT_EXPORT_ACTION"), JOptionPane.WARNING_MESSAGE);
          return;
        }
        WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
            Workbench.getLocalizer().getMessage("EXPORT_COMPLETE"));
        WorkbenchFrame.getStatusBar().refreshLayout(true);
      }
    }
  }


  /**
   * Imports the mapping into the selected source
   * 
   * @param panel
   *          the Value Mapping Panel to get the selected source index
   * @throws Throwable
   */
  public void importMapping(ValueMappingPanel panel) throws Throwable
  {
    // Like importSource, but the parsed mappings go into the source selected in the source table,
    // and duplicates are replaced instead of merged.
    ValueMappingFileChooser chooser = ValueMappingFileChooser.getInstance(true);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setFileFilter(this.fileFilter);

    int returnVal = chooser.showOpenDialog(WorkbenchFrame.getInstance());
    if (returnVal == JFileChooser.APPROVE_OPTION)
    {

      File[] selectFiles = new File[1];
      selectFiles[0] = chooser.getSelectedFile();
      String fileExt = FileConstants.getExtension(selectFiles[0].getAbsolutePath());

      // -- If Wrong Extension, Throw Error and return --
      if (!RULE_EXTENSION.equalsIgnoreCase(fileExt))
        throw new EndActionException(Workbench.getLocalizer().getError("FILETYPE_INVALID_FOR_LOC"));

      // All selected files are parsed. The extension check above looked only at the primary
      // selection.
      selectFiles = chooser.getSelectedFiles();

      File[] selectedFiles = selectFiles;
      if (selectedFiles == null)
      {
        throw new EndActionException(Workbench.getLocalizer().getError("NO_ITEM_SELECTED"));
      }

      java.util.List<MappingInfo> mappings = new ArrayList<MappingInfo>();

      for (File file : selectedFiles)
      {
        mappings.addAll(ValueMappingUtilities.convertMapping(file, chooser.getCSVSeparator()));
      }

      // An empty result leaves the source and its table unchanged.
      if (mappings.size() == 0)
      {
        WorkbenchOptionPane.showMessageDialog(panel.getParent(),
            Workbench.getLocalizer().getError("NO_MAPPINGS_TO_IMPORT"),
            Workbench.getLocalizer().getLabel("XTIT_IMPORT_ACTION"), JOptionPane.WARNING_MESSAGE);
        return;
      }

      int option;
      // The chooser's auto-overwrite setting decides whether duplicate mappings are replaced
      // without asking.
      boolean autoOverwrite = chooser.shouldAutoOverwrite();
      int selectedSource = panel.getSourceTable().getSelectedRow();
      // The selected source row is used as an index into the current rule's source list, so a
      // source row must be selected when this action runs.
      SourceInfo source = panel.getCurrentRuleInfo().getSourceList().get(selectedSource);

      java.util.List<MappingInfo> mappingList = source.getMappingList();
      // A source without mappings gets a fresh list, which is attached to the source before it is
      // filled.
      if (mappingList == null)
      {
        mappingList = new ArrayList<MappingInfo>();
        source.setMappingList(mappingList);
      }

      // A mapping equal to an existing one replaces it completely when confirmed or when
      // auto-overwrite is set, and declining keeps the old entry. For example, existing [X] plus
      // imported [X', Y], declined, gives [X, Y]. The question is asked once for each duplicate.
      for (MappingInfo mapping : mappings)
      {
        if(!mappingList.contains(mapping))
        {
          mappingList.add(mapping);
        }
        else
        {
          if(!autoOverwrite)
          {
            option = WorkbenchOptionPane.showConfirmDialog(panel,
                Workbench.getLocalizer().getError("MAPPING_EXISTS"),
                Workbench.getLocalizer().getLabel("XTIT_IMPORT_ACTION"));
            if (option == JOptionPane.YES_OPTION)
            {
              int mappingIndex = mappingList.indexOf(mapping);
              mappingList.set(mappingIndex, mapping);
            }
          }
          else
          {
            int mappingIndex = mappingList.indexOf(mapping);
            mappingList.set(mappingIndex, mapping);
          }
        }
      }

      // The mapping selection is saved before the table data is rebuilt from the updated list.
      int selectedMapping = panel.getMappingTable().getSelectedRow();

      DefaultTableModel model = (DefaultTableModel) panel.getMappingTable().getModel();
      model.setDataVector(panel.setMappingData(mappingList), new Object[]{
          Workbench.getLocalizer().getLabel("XCOL_SOURCE_VALUE"),
          Workbench.getLocalizer().getLabel("XCOL_TARGET_VALUE"),
          Workbench.getLocalizer().getLabel("XCOL_MATCH_TYPE")});

      panel.getParentFile().setHasChanges(true);

      // As with sources, rows 0 and -1 both select the first row, which exists because at least
      // one mapping was imported.
      if (selectedMapping > 0)
        panel.getMappingTable().setRowSelectionInterval(selectedMapping, selectedMapping);
      else
        panel.getMappingTable().setRowSelectionInterval(0, 0);

      WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
          Workbench.getLocalizer().getMessage("IMPORT_COMPLETE"));
      WorkbenchFrame.getStatusBar().refreshLayout(false);
    }

  }


  /**
   * Export mapping method that will export the selected mappings to a .csv file type
   * 
   * @param panel
   *          the Value Mapping Panel to get the selected mappings
   * @throws Exception
   */
  public void exportMapping(ValueMappingPanel panel) throws Exception
  {
    // These row numbers index the mapping list of the source selected in the source table, which
    // is looked up again after the file is chosen.
    int[] selectedMappings = panel.getMappingTable().getSelectedRows();
    if (selectedMappings.length == 0)
    {
      WorkbenchOptionPane.showMessageDialog(panel, Workbench.getLocalizer().getMessage("NO_MAPPING_SELECTED"),
          Workbench.getLocalizer().getLabel("XTIT_EXPORT_ACTION"), JOptionPane.WARNING_MESSAGE);
      return;
    }

    ValueMappingFileChooser chooser = ValueMappingFileChooser.getInstance();
    chooser.setAutoOverwriteVisible(true);
    chooser.setFileFilter(this.fileFilter);
    chooser.setSelectedFile("Mappings." + RULE_EXTENSION);
    int returnVal = chooser.showSaveDialog(WorkbenchFrame.getInstance());
    boolean autoOverwrite = chooser.shouldAutoOverwrite();

    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      File selectedFile = chooser.getSelectedFile();
      if (selectedFile != null)
      {
        // This overwrite check works the same way as in exportSource: a refusal returns before
        // anything is written, and read errors are only logged.
        if (!autoOverwrite && this.checkOverwrite)
        {
          try
          {
            byte[] bytes = ClientCatalogUtilities.LocalFileSystemLoadBinary(selectedFile.getAbsolutePath());
            if (bytes != null && bytes.length > 0)
            {
              int iresult = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench
                  .getLocalizer().getMessage("FILE_EXISTS_OVERWRITE", new Object[]{selectedFile.getAbsolutePath()}));
              if (iresult != JOptionPane.YES_OPTION)
              {
                return;
              }
            }
          }
          catch (FileNotFoundException ex)
          {
            ConsoleLogger.debug("FileNotFound On Overwrite check" + ex.getLocalizedMessage());
          }
          catch (Exception ex)
          {
            ConsoleLogger.warn("Error on local file check: " + ex.getLocalizedMessage());
          }
        }

        RuleInfo selectedRule = panel.getCurrentRuleInfo();
        // The source row is read when the file is written, so the mappings exported are those of
        // the source selected at that moment.
        int selectedSource = panel.getSourceTable().getSelectedRow();
        SourceInfo source = selectedRule.getSourceList().get(selectedSource);

        java.util.List<MappingInfo> mappingList = source.getMappingList();

        StringBuffer buf = new StringBuffer();
        buf.append(MappingInfo.createHeader(chooser.getCSVSeparator()));

        StringBuffer message = new StringBuffer();
        // Each failed mapping adds one line to the message, while the other selected mappings are
        // still written to the file.
        for (int i = 0; i < selectedMappings.length; i++)
        {
          try
          {
            buf.append(mappingList.get(selectedMappings[i]).toCSV(chooser.getCSVSeparator()));
          }
          catch (ExportException ee)
          {
            message.append(ee.getLocalizedMessage());
            message.append("\n");
          }
        }

        // The save comes first, and a non-empty message then replaces the completion notice.
        ClientCatalogUtilities.LocalFileSystemSave(selectedFile.getAbsolutePath(), buf.toString());

        if (!StringUtil.isNullOrEmpty(message.toString()))
        {
          WorkbenchOptionPane.showMessageDialog(panel.getParent(), message.toString(),
              Workbench.getLocalizer().getLabel("XTIT_EXPORT_ACTION"), JOptionPane.WARNING_MESSAGE);
          return;
        }
        WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
            Workbench.getLocalizer().getMessage("EXPORT_COMPLETE"));
        WorkbenchFrame.getStatusBar().refreshLayout(true);
      }
    }
  }


  /**
   * Import rule method that will import rules into the rule list
   * 
   * @param panel
   *          the Value Mapping Panel to get the rule info list and refresh with the resulting document
   * @throws Throwable
   */
  public void importRule(ValueMappingPanel panel) throws Throwable
  {
    // Unlike the source and mapping imports, rules are merged into the panel's full rule list, and
    // the panel is rebuilt from XML instead of from a table model.
    ValueMappingFileChooser chooser = ValueMappingFileChooser.getInstance(true);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setFileFilter(this.fileFilter);

    int returnVal = chooser.showOpenDialog(WorkbenchFrame.getInstance());
    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      File[] selectFiles = new File[1];
      selectFiles[0] = chooser.getSelectedFile();
      String fileExt = FileConstants.getExtension(selectFiles[0].getAbsolutePath());

      // -- If Wrong Extension, Throw Error and return --
      if (!RULE_EXTENSION.equalsIgnoreCase(fileExt))
        throw new EndActionException(Workbench.getLocalizer().getError("FILETYPE_INVALID_FOR_LOC"));

      // Every selected file is read, and each one can add any number of rules.
      selectFiles = chooser.getSelectedFiles();

      File[] selectedFiles = selectFiles;
      if (selectedFiles == null)
      {
        throw new EndActionException(Workbench.getLocalizer().getError("NO_ITEM_SELECTED"));
      }

      java.util.List<RuleInfo> rules = new ArrayList<RuleInfo>();

      for (File file : selectedFiles)
      {
        rules.addAll(ValueMappingUtilities.convertRule(file, chooser.getCSVSeparator()));
      }

      // With no parsed rules the panel is not refreshed and the file is not marked as changed.
      if (rules.size() == 0)
      {
        WorkbenchOptionPane.showMessageDialog(panel.getParent(),
            Workbench.getLocalizer().getError("NO_RULES_TO_IMPORT"),
            Workbench.getLocalizer().getLabel("XTIT_IMPORT_ACTION"), JOptionPane.WARNING_MESSAGE);
        return;
      }

      // The panel's own list is changed in place: new rules are appended and an equal rule is
      // merged with mergeRule at its existing index, so rules that were already there keep their
      // order.
      java.util.List<RuleInfo> ruleList = panel.getRuleInfoList();
      for (RuleInfo rule : rules)
      {
        if(!ruleList.contains(rule))
        {
          ruleList.add(rule);
        }
        else
        {

          int ruleIndex = ruleList.indexOf(rule);
          RuleInfo existingRule = ruleList.get(ruleIndex);
          RuleInfo mergedRule = ValueMappingUtilities.mergeRule(existingRule, rule);
          ruleList.set(ruleIndex, mergedRule);
        }
      }

      // The whole updated list is turned into an XML document, and the panel is refreshed from it
      // so every view shows the merged rules.
      Document doc = ValueMappingUtilities.toXML(ruleList);

      panel.refresh(doc);
      panel.getParentFile().setHasChanges(true);
      WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
          Workbench.getLocalizer().getMessage("IMPORT_COMPLETE"));
      WorkbenchFrame.getStatusBar().refreshLayout(false);
    }

  }


  /**
   * Export rule method that will export the selected rules to a .csv file type
   * 
   * @param panel
   *          the Value Mapping Panel to get the current selected rules
   * @throws Exception
   */
  public void exportRule(ValueMappingPanel panel) throws Exception
  {
    // The selected indices of the rule list are passed to getRuleAt for each rule, so the export
    // follows the list's own order and is not tied to the current rule.
    int[] selectedRules = panel.getRuleList().getSelectedIndices();

    if (selectedRules.length == 0)
    {
      WorkbenchOptionPane.showMessageDialog(panel, Workbench.getLocalizer().getMessage("NO_RULE_SELECTED"),
          Workbench.getLocalizer().getLabel("XTIT_EXPORT_ACTION"), JOptionPane.WARNING_MESSAGE);
      return;
    }
    ValueMappingFileChooser chooser = ValueMappingFileChooser.getInstance();
    chooser.setAutoOverwriteVisible(true);
    chooser.setFileFilter(this.fileFilter);
    chooser.setSelectedFile("Rules." + RULE_EXTENSION);
    int returnVal = chooser.showSaveDialog(WorkbenchFrame.getInstance());
    boolean autoOverwrite = chooser.shouldAutoOverwrite();

    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      File selectedFile = chooser.getSelectedFile();
      if (selectedFile != null)
      {
        // As in the other exports, a non-empty existing file needs confirmation, and failing reads
        // only log and let the export continue.
        if (!autoOverwrite && this.checkOverwrite)
        {
          try
          {
            byte[] bytes = ClientCatalogUtilities.LocalFileSystemLoadBinary(selectedFile.getAbsolutePath());
            if (bytes != null && bytes.length > 0)
            {
              int iresult = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench
                  .getLocalizer().getMessage("FILE_EXISTS_OVERWRITE", new Object[]{selectedFile.getAbsolutePath()}));
              if (iresult != JOptionPane.YES_OPTION)
              {
                return;
              }
            }
          }
          catch (FileNotFoundException ex)
          {
            ConsoleLogger.debug("FileNotFound On Overwrite check" + ex.getLocalizedMessage());
          }
          catch (Exception ex)
          {
            ConsoleLogger.warn("Error on local file check: " + ex.getLocalizedMessage());
          }
        }

        StringBuffer buf = new StringBuffer();
        buf.append(RuleInfo.createHeader(chooser.getCSVSeparator()));

        StringBuffer message = new StringBuffer();
        // Rules whose CSV conversion throws ExportException are skipped with their messages
        // collected, and the remaining rules are still written.
        for (int i = 0; i < selectedRules.length; i++)
        {
          try
          {
            buf.append(panel.getRuleAt(selectedRules[i]).toCSV(chooser.getCSVSeparator()));
          }
          catch (ExportException ee)
          {
            message.append(ee.getLocalizedMessage());
            message.append("\n");
          }
        }

        // The file is written even when some rules failed, and the warning then takes the place of
        // the completion message.
        ClientCatalogUtilities.LocalFileSystemSave(selectedFile.getAbsolutePath(), buf.toString());

        if (!StringUtil.isNullOrEmpty(message.toString()))
        {
          WorkbenchOptionPane.showMessageDialog(panel.getParent(), message.toString(),
              Workbench.getLocalizer().getLabel("XTIT_EXPORT_ACTION"), JOptionPane.WARNING_MESSAGE);
          return;
        }
        WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
            Workbench.getLocalizer().getMessage("EXPORT_COMPLETE"));
        WorkbenchFrame.getStatusBar().refreshLayout(true);
      }
    }
  }

}
