/*
 * Carries out clipboard cut, copy and paste for a value map editor panel at three levels: rules in
 * the rule list, sources of the current rule, and mappings of the selected source. It does the
 * same for the follow-up action and container property tables of an alert panel. Copy gathers the
 * selected items, wraps them with a label and a COPY or CUT tag in an ObjectTransferable, and puts
 * that on the system clipboard. Cut does the same, then removes the items, rebuilds the affected
 * table and, for value maps, marks the parent file changed. Paste reads the clipboard through
 * ArrayFlavor and acts only on the expected array type, adding new items and merging or replacing
 * equal ones before redrawing.
 */
package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.alerts.gui.AlertGeneralPanel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;
import com.sap.xmii.xacute.valuemapping.ValueMappingUtilities;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;
import com.sap.xmii.xacute.valuemapping.info.RuleInfo;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;

/** This class provides handling functions for cutting,copying, and pasting operations
 *   for the Value Map Editor. It works in conjunction with an
 *   ObjectTransferable object for copy,cut, and paste operations.
 *
 *   @see ObjectTransferable
 */
public class CutCopyPasteHandler {

    /**
     * The handler keeps no fields, and every method works only through the panel passed to it, so
     * one instance can serve any number of panels.
     */
    public CutCopyPasteHandler() {
        super();
    }
    
    /**
     * Copies the selected rows of the source table to the system clipboard without changing the
     * rule or the table.
     */
    public void copySource(ValueMappingPanel parentPanel) {
        
        // Selected row indexes are used directly as indexes into the current rule's source list,
        // so the table must show sources in list order; for example rows {0, 2} copy the first and
        // third sources.
        int[] selectedRows = parentPanel.getSourceTable().getSelectedRows();
        Transferable tr = null;
        // With nothing selected an error dialog is shown and the clipboard keeps its previous
        // contents.
        if(selectedRows.length == 0) {
            WorkbenchOptionPane.showErrorDialog(parentPanel.getParent(),
            Workbench.getLocalizer().getError("NO_SOURCE_SELECTED"),
            Workbench.getLocalizer().getLabel("XTIT_COPY_ACTION"));
            return;
        }
        
        RuleInfo selectedRule = parentPanel.getCurrentRuleInfo();
        List<SourceInfo> sourceList = selectedRule.getSourceList();
        List copiedList = new ArrayList();
        
        for(int i = 0; i < selectedRows.length; i++) {
            copiedList.add(sourceList.get(selectedRows[i]));
        }
        
        // The array is created with component type SourceInfo, which matters because pasteSource
        // accepts only data that is a SourceInfo[], not a plain Object[].
        SourceInfo[] copiedSource = (SourceInfo[])copiedList.toArray(new SourceInfo[copiedList.size()]);
        
        try {
            tr = new ObjectTransferable("ValueMapEditor",
            ObjectTransferable.COPY,copiedSource);
            // A null owner means no callback arrives when another application later replaces the
            // clipboard contents.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr,null);
        }
        catch(Exception t) {
            // Any failure while building or publishing the transferable is logged and reported,
            // and nothing else has changed at this point.
            ConsoleLogger.error(t);
            WorkbenchOptionPane.showErrorDialog(parentPanel,
            Workbench.getLocalizer().getError("COPY_SOURCE_ERROR"));
        }
    }
    
