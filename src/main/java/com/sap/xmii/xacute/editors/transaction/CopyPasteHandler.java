/*
 * Implements cut, copy and paste of transaction steps for the editor. Cut and copy clone each
 * selected step, pair it with a map from each action and sequence name in its subtree to a copy of
 * that action's context item from the transaction, and place the resulting array on the system
 * clipboard. WBTransferable is tried first, and ObjectTransferable is the fallback if that fails.
 * Paste reads the array back, clones each step again and renames names that clash with the
 * transaction layout. It then rewrites link references to renamed actions and adds the steps under
 * the selected sequence.
 */
package com.sap.xmii.xacute.editors.transaction;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.core.ActionSequence;
import com.sap.xmii.xacute.core.Assign;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Sequence;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class CopyPasteHandler implements Serializable
{
	/**
	 * Pairs of {old name, new name} for actions renamed during the current paste. PasteObject
	 * resets it, and renameStepContext reads and extends it, so it must be set before any rename
	 * runs.
	 */
	private List<String[]> changedActionNames;

	public void CutObject(GUIObjectModel model)
	{
		List<XacuteObjectInfo> copySteps = new ArrayList<XacuteObjectInfo>();

		// With no selection the user is warned and neither the model nor the clipboard is touched.
		int nSelected = model.getSelectedObjects().size();

		if (nSelected == 0)
		{
			WorkbenchOptionPane.showMessageDialog(
					model.getParentFrame(),
					Workbench.getLocalizer().getMessage("NO_ACTION_SELECTED"), Workbench.getLocalizer().getLabel(
							"XTIT_CUT_ACTION"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		for (int i = 0; i < nSelected; i++)
		{
			Step elem = model.getSelectedObjects().getStep(i);

			XacuteObjectInfo ci = new CutObjectInfo();
			// The clone and the context map are both taken before the step is removed from the
			// model below, so the clipboard entry reflects the step as it stood before the cut.
			ci.initialStep = elem.clone();
			ci.map = buildStepContext(model, elem, null);
			copySteps.add(ci);

			if (elem instanceof Sequence)
			{
				Sequence seq = (Sequence)elem;

				// A root sequence is only warned about and stays in the model, but its clone has
				// already been added to copySteps.
				if (!seq.HasParent())
				{
					WorkbenchOptionPane.showMessageDialog(
							model.getParentFrame(),
							Workbench.getLocalizer().getMessage("CANNOT_DELETE_ROOT_SEQUENCE"), Workbench.getLocalizer()
									.getLabel("XTIT_OBJECT_DELETE"), JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					if (seq.getSteps().size() > 0)
					{
						int result = WorkbenchOptionPane.showConfirmDialog(
								model.getParentFrame(),
								Workbench.getLocalizer().getMessage("CUT_CHILD_STEPS"),
								Workbench.getLocalizer().getLabel("XTIT_QUESTION_DIALOG"), JOptionPane.QUESTION_MESSAGE,
								JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.YES_OPTION);

						// No keeps the sequence but drops its children from the clipboard copy,
						// Yes moves the whole subtree, and cancel aborts the remaining cut, keeping
						// only the steps already cut on the clipboard.
						if (result == JOptionPane.NO_OPTION)
						{
							((Sequence)ci.initialStep).getSteps().clear();
							model.DeleteSequence(seq);
						}
						else if (result == JOptionPane.YES_OPTION)
						{
							model.RemoveSequence(seq);
						}
						else
						{
							copySteps.remove(ci);
							// If the cancelled sequence was the first step handled, nothing is
							// left to cut, so the method returns without touching the clipboard or
							// firing change events.
							if (copySteps.isEmpty())
							{
								return;
							}
							break;
						}
					}
					else
					{
						model.RemoveSequence(seq);
					}
				}
			}
			else if (elem instanceof Action)
			{
				Action action = (Action)elem;

				// Linked actions are still cut; the warning only tells the user their links may no
				// longer resolve.
				if ((action.getIncomingLinks().size() > 0) || (action.getOutgoingLinks().size() > 0))
				{
					WorkbenchOptionPane.showWarningDialog(model.getParentFrame(), Workbench.getLocalizer().getMessage(
							"LINKS_MAY_NOT_WORK"), Workbench.getLocalizer().getLabel("XTIT_CUT_ACTION"));
				}

				model.RemoveAction(action);

				// When the removed action sat in a special sequence, that parent is swapped for a
				// fresh empty ActionSequence.
				if (TransactionUtilities.IsSpecialSequence(action.getParent()))
				{
					ActionSequence elemNew = new ActionSequence();
					model.ReplaceSequence((ActionSequence)action.getParent(), elemNew);
				}
			}
		}

		// Put the cut steps on the system clipboard so they can be pasted
		// across transactions
		XacuteObjectInfo[] objarray = copySteps.toArray(new CutObjectInfo[0]);
		try
		{
			// The runtime array type is CutObjectInfo[], which is still an XacuteObjectInfo[], so
			// PasteObject reads it through the same flavor as a copy.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new WBTransferable(objarray), null);
		}
		catch (Throwable t)
		{
			if (ConsoleLogger.isDebugEnabled())
			{
				ConsoleLogger.debug("CutObject: Using Object Transferable Due To " + t.getMessage());
			}
			// Fallback: the same array goes out through ObjectTransferable, tagged CUT, which
			// PasteObject can read through its ArrayFlavor.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					new ObjectTransferable("TransactionEditor", ObjectTransferable.CUT, objarray), null);
		}

		// Only cut fires these, because only cut changes the model; CopyObject leaves the editor
		// untouched.
		model.fireChangeEvent();
		model.refreshFrame();
	}

	public void CopyObject(GUIObjectModel model)
	{
		List<XacuteObjectInfo> copySteps = new ArrayList<XacuteObjectInfo>();

		int nSelected = model.getSelectedObjects().size();
		if (nSelected == 0)
		{
			WorkbenchOptionPane.showMessageDialog(
					model.getParentFrame(),
					Workbench.getLocalizer().getMessage("NO_ACTION_SELECTED"), Workbench.getLocalizer().getLabel(
							"XTIT_COPY_ACTION"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		for (int i = 0; i < nSelected; i++)
		{
			Step elem = model.getSelectedObjects().getStep(i);
			// Cloning first means clearing children below affects only the clipboard copy, never
			// the sequence shown in the editor.
			elem = elem.clone();

			if (elem instanceof Sequence)
			{
				if (((Sequence)elem).getSteps().size() > 0)
				{
					int result = WorkbenchOptionPane.showConfirmDialog(
							model.getParentFrame(),
							Workbench.getLocalizer().getMessage("COPY_CHILD_STEPS"),
							Workbench.getLocalizer().getLabel("XTIT_QUESTION_DIALOG"), JOptionPane.QUESTION_MESSAGE,
							JOptionPane.YES_NO_OPTION, JOptionPane.YES_OPTION);

					// Any answer other than Yes, including closing the dialog, copies the sequence
					// without its child steps.
					if (result != JOptionPane.YES_OPTION) // Not Yes
					{
						((Sequence)elem).getSteps().clear();
					}

				}
			}
			else if (elem instanceof Action)
			{
				Action action = (Action)elem;

				// The warning is informational; the action is copied with its links either way.
				if ((action.getIncomingLinks().size() > 0) || (action.getOutgoingLinks().size() > 0))
				{
					WorkbenchOptionPane.showWarningDialog(model.getParentFrame(), Workbench.getLocalizer().getMessage(
							"LINKS_MAY_NOT_WORK"), Workbench.getLocalizer().getLabel("XTIT_COPY_ACTION"));
				}

			}

			XacuteObjectInfo ci = new XacuteObjectInfo();
			ci.initialStep = elem;
			// The clone keeps the original action names, so the name lookup in buildStepContext
			// still finds the transaction's context items.
			ci.map = buildStepContext(model, elem, null);
			copySteps.add(ci);
		}

		XacuteObjectInfo[] objarray = copySteps.toArray(new XacuteObjectInfo[0]);
		try
		{
			Transferable wb = new WBTransferable(objarray);
			if (ConsoleLogger.isDebugEnabled())
			{
				ConsoleLogger.debug("CopyObject: Assigning WBTransferable Object To Clipboard");
			}
			// On success the WBTransferable flavor is what PasteObject checks first.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(wb, null);
		}
		catch (Throwable ex)
		{
			if (ConsoleLogger.isDebugEnabled())
			{
				ConsoleLogger.debug("CopyObject: Using Object Transferable Due To " + ex.getMessage());
			}
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					new ObjectTransferable("TransactionEditor", ObjectTransferable.COPY, objarray), null);
		}
	}

	public void PasteObject(GUIObjectModel model, Transferable tr)
	{
		if (ConsoleLogger.isDebugEnabled())
		{
			ConsoleLogger.debug("PasteObject: transferable: " + tr);
		}

		// A fresh list per paste means renames from an earlier paste never leak into this one's
		// link rewriting.
		changedActionNames = new ArrayList<String[]>();
		Object obj = null;

		try
		{
			// A null transferable leaves obj null, which falls through to the unidentified-object
			// warning at the end.
			if (tr == null)
			{
				if (ConsoleLogger.isDebugEnabled())
				{
					ConsoleLogger.debug("PasteObject: Pasted Transferable Is Null");
				}
				obj = null;
			}
			else if (tr.isDataFlavorSupported(fl))
			{
				if (ConsoleLogger.isDebugEnabled())
				{
					ConsoleLogger.debug("PasteObject: Pasted Transferable Is Local Copy Info Object");
				}
				obj = tr.getTransferData(fl);
			}
			else if (tr.isDataFlavorSupported(ObjectTransferable.ArrayFlavor))
			{
				if (ConsoleLogger.isDebugEnabled())
				{
					ConsoleLogger.debug("PasteObject: Pasted Transferable Is An Array");
				}
				obj = tr.getTransferData(ObjectTransferable.ArrayFlavor);
			}
		}
		catch (UnsupportedFlavorException e)
		{
			// On either exception obj stays null, so the user gets the unidentified-object
			// warning.
			ConsoleLogger.error(e);
		}
		catch (IOException e)
		{
			ConsoleLogger.error(e);
		}

		if (ConsoleLogger.isDebugEnabled())
		{
			ConsoleLogger.debug("PasteObject: Pasted Object Is " + obj);
		}

		ActionSequence targetSequence = null;

		// A target exists only with exactly one selected step: an action's parent sequence, or the
		// selected sequence itself. Otherwise targetSequence stays null, and actions pasted at top
		// level are skipped by pasteStepContext.
		if (model.isHasSingleSelection())
		{
			Step selectedStep = model.getSelectedObjects().getStep(0);

			if (TransactionUtilities.IsAction(selectedStep))
			{
				targetSequence = (ActionSequence)selectedStep.getParent();
			}
			else
			{
				targetSequence = (ActionSequence)selectedStep;
			}
		}

		if (obj instanceof XacuteObjectInfo[])
		{
			XacuteObjectInfo[] copySteps = (XacuteObjectInfo[])obj;
			int n = copySteps.length;

			for (int i = 0; i < n; i++)
			{
				XacuteObjectInfo map = copySteps[i];
				// Cloning again keeps the clipboard's step object out of the model, so the same
				// clipboard contents can be pasted repeatedly.
				map.initialStep = map.initialStep.clone();
				// Renaming must come first: it rekeys the map under the new names, and
				// pasteStepContext then looks context items up by those names.
				renameStepContext(model, map.initialStep, map.map);
				pasteStepContext(model, map.map, map.initialStep, targetSequence);
			}

			if (ConsoleLogger.isDebugEnabled())
			{
				ConsoleLogger.debug(copySteps);
			}
		}
		else if (obj instanceof Object[])
		{
			if (ConsoleLogger.isDebugEnabled())
			{
				ConsoleLogger.debug("PastedObject is an Array");
			}
			Object[] objArray = (Object[])obj;

			// A non-empty array of any other type is ignored silently.
			if (objArray.length == 0)
			{
				// Show Warning Message to the user indicating that the
				// clipboard is empty.
				WorkbenchOptionPane.showMessageDialog(
						model.getParentFrame(),
						Workbench.getLocalizer().getMessage("NOTHING_IN_CLIPBOARD"), Workbench.getLocalizer().getLabel(
								"XTIT_OBJECT_PASTE"), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		else if (obj instanceof Object)
		{
			ConsoleLogger.debug("PastedObject is Object");

			if (obj instanceof ActionComponent)
			{
				ConsoleLogger.debug("ActionComponent Found");
				model.AddAction(null, "", (ActionComponent)obj);
				return;
			}
			else if (obj instanceof IFileInfo)
			{
				ConsoleLogger.debug("FileInfo Found");
				// A file dropped from the workbench is attached to the first selected step.
				model.DropActionComponent(model.getSelectedObjects().getStep(0), (IFileInfo)obj);
				return;
			}
		}
		else
		{
			// Reached when obj is null, since null is not an instance of Object.
			WorkbenchOptionPane.showMessageDialog(
					model.getParentFrame(),
					Workbench.getLocalizer().getMessage("UNIDENTIFIED_OBJ_IN_CLIPBOARD"),
					Workbench.getLocalizer().getLabel("XTIT_OBJECT_PASTE"), JOptionPane.WARNING_MESSAGE);
		}
	}

	private Map<String, ContextItem> renameStepContext(GUIObjectModel model, Step step, Map<String, ContextItem> list)
	{
		if (list == null)
		{
			// A null map is replaced here, so callers may start the recursion with null.
			list = new HashMap<String, ContextItem>();
		}

		String originalName = step.getName();

		if (step instanceof ActionSequence)
		{

			// The sequence gets its new name first, and a null placeholder under that name
			// reserves it, so descendants checked against the map cannot take the same name.
			String newName = createNewStepName(model, step, list);
			step.setName(newName);
			list.put(newName, null);

			Iterator<Action> i = ( (ActionSequence)step ).getActions().iterator();

			while (i.hasNext())
			{
				Action substep = i.next();
				// Re-parenting points each child at this cloned sequence rather than the one it
				// was cloned from.
				substep.setParent(step);
				renameStepContext(model, substep, list);
			}

			Iterator<Step> i1 = ( (ActionSequence)step ).getSteps().iterator();

			while (i1.hasNext())
			{
				Step substep = i1.next();
				substep.setParent(step);
				renameStepContext(model, substep, list);
			}

			// The map ends up keyed by new names only; if the name did not change, this also drops
			// the placeholder just added.
			list.remove(originalName);
		}
		else if (step instanceof Action)
		{
			Action action = (Action)step;
			// The context item is fetched under the old name before the action is renamed.
			ContextItem item = list.get(originalName);
			String newActionName = createNewStepName(model, action, list);

			if (!newActionName.equals(originalName))
			{
				action.setName(newActionName);
				list.put(newActionName, item);
				// A null item means the action had no context in the transaction when copied. It
				// is renamed, but its links are not rewritten and no pair is recorded.
				if (item != null)
				{
					item.setName(newActionName);
					// After rewriting its own name in its links, the loop below applies every
					// earlier rename. For example, if A became A_2 earlier, this action's link
					// "A.Output" becomes "A_2.Output".
					updateActionLinks(action, originalName, action.getName());
					// Update all the copied Links in which the changed
					// ActionName has been used
					Iterator<String[]> iter = changedActionNames.iterator();
					while (iter.hasNext())
					{
						String[] val = iter.next();
						updateActionLinks(action, val[0], val[1]);
					}
					// Add the previous and new name to the list
					changedActionNames.add(new String[] { originalName, action.getName() });
				}
				// Rekeyed so pasteStepContext finds the item under the action's new name.
				list.remove(originalName);
			}
		}

		return list;
	}

	/**
	 * Actions and child steps are visited before the sequence's own null entry is added. A later
	 * step with a duplicate name overwrites the earlier entry.
	 */
	private Map<String, ContextItem> buildStepContext(GUIObjectModel model, Step step, Map<String, ContextItem> list)
	{
		if (list == null)
		{
			list = new HashMap<String, ContextItem>();
		}

		if (step instanceof ActionSequence)
		{
			Iterator<Action> i = ( (ActionSequence)step ).getActions().iterator();

			while (i.hasNext())
			{
				Action substep = i.next();
				substep.setParent(step);
				buildStepContext(model, substep, list);
			}

			Iterator<Step> i1 = ( (ActionSequence)step ).getSteps().iterator();

			while (i1.hasNext())
			{
				Step substep = i1.next();
				substep.setParent(step);
				buildStepContext(model, substep, list);
			}
			list.put(step.getName(), null);
		}

		else if (step instanceof Action)
		{
			Action action = (Action)step;

			// Actions are matched to the transaction by name; an action not found there gets a
			// null entry.
			int idx = model.getTransaction().getActions().indexOf(step.getName());
			ContextItem ctxitem = null;

			if (idx > -1)
			{
				// A copy is stored so later edits to the live transaction do not change what sits
				// on the clipboard.
				ctxitem = ContextItem.copy(model.getTransaction().getActions().getContextItem(idx));
			}

			list.put(action.getName(), ctxitem);
		}

		return list;
	}

	private void pasteStepContext(GUIObjectModel model, Map<String, ContextItem> copiedSteps, Step step,
			Sequence parentSequence)
	{
		if (step instanceof Action)
		{
			// An action only lands inside an ActionSequence; with no target it is silently not
			// added.
			if ((parentSequence == null) || !(parentSequence instanceof ActionSequence))
			{
				return;
			}

			ActionSequence aParent = (ActionSequence)parentSequence;

			ContextItem newval = copiedSteps.get(step.getName());

			if (newval != null)
			{
				Object oTarget = newval.getValue();

				if (oTarget instanceof NewActionWrapper)
				{
					NewActionWrapper naw = (NewActionWrapper)oTarget;
					// A NewActionWrapper target is prepared for pasting through
					// initializeRefDocForCopyPaste before the type check.
					naw.initializeRefDocForCopyPaste();
					oTarget = naw;
				}

				ConsoleLogger.debug("Checking Action Type");

				if (TransactionUtilities.IsLogicAction(oTarget))
				{
					// A logic action may go into an empty sequence. In a non-empty one it is added
					// only if the parent already holds an action named like its context item;
					// otherwise the user is warned and it is skipped.
					if (aParent.getActions().size() > 0)
					{
						int idx = aParent.getActions().indexOf(newval.getName());
						if (idx == -1)
						{
							WorkbenchOptionPane.showMessageDialog(
									model.getParentFrame(),
									Workbench.getLocalizer().getMessage("ACTION_TO_EMPTY_SEQUENCE"), Workbench
											.getLocalizer().getLabel("XTIT_PASTE_ACTION"), JOptionPane.WARNING_MESSAGE);
							return;
						}
					}

					model.AddAction((ActionSequence)parentSequence, (Action)step, oTarget, true);
				}
				else
				{
					model.AddAction((ActionSequence)parentSequence, (Action)step, oTarget, true);
				}
			}
			else
			{
				// An action without a context item is added with a null value.
				model.AddAction((ActionSequence)parentSequence, (Action)step, null);
			}

		}
		else
		{
			// Any step that is not an Action is treated as a Sequence. It is appended first, then
			// its actions and child steps are pasted recursively with it as parent.
			Sequence seq = (Sequence)step;
			model.AppendSequence(parentSequence, seq);

			if (seq instanceof ActionSequence)
			{
				// Iterating an array snapshot keeps the loop unaffected if AddAction changes the
				// sequence's own action list.
				Action[] actions = ( (ActionSequence)seq ).getActions().toArray(new Action[0]);

				int n = actions.length;

				for (int i = 0; i < n; i++)
				{
					Action action = actions[i];
					pasteStepContext(model, copiedSteps, action, seq);
				}
			}

			Iterator<Step> iter = seq.getSteps().iterator();

			while (iter.hasNext())
			{
				Step substep = iter.next();
				pasteStepContext(model, copiedSteps, substep, seq);
			}
		}
	}

	/**
	 * Finds a name for the step that does not clash with the transaction layout
	 * or the already copied steps.
	 */
	private String createNewStepName(GUIObjectModel model, Step step, Map<String, ContextItem> copiedStepList)
	{
		String originalName = step.getName();
		String newName = step.getName();

		Transaction m_transaction = model.getTransaction();

		// A new name is sought only when the layout already has this name, or when no copied list
		// was given. A clash only within the copied list leaves the name unchanged.
		if (m_transaction.getLayout().getGUILayoutItem(newName) != null || copiedStepList == null)
		{
			ConsoleLogger.debug("Finding New Name for " + newName + "..");
			// Check if the step name needs to be incremented
			boolean wasSet = false;
			int count = 0;
			try
			{
				// Names ending in an underscore and digits are incremented. For example, "Query_3"
				// gives begin "Query" and val 4, then tries "Query_4", "Query_5" and so on. A
				// layout clash always continues the loop; a copied-list clash continues only while
				// val stays below 255.
				if (newName.matches("(\\w+?)_\\d+?$"))
				{
					int markerIdx = newName.lastIndexOf("_");
					String end = newName.substring(markerIdx + 1, newName.length());
					String begin = newName.substring(0, markerIdx);

					// A digit run too long for an int throws here; the catch below logs it and
					// leaves wasSet false, so the CopyOf path is used.
					int val = Integer.valueOf(end).intValue() + 1;

					do
					{
						// Compute the New Number
						newName = begin + "_" + val;
						count++;
						val++;
					} while ((m_transaction.getLayout().getGUILayoutItem(newName) != null)
							|| (copiedStepList == null || copiedStepList.containsKey(newName)) && (val < 255));

					wasSet = true;
				}
			}
			catch (Throwable t)
			{
				ConsoleLogger.error(t);
			}

			if (!wasSet)
			{
				// Reset The Value Of the New Name
				newName = originalName;

				// Prefixes stack, for example "Step" to "CopyOfStep" to "CopyOfCopyOfStep". A
				// layout clash keeps looping only while count is below 6, while a name in the
				// copied list keeps it looping with no limit.
				do
				{
					// Add CopyOf as Default Prefix to the step name
					newName = "CopyOf" + newName;
					count++;
				} while (( (m_transaction.getLayout().getGUILayoutItem(newName) != null) && count < 6)
						|| copiedStepList == null || copiedStepList.containsKey(newName));

				// CopyOfXX will not work..Go for the traditional method
				if (m_transaction.getLayout().getGUILayoutItem(newName) != null)
				{
					int i = 1;

					do
					{
						newName = originalName + "_Copy_" + i;
						i++;
					} while ((m_transaction.getLayout().getGUILayoutItem(newName) != null)
							|| (copiedStepList == null || copiedStepList.containsKey(newName)) && (i < 255));

				}
			}
		}

		ConsoleLogger.debug("New Name for " + originalName + " is " + newName);
		return newName;
	}

	/**
	 * One clipboard entry: the cloned step, plus a map from names in its subtree to context item
	 * copies, with null for sequences and for actions without context.
	 */
	private class XacuteObjectInfo implements Serializable
	{
		Step initialStep;
		Map<String, ContextItem> map;
	}

	/**
	 * Marks entries that came from a cut; it adds no fields or behavior of its own.
	 */
	private class CutObjectInfo extends XacuteObjectInfo implements Serializable
	{
		private CutObjectInfo()
		{
			super();
		}
	}

	/**
	 * The flavor is keyed on the XacuteObjectInfo[] class; WBTransferable advertises only this
	 * flavor, and PasteObject tests it first.
	 */
	private static DataFlavor fl = new DataFlavor(XacuteObjectInfo[].class, "copy info");

	// Transferable Used For Copy And Paste Of Workbench Selected Elements
	private class WBTransferable implements Transferable
	{
		private XacuteObjectInfo[]	value	= null;

		public WBTransferable(XacuteObjectInfo[] ser)
		{
			value = ser;
		}

		/**
		 * Returns the same array whatever flavor is asked for; PasteObject only asks after
		 * isDataFlavorSupported succeeds.
		 */
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			return value;
		}

		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { fl };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return flavor.equals(fl);
		}
	}

	/**
	 * Update the references of the actions used in the links
	 */
	public void updateActionLinks(Action action, String oldName, String newName)
	{
		// Both ends of every incoming and outgoing assign are rewritten, since a renamed action
		// may appear as either source or target.
		int n = action.getIncomingLinks().size();
		for (int count = 0; count < n; count++)
		{
			Assign assign = action.getIncomingLinks().getAssign(count);
			assign.setTo(replaceWholeString(assign.getTo(), oldName, newName));
			assign.setFrom(replaceWholeString(assign.getFrom(), oldName, newName));
		}
		int n1 = action.getOutgoingLinks().size();
		for (int count = 0; count < n1; count++)
		{
			Assign assign = action.getOutgoingLinks().getAssign(count);
			assign.setTo(replaceWholeString(assign.getTo(), oldName, newName));
			assign.setFrom(replaceWholeString(assign.getFrom(), oldName, newName));

		}

	}

	/**
	 * Replaces the whole parameter in the link
	 */
	private static final String replaceWholeString(String strSource, String strSearch, String strReplace)
	{
		// With a null source or an empty search string, the source is returned unchanged.
		if (strSource == null || strSearch == null || strSearch.length() == 0)
		{
			return strSource;
		}

		// Only text before the first dot is compared, and it must equal the search string exactly.
		// For example, "Query_1.Output" with search "Query_1" and replacement "Query_2" becomes
		// "Query_2.Output", while "Query_10.Output" is left as is.
		int separatorIdx = strSource.indexOf(".");

		if (separatorIdx > -1)
		{
			// Get the actual name of the parameter
			String propertyName = strSource.substring(0, separatorIdx);

			// Get the rest of the string
			String link = strSource.substring(separatorIdx, strSource.length());

			if (propertyName.equals(strSearch))
			{
				return strReplace + link;
			}
			return strSource;
		}

		// Without a dot the whole value goes to LHUtilFunctions.stringReplace, so here the match
		// is not restricted to a whole leading name.
		return LHUtilFunctions.stringReplace(strSource, strSearch, strReplace);
	}

}
