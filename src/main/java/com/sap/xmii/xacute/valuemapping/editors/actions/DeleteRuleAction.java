/*
 * Deletes every rule selected in the rule list by rebuilding the panel's rules from a copy of its
 * rule list without them. Afterwards the first remaining rule is selected; when none remain, the
 * right panel is cleared and disabled. The file is marked changed either way.
 */
package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;
import com.sap.xmii.xacute.valuemapping.info.RuleInfo;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;

public class DeleteRuleAction extends ValueMappingAction
{
    public DeleteRuleAction(ValueMappingPanel panel)
    {
        super(panel);
        putValue(Action.NAME,Workbench.getLocalizer().getLabel("XBUT_DELETE"));
    }

    public void actionPerformed(ActionEvent e)
    {
        int[] selectedRules=valueMappingPanel.getRuleList().getSelectedIndices();
        // Selected indices are turned into rule objects before anything changes, since the indices
        // no longer match once the rules are rebuilt.
        ArrayList deletedRules=new ArrayList();

        for(int i:selectedRules)
        {
            deletedRules.add(valueMappingPanel.getRuleAt(i));
        }

        ArrayList rules=new ArrayList(valueMappingPanel.getRuleInfoList());
        rules.removeAll(deletedRules);

        valueMappingPanel.removeAllRules();
        valueMappingPanel.addAllRules((RuleInfo[])rules.toArray(new RuleInfo[rules.size()]));
        valueMappingPanel.getRuleList().clearSelection();

        if(valueMappingPanel.getRuleList().getModel().getSize()<=0)
        {
            valueMappingPanel.clearRightPanel();
            valueMappingPanel.setEnabledFlagForPanel(false);
        }
        else
        {
            valueMappingPanel.getRuleList().setSelectedIndex(0);
        }

        valueMappingPanel.getParentFile().setHasChanges(true);
    }
}