    /**
     * Like copySource, but also removes the copied sources from the current rule and redraws the
     * source table.
     */
    public void cutSource(ValueMappingPanel parentPanel) {
        
        int[] selectedRows = parentPanel.getSourceTable().getSelectedRows();
        Transferable tr = null;
        
        if(selectedRows.length == 0) {
            WorkbenchOptionPane.showErrorDialog(parentPanel.getParent(),
            Workbench.getLocalizer().getError("NO_SOURCE_SELECTED"),
            Workbench.getLocalizer().getLabel("XTIT_CUT_ACTION"));
            return;
        }
        
        //Get the sources to copy and store in a temp list.
        RuleInfo selectedRule = parentPanel.getCurrentRuleInfo();
        List<SourceInfo> sourceList = selectedRule.getSourceList();
        List copiedList = new ArrayList();
        
        for(int i = 0; i < selectedRows.length; i++) {
            copiedList.add(sourceList.get(selectedRows[i]));
        }
        
        SourceInfo[] copiedArray = (SourceInfo[])copiedList.toArray(new SourceInfo[copiedList.size()]);
        
        try {
            tr = new ObjectTransferable("ValueMapEditor",
            ObjectTransferable.CUT,copiedArray);
            // The clipboard is written before anything is removed, so if setContents throws, the
            // catch below runs and no source is lost.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr,null);
            //Remove the items that were selected in the sourceTable. If
            //all items are deleted, set the mappingTable to 0 rows.
            DefaultTableModel model = (DefaultTableModel)parentPanel.getSourceTable().getModel();
            // removeAll matches by equals rather than by position, so every source equal to one
            // that was copied is dropped.
            parentPanel.getCurrentRuleInfo().getSourceList().removeAll(copiedList);
            // The model is rebuilt from the shortened list with the two source column headers,
            // replacing all rows so row indexes line up with list indexes again.
            model.setDataVector(parentPanel.setData(parentPanel.getCurrentRuleInfo().getSourceList()),
            new Object[]{Workbench.getLocalizer().getLabel("XCOL_SOURCE_DOCUMENT"),
            Workbench.getLocalizer().getLabel("XCOL_SOURCE_LOCATION")});
            // When sources remain the first is selected; when none remain, the mapping table is
            // emptied because there is no source whose mappings it could show.
            if(parentPanel.getCurrentRuleInfo().getSourceList().size() > 0) {
                parentPanel.getSourceTable().setRowSelectionInterval(0,0);
            }
            else {
                ((DefaultTableModel)parentPanel.getMappingTable().getModel()).setRowCount(0);
            }
            // Marks the open file as modified so the removal is included in the next save.
            parentPanel.getParentFile().setHasChanges(true);
        }
        catch(Exception t) {
            ConsoleLogger.error(t);
            WorkbenchOptionPane.showErrorDialog(parentPanel,
            Workbench.getLocalizer().getError("CUT_SOURCE_ERROR"));
        }
    }
    
    
    /**
     * Pastes sources from the clipboard into the current rule, adding new ones and merging ones
     * already present.
     */
    public void pasteSource(ValueMappingPanel parentPanel) {
        
        
        Object obj=null;
        
        // With a null requestor getContents returns the current transferable, or null when the
        // clipboard holds nothing.
        Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        try {
            
            // Only ArrayFlavor data is read; a failed read is logged and leaves obj null, so the
            // method then does nothing.
            if(tr!=null && tr.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {
                obj = tr.getTransferData(ObjectTransferable.ArrayFlavor);
            }
        }
        catch ( UnsupportedFlavorException e) {
            ConsoleLogger.error(e);
        }
        catch(IOException e) {
            ConsoleLogger.error(e);
        }
        
        // instanceof is false for null and for other arrays such as MappingInfo[] or RuleInfo[],
        // so pasting mappings or rules into the source table is silently ignored.
        if(obj instanceof SourceInfo[]) {
            SourceInfo[] sources = (SourceInfo[])obj;
            
            // An empty array is reported to the user as an empty clipboard.
            if(sources.length == 0) {
                WorkbenchOptionPane.showErrorDialog(parentPanel.getParent(),
                Workbench.getLocalizer().getError("NOTHING_IN_CLIPBOARD"),
                Workbench.getLocalizer().getLabel("XTIT_PASTE_ACTION"));
                return;
            }
            
            RuleInfo rule = parentPanel.getCurrentRuleInfo();
            List<SourceInfo> sourceList = rule.getSourceList();
            
            //loop through each object. Add objects that do not match any in the
            //master list. If the object is a duplicate, merge the pasted object
            //into the current one.
            for(SourceInfo source: sources) {
                // If the rule has no source list, a fresh list collects the pasted sources and is
                // the one used to build the table below.
                if(sourceList == null) {
                    sourceList = new ArrayList<SourceInfo>();
                }
                // contains and indexOf both use SourceInfo.equals, so the duplicate test and the
                // index found for merging agree.
                if(!sourceList.contains(source)) {
                    sourceList.add(source);
                    parentPanel.getParentFile().setHasChanges(true);
                }
                else {
                    int index = sourceList.indexOf(source);
                    SourceInfo existingSource = sourceList.get(index);
                    // The merged source from mergeSource takes the existing entry's position, so a
                    // duplicate changes neither the order nor the length of the list.
                    SourceInfo mergedSource = ValueMappingUtilities.mergeSource(existingSource,source);
                    sourceList.set(index, mergedSource);
                    parentPanel.getParentFile().setHasChanges(true);
                }
            }
            
            //Add the object to the table.
            int selectedSource = parentPanel.getSourceTable().getSelectedRow();
            DefaultTableModel model = (DefaultTableModel)parentPanel.getSourceTable().getModel();
            model.setDataVector(parentPanel.setData(sourceList),
            new Object[]{Workbench.getLocalizer().getLabel("XCOL_SOURCE_DOCUMENT"),
            Workbench.getLocalizer().getLabel("XCOL_SOURCE_LOCATION")});
            
            // Worked cases: a prior selection at row 3 is restored to row 3, while row 0 or no
            // selection (-1) both end at row 0; paste never shortens the list, so the old index is
            // still present.
            if(selectedSource > 0) {
                parentPanel.getSourceTable().setRowSelectionInterval(selectedSource,selectedSource);
            }
            else {
                parentPanel.getSourceTable().setRowSelectionInterval(0,0);
            }
        }
    }
    
    /**
     * Copies the selected rows of the mapping table, taken from the mapping list of the source
     * selected in the source table.
     */
    public void copyMapping(ValueMappingPanel panel) {
        
        int[] selectedRows = panel.getMappingTable().getSelectedRows();
        if(selectedRows.length == 0) {
            WorkbenchOptionPane.showErrorDialog(panel.getParent(),
            Workbench.getLocalizer().getError("NO_MAPPING_SELECTED"),
            Workbench.getLocalizer().getLabel("XTIT_COPY_ACTION"));
            return;
        }
        
        RuleInfo selectedRule = panel.getCurrentRuleInfo();
        int selectedSource = panel.getSourceTable().getSelectedRow();
        // This needs a selected source; with none (-1) nothing is copied.
        if(selectedSource < 0) {
            return;
        }
        // The selected source row indexes the rule's source list and the selected mapping rows
        // index that source's mapping list; source row 1 with mapping rows {0, 1} copies the first
        // two mappings of the second source.
        SourceInfo source = selectedRule.getSourceList().get(selectedSource);
        List copiedList = new ArrayList();
        
        List mappingList = source.getMappingList();
        
        for(int i = 0; i < selectedRows.length; i++) {
            copiedList.add(mappingList.get(selectedRows[i]));
        }
        
        // A MappingInfo[] is the type pasteMapping checks for, so the array must carry that
        // component type.
        MappingInfo[] copiedMapping = (MappingInfo[])copiedList.toArray(new MappingInfo[copiedList.size()]);
        
        try {
            Transferable tr = new ObjectTransferable("ValueMapEditor",
            ObjectTransferable.COPY,copiedMapping);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr,null);
        }
        catch(Exception t) {
            ConsoleLogger.error(t);
            WorkbenchOptionPane.showErrorDialog(panel,
            Workbench.getLocalizer().getError("COPY_MAPPING_ERROR"));
        }
    }
    
