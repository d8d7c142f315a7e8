package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.tree.TreePath;

/**
 * Provides DragAndDropAdapter for the current FileTree.
 */
public class WorkbenchDragAndDropAdapter implements DragGestureListener, DragSourceListener {

    /**
     * Drag source
     */
    private DragSource fileTreeDragSource = null;

    /**
     * Category Tree Drag Source
     */
    private DragSource categoryTreeDragSource = null;

    /**
     * Last selected category tree path
     */
    private TreePath lastSelectedCategoryTreePath = null;


    /**
     * Instance object.
     */
    private static WorkbenchDragAndDropAdapter instance = null;

    /**
     * Constructor for a singleton. Does nothing on initialization.
     */
    private WorkbenchDragAndDropAdapter() {
        // intentionally left empty
    }

    /**
     * Returns the WorkbenchDragAndDropAdapter.
     *
     * @return Instance of WorkbenchDragAndDropAdapter
     */
    public synchronized static WorkbenchDragAndDropAdapter getInstance() {
        if (instance == null) {
            instance = new WorkbenchDragAndDropAdapter();
        }
        return instance;
    }

    /**
     * Registers the wanted filetree to initiate drag actions.
     *
     * @param fileTree Comp
     */
    public void setFileBrowser(FileTree fileTree) {
        // One DragSource is shared per kind of source. Each call adds one more gesture recognizer,
        // so registering the same tree twice attaches a second recognizer.
        if (fileTreeDragSource == null) {
            fileTreeDragSource = new DragSource();
        }
        fileTreeDragSource.createDefaultDragGestureRecognizer(fileTree, DnDConstants.ACTION_MOVE, this);
    }

    /**
     * Registers the action tree to initiate drag actions.
     *
     * @param actionPanel
     */
    public void setActionPanel(ActionPanel actionPanel) {
        if (categoryTreeDragSource == null) {
            categoryTreeDragSource = new DragSource();
        }
        categoryTreeDragSource.createDefaultDragGestureRecognizer(ActionPanel.getActionTree(), DnDConstants.ACTION_MOVE, this);
    }


    /**
     * Triggered by a drag from a registered tree.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        //now work out what source we have
        final Component dragComponent = dge.getComponent();

        try {
            Object selectedItem = null;

            if (dragComponent instanceof WorkbenchTree) {
                // get selected tree value and wrap it (for serialization)
                selectedItem = ((WorkbenchTree) dragComponent).getSelectedTreeNodeValue();
            }
            if (selectedItem != null && selectedItem != null) {
                // The selected value is wrapped with the "FileTree" tag and the CUT mode; drop
                // targets read it through ObjectTransferable.ArrayFlavor.
                final Transferable transferable = new ObjectTransferable("FileTree", ObjectTransferable.CUT, selectedItem);

                // Both registered trees start drags through fileTreeDragSource. If only
                // setActionPanel has been called, this field is null and the exception is only
                // logged at debug level.
                fileTreeDragSource.startDrag(dge, DragSource.DefaultMoveDrop, transferable, this);
            }

        } catch (final Exception ex) {
            ConsoleLogger.debug("DragError: " + ex.getLocalizedMessage());
        }
    }


    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
        // intentionally left empty
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
        // intentionally left empty
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
        // intentionally left empty
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
        // intentionally left empty
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
        // intentionally left empty
    }
}
