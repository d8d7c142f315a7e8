package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.DBColumnListModel;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ActionableListModel;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.ui.focus.WorkbenchFocusListenerFactory;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Position;

/**
 * A JList extension appropriate for integration with the Illuminator Workbench. Features include the 'Backspace' and 'Delete' keystrokes for
 * clearing and deleting list contents, repectively, as well CUT, COPY, and PASTE task operations.
 */

public class WorkbenchList extends JList
		implements MouseListener, DropTargetListener {
	/**
	 * whether changes are allowed to be made to this component or NOT...defaults to TRUE
	 */
	private boolean allowChange = true;
	
	/**
	 * whether this component allows copy operations or NOT...defaults to TRUE
	 */
	private boolean allowCopy = true;
	
	/**
	 * a {@link JPopupMenu} for this component which presents to users various options to modifiy this list
	 */
	private JPopupMenu listMenu = new WorkbenchListPopupMenu();
	
	/**
	 * drop target registering this list as its own drop listener
	 */
	private DropTarget thisDropTarget = new DropTarget(this, DnDConstants.ACTION_COPY, this);
	
	/**
	 * whether this list should disallow no list selections or not
	 */
	private boolean disallowNoSelection = false;
	
	/**
	 * a "move selection(s) up one" java.awt.KeyEvent(VK_UP)
	 */
	private AbstractAction moveUpAction = new AbstractAction() {
		// Each selected index is moved in ascending order; an index whose new location falls
		// outside 0..size-1 leaves its slot in postSelectedIndices at 0, so index 0 ends up
		// selected in that case.
		public void actionPerformed(ActionEvent e) {
			JList list = (JList) e.getSource();
			ListModel model = list.getModel();
			if (model instanceof WorkbenchListModel) {
				int[] selectedIndices = list.getSelectedIndices();
				int[] postSelectedIndices = new int[selectedIndices.length];
				for (int i = 0, n = selectedIndices.length; i < n; i++) {
					int newLoc = ((WorkbenchListModel) model)
							.moveUp(selectedIndices[i]);
					// Bounds check keeps an out-of-range result from becoming a selection index.
					if (newLoc < model.getSize() && newLoc > -1) {
						postSelectedIndices[i] = newLoc;
					}
				}
				list.setSelectedIndices(postSelectedIndices);
			}
		}
	};
        
        /**
         * An Action which clears the selections of the list
         */
        public AbstractAction clearSelectionAction = new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
            clearSelection();
          }
        };
	
	/**
	 * a "move selection(s) down one" java.awt.KeyEvent(VK_DOWN)
	 */
	AbstractAction moveDownAction = new AbstractAction() {
		// Mirrors moveUpAction; the same zero-slot rule applies to indices whose move result is
		// out of range.
		public void actionPerformed(ActionEvent e) {
			JList list = (JList) e.getSource();
			ListModel model = list.getModel();
			if (model instanceof WorkbenchListModel) {
				int[] selectedIndices = list.getSelectedIndices();
				int[] postSelectedIndices = new int[selectedIndices.length];
				for (int i = selectedIndices.length - 1; i >= 0; i--) {
					int newLoc = ((WorkbenchListModel) model)
							.moveDown(selectedIndices[i]);
					if (newLoc < model.getSize() && newLoc > -1) {
						postSelectedIndices[i] = newLoc;
					}
				}
				list.setSelectedIndices(postSelectedIndices);
			}
		}
	};
	
	/**
	 * a cut-and-paste(ctrl-v) operation for {@link JList}s.
	 */
	PasteAction pasteAction = new PasteAction();
	
	/**
	 * removes {@link WorkbenchList#getSelectedValues()} of a list from its {@link WorkbenchListModel} via java.awt.KeyEvent().
	 */
	AbstractAction deleteListEntryAction = new AbstractAction() {
		// The event source must be a WorkbenchList, since the cast throws otherwise; a read-only
		// list only loses its selection on Delete.
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();
			WorkbenchList thisList = (WorkbenchList) obj;
			if (thisList.allowChange()) {
				deleteListEntries(thisList, thisList.getSelectedValues());
			} else {
				deselectEntries(thisList, thisList.getSelectedValues());
			}
		}
	};
	 
  /**
   * Every constructor must call init() after super so the key bindings, listeners and transfer
   * handler exist for each instance.
   */
  public WorkbenchList() {
		super(new WorkbenchListModel());
		init();
	}

	public WorkbenchList(Object[] model) {
		super(new WorkbenchListModel(model));
		init();
	}

	public WorkbenchList(WorkbenchListModel model) {
		super(model);
		init();
	}


	/**
	 * returns this list's model {@link WorkbenchListModel}
	 *
	 * @return WorkbenchListModel, or null if the model is of another type
	 */
	public WorkbenchListModel getWorkbenchListModel() {
		ListModel model = getModel();
		if (model instanceof WorkbenchListModel) {
			return (WorkbenchListModel) model;
		} else {
			return null;
		}
	}

	/**
	 * Presents the string value for the selected object within the list.  When invoked, it is wholly dependant upon the method of
	 * {@link WorkbenchUtils#getStringForObject(Object)} and its implementation in specific to DescribeItem instances
	 * (e.g. Input Alias parameters).
	 *
	 */
	public Object getSelectedValue() {
		// Returns the string form of the element rather than the element itself; use
		// getSelectedObject for the raw value.
		Object val = super.getSelectedValue();
		if (val == null) {
			return null;
		} else {
			return WorkbenchUtils.getStringForObject(val);
		}
	}

	/**
	 * get a List's selected object
	 *
	 */
	public Object getSelectedObject() {
		Object val = super.getSelectedValue();
		if (val == null) {
			return null;
		} else {
			return val;
		}

	}

	/**
	 * get an array of DescribedItems if they are of such type of list
	 * otherwise returns null
	 */
	public DescribedItem[] getSelectedDescribedItems() {

		// Returns null when nothing is selected; slots for selected values that are not
		// DescribedItems stay null, so callers must check each entry.
		DescribedItem[] vals = null;
		if (getSelectedIndex() > -1) {
			Object[] objs = super.getSelectedValues();
			if (objs == null) return null;
			vals = new DescribedItem[objs.length];
			for (int i = 0, n = objs.length; i < n; i++) {
				//add each element to the return list
				if (objs[i] instanceof DescribedItem)
					vals[i] = (DescribedItem) objs[i];
			}

		}

		return vals;
	}

	/**
	 * Sets the selected value for the List.  This function is not limited to to this string value AND when invoked, it is wholly
	 * dependant upon the method of {@link WorkbenchUtils#getStringForObject(Object)} and its implementation in specific to DescribeItem
	 * instances (e.g. Input Alias parameters).
	 *
	 */
	public void setSelectedValue(Object value, boolean shouldScroll) {
		// DescribedItem and String values select only the first matching entry; any other value is
		// split into parts and each part selects its first prefix match.
		if (value == null) {
			super.setSelectedIndex(-1);
		} else {
			try {
				if (value instanceof DescribedItem) {
					setSelectedStringValue(value.toString());
					return;
				}

				if (value instanceof String) {
					setSelectedStringValue((String) value);
					return;
				}

				String[] values = WorkbenchUtils.stringToArray(WorkbenchUtils.getStringForObject(value));
				ArrayList selectedIndicies = new ArrayList();

				for (int i = 0, n = values.length; i < n; i++) {
					if (values[i].length() > 0) {
						ListModel model = getModel();
						if (model == null) {
							ConsoleLogger.warn("Could Not Set Value, Model Was Null");
							return;
						}
						// This check has no effect; matching is left entirely to getNextMatch.
						if (model instanceof WorkbenchListModel
								&& !((WorkbenchListModel) model).contains(values[i])) {
						}
						try {
							// getNextMatch matches by prefix from index 0, so "ab" can select an
							// entry "abc" that appears before an exact "ab".
							int valueIndex = super.getNextMatch(values[i], 0, Position.Bias.Forward);
							if (valueIndex > -1) {
								selectedIndicies.add(new Integer(valueIndex));
							}
						} catch (IllegalArgumentException iae) {
							//ignore
						}
					}
				}

				// The selection is rebuilt from scratch so earlier selections are dropped even
				// when no part matched.
				ListSelectionModel sm = super.getSelectionModel();
				sm.clearSelection();
				for (int i = 0, n = selectedIndicies.size(); i < n; i++) {
					int val = ((Integer) selectedIndicies.get(i)).intValue();
					sm.addSelectionInterval(val, val);
				}
			} catch (Exception ex) {
				ConsoleLogger.error(ex);
			}
		}
	}

	private void setSelectedStringValue(String val) {
		if (val == null) {
			super.setSelectedIndex(-1);
		} else {
			// An entry matches if either its toString or its WorkbenchUtils string equals val;
			// elements must be non-null, as toString is called on each.
			for (int i = 0, n = getModel().getSize(); i < n; i++) {
				Object elem = getModel().getElementAt(i);
				String sElem = elem.toString();
				String sCheck = WorkbenchUtils.getStringForObject(elem);
				if (sElem.equals(val) || sCheck.equals(val)) {
					super.setSelectedIndex(i);
					return;
				}
			}
		}
	}

	/**
	 * resets the list data to the data you pass into the object array.
	 *
	 * @param data
	 */
	public void setListData(Object[] data) {
		// Replaces the model, so anything holding the old WorkbenchListModel no longer sees this
		// list's data.
		ListModel model = new WorkbenchListModel(data);
		setModel(model);
	}

	/**
	 * Removes the entry at the given index from the selection; a single selection or a negative index clears the whole selection.
	 */
	public void clearTargetSelections(int focusIndex) {
		if (focusIndex > -1) {
			int[] selectedIndices = this.getSelectedIndices();

			// Example: selection {2,5,7} with focusIndex 5 becomes {2,7}; a click index that is
			// not selected leaves a multi-selection unchanged.
			if (selectedIndices.length == 0) {
				this.clearSelection();
			} else if (selectedIndices.length == 1) {
				this.clearSelection();
			} else if (this.isSelectedIndex(focusIndex)) {
				int[] newSelectedIndices = new int[selectedIndices.length - 1];
				int newIdxMarker = 0;
				for (int i = 0, n = selectedIndices.length; i < n; i++) {
					int idx = selectedIndices[i];
					if (idx != focusIndex) {
						newSelectedIndices[newIdxMarker] = idx;
						newIdxMarker++;
					}
				}
				this.setSelectedIndices(newSelectedIndices);
			}
		} else {
			this.clearSelection();
		}

	}

	/**
	 * initializes this component by adding the keystroke listeners and initializing the {@link WorkbenchTransferHandler} (which supports
	 * the copy/paste operations).
	 */
	protected void init() {

		// Backspace only clears the selection; Delete removes entries, subject to allowChange.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "clearEntry");
		getActionMap().put("clearEntry", clearSelectionAction);

		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteEntry");
		getActionMap().put("deleteEntry", deleteListEntryAction);

		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "paste");
		getActionMap().put("paste", pasteAction);

		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK), "moveUp");
		getActionMap().put("moveUp", moveUpAction);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK), "moveDown");
		getActionMap().put("moveDown", moveDownAction);


		// Scrolls to the lead selection once a change settles; adjusting events are skipped so
		// dragging a selection does not scroll repeatedly.
		addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					((JList) e.getSource())
							.ensureIndexIsVisible(((JList) e.getSource()).getLeadSelectionIndex());
				}
			}
		}
		);

		addMouseListener(this);
		addFocusListener(WorkbenchFocusListenerFactory.createListener(this));
		setTransferHandler(WorkbenchTransferHandler.getInstance());
		setDragEnabled(true);
	}

	/**
	 * clears the list's selection instead of deleting entries when changes are not allowed
	 */
	private static void deselectEntries(WorkbenchList list, Object[] selectedObjects) {
		// selectedObjects is not used; the whole selection is cleared.
		list.setSelectedIndex(-1);
	}

	/**
	 * removes the selected values (i.e ("delete key", "clear entry")) from the list model {@link WorkbenchListModel} of a
	 * {@link WorkbenchList}.
	 *
	 * @param list            the {@link WorkbenchList} from which to remove the values
	 * @param selectedObjects the item(s) to be removed
	 */
	protected static void deleteListEntries(WorkbenchList list, Object[] selectedObjects) {
		// Guard repeats here because the popup menu calls this directly without going through the
		// key action.
		if (!list.allowChange() || selectedObjects.length == 0) return;
		ListModel model = list.getModel();
		// In the multi-value branch null values are skipped; models of unlisted types are left
		// unchanged in both branches.
		if (selectedObjects.length > 1) {
			for (int i = 0, n = selectedObjects.length; i < n; i++) {
				Object object = selectedObjects[i];
				if (object != null) {
					if (model instanceof DefaultListModel) {
						((DefaultListModel) model).removeElement(object);
					} else if (model instanceof DBColumnListModel) {
						((DBColumnListModel) model).remove(object);
					} else if (model instanceof WorkbenchListModel) {
						((WorkbenchListModel) model).remove(object);
					} else if (model instanceof ActionableListModel) {
						((ActionableListModel) model).remove(object);
					}
				}
			}
		} else {
			Object object = selectedObjects[0];
			if (model instanceof DefaultListModel) {
				((DefaultListModel) model).removeElement(object);
			} else if (model instanceof DBColumnListModel) {
				((DBColumnListModel) model).remove(object);
			} else if (model instanceof WorkbenchListModel) {
				((WorkbenchListModel) model).remove(object);
			} else if (model instanceof ActionableListModel) {
				((ActionableListModel) model).remove(object);
			}
		}
	}


	/**
	 * pop-up menu event indicator.
	 */
	public void mouseClicked(MouseEvent e) {
		maybeShowPopup(e);
	}

	/**
	 * not used.
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * not used.
	 */
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * pop-up menu event indicator.
	 */
	public void mousePressed(MouseEvent ev) {
		maybeShowPopup(ev);
	}

	/**
	 * pop-up menu event indicator.
	 */
	public void mouseReleased(MouseEvent ev) {
		maybeShowPopup(ev);
	}

	/**
	 * shows the pop-up menu {@link WorkbenchListPopupMenu} for this component.  Submenu event and menu
	 * operation removal/enabling are handled by {@link WorkbenchListPopupMenu}.
	 */
	private void maybeShowPopup(MouseEvent e) {
		// Focus is taken on every press, release and click, not only on popup triggers.
		requestFocus();

		// Show the context menu ONLY if the component generates a popup trigger.
		if (e.isPopupTrigger()) {
			Object srcObj = e.getSource();
			if (srcObj instanceof WorkbenchList) {
				listMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * not used.
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	/**
	 * accepts a move drag only if changes are allowed.
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		// Rejecting the drag here keeps the drop cursor from offering a drop onto a read-only
		// list.
		if (allowChange) {
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		} else {
			dtde.rejectDrag();
		}
	}

	/**
	 * not used.
	 */
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/**
	 * accepts the drop object if this component allows changes {@link WorkbenchList#setAllowChange(boolean)}.
	 */
	public void drop(DropTargetDropEvent dtde) {
		if (!allowChange) {
			dtde.rejectDrop();
			return;
		} else {
			Transferable transfer = dtde.getTransferable();
			dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			boolean success = false;
			try {
				Object[] dropList = null;
				// The array flavor is preferred; plain strings are split with stringToArray into
				// several entries.
				if (transfer.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {
					dropList = (Object[]) transfer.getTransferData(ObjectTransferable.ArrayFlavor);
				} else if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					String val = (String) transfer.getTransferData(DataFlavor.stringFlavor);
					dropList = WorkbenchUtils.stringToArray(val);
				}
				if (dropList != null) {
					// getWorkbenchListModel returns null for other model types, so dropping onto
					// such a list throws here.
					WorkbenchListModel model = getWorkbenchListModel();
					for (int i = 0, n = dropList.length; i < n; i++) {
						model.add(WorkbenchUtils.getStringForObject(dropList[i]));
					}
					success = true;
				}
			} catch (UnsupportedFlavorException ufe) {
				ConsoleLogger.warn(ufe);
			} catch (IOException e) {
				ConsoleLogger.error(e);
			} finally {
				dtde.dropComplete(success);
			}
		}
	}

	/**
	 * not used.
	 */
	public void dragExit(DropTargetEvent dte) {
	}

	/**
	 * if a WorkbenchList is read-only must be than non-editable by users.
	 */
	public void setAllowChange(boolean val) {
		this.allowChange = val;
		// Paste is kept in step with allowChange so Ctrl+V cannot bypass a read-only list.
		this.pasteAction.setAllowPaste(val);
	}

	public boolean allowChange() {
		return allowChange;
	}

	public void setLoading() {
		setListData(WorkbenchUtils.loadingList);
	}

	protected void fireSelectionValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
		// adjusting events are not passed on to listeners
		if (isAdjusting == true) {
			return;
		}
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		ListSelectionEvent e = null;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ListSelectionListener.class) {
				if (e == null) {
					e = new ListSelectionEvent(this, firstIndex, lastIndex,
							isAdjusting);
				}
				((ListSelectionListener) listeners[i + 1]).valueChanged(e);
			}
		}
	}

	public boolean shouldDisallowNoSelection() {
		return disallowNoSelection;
	}

	/**
	 * add a list listener which keeps this list from having a null selection
	 */
	public void setDisallowNoSelection(boolean b) {
		this.disallowNoSelection = b;
		Object[] listeners = listenerList.getListenerList();
		ListSelectionListener listener = null;
		// At most one DisallowNoSelectionListener is tracked, so repeated calls with true do not
		// add duplicates.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ListSelectionListener.class
					&& listeners[i + 1] instanceof DisallowNoSelectionListener) {
				listener = (ListSelectionListener) listeners[i + 1];
				break;
			}
		}
		if (disallowNoSelection) {
			if (listener == null) {
				addListSelectionListener(new DisallowNoSelectionListener());
			}
		} else {
			// When no listener was found this removes null, which has no effect.
			removeListSelectionListener(listener);
		}
	}

	private class DisallowNoSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			// Reselects the first index of the change when it empties the selection, and posts a
			// status message; firstIndex of -1 leaves the list unselected.
			if (getSelectedIndex() == -1) {
				if (e.getFirstIndex() > -1) {
					setSelectedIndex(e.getFirstIndex());
					WorkbenchFrame.getStatusBar().
							setSingleMessage(Workbench.getLocalizer().getMessage("CANNOT_DESELECT_LIST"));
				}
			}
		}
	}
}
