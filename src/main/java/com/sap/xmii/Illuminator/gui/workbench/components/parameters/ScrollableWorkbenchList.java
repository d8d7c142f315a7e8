/*
 * Wraps a WorkbenchList in a scroll pane that never takes focus itself: the scroll bars, the
 * viewport and the pane are made non-focusable, and focus that reaches the pane is passed on to
 * the list. A listener on the list's model keeps right-to-left layouts aligned, moving the
 * horizontal scroll bar back to its minimum whenever items are changed or added.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.ComponentOrientation;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Creates a listbox with scrollbars
 */
public class ScrollableWorkbenchList extends JScrollPane
	implements FocusListener{
		
	private WorkbenchList list;
	/**
	 * Creates a listbox 
	 */
	public ScrollableWorkbenchList() {
		super();
		list = new WorkbenchList();
		init();
	}

	public ScrollableWorkbenchList(WorkbenchList list) {
		super();
		this.list = list;
		init();
	}

	public ScrollableWorkbenchList(WorkbenchListModel listModel)
	{
		super();
		this.list = new WorkbenchList(listModel);
		init();
	}

	private void init()
	{
		this.getVerticalScrollBar().setFocusable(false);
		this.getHorizontalScrollBar().setFocusable(false);
		this.getViewport().setFocusable(false);
		this.setFocusable(false);
		this.setViewportView(list);
		this.setMinimumSize(WorkbenchUtils.mediumSize);
		this.setPreferredSize(WorkbenchUtils.largeSize);
		
		// Even though the pane is non-focusable, this listener lets any focus it gets go to the
		// list.
		addFocusListener(this);

		//For right-to-left locales, "scroll" the horizontal scrollbar back to the beginning
		//whenever list data is changed or added
		getList().getModel().addListDataListener(new ListDataListener(){
			private void fixScrollbar()
			{
				ComponentOrientation localeOrientation = ComponentOrientation.getOrientation( Workbench.getLocalizer().getLocale() );
				// Left-to-right locales need no correction, so nothing is scheduled for them.
				if ( localeOrientation == ComponentOrientation.RIGHT_TO_LEFT )
				{
					// The work is deferred until after the current event has been handled. It then
					// resets the scroll bar and reapplies the locale orientation to the whole
					// frame.
					SwingUtilities.invokeLater( new Runnable(){
						public void run()
						{
							JScrollBar hBar = getHorizontalScrollBar();
							int min = hBar.getMinimum();
							hBar.setValue( min );

							GUIUtilities.checkAndApplyOrientation( WorkbenchFrame.getInstance(), Workbench.getLocalizer().getLocale() );
							WorkbenchFrame.getInstance().invalidate();
						}
					} );
				}
			}
			
			/**
			 * Triggers scrollbar fix
			 */
			public void contentsChanged(ListDataEvent e) {
				fixScrollbar();
			}
			/**
			 * Triggers scrollbar fix
			 */
			public void intervalAdded(ListDataEvent e) {
				fixScrollbar();
			}
			/**
			 * Does nothing
			 */
			public void intervalRemoved(ListDataEvent e) {
				// Removing items needs no scroll bar reset.
				return;
			}
		});

	}

	public WorkbenchList getList() {
		return list;
	}
	/**
	 * Tell the list that we are in a loading state
	 */
	public void setLoading() {
		list.setLoading();
	}

	public void focusGained(FocusEvent e){
		list.grabFocus();
		list.requestFocus();
	}
	
	public void focusLost(FocusEvent e){
			
	}
}