    /**
     * Like copyMapping, but also removes the copied mappings from the selected source and redraws
     * the mapping table.
     */
    public void cutMapping(ValueMappingPanel panel) {
        
        int[] selectedRows = panel.getMappingTable().getSelectedRows();
        if(selectedRows.length == 0) {
            WorkbenchOptionPane.showErrorDialog(panel.getParent(),
            Workbench.getLocalizer().getError("NO_MAPPING_SELECTED"),
            Workbench.getLocalizer().getLabel("XTIT_CUT_ACTION"));
            return;
        }
        
        RuleInfo selectedRule = panel.getCurrentRuleInfo();
        int selectedSource = panel.getSourceTable().getSelectedRow();
        // With no source selected it returns without a dialog, as copyMapping does.
        if(selectedSource < 0) {
            return;
        }
        SourceInfo source = selectedRule.getSourceList().get(selectedSource);
        List copiedList = new ArrayList();
        
        List mappingList = source.getMappingList();
        
        for(int i = 0; i < selectedRows.length; i++) {
            copiedList.add(mappingList.get(selectedRows[i]));
        }
        
        MappingInfo[] copiedMapping = (MappingInfo[])copiedList.toArray(new MappingInfo[copiedList.size()]);
        
        try {
            Transferable tr = new ObjectTransferable("ValueMapEditor",
            ObjectTransferable.COPY,copiedMapping);
            // The clipboard is written first and the removal follows, so a failure in setContents
            // leaves the mapping list intact.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr,null);
            
            DefaultTableModel model = (DefaultTableModel)panel.getMappingTable().getModel();
            // Removal matches by equals, so every mapping equal to a copied one is taken out of
            // the list returned by getMappingList.
            mappingList.removeAll(copiedList);
            // The mapping model is rebuilt with three column headers: source value, target value
            // and match type.
            model.setDataVector(panel.setMappingData(mappingList),
            new Object[]{Workbench.getLocalizer().getLabel("XCOL_SOURCE_VALUE"),
            Workbench.getLocalizer().getLabel("XCOL_TARGET_VALUE"),
            Workbench.getLocalizer().getLabel("XCOL_MATCH_TYPE")});
            
            //If the mappingList is empty (i.e. deleted all rows),
            //the table select will return empty automatically.
            if(mappingList.size() > 0) {
                panel.getMappingTable().setRowSelectionInterval(0,0);
            }
            panel.getParentFile().setHasChanges(true);
        }
        catch(Exception t) {
            ConsoleLogger.error(t);
            WorkbenchOptionPane.showErrorDialog(panel,
            Workbench.getLocalizer().getError("CUT_MAPPING_ERROR"));
        }
    }
    
