package com.sap.xmii.applet.newlinkeditor;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.applet.util.AppletXMLUtils;
import com.sap.xmii.common.exceptions.NoLinkException;
import com.sap.xmii.common.exceptions.NoSelectedPathException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.IConfigurable;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.PropertyEditorDialog;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTable;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Dispatches mouse events of a <code>NewLinkTree</code> to the source or target tree handlers.
 */
public class NewLinkTreeMouseAdapter extends MouseInputAdapter {
    /**
     * Casts assume the source is a NewLinkTree and the event is a MouseEvent. Every failure,
     * including an unknown tree type, becomes an error dialog instead of propagating.
     */
    private void callController(EventObject e, boolean repaint) {
        try {
            NewLinkTree linkTree = (NewLinkTree)e.getSource();

            if (linkTree.getType() == NewLinkTree.LINKTREETYPE_SOURCE)
                this.handleSourceTreeEvents((MouseEvent)e,
                                            linkTree);
            else if (linkTree.getType() == NewLinkTree.LINKTREETYPE_TARGET)
                this.handleTargetTreeEvents((MouseEvent)e,
                                            linkTree);
            else
                throw new Exception(Workbench.getLocalizer().getError("UNKNOWN_TREE_TYPE_EVENT"));

            // Every caller passes true, so the tree is repainted after each handled event.
            if (repaint && e.getSource() instanceof java.awt.Component) {
                ((java.awt.Component)e.getSource()).invalidate();
                ((java.awt.Component)e.getSource()).repaint();
            }
        } catch (Exception ex) {
            WorkbenchOptionPane.showErrorDialog(null, ex);
        }
    }

    public void handleSourceTreeEvents(MouseEvent e, NewLinkTree activeTree) throws Exception {
        if (e.getClickCount() == 2 &&
            e.getID() == MouseEvent.MOUSE_CLICKED)
            this.handleSourceDoubleClick(activeTree);

        // A double click produces pressed, released and clicked events that all have a click count
        // of 2. Only the clicked event opens the top-level handler, so its dialogs appear once
        // per double click.
        if (e.getID() == MouseEvent.MOUSE_CLICKED &&
            e.getClickCount() == 2) {
            this.handleTopLevelDoubleClick(activeTree,
                                           e.getX(),
                                           e.getY());
        }

        // Drag export runs on every MOUSE_DRAGGED event; the transfer handler governs whether a
        // drag actually begins.
        if (e.getID() == MouseEvent.MOUSE_DRAGGED)
            this.handleSourceDrag(e, activeTree);
    }

    public void handleTargetTreeEvents(MouseEvent e, NewLinkTree activeTree) throws Exception {
        if (e.getID() == MouseEvent.MOUSE_CLICKED &&
            e.getClickCount() == 2)
            this.handleTopLevelDoubleClick(activeTree,
                                           e.getX(),
                                           e.getY());

        if (e.getClickCount() == 2 &&
            e.getID() == MouseEvent.MOUSE_CLICKED)
            this.handleTargetDoubleClick(activeTree);
    }

/**
 * When a property is double clicked from Source Object tab, we Need to append it to link expression
 * in format <DocumentRoot>.<Object>.<Property>
 * @param activeTree The tree that is expected  to have invokved this method.
 */
    public void handleSourceDoubleClick(NewLinkTree activeTree) throws Exception {
        String link = AppletXMLUtils.getDynamicLinkForSelectedTreeNode(activeTree);

        // A link must contain a dot after its first character, meaning at least object.property.
        // Bare top-level names are not inserted.
        if (link != null && link.indexOf(".") > 0)
            activeTree.getLinkEditorPanel().insertTextInExpressionEditor(link);
    }

