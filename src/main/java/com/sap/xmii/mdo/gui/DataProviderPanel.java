/*
 * Lets the user edit the data-provider settings of the MDO definition that FileHolder currently
 * holds, and writes each edit straight back into that definition. The constructor reads the
 * definition's mode, builds the controls and lays them out; an extra custom-table-name row appears
 * only for persisted or joined mode. populate fills the controls from a definition and, for
 * persisted and unrecognised modes, starts a background worker that asks the server for dataset
 * details to decide the table-name controls. setupTemplateUpdaters must be called separately to
 * attach the listeners that push edits into the definition and mark it changed.
 * enableTableNameChangeListener keeps checkbox changes made during that worker from being written
 * back.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTreeModel;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.Result;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataProviderPanel extends AbstractCustomPanel implements ActionListener
{
	private static final long serialVersionUID = 4748342980174643331L;
	/**
	 * Its path text field holds the data-provider path; the document listener in
	 * setupTemplateUpdaters resolves its class on every edit.
	 */
	private FileLoaderPanel loaderPanel;
	
	/**
	 * Shows the resolved class, or the markers "<not found>" and "<invalid>", which the path
	 * listener compares against to decide whether Lifecycle is enabled.
	 */
	private JTextField typeField;
		
	private ButtonGroup modeGroup;
	private JRadioButton persistMode;
	private JRadioButton onDemandMode;
	private JComboBox persistenceModesBox;
	private JComboBox logLevelBox;
	private JLabel persistLabel;
	private JLabel logLevelLabel;
		
	/**
	 * Prefix shown before a user-defined table name; populateTableName drops the first five
	 * characters of the server name, the same length as this text, before filling the field.
	 */
	private JLabel customNamespaceLabel=new JLabel("MIIG_");
	
	private JCheckBox userInputTableBox;
	
	private JTextField userInputTableField;
	
	/**
	 * Stays false while populateTableName sets the checkbox, so those programmatic changes are not
	 * copied into the definition or flagged as edits.
	 */
	private boolean enableTableNameChangeListener = false;
	
	/**
	 * Mode read once at construction; it only decides whether the table-name row is laid out,
	 * while populate reads the mode again.
	 */
	private int mode;
	/**
	 * Constructor
	 */
	public DataProviderPanel()
	{
		// Order matters: layoutObjects reads mode and adds the components that createLayoutObjects
		// builds.
		createLayoutObjects();
		layoutObjects();
	}

	/**
	 * create all required objects
	 */
	protected void createLayoutObjects()
	{
		// Assumes the current file is an MDO definition; any other type fails the cast.
		MDODefinitionInfo info = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
		MDODefinition definition = info.getMdoDefinition();
		
		mode = definition.getMode();
		
		modeGroup = new ButtonGroup();
		persistMode = new JRadioButton(Workbench.getLocalizer().getLabel("XBUT_PERSIST_MODE"));
		onDemandMode = new JRadioButton(Workbench.getLocalizer().getLabel("XBUT_ONDEMAND_MODE"));
		modeGroup.add(persistMode);
		modeGroup.add(onDemandMode);
		
		userInputTableField = new JTextField(14);
		// Starts disabled; the checkbox listener or populateTableName enables it.
		userInputTableField.setEnabled(false);
		
		((AbstractDocument) userInputTableField.getDocument()).setDocumentFilter(new Limit12Characters());
		
		customNamespaceLabel.setVisible(false);
		
		userInputTableBox = new JCheckBox();
		
		// The mode buttons only display the mode; populate selects them in code.
		persistMode.setEnabled(false);
		onDemandMode.setEnabled(false);
		
		persistMode.addActionListener(this);
		onDemandMode.addActionListener(this);
		
		
		loaderPanel = new FileLoaderPanel(50);

		loaderPanel.setClassType("MDODataSource");

		typeField = new JTextField(20);
		typeField.setEditable(false);

		// Filled with the PersistenceType names, so the shared combo listener can map the selected
		// string back to a type.
		persistenceModesBox = new JComboBox(PersistenceType.getNames());

		persistLabel = Workbench.getLocalizer().getJLabel("XFLD_PERSIST", persistenceModesBox);

		logLevelBox = new JComboBox(LogLevel.getNames());
		
		logLevelLabel = Workbench.getLocalizer().getJLabel("XFLD_LOG_LEVEL", logLevelBox);
	}

	/**
	 * layout the objects
	 */
	protected void layoutObjects()
	{
		JPanel buttonGrpPanel=new JPanel();
		buttonGrpPanel.add(persistMode);
		buttonGrpPanel.add(onDemandMode);
		
		JPanel innerPanel=new JPanel();
		innerPanel.setLayout(new GridBagLayout());
		// Each row puts a label in column 0 (weight 0.1) and its control in column 1 (weight 0.4),
		// then advances gridy.
		GridBagConstraints c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.insets=ParameterPanel.parameterPanelInsets;
		c.anchor=GridBagConstraints.FIRST_LINE_START;
		
		c.fill=GridBagConstraints.NONE;
		c.gridwidth=1;
		c.weightx=0.1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DATA_PROVIDER", loaderPanel), c);
		c.gridx++;
		c.fill=GridBagConstraints.NONE;
		c.weightx=0.4;
		innerPanel.add(loaderPanel, c);
		
		c.gridx=0;
		c.gridy++;
		c.gridwidth=1;
		c.fill=GridBagConstraints.NONE;
		c.weightx=0.1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_TYPE", typeField), c);
		c.gridx++;
		c.fill=GridBagConstraints.NONE;
		c.weightx=0.4;
		innerPanel.add(typeField, c);
		
		c.gridx=0;
		c.gridy++;
		c.gridwidth=1;
		c.fill=GridBagConstraints.NONE;
		c.weightx=0.1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MODE", buttonGrpPanel), c);
		c.gridx++;
		c.fill=GridBagConstraints.NONE;
		c.weightx=0.4;
		innerPanel.add(buttonGrpPanel, c);
		
		c.gridx=0;
		c.gridy++;
		c.gridwidth=1;
		c.fill=GridBagConstraints.NONE;
		c.weightx=0.1;
		innerPanel.add(persistLabel, c);
		c.gridx++;
		c.fill=GridBagConstraints.NONE;
		c.weightx=0.4;
		innerPanel.add(persistenceModesBox, c);

		c.gridx=0;
		c.gridy++;
		c.gridwidth=1;
		c.fill=GridBagConstraints.NONE;
		c.weightx=0.1;
		innerPanel.add(logLevelLabel, c);
		c.gridx++;
		c.fill=GridBagConstraints.NONE;
		c.weightx=0.4;
		innerPanel.add(logLevelBox, c);
		
		// Uses the mode read at construction, so the table-name row is not added or removed if the
		// mode changes later.
		if(mode==MDOConstants.PERSISTED_DATA_MODE || mode==MDOConstants.JOINED_MODE){
			c.gridx=0;
			c.gridy++;
			c.gridwidth=1;
			c.fill=GridBagConstraints.NONE;
			c.weightx=0.1;
			innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_CUSTOM_DATASET_NAME", userInputTableField), c);
			c.gridx++;
			c.fill=GridBagConstraints.NONE;
			c.weightx=0.4;
			innerPanel.add(userInputTableBox, c);
			
			JPanel tableNamePanel = new JPanel();
			tableNamePanel.setLayout(new GridBagLayout());
			GridBagConstraints d=new GridBagConstraints();
			d.gridx=0;
			d.gridy=0;
			d.insets=ParameterPanel.parameterPanelInsets;
			d.anchor=GridBagConstraints.FIRST_LINE_START;
			
			d.fill=GridBagConstraints.NONE;
			d.gridwidth=1;
			d.weightx=0.1;
			tableNamePanel.add(customNamespaceLabel, d);
			d.gridx=1;
			// The row and weight set here are c's, not d's, so the name panel goes one row below
			// the checkbox in column 1, while inside it the field takes d column 1 beside the
			// prefix label.
			c.gridy++;
			c.fill=GridBagConstraints.NONE;
			c.weightx=0.4;
			tableNamePanel.add(userInputTableField, d);
			
			innerPanel.add(tableNamePanel, c);

			
		}

		setLayout(new BorderLayout());

		// PAGE_START keeps the rows packed at the top instead of stretched over the panel.
		add(innerPanel, BorderLayout.PAGE_START);
	}
	
	/**
	 * Resolves the provider's class and returns it, or "" when it is missing or is neither
	 * "Transaction" nor a query template; for "Transaction" the persistence and log-level controls
	 * are shown, for a query template they are hidden. In the two "" cases their visibility is
	 * left as it was.
	 */
	private String setFileClass(String dataProvider)
	{
		String sClass = WorkbenchUtils.checkOrLoadFileClass(dataProvider);
		
		if (StringUtil.isNullOrEmpty(sClass))
		{
			typeField.setText("<not found>");
			
			return "";
		}
		
		if (!sClass.equals("Transaction") && !TemplateType.isQueryTemplate(sClass))
		{
			typeField.setText("<invalid>");

			return "";
		}

		setShowTransactionParameters("Transaction".equals(sClass));

		typeField.setText(sClass);

		return sClass;
	}

	private void setShowTransactionParameters(boolean b)
	{
		persistenceModesBox.setVisible(b);
		
		logLevelBox.setVisible(b);
		
		persistLabel.setVisible(b);
		
		logLevelLabel.setVisible(b);
	}
	
	public String getDataSource()
	{
		// Returns the raw path text without checking it.
		return loaderPanel.getFilePathField().getText();
	}

	public void populate(ICategory category, IFileInfo file)
	{
		// The instanceof test also rejects null.
		if (file == null || !(file instanceof MDODefinitionInfo))
			return;
		
		MDODefinition def = ((MDODefinitionInfo) file).getMdoDefinition();

		String dataProvider = def.getDataProvider();
		// If setupTemplateUpdaters has already run, this setText fires the path listener, which
		// stores the path again and marks the file changed.
		loaderPanel.getFilePathField().setText(dataProvider);

		setFileClass(dataProvider);
		
		PersistenceType ptype = def.getPersistenceMode();
		LogLevel log = def.getLogLevel();
		
		// Missing values fall back to ON_ERROR_PERSIST and ERROR in the combos.
		if(ptype!=null){
			persistenceModesBox.setSelectedItem(ptype.getName());
		}else{
			persistenceModesBox.setSelectedItem(PersistenceType.ON_ERROR_PERSIST.getName());
		}
		if(log!=null){
			logLevelBox.setSelectedItem(log.getText());
		}else{
			logLevelBox.setSelectedItem(LogLevel.ERROR.getText());
		}
		
		int mode = def.getMode();
		switch (mode)
		{
			case MDOConstants.PERSISTED_DATA_MODE:
				persistMode.setSelected(true);
				populateTableName(((MDODefinitionInfo) file));
				break;
			case MDOConstants.ON_DEMAND_MODE:
				onDemandMode.setSelected(true);
				break;
			// Any other mode, such as joined, leaves both buttons clear but still loads the
			// table-name details.
			default:
			{
					 persistMode.setSelected(false);
					 onDemandMode.setSelected(false);
					 populateTableName(((MDODefinitionInfo) file));
					 
			}
		}

	}
	
	
	private void populateTableName(final MDODefinitionInfo info)
	{
		if(info==null){
			return;
		}
		
		// Cleared before the worker starts and set again only at the end of construct.
		enableTableNameChangeListener=false;
		
		ThreadCreator worker = new ThreadCreator()
		{
			@Override
			public Object construct()
			{
				Result result = new Result();
				
				try
				{
					/* get dataset details from server */

					StringBuilder parameters = new StringBuilder();
					// Builds, for example,
					// "Server=MDOConnector&Content-Type=text/xml&Mode=DatasetDetails&MDO="
					// followed by the definition's full path.
					parameters.append("Server=" + "MDOConnector").append("&Content-Type=text/xml&Mode=DatasetDetails&MDO=").append(
							info.getFullPath());

					String content = ClientCatalogUtilities.postServiceConnection(WorkbenchFrame.getServiceConnection(), "Illuminator",
							parameters.toString());

					// An empty reply is handled like a failed call and falls through to the catch
					// block.
					if (content == null || content.length() == 0)
						throw new Exception("No Response From Server");

					Document doc = XMLHandler.createDocument(content);

					Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
					if (eError != null)
					{
						String errorText = XMLHandler.getNodeValue(eError);
						// Strips the exception class prefix so only the connection message
						// remains.
						if (errorText.startsWith("java.net.ConnectException: "))
							errorText = errorText.substring("java.net.ConnectException: ".length(), errorText.length());

						throw new Exception(errorText);
					}

					NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
					
					// Both entries stay null when the reply has no rows.
					String[] data = new String[2];
					
					if (rows.getLength() > 0)
					{
						Node row = rows.item(0);
						
						// Expects the row's first child to hold the dataset name and its next
						// sibling the user-defined flag.
						Node dataset = row.getFirstChild();
						
						data[0]=dataset.getTextContent();
						
						Node hasUserDefinedTableNameNode = dataset.getNextSibling();
						
						data[1] = hasUserDefinedTableNameNode.getTextContent();
						
					}
					result.list = data;
				}
				catch (Exception ex)
				{
					// On any failure both entries are null, so the decision below uses the values
					// stored in the definition.
					result.list = new String[2];
					result.ex = ex;
				}

				MDODefinition mdoDefinition = info.getMdoDefinition();
				
				Object[] data = result.list;
				
				String tableName = (String) data[0];
				
				boolean hasUserDefinedTableName = false;
				// A null or unparsable flag counts as false.
				try{
					hasUserDefinedTableName= ConversionUtil.stringToBoolean((String) data[1]);
				}catch(Exception e){
					hasUserDefinedTableName=false;
				}

				// Example: a server reply of "MIIG_ORDERS" with flag "true" checks and locks the
				// box, shows the prefix and puts "ORDERS" in a read-only field.
				if(hasUserDefinedTableName){
					
					userInputTableBox.setSelected(true);
					userInputTableBox.setEnabled(false);
					customNamespaceLabel.setVisible(true);
					userInputTableField.setText(tableName.substring(5));
					userInputTableField.setEditable(false);
					
				}else if(!hasUserDefinedTableName && !StringUtil.isNullOrEmpty(tableName)){
					userInputTableBox.setSelected(false);
					userInputTableBox.setEnabled(false);
					customNamespaceLabel.setVisible(false);
					userInputTableField.setText(tableName);
					userInputTableField.setEditable(false);
				}else{
					userInputTableBox.setSelected(mdoDefinition.isHasUserDefinedTableName());
					userInputTableBox.setEnabled(true);
					customNamespaceLabel.setVisible(mdoDefinition.isHasUserDefinedTableName());
					userInputTableField.setText(mdoDefinition.getUserDefinedTableName());
					userInputTableField.setEditable(mdoDefinition.isHasUserDefinedTableName());
					userInputTableField.setEnabled(mdoDefinition.isHasUserDefinedTableName());
					
				}
				
				
				enableTableNameChangeListener=true;
				
				return result;
			}//method
			
			public void finished(){
				
				
				
			}
		};
		
		worker.start();
		
		
	}//method
		
	/**
	 * initialize all listener and updateable objects
	 */
	public void setupTemplateUpdaters()
	{
		// On each path edit: resolve and store the class and path, enable Lifecycle only for a
		// non-empty, resolvable path in persisted mode, mark the file changed and refresh the
		// action tree.
		loaderPanel.getFilePathField().getDocument().addDocumentListener(new DocumentListener() {
			private void update(DocumentEvent e)
			{
				try
				{
					String txt = e.getDocument().getText(0, e.getDocument().getLength());
					
					MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
					
					if (StringUtil.isNullOrEmpty(txt))
					{
						typeField.setText("");
						
						mdo.getMdoDefinition().setDataProviderClass("");
					}
					else
						mdo.getMdoDefinition().setDataProviderClass(setFileClass(txt));
					
					mdo.getMdoDefinition().setDataProvider(txt);
					
					List<ICategory>categories = mdo.getProperties();
					
					for (ICategory category : categories)
					{
						// Only the first category named "Lifecycle" is changed; the break skips
						// the rest.
						if (!category.getName().equals("Lifecycle"))
							continue;
						
						// Relies on the marker strings that setFileClass writes into typeField.
						if (!StringUtil.isNullOrEmpty(txt) 
								&& 
								!typeField.getText().equals("<not found>")
								&&
								!typeField.getText().equals("<invalid>")
								&&
								mdo.getMdoDefinition().getMode()==MDOConstants.PERSISTED_DATA_MODE)
						{
							category.setEnabled(true);
						}
						else
							category.setEnabled(false);
						
						break;
					}//for
					
					mdo.setHasChanges(true);

					if (ActionPanel.getActionTree().getModel() instanceof ActionTreeModel)
						((ActionTreeModel)ActionPanel.getActionTree().getModel()).refreshList();
				}
				catch (BadLocationException ex)
				{}
			}

			public void changedUpdate(DocumentEvent e)
			{
				update(e);
			}

			public void insertUpdate(DocumentEvent e)
			{
				update(e);
			}

			public void removeUpdate(DocumentEvent e)
			{
				update(e);
			}
		});

		// One listener serves both combos and tells them apart by event source.
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();

				if (e.getSource() == persistenceModesBox)
				{
					// Maps the selected name back through PersistenceType, matching how the combo
					// was filled.
					PersistenceType type = PersistenceType.getPersistenceTypeFromString((String)persistenceModesBox.getSelectedItem());
				
					mdo.getMdoDefinition().setPersistenceMode(type);

					mdo.setHasChanges(true);
				}
				else if (e.getSource() == logLevelBox)
				{
					LogLevel level = LogLevel.getLevel((String)logLevelBox.getSelectedItem());
				
					mdo.getMdoDefinition().setLogLevel(level);

					mdo.setHasChanges(true);
				}
			}//actionPerformed
		};
		
		persistenceModesBox.addActionListener(l);
		logLevelBox.addActionListener(l);
		
		
        // Copies the full text on every edit; this listener has no flag check, so
        // populateTableName's setText also writes into the definition.
        userInputTableField.getDocument().addDocumentListener(new DocumentListener() {
            
            private void update(DocumentEvent e)
            {
            	MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
            	MDODefinition definition = mdo.getMdoDefinition();
            	
            	definition.setUserDefinedTableName(userInputTableField.getText());
            }
            
            public void removeUpdate(DocumentEvent e)
            {
                update(e);
            }
            
            public void insertUpdate(DocumentEvent e)
            {
                update(e);
            }
            
            public void changedUpdate(DocumentEvent e)
            {
                update(e);
            }
        });
        
        
        userInputTableBox.addChangeListener(new ChangeListener()
		{

			public void stateChanged(ChangeEvent e)
			{
				
				// Ignores the changes populateTableName makes while it fills the controls.
				if(enableTableNameChangeListener){
				
					MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
					
					boolean val = ((JCheckBox)e.getSource()).isSelected();
					
					userInputTableField.setEnabled(val);
					userInputTableField.setEditable(val);
					
					mdo.getMdoDefinition().setHasUserDefinedTableName(val);
					// Shows the prefix only while the user-defined name is on, in step with the
					// field's enabled state.
					customNamespaceLabel.setVisible(val);
				
					mdo.setHasChanges(true);
				}

			}
		});
	}

	public void actionPerformed(ActionEvent e)
	{
		// A mode is stored only when its button becomes selected; the deselect events of the group
		// are ignored.
		if(e.getSource()==persistMode){
			
			MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
			
			if(persistMode.isSelected()){
				
				mdo.getMdoDefinition().setMode(MDOConstants.PERSISTED_DATA_MODE);
				mdo.setHasChanges(true);
			}
				
		}else if(e.getSource()==onDemandMode){
			
			MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
			
			if(onDemandMode.isSelected()){
				
				mdo.getMdoDefinition().setMode(MDOConstants.ON_DEMAND_MODE);
				mdo.setHasChanges(true);
			}
			
		}
	}
	
	
	/**
	 * Rejects the whole insert when the result would pass 12 characters, instead of cutting it;
	 * the English locale gives the same upper-casing whatever the default locale is.
	 */
	private class Limit12Characters extends DocumentFilter {
		 @Override
		 public void insertString(FilterBypass fb, int offset, String	string, AttributeSet attr) throws BadLocationException { 

		  // Example: 10 characters plus a pasted "abc" gives 13, so nothing is inserted.
		  if ((fb.getDocument().getLength() + string.length()) > 12) {
		   return;
		  } 
		  fb.insertString(offset, string.toUpperCase(Locale.ENGLISH), attr);
		 }
		 @Override
		 public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {

		  // The replaced length is subtracted first: 12 characters with 2 selected and "xyz" typed
		  // gives 12 - 2 + 3 = 13, which is rejected.
		  if ((fb.getDocument().getLength() - length +	text.length()) > 12) {
		   return; 
		  } 
		  fb.replace(offset, length, text.toUpperCase(Locale.ENGLISH), attrs); 
		 } 
		}

	
	
	
}//class