    /**
     * Pastes mappings into the source selected in the source table, asking before overwriting each
     * mapping that already exists.
     */
    public void pasteMapping(ValueMappingPanel panel) {
        
        Object obj=null;
        
        Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        try {
            
            if(tr!=null && tr.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {
                obj = tr.getTransferData(ObjectTransferable.ArrayFlavor);
            }
        }
        catch ( UnsupportedFlavorException e) {
            ConsoleLogger.error(e);
        }
        catch(IOException e) {
            ConsoleLogger.error(e);
        }
        
        if(obj instanceof MappingInfo[]) {
            
            MappingInfo[] mappings = (MappingInfo[])obj;
            // An empty array returns quietly, unlike pasteSource, which shows an error.
            if(mappings.length == 0) {
                return;
            }
            
            int selectedSource = panel.getSourceTable().getSelectedRow();
            // A selected source row is required; with none (-1) nothing is pasted.
            if(selectedSource < 0) {
                return;
            }
            SourceInfo source = panel.getCurrentRuleInfo().getSourceList().get(selectedSource);
            
            List mappingList = source.getMappingList();
            
            for(MappingInfo mapping : mappings) {
                // If the source has no mapping list, a new one collects the pasted mappings for
                // the table built below.
                if(mappingList == null) {
                    mappingList = new ArrayList();
                }
                if(!mappingList.contains(mapping)) {
                    mappingList.add(mapping);
                    panel.getParentFile().setHasChanges(true);
                }
                else {
                    // One confirm dialog appears per duplicate; pasting three mappings of which
                    // two already exist asks twice.
                    int option = WorkbenchOptionPane.showConfirmDialog(panel,
                    Workbench.getLocalizer().getError("MAPPING_EXISTS"),
                    Workbench.getLocalizer().getLabel("XFLD_PASTE"));
                    
                    // On yes the pasted mapping replaces the existing one at its index; any other
                    // answer keeps the existing mapping and drops the pasted one.
                    if(option == JOptionPane.YES_OPTION) {
                        int mappingIndex = mappingList.indexOf(mapping);
                        mappingList.set(mappingIndex,mapping);
                        panel.getParentFile().setHasChanges(true);
                    }
                }
            }
            
            // The selection is captured before the rebuild and restored as in pasteSource: a row
            // above 0 is reselected, and row 0 or none (-1) becomes row 0.
            int selectedMapping = panel.getMappingTable().getSelectedRow();
            
            DefaultTableModel model = (DefaultTableModel)panel.getMappingTable().getModel();
            model.setDataVector(panel.setMappingData(mappingList),
            new Object[]{Workbench.getLocalizer().getLabel("XCOL_SOURCE_VALUE"),
            Workbench.getLocalizer().getLabel("XCOL_TARGET_VALUE"),
            Workbench.getLocalizer().getLabel("XCOL_MATCH_TYPE")});
            
            if(selectedMapping > 0) {
                panel.getMappingTable().setRowSelectionInterval(selectedMapping,selectedMapping);
            }
            else {
                panel.getMappingTable().setRowSelectionInterval(0,0);
            }
        }
    }
    
    /**
     * Copies every rule selected in the rule list, which allows several selections, to the
     * clipboard as a RuleInfo[].
     */
    public void copyRule(ValueMappingPanel panel) {
        
        int[] selectedRules = panel.getRuleList().getSelectedIndices();
        if(selectedRules.length == 0) {
            WorkbenchOptionPane.showErrorDialog(panel.getParent(),
            Workbench.getLocalizer().getError("NO_RULE_SELECTED"),
            Workbench.getLocalizer().getLabel("XTIT_COPY_ACTION"));
            return;
        }
        
        List<RuleInfo> ruleList = new ArrayList<RuleInfo>();
        
        for(int i = 0; i < selectedRules.length; i++) {
            // getSelectedIndices returns ascending indices, so the rules land in the array in list
            // order, each looked up through getRuleAt.
            ruleList.add(panel.getRuleAt(selectedRules[i]));
        }
        
        RuleInfo[] copiedRules = ruleList.toArray(new RuleInfo[ruleList.size()]);
        
        try {
            Transferable tr = new ObjectTransferable("ValueMapEditor",
            ObjectTransferable.COPY,copiedRules);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr,null);
        }
        catch(Exception t) {
            ConsoleLogger.error(t);
            WorkbenchOptionPane.showErrorDialog(panel,
            Workbench.getLocalizer().getError("COPY_RULE_ERROR"));
        }
    }
    
