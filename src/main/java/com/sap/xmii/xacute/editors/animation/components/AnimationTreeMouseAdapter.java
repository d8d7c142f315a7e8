package com.sap.xmii.xacute.editors.animation.components;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.exceptions.NoLinkException;
import com.sap.xmii.common.exceptions.NoSelectedPathException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.animation.AnimatedObject;
import com.sap.xmii.xacute.animation.AnimationEntry;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTable;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTree;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Class responsible for handling the input from mouse events from the
 * AnimationLinkEditor component.
 * 
 */
public class AnimationTreeMouseAdapter extends MouseInputAdapter
{

	/**
	 * Redirects the mouse event to a specific method based on the
	 * designated tree.
	 * 
	 * @param e
	 *            Mouse event that has occured.
	 * @param repaint
	 *            true if the source component should be validated afterwards
	 */
	private void callController(EventObject e, boolean repaint)
	{
		try
		{
			// The cast is unchecked, so a listener attached to any component other than a LinkTree
			// fails here and lands in the error dialog below.
			LinkTree linkTree = (LinkTree) e.getSource();									
			
			// A type other than LINKTREETYPE_ANIMATIONSOURCE or LINKTREETYPE_ANIMATIONTARGET is
			// reported as an error instead of being ignored.
			if (linkTree.getType() == LinkTree.LINKTREETYPE_ANIMATIONSOURCE)
			{
				handleAnimationSourceTreeEvents((MouseEvent) e, linkTree);
			}
			else
			if (linkTree.getType() == LinkTree.LINKTREETYPE_ANIMATIONTARGET)
			{
				handleAnimationTargetTreeEvents((MouseEvent) e, linkTree);
			}
			else
			{
				throw new Exception (Workbench.getLocalizer().getError("UNKNOWN_TREE_TYPE_EVENT"));
			}
								

			// Validation runs only after the handler returns normally; an exception skips it.
			if (repaint && e.getSource() instanceof Component)
			{
				((Component)e.getSource()).validate();
			}
		}
		catch (Exception ex)
		{						
			// Every failure from the handlers is shown to the user here, so none of them
			// propagates back into the Swing event dispatch.
			WorkbenchOptionPane.showErrorDialog(null, ex);
		}
	}