    public void handleSourceDrag(MouseEvent e, NewLinkTree activeTree) throws Exception {
        TransferHandler th = activeTree.getTransferHandler();
        th.exportAsDrag(activeTree, e, TransferHandler.COPY);
    }

/**
 * This action adds a link to the Object selected in the Source XML tree
 * to the current row in the <code>TargetTabs</code>.
 * This visual tool helps user to set up links easily when expressions is not required.
 * @param activeTree the target tree that was double clicked.
 */
    public void handleTargetDoubleClick(NewLinkTree activeTree) throws NoSelectedPathException, NoLinkException {
        // Requires a tree built with a NewLinkEditorPanel; otherwise linkEditor is null and this
        // throws.
        NewLinkEditorPanel linkEditor = activeTree.getLinkEditorPanel();
        LinkTable linkTable = linkEditor.getCurrentLinkTable();

        TokenizedReference selectedProperty = AppletXMLUtils.getTokenForSelectedTreeNode(activeTree);

        // indexOf may return -1 when no row exists yet; that value is passed straight to
        // setSelectedRow.
        if (selectedProperty != null) {
            // Set the selected row to user-selected row.
            linkEditor.getCurrentLinkTable().setSelectedRow(linkTable.getLinkTableModel().indexOf(selectedProperty));

            TokenizedReference sourceToken = AppletXMLUtils.getTokenForSelectedTreeNode(linkEditor.getCurrentSourceTree());

            if (sourceToken != null) {
                linkEditor.setExpression(sourceToken.getReference());

                // A row is added only when the source token names both an object and a property.
                // Otherwise the expression is set but no link is created.
                if (! (ActionUtilities.isEmpty(sourceToken.Object)) &&
                    ! (ActionUtilities.isEmpty(sourceToken.ObjectProperty))) {

                    // Add a new property to the expression table.
                    // Add the object, property, and selected property.
                    linkTable.getLinkTableModel().addRow(selectedProperty,
                                                         sourceToken.getReference(),
                                                         0);
                }
            }
        }
    }

/**
 * Shows the correct editor for tree nodes at top level (always Properties)
 * @param activeTree the active tree invoking this method.
 * @param xCoord x position of mouse on which this is invoked.
 * @param yCoord y position of mouse on which this invoked.
 */
    public void handleTopLevelDoubleClick(NewLinkTree activeTree,
                                          int xCoord,
                                          int yCoord) {
        try {
            NewLinkEditorPanel linkEditor = activeTree.getLinkEditorPanel();

            // First step is to determine what node we are editing by looking at the x and y coordinates
            TreePath path = activeTree.getPathForLocation(xCoord, yCoord);

            // If there is no valid selected path, no work is done
            if (path == null)
                return;

            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getPathComponent(path.getPathCount() - 1);
            TokenizedReference selectedToken = AppletXMLUtils.getTokenForTreeNode(treeNode);

            // We just want to handle only top level nodes here
            if (!selectedToken.ObjectProperty.equals(""))
                return;

            // Globals, Transaction and Local have their own dialogs, other configurable items show their own
            if (selectedToken.Object.equals("Globals")) {
                Globals globals = Globals.getInstance();

                // Current implementation always shows the dialog
                PropertyEditorDialog dialog = new PropertyEditorDialog(WorkbenchFrame.getInstance(), globals, Workbench.getLocalizer().getLabel("XTIT_GLOBAL_PROPERTIES"), true, true, false, false);

                dialog.show();

                if (dialog.wasOKPressed()) {
                    if (HostConnection.isReadOnly()) {
                        WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                                            Workbench.getLocalizer().getError("READONLY_ACCESS_ERROR"));
                        // In read-only mode the edits are reported and then thrown away by
                        // reloading, instead of saved.
                        Globals.forceReload();

                    } else {
                        ClientCatalogUtilities.GenericSave(HostConnection.getServiceConnection(), "Globals", null, Globals.toXML(globals));
                    }

                    linkEditor.setContext();
                } else
                    // Reload to original values
                    Globals.forceReload();

                // The context is refreshed after both OK and cancel, and a second time after OK.
                linkEditor.setContext();
            } else if (selectedToken.Object.equals("Transaction")) {
                // Current implementation always shows the dialog
                PropertyEditorDialog dialog = new PropertyEditorDialog(WorkbenchFrame.getInstance(), null, null, true, true, false, false);

                dialog.show();

                if (dialog.wasOKPressed())
                    linkEditor.setContext();
            } else if (selectedToken.Object.equals("Local")) {
                // Current implementation always shows the dialog
                PropertyEditorDialog dialog = new PropertyEditorDialog(WorkbenchFrame.getInstance(), null, null, true, true, false, true);

                dialog.show();

                if (dialog.wasOKPressed())
                    linkEditor.setContext();
            } else {
                // Any other top-level item opens a dialog only if its value configures itself.
                Object userObj = treeNode.getUserObject();
                ContextItem ctxitem = null;

                if (userObj instanceof ContextItem) {
                    ctxitem = (ContextItem)userObj;

                    if (ctxitem.getValue() instanceof com.sap.xmii.xacute.core.IConfigurable) {
                        ((IConfigurable)ctxitem.getValue()).ShowConfigurationDialog(WorkbenchFrame.getInstance(), null, null);

                        linkEditor.setContext();
                    }
                }
            }
        } catch (NoLinkException ex) {
            // A node that yields no link is ignored quietly instead of showing an error.
            return;
        } catch (Exception ex) {
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
        }
    }


    @Override
    public void mouseClicked(MouseEvent e) {
        this.callController((EventObject)e, true);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        this.callController((EventObject)e, true);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        this.callController((EventObject)e, true);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        this.callController((EventObject)e, true);
    }
}