    /**
     * Cuts rules by first copying them with copyRule, then rebuilding the rule list without them.
     */
    public void cutRule(ValueMappingPanel panel) {
        copyRule(panel);
        
        // The selection is read again here; copyRule does not change it, so both steps see the
        // same indices.
        int[] selectedRules = panel.getRuleList().getSelectedIndices();
        ArrayList<RuleInfo> deletedRules = new ArrayList<RuleInfo>();
        for(int i : selectedRules) {
            deletedRules.add(panel.getRuleAt(i));
        }
        
        // Working on a copy means removeAll does not touch the list the panel returns while the
        // panel is cleared and refilled.
        ArrayList<RuleInfo> rules = new ArrayList<RuleInfo>(panel.getRuleInfoList());
        rules.removeAll(deletedRules);
        
        // The panel's rules are replaced wholesale: cleared, then refilled with the remaining
        // rules in their original order.
        panel.removeAllRules();
        panel.addAllRules(rules.toArray(new RuleInfo[rules.size()]));
        // The old indices no longer match the shortened list, so the selection is cleared before a
        // new one is set.
        panel.getRuleList().clearSelection();
        
        // With no rules left, the right panel is cleared and the panel disabled; otherwise the
        // first rule is selected.
        if(panel.getRuleList().getModel().getSize() <= 0) {
            panel.clearRightPanel();
            //no rules, disable panel;
            panel.setEnabledFlagForPanel(false);
        }
        else {
            panel.getRuleList().setSelectedIndex(0);
        }
        
        panel.getParentFile().setHasChanges(true);
        
    }
    
