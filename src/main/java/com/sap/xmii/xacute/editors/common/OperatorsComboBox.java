/*
 * A combo box of operator and punctuation tokens that writes the picked token into an attached
 * text component. createBox fills the items and registers one item listener, which reads the
 * target from the textComponent field. The constructor sets that field through setChangeListener,
 * and calling setChangeListener again sends later picks to a different component.
 */
package com.sap.xmii.xacute.editors.common;

import com.sap.lhcommon.util.StringUtil;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class OperatorsComboBox extends JComboBox {
	/**
	 * The dropdown shows these tokens in this order, after a leading empty entry.
	 */
	private static final String[] tokens = { "and", "or", ">", "<", ">=", "<=", "==", "!=", "&&", "||", "+", "-", "*", "/", "%",
		"!", "^", "&", "(", ")", ",", "#" };
	public static final long serialVersionUID = 0L;
	
	private JTextComponent textComponent;

	public OperatorsComboBox( JTextComponent comp ) {
		super();
		createBox();
		setChangeListener( comp );
	}
	
	private void createBox() {
		// Picking the empty first entry does nothing, because the listener returns on an empty
		// string. The listener is registered only after the items are added, so the automatic
		// selection of this first entry fires nothing into it.
		addItem( "" );
		int n = tokens.length;
		for ( int i = 0; i < n; i++ ) {
			addItem( tokens[i] );
		}
		addItemListener(
		
			new ItemListener() {
				public void itemStateChanged( ItemEvent e ) {
					// Only SELECTED events act and the matching DESELECTED event for the previous
					// item is skipped, so one pick inserts once. Choosing the token that is
					// already selected fires no event, so nothing is inserted.
					if ( e.getStateChange() != ItemEvent.SELECTED ) return;
					Object val = e.getItem();
					if ( val == null )  {
						return;
					}
					String selectedItem = String.valueOf( val );
					if ( StringUtil.isNullOrEmpty( selectedItem ) ) return;
					if ( textComponent == null ) return;
					// For a text area the token goes in at the caret when nothing is selected, or
					// replaces the selection. For example, with "a b" and the caret after "a ",
					// picking ">" gives "a >b". Any other text component has its whole text
					// replaced by the token.
					if ( textComponent instanceof JTextArea ) {
						JTextArea textarea = ( JTextArea ) textComponent;
						if ( textarea.getSelectionStart() == textarea.getSelectionEnd() ) {
							textarea.insert( selectedItem, textComponent.getCaretPosition() );
						} else {
							textarea.replaceSelection( selectedItem );
						}
					} else {
						textComponent.setText( selectedItem );
					}
				}
			}
			
		);
	}
	
	/**
	 * A null component turns every pick into a no-op through the null check in the listener.
	 */
	public void setChangeListener( JTextComponent comp ) {
	  this.textComponent = comp;
	}

}