	/**
	 * Handles source tree events.
	 * 
	 * @param e
	 *            Mouse event that has occured.
	 * @param activeTree
	 *            Link tree that the user has worked with.
	 * 
	 * @throws Exception
	 *             if handling the event fails.
	 */
	public void handleAnimationSourceTreeEvents(MouseEvent e, LinkTree activeTree) throws Exception
	{		
		// Only MOUSE_CLICKED events carry a click count that matters here; press and release
		// events fall through all branches and do nothing.
		if (e.getClickCount() == 1 && e.getID() == MouseEvent.MOUSE_CLICKED)
		{			
			TreePath path = null;
			try
			{
				// A click on empty space gives a null path, and any exception is treated the same
				// way, so selection handling is skipped.
				path = activeTree.getPathForLocation(e.getX(), e.getY());
			}
			catch (Exception e1)
			{
				path = null;
			}

			if (path != null)
			{
				handleTreeSelection(activeTree, path);
			}
		}
		else if (e.getID() == MouseEvent.MOUSE_DRAGGED)
		{
			handleSourceDrag(e, activeTree);

		}
		else if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2)
		{
			//add the expression from the 
			//selected tree node to the expression panel		
			handleSourceDoubleClick(activeTree);
		}
	}

	/**
	 * Handles target tree events.
	 * 
	 * @param e
	 *            Mouse event that has occured.
	 * @param activeTree
	 *            Link tree that the user has worked with.
	 * 
	 * @throws Exception
	 *             if handling the event fails.
	 */
	public void handleAnimationTargetTreeEvents(MouseEvent e, LinkTree activeTree) throws Exception
	{
		if (e.getClickCount() == 1 && e.getID() == MouseEvent.MOUSE_CLICKED)
		{
			TreePath path = null;
			try
			{
				path = activeTree.getPathForLocation(e.getX(), e.getY());
			}
			catch (Exception e1)
			{
				path = null;
			}

			if (path != null)
			{
				handleTreeSelection(activeTree, path);
			}
		}
	}

	/**
	 * Inserts the animation reference of the selected tree node into the
	 * expression of the animation link editor.
	 * @param activeTree
	 */
	public void handleSourceDoubleClick(LinkTree activeTree) throws Exception
	{
			// The reference is inserted only when the lookup returns at least two elements, and
			// only element 1 is inserted.
			String[] anim = BrowserUtilities.getAnimationForTreeNode(activeTree.getSelectedTreeNode());
			
			if (anim != null && anim.length >= 2)
			{
				activeTree.getAnimationLinkEditorFrame().insertExpression(anim[1]);
			}			
	}

	
	/**
	 * Starts a copy-only drag through the tree's own transfer handler each time a drag event
	 * arrives.
	 */
	public void handleSourceDrag(MouseEvent e, LinkTree activeTree) throws Exception
	{
		TransferHandler th = activeTree.getTransferHandler();		
		th.exportAsDrag(activeTree, e, TransferHandler.COPY);		
	}

	/**
	 * Selects the link table row matching the target node and, when a source node with both an
	 * object and a property is also selected, adds a link row using the source reference.
	 */
	public void handleTargetDoubleClick(LinkTree activeTree) throws NoSelectedPathException, NoLinkException
	{
		LinkEditorPanel linkEditor = activeTree.getLinkEditorPanel();

		LinkTable linkTable = linkEditor.getCurrentLinkTable();
		TokenizedReference selectedProperty = BrowserUtilities.getTokenForSelectedTreeNode(activeTree);

		if (selectedProperty != null)
		{
			linkEditor.getCurrentLinkTable().setSelectedRow(
					linkTable.getLinkTableModel().indexOf(selectedProperty));


			//retrieve the selected source property
			TokenizedReference sourceToken = BrowserUtilities.getTokenForSelectedTreeNode(linkEditor.getCurrentSourceTree());

			if (sourceToken != null)
			{
				linkEditor.setExpression(sourceToken.getReference());

				// The expression is set even when the source token lacks an object or property,
				// but a link row is added only when both are present.
				if (ActionUtilities.isEmpty(sourceToken.Object) == false
						&& ActionUtilities.isEmpty(sourceToken.ObjectProperty) == false)
				{
					linkTable.getLinkTableModel().addRow(selectedProperty,
							sourceToken.getReference(), activeTree.getLinkEditorPanel().getLinkType());

				}
			}

		}
	}

	/**
	 * Only target trees (type 3) react; a source tree selection changes nothing here.
	 */
	public void handleTreeSelection(LinkTree activeTree, TreePath path) throws NoSelectedPathException, NoLinkException
	{
		if (path == null)
			return;

		
		if (activeTree.getType() != LinkTree.LINKTREETYPE_ANIMATIONSOURCE)
		{
			
			if (activeTree.getType() == LinkTree.LINKTREETYPE_ANIMATIONTARGET)
			{
				// This cast assumes a target tree's model is always an AnimationTreeModel.
				AnimatedObject anim = ((AnimationTreeModel)activeTree.getLinkModel()).getAnimatedObject();
				
				// find the animation assigned to the PropertyEntry node						
				DefaultMutableTreeNode selectedTreeNode = activeTree.getSelectedTreeNode();
				String[] arg = BrowserUtilities.getAnimationForTreeNode(selectedTreeNode);				
				
				if (arg == null)
				{
					return;
				}

				// Only a three-element result identifies an animation entry; shorter results leave
				// the expression unchanged.
				if (arg.length == 3){					
					AnimationEntry animEntry = anim.getAnimations().getAnimationEntry(arg[1], arg[2]);
					if (animEntry != null)
					{
						activeTree.getAnimationLinkEditorFrame().setExpression(animEntry.getExpression());
					} else
					{
						// Clearing the expression keeps the editor from showing the previous
						// node's expression for an unlinked property.
						activeTree.getAnimationLinkEditorFrame().setExpression("");
					}					
				}
			}
		}
	}

	
	/**
	 * One of the listener methods.
	 * 
	 * @see javax.swing.event.MouseInputAdapter#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		callController(e, true);
	}

	/**
	 * One of the listener methods.
	 * 
	 * @see javax.swing.event.MouseInputAdapter#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e)
	{
		callController(e, true);
	}

	/**
	 * One of the listener methods.
	 * 
	 * @see javax.swing.event.MouseInputAdapter#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		callController(e, true);
	}

	/**
	 * One of the listener methods.
	 * 
	 * @see javax.swing.event.MouseInputAdapter#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		callController(e, true);
	}

}