    /**
     * Pastes rules from the clipboard, merging duplicates, then redraws the editor from an XML
     * form of the full rule list.
     */
    public void pasteRule(ValueMappingPanel panel) {
        Object obj=null;
        
        Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        try {
            
            if(tr!=null && tr.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {
                obj = tr.getTransferData(ObjectTransferable.ArrayFlavor);
            }
        }
        catch ( UnsupportedFlavorException e) {
            ConsoleLogger.error(e);
        }
        catch(IOException e) {
            ConsoleLogger.error(e);
        }
        
        if(obj instanceof RuleInfo[]) {
            RuleInfo[] rules = (RuleInfo[])obj;
            if(rules.length == 0) {
                return;
            }
            
            // New rules are appended to, and merged rules replaced in, the list returned by
            // getRuleInfoList; the view is not updated until refresh.
            List<RuleInfo> ruleList = panel.getRuleInfoList();
            
            for(RuleInfo rule : rules) {
                if(!ruleList.contains(rule)) {
                    ruleList.add(rule);
                    panel.getParentFile().setHasChanges(true);
                }
                else {
                    int ruleIndex = ruleList.indexOf(rule);
                    RuleInfo existingRule = ruleList.get(ruleIndex);
                    // mergeRule combines the existing and the pasted rule, and the result takes
                    // the existing rule's position.
                    RuleInfo mergedRule = ValueMappingUtilities.mergeRule(existingRule,rule);
                    ruleList.set(ruleIndex,mergedRule);
                    panel.getParentFile().setHasChanges(true);
                }
            }
            // The full rule list is turned into a DOM Document and the panel is refreshed from it,
            // rather than patched row by row.
            Document doc = ValueMappingUtilities.toXML(ruleList);;
            panel.refresh(doc);
        }
    }
    
    
    
    //////////////////* Alert Generation Methods *////////////////////////
    
    public void copyFollowupAction(AlertGeneralPanel panel) {
        
        // getSelectedRow gives the first selected row or -1, so only one action row is copied even
        // when several are selected.
        int selectedRow = panel.getActionTable().getSelectedRow();
        Transferable tr = null;
        Map<String,String> actionMap = null;
        
        if (selectedRow < 0) {
            WorkbenchOptionPane.showErrorDialog(panel.getParent(),
            "No action selected",
            Workbench.getLocalizer().getLabel("XTIT_COPY_ACTION"));
            return;
        }
        
        // The row becomes a one-entry map from column 0 to column 1; the casts run before the try,
        // so a cell that is not a String throws ClassCastException to the caller.
        actionMap = new HashMap<String,String>();
        actionMap.put((String)panel.getActionTableModel().getValueAt(selectedRow,0),
        (String)panel.getActionTableModel().getValueAt(selectedRow,1));
        
        try {
            // The "FollowupActionTable" label travels with the map, but the paste methods shown
            // here do not check it.
            tr = new ObjectTransferable("FollowupActionTable",
            ObjectTransferable.COPY,actionMap);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr,null);
        }
        catch(Exception t) {
            ConsoleLogger.error(t);
            WorkbenchOptionPane.showErrorDialog(panel,
            Workbench.getLocalizer().getError("COPY_SOURCE_ERROR"));
        }
    }
    
