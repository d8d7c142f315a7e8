package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.AbstractBottomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.xacute.editors.transaction.GUIObjectModel;
import com.sap.xmii.xacute.editors.transaction.GenericLayoutControl;
import com.sap.xmii.xacute.editors.transaction.acctree.AccTransactionTree;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * The LinkEditorBottomPanel is a bottom panel that is only used as a holder for the LinkEditorPanel.
 */
public class LinkEditorBottomPanel extends AbstractBottomPanel {
	// singleton instance
	private static LinkEditorBottomPanel instance = null;
	// the embedded panel, using the close listener of the central display
	private static LinkEditorPanel linkEditorPanel =
			new LinkEditorPanel(CentralDisplay.getCloseListener(), null, null);

	/**
	 * Constructor
	 */
	private LinkEditorBottomPanel() {
		// Starts hidden, removable and shareable; the single LinkEditorPanel is built once in the
		// static initializer and shared by every use of this panel.
		super();
		setTitle(Workbench.getLocalizer().getLabel("XTAB_LINKS"));
		setDisplay(false);
		setRemovable(true);
		// setShareable takes an int here, not a boolean.
		setShareable(1);
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		add(linkEditorPanel, c);

		setMinimumSize(new Dimension(300, 325));
	}

	/**
	 * Method getInstance.
	 */
	public static LinkEditorBottomPanel getInstance() {
		// Lazy creation with no synchronization; getInstance should be called from the Swing event
		// thread only.
		if (instance == null) {
			instance = new LinkEditorBottomPanel();
		}
		return instance;
	}

	/**
	 * Method getEditor.
	 */
	public static LinkEditorPanel getEditor() {
		// Returns the static panel even before getInstance has run, since it is created at class
		// load.
		return linkEditorPanel;
	}

	@Override
	public Action[] getActions() {
		return null;
	}

	@Override
	public void close() {
		// Closing only detaches the object model; the shared panel itself is kept for later reuse.
		linkEditorPanel.removeObjectModel();
	}

	/**
	 * Marks the current file as changed when the link editor reports changes.
	 */
	PropertyChangeListener hasChangesListener = null;

	@Override
	public void activate() {
		super.activate();
		linkEditorPanel.enableObjectModel();
		// The listener is created once and reused, so remove in deactivate finds the same object
		// that activate added.
		if (hasChangesListener == null) {
			hasChangesListener = new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Only a change to true marks the file; a reset to false never clears the
					// file's changed flag.
					if (evt.getPropertyName().equals("hasChanges")) {
						AbstractFileInfo currentFile = FileHolder.getInstance().getCurrentFile();
						if (currentFile != null && evt.getNewValue().equals(true)) {
							currentFile.setHasChanges(true);
						}
					}
				}
			};
		}
		// Added on every activate; an activate without a matching deactivate registers it twice.
		linkEditorPanel.addPropertyChangeListener("hasChanges", hasChangesListener);
	}

	@Override
	public void deactivate() {
		super.deactivate();
		linkEditorPanel.disableObjectModel();
		if (hasChangesListener != null) {
			linkEditorPanel.removePropertyChangeListener("hasChanges", hasChangesListener);
		}
	}

	@Override
	public void setTargetComponent(JComponent comp) {
		// sets the object model of the single shared LinkEditorPanel
		if (comp instanceof GenericLayoutControl) {
			GUIObjectModel model = ((GenericLayoutControl) comp).getObjectModel();
			getEditor().setObjectModel(model);

			// check the selections concerning the entire model
			if (model.isHasSelections()) {
				// Only the first selected object becomes the context when several are selected.
				getEditor().setContext(model.getTransaction(), model.getSelectedObjects().get(0));
			} else {
				getEditor().setContext(model.getTransaction(), null);
			}
		} else if (comp instanceof AccTransactionTree) {
			GUIObjectModel model = ((AccTransactionTree) comp).getGUIObjectModel();
			getEditor().setObjectModel(model);
			// As in the layout branch, no selection clears the context.
			if (model.isHasSelections()) {
				getEditor().setContext(model.getTransaction(), model.getSelectedObjects().get(0));
			} else {
				getEditor().setContext(model.getTransaction(), null);
			}
		} else {
			// Any other component type turns the editor off.
			deactivate();
		}
	}

	/*
	 * This bottom panel although sharable takes a large part of the
	 * central region as preferred size
	 * 
	 * @see
	 * com.sap.xmii.Illuminator.gui.workbench.components.desktop.AbstractDesktopElement
	 * #getPreferredSnapToHeight()
	 */
	@Override
	public int getPreferredSnapToHeight() {
		return 450;
	}
}
