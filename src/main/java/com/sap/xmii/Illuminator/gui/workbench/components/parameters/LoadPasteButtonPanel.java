/*
 * Builds a path-entry panel: a text field on top and, below it, a Load button and a Paste button.
 * Load opens a selection dialog seeded with the field's text, the class type, the server name and
 * the selection mode. Paste copies the first entry selected in the shared file browser, and a drop
 * onto the text field does the same. Each of these paths writes the full path into the field and
 * fires a "filePath" property change. Both Paste and drop are refused on virtual servers. The
 * class type, server name and selection mode are read only when a button is pressed or a drop
 * arrives, so set them before the user acts.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.MultipleObjectSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This class creates Panel with Load and Paste Button.
 */
public class LoadPasteButtonPanel extends JPanel implements ActionListener,
DropTargetListener
{
    private String urlType = "File";
    private static final long serialVersionUID = 1L;
    /**
     * Object type for the dialog and the virtual-server check. Null, empty or any other type
     * selects the general browser selection; "KPIDefinition" selects the KPI-definition selection
     * and its own warning key.
     */
    private String strClass = null;
    /**
     * Null until setServerName is called; it is passed as-is to the dialog and to the
     * virtual-server check.
     */
    private String serverName = null;
    /**
     * Defaults to 0 and is handed unchanged to the selection dialog.
     */
    private int selectionMode;

    private WorkbenchTextField filePathField = null;
    private JButton loadButton;
    private JButton pasteFromBrowserButton;

    /**
     * @param columns Number of columns for the text field.
     */
    public LoadPasteButtonPanel(int columns)
    {
        super();
        // Order matters: layoutObjects sizes and adds the components that createLayoutObjects
        // creates.
        createLayoutObjects(columns);
        layoutObjects();
    }

    private void createLayoutObjects(final int columns)
    {
        filePathField = new WorkbenchTextField(columns);
        // Only the text field is a drop target, so drops onto the buttons never reach drop().
        new DropTarget(filePathField, this);
        loadButton = new TinyButton(Workbench.getLocalizer().getLabel("XMIT_LOAD"));
        loadButton.addActionListener(this);
        pasteFromBrowserButton = new TinyButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_FROM_FBROWSER"));
        pasteFromBrowserButton.addActionListener(this);
    }

    private void layoutObjects()
    {
        // These are preferred sizes only; inside the button row both buttons get weightx 1, so
        // extra width is shared between them.
        loadButton.setPreferredSize(new Dimension(100, 22));
        pasteFromBrowserButton.setPreferredSize(new Dimension(300, 22));
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallRectangleInsets;
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The field spans two grid columns in row 0 and stretches with the panel's width.
        c.gridwidth = 2;
        this.add(filePathField, c);

        // The buttons sit in a nested panel so they line up side by side on their own grid. The
        // constraints set no gridx, so each button is placed in the next cell of the same row.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.insets = ActionUtilities.smallSquareInsets;
        d.weightx = 1;
        d.fill = GridBagConstraints.HORIZONTAL;
        panel.add(loadButton, d);
        panel.add(pasteFromBrowserButton, d);
        // The constraints object is reused and still carries gridwidth 2, so the button row spans
        // the same width as the text field.
        c.gridy = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridx = 0;
        this.add(panel, c);

    }

    /**
     * @return Returns the type of the object to be loaded.
     */
    public String getClassType()
    {
        return strClass;
    }

    /**
     * Sets type of the object to be loaded.
     *
     * @param classType Type of the object.
     */
    public void setClassType(String classType)
    {
        this.strClass = classType;
    }

    /**
     * Returns the text field holding the file path.
     */
    public WorkbenchTextField getFilePathField()
    {
        return filePathField;
    }

    /**
     * Returns the file name entered in the text field.
     */
    public String getSelectedFile()
    {
        return filePathField.getText();
    }

    /**
     * Returns the file name entered in the text field.
     */
    public String toString()
    {
        return filePathField.getText();
    }

    /**
     * Sets URL type for loading the objects.
     *
     * @param urlType URL type for loading the objects.
     */
    public void setURLType(String urlType)
    {
        this.urlType = urlType;
    }

    /**
     * @see ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == loadButton)
        {
            // The field's current text becomes the dialog's starting path.
            MultipleObjectSelectionDialog dialog = new MultipleObjectSelectionDialog(strClass, serverName,
                    filePathField.getText(), "", selectionMode);
            dialog.show();

            // Only an OK result changes the field; a cancel leaves the text alone and fires no
            // event.
            if (dialog.wasOKPressed())
            {
                filePathField.setText(dialog.getSelectedFullPath());
                // A null old value makes the event fire even when the path is unchanged. Listeners
                // receive the full path as the new value.
                firePropertyChange("filePath", null, dialog.getSelectedFullPath());
            }
            return;
        }
        else if(e.getSource() == pasteFromBrowserButton)
        {
            /* do not allow this action on virtual servers */
            if(!WorkbenchUtils.checkAndWarnForVirtualServer(serverName, strClass))
            {
                populateSelectedFile();
            }
        }
    }

    private void populateSelectedFile()
    {
        AbstractFileInfo[] selectedFiles = FileBrowser.getInstance().getSelectedFiles();
        String errorMessage = null;
        // This picks both the source list and the localization key for the warning shown when
        // nothing is selected.
        if (StringUtil.isNullOrEmpty(strClass))
        {
            selectedFiles = FileBrowser.getInstance().getSelectedFiles();
            errorMessage = "NO_OBJECT_SELECTED";
        }
        else if ("KPIDefinition".equals(strClass))
        {
            selectedFiles = FileBrowser.getInstance().getSelectedKPIDefinitionFiles();
            errorMessage = "NO_KPI_DEFINITION_SELECTED";
        }
        else
        {
            selectedFiles = FileBrowser.getInstance().getSelectedFiles();
            errorMessage = "NO_OBJECT_SELECTED";
        }

        // Only the first selected entry is used; with three files selected, the field gets the
        // first one's full name. A null or empty selection shows the warning chosen above instead.
        if (selectedFiles != null && selectedFiles.length != 0)
        {
            String selectedFile = selectedFiles[0].getFullName();
            filePathField.setText(selectedFile);
            firePropertyChange("filePath", null, selectedFile);
        }
        else
        {
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame
                    .getInstance(), Workbench.getLocalizer().getMessage(errorMessage));
        }
    }

    /**
     * @see java.awt.Component#setEnabled(boolean)
     */
    public void setEnabled(boolean state)
    {
        // Disabling a JPanel does not disable its children, so each component is switched
        // explicitly.
        super.setEnabled(state);
        filePathField.setEnabled(state);
        loadButton.setEnabled(state);
        pasteFromBrowserButton.setEnabled(state);
    }

    /**
     * Returns Selection Mode
     */
    public int getSelectionMode()
    {
        return selectionMode;
    }

    /**
     * Sets Selection Mode
     */
    public void setSelectionMode(int selectionMode)
    {
        this.selectionMode = selectionMode;
    }

    /**
     * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragEnter(DropTargetDragEvent dtde)
    {
    }

    /**
     * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
     */
    public void dragExit(DropTargetEvent dte)
    {
    }

    /**
     * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragOver(DropTargetDragEvent dtde)
    {
    }

    /**
     * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
     */
    public void drop(DropTargetDropEvent dtde)
    {
        // On a virtual server the drop is rejected before the transferable is read.
        if(WorkbenchUtils.checkAndWarnForVirtualServer(serverName, strClass))
        {
            dtde.rejectDrop();
            return;
        }
        Transferable transfer = dtde.getTransferable();
        try
        {
            Object[] dropList = null;
            // Two flavors are accepted: an object array, or plain text split into an array by
            // stringToArray.
            if (transfer.isDataFlavorSupported(ObjectTransferable.ArrayFlavor))
            {
                dropList = (Object[]) transfer.getTransferData(ObjectTransferable.ArrayFlavor);
            }
            else if(transfer.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                String val = (String) transfer.getTransferData(DataFlavor.stringFlavor);
                dropList = WorkbenchUtils.stringToArray(val);
            }

            // The dropped content only decides whether the drop is taken. The field is then filled
            // from the file browser's current selection through populateSelectedFile, not from
            // dropList.
            if (dropList != null)
            {
                populateSelectedFile();
                // The drop is accepted as copy-or-move and then reported complete.
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                dtde.dropComplete(true);
            }
            else
            {
                // Neither supported flavor was offered, so the drop is refused.
                dtde.rejectDrop();
            }
        }
        catch (UnsupportedFlavorException e)
        {
            // Read failures are only logged: an unsupported flavor as a warning, an IO failure as
            // an error.
            ConsoleLogger.warn(e);
        }
        catch (IOException e)
        {
            ConsoleLogger.error(e);
        }
    }

    /**
     * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
     */
    public void dropActionChanged(DropTargetDragEvent dtde)
    {
    }

    /**
     * returns the serverName
     */
    public String getServerName()
    {
        return serverName;
    }

    /**
     * setting the serverName
     *
     * @param serverName The serverName to set.
     */
    public void setServerName(String serverName)
    {
        // Read on each button press or drop, so a change takes effect on the next action.
        this.serverName = serverName;
    }
}
