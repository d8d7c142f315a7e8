/*
 * A WorkbenchTable that passes its drop and drag-over events on to a value help panel. The panel
 * is kept as its shared base type together with an int tag. Whichever setPanel overload or
 * constructor supplied the panel sets the tag. drop and dragOver use the tag to cast the panel
 * back and call that panel's own method.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.ValueHelpSearchCriteriaPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.ValueHelpSearchResultPanel;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table that forwards drag and drop events to its value help panel.
 */
public class ValueHelpTable extends WorkbenchTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Receives the forwarded events. It stays null until a panel-taking constructor or setPanel
	 * supplies one.
	 */
	private AbstractCustomPanel panel;

	// 0 : Search Result Panel, 1: Search Criteria Panel
	private int type;
	
	public AbstractCustomPanel getPanel() {
		return panel;
	}

	/**
	 * The overload is chosen by the argument's static type. Each call replaces both the panel and
	 * the tag, so the last call decides where events go.
	 */
	public void setPanel(ValueHelpSearchCriteriaPanel panel) {
		this.panel = panel;
		type = 1;
	}

	public void setPanel(ValueHelpSearchResultPanel panel) {
		this.panel = panel;
		type = 0;
	}

	/**
	 * Constructors without a panel leave it unset; call setPanel before any drag reaches the
	 * table.
	 */
	public ValueHelpTable() {
	}

	public ValueHelpTable(TableModel parameterTableModel) {
		super(parameterTableModel);
	}

    public ValueHelpTable( TableModel model, TableColumnModel colModel, boolean hasRowHeader ) {
        super( model, colModel, hasRowHeader );
    }

    /**
     * Each constructor that takes a panel sets the tag exactly as the matching setPanel overload
     * does.
     */
    public ValueHelpTable( TableModel parameterTableModel, ValueHelpSearchCriteriaPanel panel ) {
		super(parameterTableModel);
		this.panel = panel;
		type = 1;
	}

	public ValueHelpTable( TableModel parameterTableModel, ValueHelpSearchResultPanel panel ) {
		super(parameterTableModel);
		this.panel = panel;
		type = 0;
	}

    public ValueHelpTable( TableModel model, TableColumnModel colModel, boolean hasRowHeader, ValueHelpSearchCriteriaPanel panel ) {
        super( model, colModel, hasRowHeader );
        this.panel = panel;
        type = 1;
    }

    public ValueHelpTable( TableModel model, TableColumnModel colModel, boolean hasRowHeader, ValueHelpSearchResultPanel panel ) {
        super( model, colModel, hasRowHeader );
        this.panel = panel;
        type = 0;
    }
	
	/**
	 * The superclass drop is not called, so a drop is handled only by the bound panel.
	 */
	@Override
	public void drop( DropTargetDropEvent dtde ) {

		if (type == 0) {
            ((ValueHelpSearchResultPanel)panel).drop(dtde);
		}
		else if (type == 1) {
			((ValueHelpSearchCriteriaPanel)panel).drop(dtde);
		}
	}

	@Override
	public void dragOver( DropTargetDragEvent dtde ) {
		// Drag-over feedback comes from the same panel, chosen by the same tag check as drop.
		if (type == 0) {
            ((ValueHelpSearchResultPanel)panel).dragOver(dtde);
		}
		else if (type == 1) {
			((ValueHelpSearchCriteriaPanel)panel).dragOver(dtde);
		}
	}
}
