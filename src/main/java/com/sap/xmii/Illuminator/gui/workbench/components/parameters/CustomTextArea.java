/*
 * A word-wrapping text area whose caret keeps its highlight and whose context menu is built on
 * first use and then reused. The mouse listener added in init requests focus on click, press and
 * release, and hands the popup trigger to the menu. Text transfer actions are then attached
 * through WorkbenchTransferHandler.assignTextActions.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.components.popups.TextContextMenu;
import com.sap.xmii.xacute.editors.shared.components.StayHighlightedCaret;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextArea;

public class CustomTextArea extends JTextArea{

	private TextContextMenu menu=null;
		

	public CustomTextArea(){
		super();
		init();
	}

	public CustomTextArea(int rows, int c , String text){
		this(rows, c);
		init();
		this.setText(text);
	}

	public CustomTextArea(int rows, int c){
		super(rows, c);
		init();
	}

	private void init(){
		// Wraps the caret that the JTextArea constructor installed rather than replacing it
		// outright.
		this.setCaret(new StayHighlightedCaret(this.getCaret()));
		this.setLineWrap(true);
		this.setWrapStyleWord(true);
		this.addMouseListener(new MouseListener(){
			 public void mouseClicked(MouseEvent e){
                CustomTextArea.this.requestFocus();
            }	
			public void mouseEntered(MouseEvent e){}
			public void mouseExited(MouseEvent e){}
			public void mousePressed(MouseEvent e){
				 CustomTextArea.this.requestFocus();
				if(e.isPopupTrigger())
					mouseReleased(e);
			}
			public void mouseReleased(MouseEvent e){
                CustomTextArea.this.requestFocus();
				// Shows the menu for the popup trigger; mousePressed delegates here for
				// platforms that report the trigger on press.
				if(e.isPopupTrigger()){
					Component comp = (Component)e.getSource();
                    comp.requestFocusInWindow();
					// One menu is kept per text area and is bound to the event's source component
					// on each popup.
					if(menu==null){
						menu = new TextContextMenu(CustomTextArea.this);
					}
                    menu.setTextComponent(comp);
                    menu.show(comp,e.getX(),e.getY());
				}
			}
		});

		WorkbenchTransferHandler.assignTextActions(this);
	}
	
	/**
	 * With no selection the string goes in at the caret: caret 3 in "hello" with "ab" gives
	 * "helablo". Otherwise it replaces the selected text.
	 */
	public void insertOrOverwrite(String str) {
		int caretPos = this.getCaretPosition();
		if(this.getSelectionEnd() == this.getSelectionStart()) {
			this.insert(str, caretPos);
				this.requestFocusInWindow();
		}
		else {
			this.replaceSelection(str);
		}

	}
	

}
