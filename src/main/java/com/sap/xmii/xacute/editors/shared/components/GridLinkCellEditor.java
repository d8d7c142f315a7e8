/*
 * Edits table cells whose values are GridLinkIconButton objects. The editor hands back the cell's
 * own button, pushes the shared query template into it and listens to it. It ends editing when the
 * button reports a new link or target, and returns that same button as the edited value.
 */
package com.sap.xmii.xacute.editors.shared.components;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class GridLinkCellEditor extends AbstractCellEditor implements TableCellEditor, PropertyChangeListener  {

	private static final long serialVersionUID = 2918675665992125565L;

	private GridLinkIconButton editButton;
	private String MappedQueryTemplate="";
	
	
	public GridLinkCellEditor(final String url, final String type, final String mappedQueryTemplate) {
		MappedQueryTemplate=mappedQueryTemplate;
		// This button is only a placeholder until the first edit, when the cell's value replaces
		// it.
		editButton = new GridLinkIconButton(url,type,MappedQueryTemplate);
	}
	
	
	
	public String getMappedQueryTemplate() {
		return MappedQueryTemplate;
	}



	public void setMappedQueryTemplate(String mappedQueryTemplate) {
		MappedQueryTemplate = mappedQueryTemplate;
	}



	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		editButton = (GridLinkIconButton)value;
		editButton.setQueryPath(MappedQueryTemplate);
		
		// Removing before adding keeps a single registration even when the same button is edited
		// again.
		editButton.removePropertyChangeListener(this);
		editButton.addPropertyChangeListener(this);
		
		return this.editButton;
	}

	
	public Object getCellEditorValue() {
		return editButton;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ( (evt.getPropertyName()).equals("link") || (evt.getPropertyName()).equals("target") )
			stopCellEditing();
	}

}
