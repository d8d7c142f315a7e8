package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.common.ui.focus.WorkbenchFocusListenerFactory;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JScrollPane;

/**
 * Creates a scrollable text area within a JScrollpane.
 * The size is 260x90 min, 340x130 preferred
 * and 450x250 max.
 */
public class ScrollableTextArea extends JScrollPane
	implements FocusListener {
		
	private CustomTextArea area;
	/**
	 * Creates a scrollable text area
	 * @param x passed on to the CustomTextArea
	 * @param y passed on to the CustomTextArea
	 */
	public ScrollableTextArea(int x, int y) {
		// The area is created before init, which installs it as the viewport view.
		super();
		area = new CustomTextArea(x, y);
		init();
	}

	public ScrollableTextArea(CustomTextArea list) {
		super();
		area = list;
		init();
	}

	private void init(){
		setViewportView(area);
		this.getVerticalScrollBar().setFocusable(false);
		this.getHorizontalScrollBar().setFocusable(false);
		this.getViewport().setFocusable(false);
		// The scroll pane and its bars never take focus, so tabbing lands on the text area
		// directly.
		this.setFocusable(false);
		setMinimumSize(new Dimension(260, 90));
		setPreferredSize(new Dimension(340, 130));
		setMaximumSize(new Dimension(450, 250));

		// Focus changes on the area are reported through a listener built for this pane.
		area.addFocusListener(WorkbenchFocusListenerFactory.createListener(this));
	}

	public CustomTextArea getTextArea() {
		return area;
	}
	public String getText(){
		return area.getText();
	}
	
	public void setText(String text){
		area.setText(text);
	}
	/**
	 * Passes any focus this pane receives on to the text area.
	 */
	public void focusGained(FocusEvent e){
		area.grabFocus();
		area.requestFocus();
	}
	
	public void focusLost(FocusEvent e){
		// nothing
	}
}
