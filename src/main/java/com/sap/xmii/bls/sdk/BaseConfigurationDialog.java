/*
 * Provides the base for modal action configuration dialogs that are owned by the workbench frame
 * and return an ActionDialogResult. A caller first calls initialize, which stores the
 * configuration, localizer and read-only flag, sizes the dialog, and runs the subclass's load to
 * build and fill it. It then sets the title, centers the dialog, and disables editing when
 * read-only. createOKCancelPanel wires OK, Cancel, Help and Escape back to this dialog, so
 * actionPerformed handles validation, saving through saveData, cancelling and help. showDialog
 * then blocks while the modal dialog is shown and returns the stored or overridden result.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.gui.table.ComponentTable;
import com.sap.lhcommon.gui.table.LaterImmutableTableModel;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JScrollBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public abstract class BaseConfigurationDialog extends JDialog implements ActionListener, IConfigurationDialog {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Escape action: runs the cancel hook and disposes without assigning result, so showDialog
	 * returns whatever result already holds, which is CANCEL unless something changed it.
	 */
	private final class CloseWindowActionHandler extends AbstractAction {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent e) {
			performCancel();
			dispose();
		}

	}

	private IActionConfiguration configuration = null;
	private CommonLocalizer localizer = null;
	/**
	 * Starts as CANCEL, so closing the dialog without pressing OK yields CANCEL.
	 */
	private ActionDialogResult result = ActionDialogResult.CANCEL;
	/**
	 * Used by showDialog only when useOverrideResult is true; overrideResult sets both fields.
	 */
	private ActionDialogResult overrideResult;
	private boolean useOverrideResult;
	/**
	 * Set by createOKCancelPanel from the configuration; when null the help button is disabled and
	 * performHelp does nothing.
	 */
	private	String helpFile = null;
	/**
	 * Applied by initialize rather than the constructor, so the size is set just before load
	 * builds the content.
	 */
	private final int width, height;
	private final String title;
	private boolean readonly;
        private ConfigurationDialogLabelLocalizationType localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN;
	
	/**
	 * Called from initialize after configuration, localizer and readonly are stored, and before
	 * the read-only pass, so components added here are also disabled.
	 */
	protected abstract void load();

	/**
	 * Reached only through performOK after validateOK returns true; an exception keeps the dialog
	 * open and shows an error.
	 */
	protected abstract void saveData();
	
	/**
	 * Returning false keeps the dialog open with no message and leaves result unchanged.
	 */
	protected boolean validateOK()
	{
		return true;
	}
	
	public BaseConfigurationDialog(int initialWidth, int initialHeight) {
		this(initialWidth, initialHeight, null);
	}
	
	public BaseConfigurationDialog(int initialWidth, int initialHeight, String title) {
		// The workbench frame is the owner and true makes the dialog modal, so setVisible(true) in
		// showDialog blocks until dispose.
		super(WorkbenchFrame.getInstance(), true);
		this.width = initialWidth;
		this.height = initialHeight;
		this.title = title;
		this.useOverrideResult = false;
		this.overrideResult = ActionDialogResult.CANCEL;
		this.readonly = false;
	}
	
	@Override
	public final void initialize(final IActionConfiguration configuration,
			final ConfigurationDialogLabelLocalizationType localizationType, 
			final CommonLocalizer localizer, boolean readonly) {
		this.configuration = configuration;
		this.localizer = localizer;
		this.readonly = readonly;
                this.localizationType = localizationType;
		setSize(width, height);
                load();
                // NON_LOCALIZABLE uses the raw action type as the title. Otherwise an explicit
                // title key wins, and if there is none the key is built from the type, so "Assign"
                // becomes "XTIT_ASSIGN". With no title and no configuration the title is left
                // unset.
                if (localizationType == ConfigurationDialogLabelLocalizationType.NON_LOCALIZABLE) {
                    if (this.configuration != null) {
                        setTitle(this.configuration.getActionType());
                    } else {
                        setTitle("");
                    }
                } else {
                    if (title != null) {
                        setTitle(localizer.getLabel(title));
                    } else if (this.configuration != null) {
                        // Locale.ENGLISH keeps the uppercase key the same whatever the default
                        // locale is.
                        setTitle(localizer.getLabel("XTIT_" + this.configuration.getActionType().toUpperCase(Locale.ENGLISH)));
                    }
                }
		// Runs after setSize, because the centering point is computed from the current size.
		center();
		requestFocusInWindow();
		// The default close is turned off so that the window listener below can run the cancel
		// hook and force the result to CANCEL before disposing.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                performCancel();
                result = ActionDialogResult.CANCEL;
                BaseConfigurationDialog.this.dispose();
            }
        });
		// localizer must be non-null here in every localization mode.
		GUIUtilities.checkAndApplyOrientation(this, localizer.getLocale());
		if(this.readonly)
		{
			BaseConfigurationDialog.setComponentReadonly(this, this.readonly);
		}	
	}
	
	/**
	 * Recursively enables or disables the editable children of the container.
	 * @param container the container to walk.
	 * @param readonly whether the components become read-only.
	 */
	private static void setComponentReadonly(final Container container, boolean readonly)
	{
		// Walks only direct children and recurses into nested containers, tab contents and menu
		// items.
		boolean enabled = !readonly;
			
		Component component;
		final int controlCount = container.getComponentCount();
		for (int loop = 0; loop < controlCount; loop++) {
			component = container.getComponent(loop);

			// Skip labels, which are always enabled
			if (component instanceof JLabel) continue;
			
			if(component instanceof JComponent)
			{
				// The focus listener is added to every non-label JComponent, whether the dialog is
				// read-only or not.
				WorkbenchUtils.checkAndAddFocusListener(((JComponent)component));
			}
			
			// Text fields also get a grey or white background and the matching editable flag, in
			// addition to being disabled below.
			if(component instanceof JTextField)
			{
				if(!enabled)
				{				
					component.setBackground(Color.lightGray);
					((JTextField)component).setEditable(enabled);
				}
				else if(enabled)
				{
					component.setBackground(Color.white);
					((JTextField)component).setEditable(enabled);
				}
			}
	
                        // Only tables whose model is a LaterImmutableTableModel have their
                        // editable flag changed.
                        if (component instanceof ComponentTable) {
                            ComponentTable t = (ComponentTable) component;
                            if (t.getModel() instanceof LaterImmutableTableModel) {
                                t.setEditable(enabled);
                            }
			}
			
			// Scroll bars stay enabled so read-only content can still be scrolled.
			if (component instanceof JScrollBar)
			{
				continue;
			}

			// A menu's items are recursed into, and the menu itself is still disabled further
			// down.
			if (component instanceof JMenu)
			{
				final JMenu mnu = (JMenu) component;
				for (int i = 0; i < mnu.getMenuComponentCount(); i++) {
					setComponentReadonly((Container)mnu.getMenuComponent(i), readonly);
				}
			}
			else
			if (component instanceof JTabbedPane)
			{
				final JTabbedPane tp = (JTabbedPane) component;
				for (int i = 0; i < tp.getTabCount(); i++)
				{
					setComponentReadonly((Container)(tp.getComponentAt(i)), readonly);
				}
			}
			else
			{
				if (component instanceof Container)
				{
					// The OK/Cancel panel is neither recursed into nor disabled, so Cancel and
					// Help keep working; OK is disabled separately by createOKCancelPanel.
					if (component instanceof OKCancelButtonPanel)
						continue;

					setComponentReadonly((Container)component, readonly);
				}
			}
			// Applied after any recursion into the component's children.
			component.setEnabled(enabled);
		}
	}
	
	/**
	 * Requires initialize to have stored the configuration first, because its help file is read
	 * below. The target becomes the panel's listener, so its buttons call actionPerformed.
	 */
	protected static OKCancelButtonPanel createOKCancelPanel(final BaseConfigurationDialog target, final GridBagConstraints constraints) {
		final OKCancelButtonPanel okPanel = new OKCancelButtonPanel(target, target.localizer);
		target.getContentPane().add(okPanel, constraints);
		// Makes Enter press OK.
		target.getRootPane().setDefaultButton(okPanel.getOKButton());
		// Escape is bound both when focus is inside the panel and anywhere in the window, and both
		// routes use the same "escape" action.
		okPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		okPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		okPanel.getActionMap().put("escape", target.new CloseWindowActionHandler());
		target.helpFile = target.configuration.getHelpFile();
		if (target.helpFile == null)
		{
			okPanel.getHelpButton().setEnabled(false);
		}
		else
		{
			okPanel.getHelpButton().setEnabled(true);
		}
		
		if(target.readonly)
		{
			okPanel.setOKButtonEnabled(false);
		}
		else
		{
			okPanel.setOKButtonEnabled(true);		
		}
		return okPanel;
	}

	@Override
	public void loadLinks(IActionConfiguration config,
                        ConfigurationDialogLabelLocalizationType localizationType, CommonLocalizer localizer) {
            this.localizationType = localizationType;
	}

	@Override
	public final ActionDialogResult showDialog(final Window parent) {
            // The result stays ERROR if showing the dialog throws.
            ActionDialogResult result = ActionDialogResult.ERROR;
            try {
                setVisible(true);
                
                // An override set during the dialog takes precedence over the OK/CANCEL result
                // stored by the handlers.
                if(useOverrideResult){
                    result = this.overrideResult;
                }
                else
                {
                	result = this.result;	
                }
            } catch (final Exception ex) {
                    result = ActionDialogResult.ERROR;	
            }
            return result;
	}

	protected final void center() {
		final Point location = ActionUtilities.getCenteringPoint(this.getSize());
		setLocation(location);
	}

	@Override
	public void dispose() {
		// remove all action listeners
		removeActionListeners(this);
		super.dispose();
	}
	
	/**
	 * Buttons are not searched for child components; every other container is searched
	 * recursively.
	 */
	private void removeActionListeners(Container parentContainer) {
		Component[] components = parentContainer.getComponents();
		for (int i = 0, n = components.length; i < n; i++) {
			if (components[i] instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) components[i];
				ActionListener[] actionListeners = button.getActionListeners();
				for (int j = 0, o = actionListeners.length; j < o; j++) {
					button.removeActionListener(actionListeners[j]);
					actionListeners[j] = null;
				}
			} else if (components[i] instanceof Container) {
				removeActionListeners((Container)components[i]);
			}		
		}
	}

	/**
	 * Unified events handler.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// The outer catch shows failures that escape the branches, such as the exception that
		// performHelp throws.
		try
		{
	        boolean dispose = false;
	        // Event IDs come from the OK/Cancel panel. Any other ID is ignored.
	        if (e.getID() == OKCancelButtonPanel.OK_ID) {
	            try {
	            	final boolean validated = validateOK();
	            	
	            	// If validation fails, dispose stays false and the dialog remains open for
	            	// correction.
	            	if(validated)
	            	{
		                performOK();
		                result = ActionDialogResult.OK;
		                dispose = true;
	            	}
	            } catch (final Exception ex) {
	                dispose = false;
		            WorkbenchOptionPane.showErrorDialog(BaseConfigurationDialog.this, ex);
	            }
	        } else if (e.getID() == OKCancelButtonPanel.CANCEL_ID) {
	            performCancel();
	            result = ActionDialogResult.CANCEL;
	            dispose = true;
	        } else if (e.getID() == OKCancelButtonPanel.HELP_ID) {
	            performHelp();
	        }
	        if (dispose) {
	            dispose();
	        }
		}
		catch(final Exception ex)
		{
            WorkbenchOptionPane.showErrorDialog(BaseConfigurationDialog.this, ex);			
		}
    }
	
	/**
	 * Makes the dialog return the given result instead of its own.
	 * @param result the result to return.
	 */
	protected void overrideResult(ActionDialogResult result)
	{
		useOverrideResult = true;
		overrideResult = result;
	}
	
	/**
	 * Saves the data, passing any failure on to the caller.
	 */
	protected void performOK() {
			saveData();
	}
	
	/**
	 * Performs operations associated with cancellation of the dialog.
	 *
	 */
	protected void performCancel() {
	}
	
	/**
	 * Performs the action associated with help system.
	 * @throws Exception on any help system errors.
	 */
	private final void performHelp() throws Exception {
        // Failures are rethrown with a prefixed message and shown by actionPerformed's outer
        // handler.
        try {
			if (helpFile != null) {
				HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), helpFile);
			}
        } catch (Exception e) {
        	throw new Exception("Cannot load help file: " + e.getMessage());
        }
	}	
	
	protected IActionConfiguration getConfiguration() {
		return configuration;
	}
	
	protected CommonLocalizer getLocalizer() {
		return localizer;
	}
	
	protected boolean isReadonly()
	{
		return readonly;
	}

        protected ConfigurationDialogLabelLocalizationType getLocalizationType() {
            return this.localizationType;
        }
}
