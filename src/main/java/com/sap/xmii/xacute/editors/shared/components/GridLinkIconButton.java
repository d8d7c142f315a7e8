package com.sap.xmii.xacute.editors.shared.components;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.I5GridURLEditorDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * This class creates a JButton styled like an icon button to be used in a cell of a 
 * table. Pressing it opens a link editor dialog and fires a PropertyChangeEvent
 * when the link or the target changes. <br>
 */
public class GridLinkIconButton extends JButton implements  ActionListener {

	/**
	 * Generic ID.
	 */
	private static final long serialVersionUID = 1156903270503556169L;
	/**
	 * The link, target and query path are null when the single-argument constructor is used.
	 */
	private String link;
	private String target;
	private String queryPath;

	/**
	 * Constructor <br>
	 */
	public GridLinkIconButton(final String link) {
		// This constructor adds no action listener, so pressing the button opens no dialog and the
		// link stays unset.
		super();
		
		setAlignmentX(7.0F);
		updateIcon(link);
		setText(Workbench.getLocalizer().getLabel("XBUT_EDIT"));
		
	}


	public GridLinkIconButton(final String link,final String target,final String queryPath) {
		super();
		this.link=link;
		this.target=target;
		this.queryPath=queryPath;
		
		addActionListener(this);
		setAlignmentX(7.0F);
		setText(Workbench.getLocalizer().getLabel("XBUT_EDIT"));
		// The icon is set after the text. updateIcon only swaps when no icon is set or the
		// opposite icon is shown.
		updateIcon(link);

	}
	
	
	
	public String getLink() {
		return link		;
	}


	public void setLink(String link) {
		this.link = link;
	}


	public String getTarget() {
		return target;
	}


	public void setTarget(String target) {
		this.target = target;
	}


	public String getQueryPath() {
		return queryPath;
	}


	public void setQueryPath(String queryPath) {
		this.queryPath = queryPath;
	}


	/**
	 * Opens the link editor dialog and, if confirmed, stores the new link and target
	 * and fires a property change for the link, or else for the target, if it changed.
	 * @param e				the action event.
	 */
	public void actionPerformed(ActionEvent e) {

		I5GridURLEditorDialog linkDialog = new I5GridURLEditorDialog(queryPath,link,target);
		linkDialog.show();
		if(linkDialog.wasOKPressed()) {
		
			String oldLink = link;
			String oldTarget = target;
		
			link = linkDialog.getUrlAreaText();
			target=linkDialog.getSelectedTarget();
			
			// Only one event fires per edit. When both values change, only "link" is reported,
			// which is still enough to stop a GridLinkCellEditor.
			if (!Objects.equals(oldLink, link)) {
				firePropertyChange("link", oldLink, link); 
			}
			else if (!Objects.equals(oldTarget, target)) {
				firePropertyChange("target", oldTarget, target); 
			}	
				
			
		}
		// The icon is updated even when the dialog was cancelled, so a new button shows the right
		// icon.
		updateIcon( link );
		
	}

	/**
	 * This method sets the edited or not edited icon depending on whether
	 * the given link is empty.<br>
	 * @param link			    the link to check.
	 */
	public void updateIcon( String link ) {

		Icon icon = this.getIcon();
		// The icon is changed only when it is null or the opposite state icon. Any other icon set
		// from outside is left alone.
		if ( StringUtil.isNullOrEmpty(link) &&  (icon == null || icon == WorkbenchIcons.EDITED_ICON) )
			setIcon( WorkbenchIcons.NOT_EDITED_ICON );
		else if ( !StringUtil.isNullOrEmpty(link) && (icon == null || icon == WorkbenchIcons.NOT_EDITED_ICON) )
			setIcon( WorkbenchIcons.EDITED_ICON );
	}
}
