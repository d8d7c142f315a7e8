/*
 * A wizard-style row of Back, Next, Cancel, Finish and Help buttons that passes clicks on to one
 * parent listener. The panel listens to each button and re-fires the click as an ActionEvent with
 * the panel as source, a per-button id and the button's label as the command. Help is laid out
 * with the others but starts hidden, and each button can be enabled or disabled on its own.
 */
package com.sap.xmii.xacute.editors.shared.components;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class BackNextCancelFinishPanel extends JPanel implements ActionListener
{
	private JButton btnBack;
	private JButton btnNext;
	private JButton btnCancel;
	private JButton btnFinish;
	private JButton btnHelp;
	private ActionListener listener = null;

	public BackNextCancelFinishPanel( ActionListener parentListener )
	{
		super();
		listener = parentListener;
		// Labels come from GUIResources rather than the workbench localizer.
		btnBack = new JButton( GUIResources.getBackLabel() );
		btnNext = new JButton( GUIResources.getNextLabel() );
		btnCancel = new JButton( GUIResources.getCancelLabel() );
		btnFinish = new JButton( GUIResources.getFinishLabel() );
		btnHelp = new JButton( GUIResources.getHelpLabel() );

		// FlowLayout uses the preferred size, so each button stays 80 by 24; the setSize calls are
		// replaced at layout.
		Dimension dButton = new Dimension ( 80, 24 );
		btnBack.setSize( dButton );
		btnNext.setSize( dButton );
		btnCancel.setSize( dButton );
		btnFinish.setSize( dButton );
		btnHelp.setSize( dButton );
		btnBack.setPreferredSize( dButton );
		btnNext.setPreferredSize( dButton );
		btnCancel.setPreferredSize( dButton );
		btnFinish.setPreferredSize( dButton );
		btnHelp.setPreferredSize( dButton );

		btnBack.addActionListener( this );
		btnNext.addActionListener( this );
		btnCancel.addActionListener( this );
		btnFinish.addActionListener( this );
		btnHelp.addActionListener( this );

		// The default FlowLayout centers the row, unlike the left-aligned Add/Edit/Delete panel.
		setLayout( new FlowLayout() );

		add( btnBack );
		add( btnNext );
		add( btnCancel );
		add( btnFinish );
		add( btnHelp );

		//Suppress the Help button by default. Screens requiring Help Button can always turn it ON.
		btnHelp.setVisible( false );

		return;
	}

	public void setBackButtonEnabled( boolean bFlag )
	{
		btnBack.setEnabled( bFlag );
	}

	public void setNextButtonEnabled( boolean bFlag )
	{
		btnNext.setEnabled( bFlag );
	}

	public void setCancelButtonEnabled( boolean bFlag )
	{
		btnCancel.setEnabled( bFlag );
	}

	public void setFinishButtonEnabled( boolean bFlag )
	{
		btnFinish.setEnabled( bFlag );
	}

	public void setHelpButtonEnabled( boolean bFlag )
	{
		btnHelp.setEnabled( bFlag );
	}

	/**
	 * FlowLayout lays out only visible components, so once shown, Help takes its place at the
	 * right end of the row.
	 */
	public void setHelpButtonVisible( boolean bFlag )
	{
		btnHelp.setVisible( bFlag );
	}

	/**
	 * The ids are Back 10, Next 11, Finish 12, Help 20 and Cancel -1; the command is the localized
	 * label, so the id is the stable key. Each check is independent, and a click on one button
	 * matches only its own check.
	 */
	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource().equals( btnBack ) )
		{
			if( listener != null )
				listener.actionPerformed(
					new ActionEvent( this, 10, btnBack.getText() ) );
		}

		if( e.getSource().equals( btnNext ) )
		{
			if( listener != null )
				listener.actionPerformed(
					new ActionEvent( this, 11, btnNext.getText() ) );
		}

		if( e.getSource().equals( btnCancel ) )
		{
			if( listener != null )
				listener.actionPerformed(
					new ActionEvent( this, -1, btnCancel.getText() ) );
		}

		if( e.getSource().equals( btnFinish ) )
		{
			if( listener != null )
				listener.actionPerformed(
					new ActionEvent( this, 12, btnFinish.getText() ) );
		}

		if( e.getSource().equals( btnHelp ) )
		{
			if( listener != null )
				listener.actionPerformed(
					new ActionEvent( this, 20, btnHelp.getText() ) );
		}
	}
}
