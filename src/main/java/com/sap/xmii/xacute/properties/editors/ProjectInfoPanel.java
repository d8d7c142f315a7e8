/*
 * Shows a project's manifest XML: read-only fields taken from the root element's attributes, an
 * editable description, and a table of custom name/value properties. The constructor builds the
 * widgets, lays them out, parses the file content into doc, and then fromXML fills the fields and
 * the sorted map custAttr. The map is shared with CustomPropertyDialog, which writes into it
 * directly. After each add, update or delete, the table model is rebuilt from the map through
 * setData and the file is flagged as changed. When the file has changes, toXML writes the
 * description, modifier and time back into doc and replaces the CustomAttributes element. In every
 * case where doc exists, it then serializes doc.
 */
package com.sap.xmii.xacute.properties.editors;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ui.AlternatingColorTable;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectInfoPanel extends JPanel implements ActionListener, KeyListener
{

//PROPERTIES
	//Text Fields
	private JTextField projectNameField;
	private JTextField projectDescField;
	private JTextField projectCreatedField;
	private JTextField projectCreatedByField;
	private JTextField versionField;
	private JTextField projectModifiedField;
	private JTextField projectModifiedByField;
	private JCheckBox systemProjectField;

	//Buttons
	private JButton addButton;
	private JButton updateButton;
	private JButton deleteButton;

	private AbstractFileInfo parentFile;

	private JTable customAttributeTable;
	private DefaultTableModel tableModel;

	private Document doc = null;
	/**
	 * Stays null until fromXML runs on a parsed document. Its comparator decides the table's row
	 * order and the order of the written XML.
	 */
	private TreeMap<String, String> custAttr = null;
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Used only to show stored timestamps, for example one with fractional seconds is shown
	 * without them.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat( DATE_FORMAT );

//CONSTRUCTORS
	public ProjectInfoPanel( AbstractFileInfo file )
	{
		super();
		parentFile = file;
		createLayoutObjects();
		layoutObjects();
		// Must follow createLayoutObjects because fromXML writes into the fields and the table
		// model. Must precede fromXML because that method reads doc.
		createDocument();
		fromXML();
	}

	//Prepare objects
	private void createLayoutObjects()
	{
		WorkbenchLocalizer localizer = Workbench.getLocalizer();

		//Create Text Fields
		projectNameField = new JTextField( 20 );
		projectNameField.setEnabled( false );

		projectDescField = new JTextField( 30 );
		// The description is the only editable field, and its key events mark the file as changed.
		projectDescField.addKeyListener( this );

		projectCreatedField = new JTextField( 20 );
		projectCreatedField.setEnabled( false );

		projectCreatedByField = new JTextField( 20 );
		projectCreatedByField.setEnabled( false );

		versionField = new JTextField( 20 );
		versionField.setEnabled( false );

		projectModifiedField = new JTextField( 20 );
		projectModifiedField.setEnabled( false );

		projectModifiedByField = new JTextField( 20 );
		projectModifiedByField.setEnabled( false );

		systemProjectField = new WorkbenchCheckBox();
		systemProjectField.setEnabled( false );

		//Create Table model
		tableModel = new DefaultTableModel()
		{
			@Override
			public boolean isCellEditable( int cellrow, int cellcol )
			{
				return false;
			}
		};
		// setData(null) returns a 0×0 array, so the table starts with headers and no rows.
		tableModel.setDataVector( setData( null ), new Object[]{localizer.getLabel( "XCOL_NAME" ), localizer.getLabel( "XCOL_VALUE" )} );

		//Create Table
		customAttributeTable = new AlternatingColorTable();
		customAttributeTable.setModel( tableModel );
		customAttributeTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		customAttributeTable.setAutoscrolls( true );
		customAttributeTable.setFocusable( true );

		//Create Buttons
		addButton = new JButton( localizer.getLabel( "XBUT_ADD" ) );
		addButton.addActionListener( this );

		updateButton = new JButton( localizer.getLabel( "XBUT_UPDATE" ) );
		updateButton.addActionListener( this );

		deleteButton = new JButton( localizer.getLabel( "XBUT_DELETE" ) );
		deleteButton.addActionListener( this );
	}

	//Arrange objects on panel
	private void layoutObjects()
	{
		WorkbenchLocalizer localizer = Workbench.getLocalizer();
		// Clears any existing children so that calling this again does not duplicate the layout.
		removeAll();

		//Default Attribute Panel
		setLayout( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = ActionUtilities.smallRectangleInsets;
		c.gridy = 0;
		c.weighty = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		add( createDefaultAttributePanel( localizer ), c );

		//Custom Attribute Panel
		c.fill = GridBagConstraints.BOTH;
		// The top panel has weighty 0 and keeps its preferred height, while this panel takes all
		// extra vertical space.
		c.weighty= 1;
		c.gridy = 1;

		add( createCustomAttributePanel( localizer ), c );
	}

	//Create Default Attribute panel
	private JPanel createDefaultAttributePanel( WorkbenchLocalizer localizer )
	{
		JPanel panel = new JPanel( new GridBagLayout() );
		panel.setBorder( BorderFactory.createTitledBorder( localizer.getLabel( "XFLD_DEFINED_PROPERTIES" ) ) );

		GridBagConstraints d = new GridBagConstraints();
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		d.insets = ActionUtilities.smallRectangleInsets;
		d.gridy = 0;
		d.gridx = 0;
		// Labels get weight 0.01 and fields 0.95, so almost all extra width goes to the field
		// columns. With fill NONE the fields keep their column width and sit at the top-left of
		// their wider cells.
		d.weightx = 0.01;
		d.fill = GridBagConstraints.NONE;

		panel.add( localizer.getJLabel( "XFLD_PROJECT_NAME", projectNameField ), d );

		d.gridx++;
		d.weightx = 0.95;
		d.weighty = 1;
		d.fill = GridBagConstraints.NONE;

		panel.add( projectNameField, d );

		d.gridx++;
		d.weightx = 0.01;
		d.fill = GridBagConstraints.NONE;

		panel.add( localizer.getJLabel( "XFLD_DESCRIPTION", projectDescField ), d );

		d.gridx++;
		d.weightx = 0.95;
		d.weighty = 1;
		d.fill = GridBagConstraints.NONE;

		panel.add( projectDescField, d );

		// 2nd row
		d.gridy++;
		d.weightx = 0.01;
		d.gridx = 0;
		d.fill = GridBagConstraints.NONE;

		panel.add( localizer.getJLabel( "XCOL_CREATED", projectCreatedField ), d );

		d.gridx++;
		d.weightx = 0.95;
		d.weighty = 1;
		d.fill = GridBagConstraints.NONE;

		panel.add( projectCreatedField, d );

		d.gridx++;
		d.weightx = 0.01;
		d.fill = GridBagConstraints.NONE;

		panel.add( localizer.getJLabel( "XCOL_CREATED_BY", projectCreatedByField ), d );

		d.gridx++;
		d.weightx = 0.95;
		d.weighty = 1;
		d.fill = GridBagConstraints.NONE;

		panel.add( projectCreatedByField, d );

		//3rd ROW
		d.gridy++;
		d.weightx = 0.01;
		d.gridx = 0;
		d.fill = GridBagConstraints.NONE;

		panel.add( localizer.getJLabel( "XCOL_MODIFIED", projectModifiedField ), d );

		d.gridx++;
		d.weightx = 0.95;
		d.weighty = 1;
		d.fill = GridBagConstraints.NONE;

		panel.add( projectModifiedField, d );

		d.gridx++;
		d.weightx = 0.01;
		d.fill = GridBagConstraints.NONE;

		panel.add( localizer.getJLabel( "XCOL_MODIFIED_BY", projectModifiedByField ), d );

		d.gridx++;
		d.weightx = 0.95;
		d.weighty = 1;
		d.fill = GridBagConstraints.NONE;

		panel.add( projectModifiedByField, d );

		//4th row
		d.gridy++;
		d.weightx = 0.01;
		d.gridx = 0;
		d.fill = GridBagConstraints.NONE;

		panel.add( localizer.getJLabel( "XCOL_SYSTEM_PROJECT", systemProjectField ), d );

		d.gridx++;
		d.weightx = 0.95;
		d.weighty = 1;
		d.fill = GridBagConstraints.NONE;

		panel.add( systemProjectField, d );

		d.gridx++;
		d.weightx = 0.01;
		d.fill = GridBagConstraints.NONE;

		panel.add( localizer.getJLabel( "XCOL_VERSION", versionField ), d );

		d.gridx++;
		d.weightx = 0.95;
		d.weighty = 1;
		d.fill = GridBagConstraints.NONE;

		panel.add( versionField, d );

		return panel;
	}

	//Create Custom Attribute Panel
	private JPanel createCustomAttributePanel( WorkbenchLocalizer localizer )
	{
		//Custom Attributes Panel
		JPanel panel = new JPanel( new GridBagLayout() );
		panel.setBorder( BorderFactory.createTitledBorder( localizer.getLabel( "XTIT_CUSTOM_ATTR_EDIT" ) ) );

		//Create a Scroll Pane for the table
		JScrollPane scroll = new JScrollPane( customAttributeTable );
		scroll.setAutoscrolls( true );

		//Layout all components on the panel
		GridBagConstraints d = new GridBagConstraints();
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		d.insets = ActionUtilities.smallRectangleInsets;
		d.gridy = 0;
		d.weightx = 1;
		d.weighty = 1;
		d.fill = GridBagConstraints.BOTH;

		panel.add( scroll,  d );

		d.gridy++;
		d.weighty= 0;
		d.fill = GridBagConstraints.NONE;
		// Right-aligns the Add/Update/Delete row under the table.
		d.anchor = GridBagConstraints.LINE_END;

		panel.add( createButtonPanel(),  d );

		return panel;
	}

	//create button panel
	private JPanel createButtonPanel()
	{
		JPanel buttonPanel = new JPanel();

		buttonPanel.setLayout( new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.smallSquareInsets;

		d.weightx = 0;
		buttonPanel.add( addButton, d );

		d.weightx = 0;
		buttonPanel.add( updateButton, d );

		d.weightx = 0;
		buttonPanel.add( deleteButton, d );
		return buttonPanel;
	}

	//Handle all actions
	@Override
	public void actionPerformed( ActionEvent e )
	{
		WorkbenchLocalizer localizer = Workbench.getLocalizer();

		// Add Property
		if( e.getSource() == addButton )
		{
			// Null name and value leave both fields empty. The dialog puts the entry into custAttr
			// itself during validation, so this method only refreshes the view.
			CustomPropertyDialog dialog = new CustomPropertyDialog(WorkbenchFrame.getInstance(), null, null, this, CustomPropertyDialog.ADD );
			dialog.show();

			if( dialog.wasOKPressed() )
			{
				//Update table model
				tableModel.setDataVector(setData( custAttr ), new Object[]{localizer.getLabel( "XCOL_NAME" ), localizer.getLabel( "XCOL_VALUE" )} );
				parentFile.setHasChanges( true );
			}
		}
		// Update property
		else if( e.getSource() == updateButton )
		{
			int selectedRow = customAttributeTable.getSelectedRow();
			if( selectedRow > -1 )
			{
				// Column 0 holds the key and column 1 the value, matching the array layout built
				// by setData.
				String name = ( String ) customAttributeTable.getValueAt( selectedRow, 0 );
				String value = ( String ) customAttributeTable.getValueAt( selectedRow, 1 );

				CustomPropertyDialog dialog = new CustomPropertyDialog( WorkbenchFrame.getInstance(), name, value, this, CustomPropertyDialog.UPDATE );
				dialog.show();

				if( dialog.wasOKPressed() )
				{
					//Update table model
					tableModel.setDataVector(setData( custAttr ), new Object[]{localizer.getLabel( "XCOL_NAME" ), localizer.getLabel( "XCOL_VALUE" )} );
					parentFile.setHasChanges( true );
				}
			}
			else
			{
				//Check if there are no items in the list
				int rowCount = customAttributeTable.getRowCount();

				// An empty table gets its own message, so the user is told there is nothing to
				// select rather than that nothing is selected.
				if( rowCount == 0 )
				{
					//There is no item in the box
					WorkbenchOptionPane.showErrorDialog(this, localizer.getError( "NO_ATTRIBUTE_DEFINED" ), localizer.getLabel( "XFLD_ERROR" ) );
					return;
				}

				if( selectedRow == -1 )
				{
					//nothing selected
					WorkbenchOptionPane.showErrorDialog(this, localizer.getError( "NO_ITEM_SELECTED" ), localizer.getLabel( "XFLD_ERROR" ) );
					return;
				}
			}
		}
		// Delete Property
		else if( e.getSource() == deleteButton )
		{
			int selectedRow = customAttributeTable.getSelectedRow();

			if( selectedRow > -1 )
			{
				String name = ( String ) customAttributeTable.getValueAt( selectedRow, 0 );

				// Removes the entry by key with no confirmation, then rebuilds the whole table
				// from the map.
				custAttr.remove( name );
				//Update table
				tableModel.setDataVector(setData( custAttr ), new Object[]{localizer.getLabel( "XCOL_NAME" ), localizer.getLabel( "XCOL_VALUE" )} );
				parentFile.setHasChanges( true );
			}
			else
			{
				//Check if there are no items in the list
				int rowCount = customAttributeTable.getRowCount();

				if( rowCount == 0 )
				{
					//There is no item in the box
					WorkbenchOptionPane.showErrorDialog(this, localizer.getError( "NO_ATTRIBUTE_DEFINED" ), localizer.getLabel( "XFLD_ERROR" ) );
					return;
				}

				if( selectedRow == -1 )
				{
					//nothing selected
					WorkbenchOptionPane.showErrorDialog(this, localizer.getError( "NO_ITEM_SELECTED" ), localizer.getLabel( "XFLD_ERROR" ) );
					return;
				}
			}
		}

	}

	private void createDocument()
	{
		try
		{
			// If the cast or the parse throws, the exception is logged and shown. doc then stays
			// null, so fromXML does nothing and toXML returns null.
			doc = XMLHandler.createDocument( ((UserContentInfo) parentFile).getContent() );
		}
		catch( Exception e )
		{
			ConsoleLogger.error( e );
			WorkbenchOptionPane.showErrorDialog( this, Workbench.getLocalizer().getError( "COULD_NOT_LOAD_XML" ), Workbench.getLocalizer().getLabel( "XFLD_ERROR" ) );
		}
	}

	private void fromXML()
	{
		if( doc == null )
			return;

		//Update dialog fields from the document
		Element root = doc.getDocumentElement();

		// DOM getAttribute returns an empty string for a missing attribute, so a missing name
		// shows as an empty field.
		projectNameField.setText( root.getAttribute( "Project_Name" ) );

		if( !StringUtil.isNullOrEmpty( root.getAttribute( "Project_Description" ) ) )
			projectDescField.setText( root.getAttribute( "Project_Description" ) );

		// parseBoolean is true only for "true" in any case, so a missing or other value leaves the
		// box cleared.
		systemProjectField.setSelected( Boolean.parseBoolean( root.getAttribute( "System_Project" ) ) );

		if( !StringUtil.isNullOrEmpty( root.getAttribute( "Project_Created" ) ) )
		{
			// valueOf expects the JDBC form yyyy-mm-dd hh:mm:ss[.fffffffff]; any other non-empty
			// text makes it throw.
			Timestamp created = Timestamp.valueOf( root.getAttribute( "Project_Created" ) );
			projectCreatedField.setText( sdf.format( created.getTime() ) );
		}
		if( !StringUtil.isNullOrEmpty( root.getAttribute( "Project_Created_By" ) ) )
			projectCreatedByField.setText( root.getAttribute( "Project_Created_By" ) );
		if( !StringUtil.isNullOrEmpty( root.getAttribute( "Project_Modified" ) ) )
		{
			Timestamp modified = Timestamp.valueOf( root.getAttribute( "Project_Modified" ) );
			projectModifiedField.setText( sdf.format( modified.getTime() ) );
		}
		if( !StringUtil.isNullOrEmpty( root.getAttribute( "Project_Modified_By" ) ) )
			projectModifiedByField.setText( root.getAttribute( "Project_Modified_By" ) );

		if( !StringUtil.isNullOrEmpty( root.getAttribute( "Version" ) ) )
			versionField.setText( root.getAttribute( "Version" ) );

		//Parse the custom attributes and the corresponding custom attribute properties
		custAttr = new TreeMap<String, String>( ComparatorUtils.keysComparator );
		// Selects every CustomProperty under the root ExportManifest's CustomAttributes. A
		// repeated name keeps the value from the last occurrence, because put() replaces it.
		NodeList nNodeList = XMLHandler.selectNodes(doc, "/ExportManifest/CustomAttributes/CustomProperty");
        // The table is refreshed only inside this check, so a null result leaves the empty table
        // from createLayoutObjects.
        if (nNodeList != null)
        {
          int nNodes = nNodeList.getLength();
          for(int i = 0; i < nNodes; i++)
          {
            Element eRow = (Element)nNodeList.item(i);
            String name = XMLHandler.getChildElementValueByTagName(eRow,"PropertyName");
            String value = XMLHandler.getChildElementValueByTagName(eRow,"PropertyValue");

            custAttr.put( name, value );
          }
          //Update table model
		tableModel.setDataVector(setData( custAttr ), new Object[]{Workbench.getLocalizer().getLabel( "XCOL_NAME" ), Workbench.getLocalizer().getLabel( "XCOL_VALUE" )} );
        }
	}

	/**
	 * Copies the map into an n×2 array in the map's key order. For example, {a=1, b=2} becomes
	 * [[a,1],[b,2]], and null gives an empty array.
	 */
	private Object[][] setData( TreeMap<String, String> custAttr )
	{
		if( custAttr == null )
			return new Object[0][0];

		Object obj[][] = new Object[custAttr.size()][2];

		int i = 0;

		for( String key : custAttr.keySet() )
		{
			obj[i][0] = key;
			obj[i][1] = custAttr.get( key );
			i++;
		}
		return obj;
	}

	public String toXML()
	{
		if( doc == null )
			return null;

		//Check if there are any changes to the document
		if( parentFile.hasChanges() )
		{

			//Update document attributes
			Element root = doc.getDocumentElement();

			// A whitespace-only description passes this check and is trimmed to an empty string,
			// the same result as the else branch.
			if( !StringUtil.isNullOrEmpty( projectDescField.getText() ) )
				root.setAttribute( "Project_Description", projectDescField.getText().trim() );
			else
				root.setAttribute( "Project_Description", "" );

			root.setAttribute( "Project_Modified_By", HostConnection.getUserName() );
			// Timestamp.toString writes the same format that Timestamp.valueOf reads in fromXML,
			// so the value round-trips.
			root.setAttribute( "Project_Modified", new Timestamp( ( new Date() ).getTime() ).toString() );

			//Remove any existing custom attributes
			NodeList nNodeList = XMLHandler.selectNodes(doc,"/ExportManifest/CustomAttributes");
	        if (nNodeList != null)
	        {
	          int nNodes = nNodeList.getLength();
	          for(int i = 0; i < nNodes; i++)
	          {
	            Node node = nNodeList.item(i);
	            root.removeChild(node);
	          }
	        }

			//Add custom attribute XML to doc.

			Element custAttrElement = doc.createElement( "CustomAttributes" );
			root.appendChild( custAttrElement );

			// custAttr is non-null here because fromXML creates it whenever doc is non-null.
			for( String key : custAttr.keySet() )
			{
				Element propertyElement = doc.createElement( "CustomProperty" );
				custAttrElement.appendChild( propertyElement );
				IllumXmlUtilities.addItem(doc, propertyElement, "PropertyName", key);
				IllumXmlUtilities.addItem(doc, propertyElement, "PropertyValue", custAttr.get(key));
			}
		}
		return XMLHandler.outputXMLDoc(doc);
	}

	/**
	 * Returns the live map rather than a copy. CustomPropertyDialog mutates it directly, and the
	 * panel's table reflects the change only after setData runs.
	 */
	public TreeMap<String, String> getCustomAttributesMap()
	{
		return custAttr;
	}

	//Check if any of the text fields change values

	@Override
	public void keyPressed( KeyEvent e )
	{
		// Any key press in the description field, including navigation keys, marks the file
		// changed even if the text stays the same.
		if( e.getSource() == projectDescField )
			parentFile.setHasChanges( true );
	}

	@Override
	public void keyReleased( KeyEvent e )
	{

	}

	@Override
	public void keyTyped( KeyEvent e )
	{
		if( e.getSource() == projectDescField )
			parentFile.setHasChanges( true );
	}
}
