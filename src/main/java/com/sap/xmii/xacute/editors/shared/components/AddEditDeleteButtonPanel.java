/*
 * Shows Add, Edit and Delete buttons in a left-aligned row with localized labels and relays their
 * clicks to one parent listener. The panel listens to its own buttons and re-issues each click as
 * a new ActionEvent whose source is the panel, with a per-button id and the button's label as the
 * command. Callers can also reach, enable, disable or hide each button on its own.
 */
package com.sap.xmii.xacute.editors.shared.components;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class AddEditDeleteButtonPanel extends JPanel implements ActionListener
{
	private JButton btnAdd;
	private JButton btnEdit;
	private JButton btnDelete;
	/**
	 * May be null; clicks are then dropped without notice.
	 */
	private ActionListener listener = null;

	public AddEditDeleteButtonPanel( ActionListener parentListener  )
	{
		super();
		setLayout( new FlowLayout( FlowLayout.LEFT ));
		listener = parentListener;
		btnAdd = new JButton( Workbench.getLocalizer().getLabel( "XBUT_ADD" ) );
		btnEdit = new JButton( Workbench.getLocalizer().getLabel( "XBUT_EDIT" ) );
		btnDelete = new JButton( Workbench.getLocalizer().getLabel( "XBUT_DELETE" ) );

		// FlowLayout sizes components by their preferred size, so setPreferredSize is what keeps
		// each button at 80 by 24; the setSize calls are replaced at the next layout.
		Dimension dButton = new Dimension ( 80, 24 );
		btnAdd.setSize( dButton );
		btnEdit.setSize( dButton );
		btnDelete.setSize( dButton );
		btnAdd.setPreferredSize( dButton );
		btnEdit.setPreferredSize( dButton );
		btnDelete.setPreferredSize( dButton );

		btnAdd.addActionListener( this );
		btnEdit.addActionListener( this );
		btnDelete.addActionListener( this );

		add( btnAdd );
		add( btnEdit );
		add( btnDelete );

		return;
	}

	public JButton getAddButton()
	{
		return btnAdd;
	}

	public JButton getEditButton()
	{
		return btnEdit;
	}

	public JButton getDeleteButton()
	{
		return btnDelete;
	}

	public void setAddButtonEnabled( boolean bFlag )
	{
		btnAdd.setEnabled( bFlag );
	}

	public void setDeleteButtonEnabled( boolean bFlag )
	{
		btnDelete.setEnabled( bFlag );
	}

	public void setEditButtonEnabled( boolean bFlag )
	{
		btnEdit.setEnabled( bFlag );
	}

	//Used for handling general case of all the button enabled/disabled
	public void setEnabled( boolean val )
	{
		// Sets the panel and all three buttons at once; a per-button setter called afterwards can
		// still change a single button.
		super.setEnabled( val );
		btnAdd.setEnabled( val );
		btnDelete.setEnabled( val );
		btnEdit.setEnabled( val );
	}

	public void setEditButtonVisible( boolean visible )
	{
		btnEdit.setVisible( visible );
	}

	public void setAddButtonVisible( boolean visible )
	{
		btnAdd.setVisible( visible );
	}

	public void setDeleteButtonVisible( boolean visible )
	{
		btnDelete.setVisible( visible );
	}

	/**
	 * The ids are Add 100, Delete 101 and Edit 102, not in on-screen order. The command is the
	 * localized label and so changes with the locale, which makes the id the stable way for the
	 * parent to tell the buttons apart.
	 */
	public void actionPerformed( ActionEvent e )
	{
		// Buttons are matched by reference; at most one of the three separate checks can match a
		// given event.
		if( e.getSource() == btnAdd )
		{
			if( listener != null )
				listener.actionPerformed(
					new ActionEvent( this, 100, btnAdd.getText() ) );
		}

		if( e.getSource() == btnEdit )
		{
			if( listener != null )
				listener.actionPerformed(
					new ActionEvent( this, 102, btnEdit.getText() ) );
		}

		if( e.getSource() == btnDelete )
		{
			if( listener != null )
				listener.actionPerformed(
					new ActionEvent( this, 101, btnDelete.getText() ) );
		}
	}
}
