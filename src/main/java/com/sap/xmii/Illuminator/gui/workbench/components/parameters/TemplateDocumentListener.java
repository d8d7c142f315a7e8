package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The document listener for the API templates.
 */
public class TemplateDocumentListener implements DocumentListener {
    
	/**
	 * Key of the template value that this listener writes.
	 */
	private String templateField = "";
	private IFileInfo file = null;
	
	public TemplateDocumentListener( String field, IFileInfo file ) {
		this.file = file;
		this.templateField = field;
	}
	
	public void setFile( IFileInfo file ) {
		this.file = file;
	}
	/**
	 * Copies the whole document text into the template field on every edit; errors are logged and
	 * never propagate.
	 */
	private void updateTemplate( DocumentEvent e ) {
		try {
			if ( file == null ) {
				ConsoleLogger.warn("TemplateDocumentListener: file is null");
				return;
			}
			String text = "";
			// The full text is re-read each time, so the field always mirrors the document rather
			// than the single change.
			text = e.getDocument().getText( 0, e.getDocument().getLength() );
			if ( text == null ) {
				ConsoleLogger.warn("TemplateDocumentListener: text is null");
				text = "";
			}
			((TemplateInfo)file).setValue(templateField, text);
		} catch (Exception ex) {
			ConsoleLogger.error(ex); // could not update the template info text
		}
	}
	
    // Listening to the plain text document.
    /**
     * Updates the template field with the document's text.
     */
    public void changedUpdate(DocumentEvent e) {
        updateTemplate( e );
    }
    
    // Listens to the action of 
    // adding/deleting text.
    public void insertUpdate(DocumentEvent e) {
        updateTemplate( e );
    }
    
    public void removeUpdate(DocumentEvent e) {
        updateTemplate( e );
    }
    
} // end of TemplateDocumentListener
