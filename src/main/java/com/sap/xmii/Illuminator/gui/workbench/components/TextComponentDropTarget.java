/*
 * Lets a text component accept a drag whose payload is an object array, writing the full name of
 * the first element, an IFileInfo, into the field. The component is given at construction.
 * dragOver offers a move action while the pointer is over it. drop reads the ObjectTransferable
 * array flavor, fills the field and completes the drop, or rejects it when the array is empty.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.text.JTextComponent;

/**
 * <p>Description: DND - Drop Target Listener, for handling the drop into a text field of the file name. </p>
 */
public class TextComponentDropTarget implements DropTargetListener {
    /**
     * Text field to drop to
     */
    private JTextComponent targetField = null;


    public TextComponentDropTarget(JTextComponent field) {
        targetField = field;
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        // intentionally left empty
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        // Accepting a move on every drag-over keeps the target willing whatever is being dragged;
        // the payload is only checked in drop.
        dtde.acceptDrag(DnDConstants.ACTION_MOVE);
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
        // intentionally left empty
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        try {
            Transferable tr = dtde.getTransferable();

            IFileInfo fileHandle = null;
            // Throws UnsupportedFlavorException when the drag does not carry the array flavor,
            // which lands in the catch below; the first element must be an IFileInfo for the cast
            // to succeed.
            Object[] array = (Object[]) tr.getTransferData(ObjectTransferable.ArrayFlavor);
            if (array.length > 0) {
                fileHandle = (IFileInfo) array[0]; //take first selected object
            }
            if (fileHandle != null) {
                targetField.setText(fileHandle.getFullName());
                // The field is updated before the drop is accepted; acceptDrop followed by
                // dropComplete(true) tells the drag source the transfer succeeded.
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                dtde.dropComplete(true);
            } else {
                dtde.rejectDrop();
            }
        } catch (IOException ioe) {
            ConsoleLogger.error(ioe);
        } catch (UnsupportedFlavorException ufe) {
            ConsoleLogger.error(ufe);
        }
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        // intentionally left empty
    }
};
