package com.sap.xmii.xacute.actions.file;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WriteFileDialog extends AbstractActionDialog
{
		private JTextField filePathField;
		private JList modeList;
		private DefaultListModel modeListModel;


		/**
		 * Creates a new dialog for configurating the Action Object that called it.
		 * Initializing the dialog GUI is NOT performed by the constructor.
		 * @param parentFrame The frame that serves as the parent component.
		 * @param actionObject The action object that is to be configurated using this dialog.
		 */
		public WriteFileDialog (JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction)
		{
				super(parentFrame, actionObject, transaction, selectedAction);
		}


		/**
		 * Creates a new dialog for configurating the Action Object that called it.
		 * Initializing the dialog GUI is NOT performed by the constructor.
		 * @param parentFrame The dialog that serves as the parent component.
		 * @param actionObject The action object that is to be configurated using this dialog.
		 */
		public WriteFileDialog (JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction)
		{
				super(parentFrame, actionObject, transaction, selectedAction);
		}


		/**
		 * Prepares the dialog by setting size and title.
		 */
		@Override
		public void prepareDialog ()
		{
				setSize(350, 350);
				setTitle(Workbench.getLocalizer().getLabel("XTIT_WRITE_FILE_CONFIG"));

		}

		/**
		 * Dialog interface:
		 * Creates new objects used to create the dialog.
		 */
		@Override
		public void createLayoutObjects ()
		{
				// The list model is filled from MODE_ARRAY, so each list index lines up with the
				// mode at the same array index.
				filePathField = new WorkbenchTextField(10);

				modeListModel = new DefaultListModel();
				int n = WriteFile.MODE_ARRAY.length;
				for (int i = 0; i < n; i++)
				{
						modeListModel.addElement(WriteFile.MODE_ARRAY[i]);
				}

				modeList = new JList(modeListModel);

		}

		/**
		 * Dialog interface:
		 * Lays out the dialog.
		 */
		@Override
		public void layoutMainPanel ()
		{
				JPanel mainPanel = new JPanel(new GridBagLayout());
				GridBagConstraints c = new GridBagConstraints();
				c.gridy = 0;
				c.insets = ActionUtilities.standardSquareInsets;
				c.weightx = 1;
				c.anchor = GridBagConstraints.LINE_START;
				mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FILE_PATH", filePathField), c);
				c.gridy++;
				c.weightx = 1;
				c.anchor = GridBagConstraints.CENTER;
				c.fill = GridBagConstraints.HORIZONTAL;
				mainPanel.add(filePathField, c);
				c.gridy++;
				c.weightx = 1;
				c.anchor = GridBagConstraints.LINE_START;
				c.fill = GridBagConstraints.NONE;
				mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MODE", modeList), c);
				c.gridy++;
				c.weightx = 0.4;
				c.anchor = GridBagConstraints.LINE_START;
				c.fill = GridBagConstraints.HORIZONTAL;
				mainPanel.add(new WorkbenchScrollPane(modeList), c);
				// The main panel fills the spare space and the OK panel stays at its natural size,
				// anchored at the line end.
				this.getContentPane().setLayout(new GridBagLayout());

				GridBagConstraints e = new GridBagConstraints();
				e.insets = ActionUtilities.standardSquareInsets;
				e.gridy = 0;
				e.weightx = 1;
				e.weighty = 1;
				e.fill = GridBagConstraints.BOTH;
				getContentPane().add(mainPanel, e);
				e.gridy++;
				e.weightx = 1;
				e.weighty = 0;
				e.fill = GridBagConstraints.NONE;
				e.anchor = GridBagConstraints.LINE_END;
				getContentPane().add(okPanel, e);


		}

		/**
		 * Gui->Database store method interface:
		 * Stores all changes made in the GUI to a different object -
		 * or causes them to take effect.
		 * @return Whether the method succeeded. If false is returned, the dialog will not be disposed.
		 */
		@Override
		public boolean performOK ()
		{
				((WriteFile)getAction()).setPath(filePathField.getText());
				((WriteFile)getAction()).setMode(String.valueOf (modeList.getModel().getElementAt(modeList.getSelectedIndex())));
				// Always returns true, so the dialog is disposed after every OK.
				return true;
		}

		/**
		 * Database->GUI init method interface:
		 * Configures the object to display the required data.
		 */
		@Override
		public void setAction (Object obj)
		{
				filePathField.setText(((WriteFile)getAction()).getPath());
				// Any mode other than CREATE selects index 1, the APPEND entry.
				if ( ((WriteFile)getAction()).getMode().equals(WriteFile.MODE_CREATE))
				{
						modeList.setSelectedIndex(0);
				}
				else
				{
						modeList.setSelectedIndex(1);
				}
		}


}
