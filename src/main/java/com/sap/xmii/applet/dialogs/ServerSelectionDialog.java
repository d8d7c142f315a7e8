/*
 * Shows the servers in a single-selection scrolled list above the inherited OK panel. The entry
 * whose name equals currentServer starts selected. getName gives each entry's name: a
 * DescribedItem's value, or the entry as a string otherwise. The same rule is used to preselect
 * and to report the chosen name, so both compare like with like.
 */
package com.sap.xmii.applet.dialogs;

import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.dialogs.AppletOKCancelDialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal list of data servers to choose one from; the current server starts selected. A
 * double-click chooses a server like OK does.
 */
public class ServerSelectionDialog extends AppletOKCancelDialog
{
    private static final long serialVersionUID = 1L;

    private JList serverList;

    /**
     * @param servers the servers, as DescribedItems or names
     */
    public ServerSelectionDialog(Dialog parent, String title, CommonLocalizer localizer, String currentServer, Object[] servers)
    {
        super(parent, title, localizer);

        // A null server array gives an empty list instead of failing.
        serverList = new JList(servers == null ? new Object[0] : servers);
        serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (currentServer != null && servers != null)
        {
            // The loop stops at the first match, so with duplicate names the first one is
            // selected; with no match nothing is selected.
            for (int i = 0; i < servers.length; i++)
            {
                if (currentServer.equals(getName(servers[i])))
                {
                    serverList.setSelectedIndex(i);
                    // Scrolls the list so a preselected entry far down is visible when the dialog
                    // opens.
                    serverList.ensureIndexIsVisible(i);
                    break;
                }
            }
        }
        serverList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A double-click while nothing is selected does nothing, so the dialog cannot be
                // confirmed without a server.
                if (e.getClickCount() == 2 && !serverList.isSelectionEmpty())
                {
                    // The inherited flag is set before dispose, so the caller sees the same result
                    // as after OK.
                    bWasOKPressed = true;
                    dispose();
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(serverList);
        scrollPane.setPreferredSize(new Dimension(250, 200));

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = new Insets(4, 4, 4, 4);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.LINE_START;
        getContentPane().add(localizer.getJLabel("XFLD_DATA_SERVERS", serverList), c);
        c.gridy++;
        // Only the list row grows vertically; the label and OK rows keep their height.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        getContentPane().add(scrollPane, c);
        c.gridy++;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LAST_LINE_END;
        getContentPane().add(okPanel, c);

        // pack sizes the dialog around the scroll pane's preferred 250 by 200.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * The name of the chosen server, or null when none is selected.
     */
    public String getSelectedServerName()
    {
        Object selected = serverList.getSelectedValue();
        // With no selection the result is null rather than the string "null".
        return selected == null ? null : getName(selected);
    }

    private static String getName(Object server)
    {
        if (server instanceof DescribedItem)
        {
            return ((DescribedItem) server).getValue();
        }
        // Any other object is named by its string form.
        return String.valueOf(server);
    }
}