    /**
     * Same as copyFollowupAction with the CUT tag, after which the row is removed from the action
     * table model.
     */
    public void cutFollowupAction(AlertGeneralPanel panel) {
        
        int selectedRow = panel.getActionTable().getSelectedRow();
        Transferable tr = null;
        Map<String,String> actionMap = null;
        
        if (selectedRow < 0) {
            WorkbenchOptionPane.showErrorDialog(panel.getParent(),
            "No action selected",
            Workbench.getLocalizer().getLabel("XTIT_COPY_ACTION"));
            return;
        }
        
        actionMap = new HashMap<String,String>();
        actionMap.put((String)panel.getActionTableModel().getValueAt(selectedRow,0),
        (String)panel.getActionTableModel().getValueAt(selectedRow,1));
        
        try {
            tr = new ObjectTransferable("FollowupActionTable",
            ObjectTransferable.CUT,actionMap);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr,null);
            // The row is removed only after the clipboard write succeeds, so a failure leaves the
            // table as it was.
            panel.getActionTableModel().removeRow(selectedRow);
        }
        catch(Exception t) {
            ConsoleLogger.error(t);
            WorkbenchOptionPane.showErrorDialog(panel,
            Workbench.getLocalizer().getError("COPY_SOURCE_ERROR"));
        }
    }
    
    /**
     * Appends each entry of the pasted map as a new row at the end of the action table, with no
     * check against rows already present.
     */
    public void pasteFollowupAction(AlertGeneralPanel panel) {
        Object obj=null;
        
        Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        try {
            
            if(tr!=null && tr.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {
                obj = tr.getTransferData(ObjectTransferable.ArrayFlavor);
            }
        }
        catch ( UnsupportedFlavorException e) {
            ConsoleLogger.error(e);
        }
        catch(IOException e) {
            ConsoleLogger.error(e);
        }
        
        // The check requires an array whose first element is a map, so other arrays in the
        // flavor, such as SourceInfo[] or RuleInfo[], are skipped. The map's entry types are
        // not checked.
        if(obj instanceof Object[] && ((Object[])obj).length > 0 && ((Object[])obj)[0] instanceof Map) {
            Object[] array = (Object[])obj;
            Map<String,String> toPaste = (Map<String,String>)array[0];
            // Because the label is not checked, a property copied from the container table pastes
            // here as an action row, and the reverse holds for pasteContainerPropAction.
            for(Map.Entry<String,String> entry : toPaste.entrySet()) {
                panel.getActionTableModel().addRow(new Object[]{entry.getKey(),entry.getValue()});
            }
        }
    }
    
    
    /**
     * Copies the first selected container property row as a one-entry map from column 0 to column
     * 1, tagged "ContainerPropertyTable".
     */
    public void copyContainerPropAction(AlertGeneralPanel panel) {
        
        int selectedRow = panel.getContainerTable().getSelectedRow();
        Transferable tr = null;
        Map<String,String> propertyMap = null;
        
        if (selectedRow < 0) {
            WorkbenchOptionPane.showErrorDialog(panel.getParent(),
            "No property selected",
            Workbench.getLocalizer().getLabel("XTIT_COPY_ACTION"));
            return;
        }
        
        propertyMap = new HashMap<String,String>();
        // As in the action methods, the String casts run outside the try, so a non-String cell
        // throws to the caller.
        propertyMap.put((String)panel.getContainerTableModel().getValueAt(selectedRow,0),
        (String)panel.getContainerTableModel().getValueAt(selectedRow,1));
        
        try {
            tr = new ObjectTransferable("ContainerPropertyTable",
            ObjectTransferable.COPY,propertyMap);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr,null);
        }
        catch(Exception t) {
            ConsoleLogger.error(t);
            WorkbenchOptionPane.showErrorDialog(panel,
            Workbench.getLocalizer().getError("COPY_SOURCE_ERROR"));
        }
    }
    
    /**
     * Copies the selected property row with the CUT tag, then removes it from the container table
     * model.
     */
    public void cutContainerPropAction(AlertGeneralPanel panel) {
        
        int selectedRow = panel.getContainerTable().getSelectedRow();
        Transferable tr = null;
        Map<String,String> propertyMap = null;
        
        if (selectedRow < 0) {
            WorkbenchOptionPane.showErrorDialog(panel.getParent(),
            "No property selected",
            Workbench.getLocalizer().getLabel("XTIT_COPY_ACTION"));
            return;
        }
        
        propertyMap = new HashMap<String,String>();
        propertyMap.put((String)panel.getContainerTableModel().getValueAt(selectedRow,0),
        (String)panel.getContainerTableModel().getValueAt(selectedRow,1));
        
        
        try {
            tr = new ObjectTransferable("ContainerPropertyTable",
            ObjectTransferable.CUT,propertyMap);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr,null);
            // The row is removed only after setContents returns, so a clipboard failure leaves the
            // row in place.
            panel.getContainerTableModel().removeRow(selectedRow);
        }
        catch(Exception t) {
            ConsoleLogger.error(t);
            WorkbenchOptionPane.showErrorDialog(panel,
            Workbench.getLocalizer().getError("COPY_SOURCE_ERROR"));
        }
    }
    
    /**
     * Appends each entry of the first element of the pasted array, when that element is a Map, as
     * a new row of the container property table.
     */
    public void pasteContainerPropAction(AlertGeneralPanel panel) {
        
        Object obj=null;
        
        Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        try {
            
            if(tr!=null && tr.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {
                obj = tr.getTransferData(ObjectTransferable.ArrayFlavor);
            }
        }
        catch ( UnsupportedFlavorException e) {
            ConsoleLogger.error(e);
        }
        catch(IOException e) {
            ConsoleLogger.error(e);
        }
        
        // Data that could not be read, or that is not a non-empty array whose first element is a
        // Map, is ignored without a message.
        if(obj instanceof Object[] && ((Object[])obj).length > 0 && ((Object[])obj)[0] instanceof Map) {
            Object[] array = (Object[])obj;
            Map<String,String> toPaste = (Map<String,String>)array[0];
            for(Map.Entry<String,String> entry : toPaste.entrySet()) {
                panel.getContainerTableModel().addRow(new Object[]{entry.getKey(),entry.getValue()});
            }
        }
    }
    
    
}
