/*
 * Keeps one shared Swing panel showing the action view of the selected file, replacing its centre
 * component whenever the selection changes. The instance, action tree and placeholder are static,
 * so all callers share one tree whose model is refilled from each file's properties.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ActionPanel extends JPanel
{
	private static ActionPanel instance = null;
	private static ActionTree actionTree = new ActionTree();
	private static JComponent actionComponent = null;

	private static JPanel emptyComponent;

	static {
		emptyComponent = new JPanel();
		emptyComponent.setBorder(BorderFactory.createEtchedBorder());
	}

	private ActionPanel()
	{
		// Passing null installs the etched placeholder and clears the tree, so the panel is never
		// empty after construction.
		setActionCanvas(null); // it sets the correct component
		setFocusable(false);
		WorkbenchDragAndDropAdapter.getInstance().setActionPanel(this);
	}

	public void setActionCanvas(IFileInfo file)
	{
		removeAll();
		actionComponent = null;
		if (file == null) {
			actionComponent = emptyComponent;
			actionTree.clear();
		} else {
			// The tree model is loaded before the file builds its panel, so that panel receives a
			// tree already holding this file's properties.
			actionTree.getActionModel().setActionList(file.getProperties());
			actionComponent = file.getActionPanel(actionTree);
		}
		setLayout(new BorderLayout());
		add(actionComponent, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * Returns the Action Tree component (JTree) residing in the panel.
	 * @return Action Tree Panel.
	 */
	public static ActionTree getActionTree()
	{
		if (actionTree==null) {
			actionTree = new ActionTree();
		}
		return actionTree;
	}

	/**
	 * Returns the Action Panel object
	 * @return Action Panel object
	 */
	public static ActionPanel getInstance() {
		if (instance == null) {
			instance = new ActionPanel();
		}
		return instance;
	}

	public void setEnabled(boolean flag)
	{
		actionTree.setEnabled(flag);
		super.setEnabled(flag);
	}

	public static JComponent getFocusableComponent()
	{
		return actionTree;
	}

}
