/*
 * Builds and shows modal JOptionPane dialogs, laid out in the orientation of a given locale and
 * with mnemonics from a CommonLocalizer, then turns the user's choice into an int. Each show
 * method creates the pane and wraps it in a JDialog placed relative to the parent. It then blocks
 * in setVisible(true) until the dialog closes, and maps pane.getValue() either to an index into
 * the options array or to the Integer the pane itself set. showDialog supplies localized
 * Yes/No/Cancel/OK labels that are cached in static arrays. showOptionDialogWithOverwriteBox adds
 * one static checkbox whose state persists across calls and is read afterwards through
 * shouldOverwrite.
 */
package com.sap.xmii.applet.dialogs;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.command.CommandApplet;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.MnemonicUtils;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class CustomOptionPaneBuilder {

	/**
	 * Returns the index of the clicked entry in options, or an Integer value set by the pane, or
	 * CLOSED_OPTION when the value is null or matches no option; a null locale falls back to US.
	 */
	public static int showOptionDialog(Component parentComponent, Object message, String title,
			int optionType, int messageType, Icon icon, Object[] options,
			Object initialValue, Locale locale, CommonLocalizer localizer) throws HeadlessException
	{
		try
		{
			if(locale == null)
				locale = Locale.US;
			
			// Only String messages go through enableMultiline with a newline separator; component
			// or array messages reach the pane unchanged.
			if (message instanceof String)
				message = StringUtil.enableMultiline((String) message, "\n");
				
	        JOptionPane pane = new JOptionPane(message, messageType,
	                                           optionType, icon,
	                                           options, initialValue);

	        JDialog dialog = pane.createDialog(parentComponent, title);
		        
			if(locale == null)
				locale = Locale.US;
	         
			ComponentOrientation localeOrientation = ComponentOrientation.getOrientation(locale);
			dialog.applyComponentOrientation(localeOrientation);
			dialog.setLocationRelativeTo(parentComponent);			
			 
			// Option dialog with mnemonics
	        MnemonicUtils.setupMnemonics(localizer, dialog);
	        
	        // The focus listener is added only when the parent is a CommandApplet in accessibility
	        // mode; other parents keep the default focus handling.
	        if (parentComponent instanceof CommandApplet)
	        {
	        	if (((CommandApplet)parentComponent).isAccessibility())
	        	{
			        // Accessibility mode: request focus whenever the dialog window is activated
	        		dialog.addWindowListener(new WindowAdapter(){
	        			public void windowActivated(WindowEvent evt)
	        			{
	        				evt.getWindow().requestFocus();
	        			}
	        		});
	        	}
	        }
	        
			// Resize the window slightly so that it repaints
			dialog.setSize(dialog.getWidth()+2, dialog.getHeight()+2);

	        // The dialog from createDialog is modal, so this call blocks until it closes and
	        // getValue below reads the final choice.
	        dialog.setVisible(true);
	        
	        Object selectedValue = pane.getValue();
	     
	        // Map the selected value to the index of the chosen option
	        if (selectedValue != null) 
	        {
	            if (selectedValue instanceof Integer) 
	                return ((Integer)selectedValue).intValue();
	            int counter = 0, maxCounter = options.length;
	            for (counter = 0; counter < maxCounter; counter++) 
	            {
	                if (options[counter].equals(selectedValue))
	                    return counter;
	            }
	        }
	        return JOptionPane.CLOSED_OPTION;
		}
		catch (HeadlessException e)
		{
			// Without a display the caller gets CANCEL_OPTION, so headless runs take the cancel
			// path instead of seeing the exception.
			return JOptionPane.CANCEL_OPTION;
		}
	}

	//=======================================================
	// Localized replacements for the standard JOptionPane option dialogs
	//=======================================================
	static String[] YES_NO = null;
	/**
	 * These label arrays, together with YES_NO above, are filled on first use from whichever
	 * localizer is passed at that time and then reused unchanged on every later call, so a later
	 * localizer does not change the button labels.
	 */
	static String[] YES_NO_CANCEL = null; 
	static String[] OK_CANCEL = null;
	/**
	 * type is the message type and option the option type; defaultOption indexes the chosen label
	 * array, so for OK_CANCEL_OPTION 0 preselects OK and 1 Cancel. Any RuntimeException, including
	 * an index outside the array, is logged and returned as CANCEL_OPTION.
	 */
	public static int showDialog(Component parentComponent, String msg, String title, int type, int option, int defaultOption, Locale l, CommonLocalizer ml)
	{
		int ret = JOptionPane.CLOSED_OPTION;
		
		try
		{
			msg = StringUtil.enableMultiline(msg, "\n");
			
			String[] options = null; 

			switch(option)
			{
				case JOptionPane.YES_NO_OPTION:
					if(YES_NO == null)
						YES_NO = new String[] { ml.getLabel("XBUT_YES"), ml.getLabel("XBUT_NO") };                            
					options = YES_NO;
					break;

				case JOptionPane.YES_NO_CANCEL_OPTION:
					if(YES_NO_CANCEL == null)
						YES_NO_CANCEL = new String[] { ml.getLabel("XBUT_YES"), ml.getLabel("XBUT_NO"), ml.getLabel("XBUT_CANCEL") };  
					options = YES_NO_CANCEL;
					break;

				case JOptionPane.OK_CANCEL_OPTION:
					if(OK_CANCEL == null)
						OK_CANCEL = new String[] { ml.getLabel("XBUT_OK"), ml.getLabel("XBUT_CANCEL") };                          
					options = OK_CANCEL;
					break;

				// Any other option type leaves options null, so the pane uses its own
				// look-and-feel buttons and its value comes back as an Integer.
				default:
			}

			//=======================================================
			// Make the default button follow the focus
			//=======================================================                        
			UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

			JOptionPane pane = null;
			if(options != null)
			{
				pane = new JOptionPane(msg, type, option, null, options, options[defaultOption]);					
			}
			else
				pane = new JOptionPane(msg, type, option);

			JDialog dialog = pane.createDialog(parentComponent, title);

			if(l == null)
				l = Locale.US;
	         
			ComponentOrientation lo = ComponentOrientation.getOrientation(l);
			dialog.applyComponentOrientation(lo);     
			dialog.setLocationRelativeTo(parentComponent);
			
			// Option dialog with mnemonics
	        MnemonicUtils.setupMnemonics(ml, dialog);	
			
			//-------------------------------------------------------------------                
			// Keep the default button so focus can be forced onto it
			// once the dialog is activated
			//-------------------------------------------------------------------                
			JButton defaultButton = dialog.getRootPane().getDefaultButton();
			
			final JDialog fdialog = dialog;
			// Taken before the root pane's default button is cleared below, so the listener still
			// holds the original button.
			final JButton fdefaultButton = defaultButton;
			// The listener removes itself on the first activation, so focus is forced onto the
			// default button only once and not each time the window regains focus.
			dialog.addWindowListener(new WindowAdapter()
										{
											public void windowActivated(WindowEvent evt) 
											{
												if(fdefaultButton != null)
													fdefaultButton.requestFocus();
												fdialog.removeWindowListener(this);
											}					
										});
			pane.selectInitialValue();			
			dialog.getRootPane().setDefaultButton(null); 
			dialog.setVisible(true);			
			 
			Object selectedValue = pane.getValue();
			
			if (selectedValue == null)
			{
				ret = JOptionPane.CLOSED_OPTION;
			}
			else if (selectedValue instanceof Integer)
			{
				ret=((Integer)selectedValue).intValue();
			}
			else if (options != null)
			{
				int n=0;
				// The choice is compared by its String form against the labels, and the first
				// match wins. For the Yes/No arrays, indexes 0, 1 and 2 equal YES_OPTION,
				// NO_OPTION and CANCEL_OPTION, so a click on the second label gives n = 1, which
				// is NO_OPTION. If nothing matches, ret stays at CLOSED_OPTION.
				String sValue = String.valueOf(selectedValue);
				for (int arraysize=options.length; n<arraysize; n++)
				{
					if (sValue.equals(options[n]))
					{
						ret=n;
						break;
					}
				}
			}
			else
			{
				ret = JOptionPane.CLOSED_OPTION;
			}
		}
		catch(java.lang.NullPointerException ex)
		{
			ConsoleLogger.error("null ptr exception", ex);
			ret = JOptionPane.CANCEL_OPTION;
		}
		catch (java.awt.HeadlessException e)
		{
			ret = JOptionPane.CANCEL_OPTION;
		}
		catch(java.lang.RuntimeException ex)
		{
			ConsoleLogger.error("runtime exception", ex);
			ret = JOptionPane.CANCEL_OPTION;
		}
		
		return ret;
	}


    // Below are options to allow users to avoid having to click overwrite to files
    static JCheckBox overwriteAllBox = new JCheckBox();
	
	/**
	 * Follows the same flow as showOptionDialog, plus the shared overwrite checkbox labelled from
	 * the localizer. The box is shown only when overwriteBox is true, and its checked state is not
	 * reset here, so a tick from an earlier dialog carries over until setSelected is called.
	 */
	public static int showOptionDialogWithOverwriteBox(Component parentComponent, Object message, String title,
			int optionType, int messageType, Icon icon, Object[] options,
			Object initialValue, Locale locale, CommonLocalizer localizer, boolean overwriteBox) throws HeadlessException
	{
		try
		{
			if(locale == null)
				locale = Locale.US;
			
			if (message instanceof String)
				message = StringUtil.enableMultiline((String) message, "\n");
				
	        JOptionPane pane = new JOptionPane(message, messageType,
	                                           optionType, icon,
	                                           options, initialValue);
	        overwriteAllBox.setText(localizer.getLabel("XCKL_AUTO_OVERWRITE"));
	        pane.add(overwriteAllBox, pane);
	        pane.setBorder(BorderFactory.createEtchedBorder());
	        
	        GridBagConstraints c = new GridBagConstraints();
	        c.weightx = .03d;
	        c.anchor = GridBagConstraints.LINE_START;
	        pane.add(overwriteAllBox, c);
	        
	        setOverwriteVisible(overwriteBox);
	        

	        JDialog dialog = pane.createDialog(parentComponent, title);
		        
			if(locale == null)
				locale = Locale.US;
	         
			ComponentOrientation localeOrientation = ComponentOrientation.getOrientation(locale);
			dialog.applyComponentOrientation(localeOrientation);
			dialog.setLocationRelativeTo(parentComponent);			
			 
			// Option dialog with mnemonics
	        MnemonicUtils.setupMnemonics(localizer, dialog);
	        
	        if (parentComponent instanceof CommandApplet)
	        {
	        	if (((CommandApplet)parentComponent).isAccessibility())
	        	{
			        // Accessibility mode: request focus whenever the dialog window is activated
	        		dialog.addWindowListener(new WindowAdapter(){
	        			public void windowActivated(WindowEvent evt)
	        			{
	        				evt.getWindow().requestFocus();
	        			}
	        		});
	        	}
	        }
	        
			// Resize the window slightly so that it repaints
			dialog.setSize(dialog.getWidth()+2, dialog.getHeight()+2);

	        dialog.setVisible(true);
	        
	        Object selectedValue = pane.getValue();
	     
	        // Map the selected value to the index of the chosen option
	        if (selectedValue != null) 
	        {
	            if (selectedValue instanceof Integer) 
	                return ((Integer)selectedValue).intValue();
	            int counter = 0, maxCounter = options.length;
	            for (counter = 0; counter < maxCounter; counter++) 
	            {
	                if (options[counter].equals(selectedValue))
	                    return counter;
	            }
	        }
	        return JOptionPane.CLOSED_OPTION;
		}
		catch (HeadlessException e)
		{
			return JOptionPane.CANCEL_OPTION;
		}
    }
    
    /**
     * Reads the shared checkbox, so call it after a show method returns to get the state the user
     * left; it stays false until the box is ticked by the user or set through setSelected.
     */
    public static boolean shouldOverwrite() {
        return overwriteAllBox.isSelected();    	
    }
    
    /**
     * Only toggles visibility and keeps the selection, so a hidden box can still make
     * shouldOverwrite return true.
     */
    public static void setOverwriteVisible(boolean visible) {
    	overwriteAllBox.setVisible(visible);
    }
    
    // False by default
    public static void setSelected(boolean selected) {
    	overwriteAllBox.setSelected(selected);
    }
    
	
}
