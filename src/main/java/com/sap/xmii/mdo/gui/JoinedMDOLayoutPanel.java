package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDOJoinedDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.templates.Join;
import com.sap.xmii.Illuminator.templates.JoinCondition;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class JoinedMDOLayoutPanel extends AbstractCustomPanel
{
	private static final long serialVersionUID = 5483125314938149589L;
	private JTable table = null;
	private DefaultTableModel model = null;
	MDOJoinedDefinitionInfo definitionInfo;
	MDODefinition definition;
	ArrayList< String > selectedMDOList = new ArrayList<String>();
	// Hash-map for holding frames of the selected MDO's respectively
	private Map< String, DraggableInternalFrame > internalFrameMap = new HashMap< String, DraggableInternalFrame >();
	// Hash-map for holding manipulated condition frames when object is maximized/minimized
	private Map< String, DraggableInternalFrame > conditionframes = new HashMap< String, DraggableInternalFrame >();
	private int xOffset = 30;
	private int yOffset = 30;
	AbstractFileInfo fileInfo = null;
	// False when an MDO required by a join is missing or its attributes could not be fetched.
	private boolean areAllReqdMDOsPresent = true;
	private String requiredMissingMDO = null;
	
	/**
	 * Constructor for initializing the variables and laying out the MDO and join condition frames.
	 */
	public JoinedMDOLayoutPanel()
	{
		// The current file must be a joined MDO definition, and the cast fails otherwise. fileInfo
		// refers to that same file and supplies the read-only flag.
		this.definitionInfo = ( MDOJoinedDefinitionInfo ) FileHolder.getInstance().getCurrentFile();
		this.definition = definitionInfo.getMdoDefinition();
		this.fileInfo = FileHolder.getInstance().getCurrentFile();
		// Selected MDO is stored in the form of String, and it is converted into the arraylist
		if( !StringUtil.isNullOrEmpty( this.definition.getSelectedMDOList() ) )
			this.selectedMDOList = WorkbenchUtils.stringToArrayList( this.definition.getSelectedMDOList(), "," );
		// Primarily, each and every MDOs that created in Join MDO wizard should exist. 
		if( checkRequiredMDOsPresence() )
			layoutObjects();
		else
		{
			this.areAllReqdMDOsPresent = false;
			WorkbenchOptionPane.showErrorDialog( WorkbenchFrame.getInstance(),
					Workbench.getLocalizer().getError( "REQUIRED_MDO_MISSING" , this.requiredMissingMDO ) );
		}
	}

	private boolean checkRequiredMDOsPresence()
	{
		/**
		 * Checks that both tables of every join have an entry in the MDO location map.
		 * The first missing table is remembered in requiredMissingMDO.
		 */
		boolean areAllReqdMDOsPresent = true;
		// Stops at the first join with a missing table. The left table is reported ahead of the
		// right one, and no joins at all counts as present.
		for( Join join : this.definition.getJoinsList() )
		{
			if( !this.definition.getMdoLocationMap().containsKey( join.getLeftTable() )
					|| !this.definition.getMdoLocationMap().containsKey( join.getRightTable() ) )
			{
				if( !this.definition.getMdoLocationMap().containsKey( join.getLeftTable() ) )
					this.requiredMissingMDO = join.getLeftTable();
				else if( !this.definition.getMdoLocationMap().containsKey( join.getRightTable() ) )
					this.requiredMissingMDO = join.getRightTable();
				areAllReqdMDOsPresent = false;
				break;
			}
			else
				areAllReqdMDOsPresent = true;	
		}
		return areAllReqdMDOsPresent;
	}
	
	public void paint( Graphics g )
	{
		// Nothing is drawn, not even the children, while a required MDO or its attributes are
		// missing or no MDO is selected.
		if( !areAllReqdMDOsPresent || selectedMDOList.size() <= 0 )
			return;
		super.paint( g );
		Graphics2D graphics2 = (Graphics2D) g;
		int joinTypeX = 0, joinTypeY = 0, sourceX = 0, sourceY = 0, destX = 0, destY = 0;
		ImageIcon icon = new ImageIcon();
		for( Join join : this.definition.getJoinsList() )
		{
			if( internalFrameMap.get( join.getLeftTable() ) != null && 
					internalFrameMap.get( join.getRightTable() ) != null )
			{
				// Get geometric coordinates of both the source and target tables.
				Rectangle2D sourceTable = internalFrameMap.get( join.getLeftTable() ).getBounds().getBounds2D();
				Rectangle2D targetTable = internalFrameMap.get( join.getRightTable() ).getBounds().getBounds2D();
				
				// Calculate x and y coordinates of each table
				sourceX = (int)sourceTable.getMaxX();
				// The line runs from the right edge of the left table's frame to the left edge of
				// the right table's frame, so it only looks right while the left table sits to the
				// left of the right table.
				sourceY = (int)sourceTable.getMaxY() - ( int ) sourceTable.getHeight()/ 2;
				destX = (int)targetTable.getMinX();
				// Both connector ends sit at the vertical middle of their frames: maxY minus half
				// the height. For a frame at y=30 with height 250 that is 280 - 125 = 155.
				destY = (int)targetTable.getMaxY() - ( int ) targetTable.getHeight() / 2;
				graphics2.drawLine( sourceX , sourceY , destX , destY );
				
				joinTypeX =  ( sourceX + destX ) / 2;
				joinTypeY = ( sourceY + destY ) / 2;
				// Condition frames are keyed "left-right", the same key layoutObjects uses when it
				// stores them. A join whose two frames exist but whose key is absent here would
				// make the next calls throw.
				DraggableInternalFrame conditionFrame = this.conditionframes.get( join.getLeftTable() + "-" 
						+ join.getRightTable() );
				// An empty icon is set on the condition frame, which is made opaque.
				conditionFrame.setFrameIcon( icon );
				conditionFrame.setOpaque( true );
				// Set conditonal frame location exactly in between source and target tables.
				conditionFrame.setLocation( joinTypeX, joinTypeY );
			}
		}
	}
	
	public void repaint()
	{	
		super.repaint();
	}
	
	protected void layoutObjects()
	{
		JScrollPane scrollPane = null;
		DraggableInternalFrame internalFrame = null;
		internalFrameMap.clear();
		// Offsets are reset so every relayout starts the first MDO frame at (30,30). Each later
		// frame starts 50 pixels right of the previous frame's right edge, all in one row.
		this.xOffset = this.yOffset = 30;
		for( String mdoName : this.selectedMDOList )
		{
			model = new DefaultTableModel();
			model.setDataVector( setTableData( populateColumnList( mdoName ) ) , new Object[]{ mdoName } );
			table = new JTable( model )
		        {
		            @Override
		            public boolean isCellEditable( int row , int column )
		            {
		                return false;
		            }

		            // Override to provide Tooltips for table cells.
		            @Override  
		            public Component prepareRenderer( TableCellRenderer renderer , int rowIndex , int vColIndex )  
		            {  
		              Component c = super.prepareRenderer( renderer , rowIndex , vColIndex );  
		              if( c instanceof JComponent ) 
		              {  
		                JComponent jc = ( JComponent )c;  
		                jc.setToolTipText(( String ) getValueAt( rowIndex , vColIndex ) );  
		              }  
		              return c;  
		            }  
		        };
		    table.setAutoscrolls( true );
		    // Scroll pane is used to get scroll bars if the listed attributes in the map exceeds the size of the geometrical frame.
		    scrollPane = new JScrollPane( table , ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED , ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		    scrollPane.setAutoscrolls( true );
		    scrollPane.setPreferredSize ( new Dimension( 200 , 250 ) );
			scrollPane.setName( mdoName );
		    // Set all whole selected MDO's that has to be applied for join in the geometrical frame 
			internalFrame = new DraggableInternalFrame();
			// If isReadOnly is true, then restrict user from dragging the table(MDO).
			if( this.fileInfo.isReadOnly() )
			{
				// A read-only file keeps the frame fixed by stripping every motion listener from
				// the title bar, which is what drags the frame.
				BasicInternalFrameUI ui = ( BasicInternalFrameUI ) internalFrame.getUI();
				// Upper panel(Title bar) of mdo frame
		        Component north = ui.getNorthPane();  
		        MouseMotionListener[] actions = north.getListeners(MouseMotionListener.class);  
		        // Remove all the mouse action listeners to it.
		        for (int i = 0; i < actions.length; i++)  
		        	north.removeMouseMotionListener( actions[i]);  
			}
			// Index 1 is taken as the frame's root pane. Its mouse release saves the frame
			// position as the MDO location and marks the file changed.
			Component comp = internalFrame.getComponent(1);
			comp.addMouseListener( new MouseAdapter()
			{
				// Adding new mouse listeners for getting the respective mouse events 
				public void mouseReleased( MouseEvent e )
				{
					JoinedMDOLayoutPanel.this.repaint();
					JComponent movedComponent = ( JComponent ) e.getSource();
					// The listener's source is the component at index 1, so its parent is the
					// internal frame. The frame's name is the MDO name under which the new
					// location is stored.
					JComponent sourceComponent = ( JComponent ) movedComponent.getParent();
					int xCoordinate = sourceComponent.getX();
					int yCoordinate = sourceComponent.getY();
					// Retrieve the dragged component name from the frame the mouse was released on.
					String draggedComponentName = sourceComponent.getName();
					// Update mdoLocation map in MDODefinition, so that mdo's are geometrically placed at right location.
						JoinedMDOLayoutPanel.this.definition.getMdoLocationMap().put( draggedComponentName, new Point( xCoordinate, yCoordinate ) );	
					JoinedMDOLayoutPanel.this.definitionInfo.setHasChanges( true );
				}
			});

			internalFrame.setName( mdoName );
			internalFrame.setVisible( true );
			internalFrame.add( scrollPane );
			add( internalFrame );
			internalFrame.setLocation( this.xOffset , this.yOffset );
			Rectangle2D rect = internalFrame.getBounds().getBounds2D();
			this.xOffset = ( int ) rect.getMaxX() + 50;
			internalFrameMap.put( mdoName, internalFrame );
			// A saved location is kept. Only MDOs with no entry, or a null entry, get the default
			// row position recorded, so that populate has a point for every laid-out frame.
			if( !definition.getMdoLocationMap().containsKey( mdoName )
					|| definition.getMdoLocationMap().get( mdoName ) == null )
				definition.getMdoLocationMap().put( mdoName , internalFrame.getLocation() ); 
		}
		
		for( Join join : definition.getJoinsList() )
		{
			model = new DefaultTableModel();
			// The three unnamed columns hold left condition, operator and right condition. The
			// header is dropped below, and the 47/6/47 percent widths give the operator a narrow
			// middle column.
			model.setDataVector( setConditionTableData( join.getJoinConditions() ), new Object[ 3 ] );
			table = new JTable( model ) {

				@Override
				public boolean isCellEditable( int row, int column )
				{
					return false;
				}

				@Override
				public Component prepareRenderer( TableCellRenderer renderer , int rowIndex ,
						int vColIndex )
				{
					Component c = super.prepareRenderer( renderer , rowIndex , vColIndex );
					if( c instanceof JComponent )
					{
						JComponent jc = ( JComponent ) c;
						jc.setToolTipText( ( String ) getValueAt( rowIndex , vColIndex ) );
					}
					return c;
				}
			};
			MDOUtilities.setTableWidthAsPercentages( table, 0.47 , 0.06 , 0.47 );
			// Scroll pane is used to get scroll bars if the listed conditions exceed the size of the geometrical frame.
		    table.setAutoscrolls( true );
		    scrollPane = new JScrollPane( table , ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED , ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		    table.setTableHeader( null );
		    scrollPane.setAutoscrolls( true );
			scrollPane.setName( join.getLeftTable() + "-" 
					+ join.getRightTable() );
			internalFrame = new DraggableInternalFrame();
			internalFrame.setName( join.getLeftTable() + "-"
					+ join.getRightTable() );
			internalFrame.setVisible( true );
			// Set type of JOIN as the frame title.
			internalFrame.setTitle( join.getJoinType() );
			internalFrame.add( scrollPane );
			internalFrame.setIconifiable( true );
			// Iconify state and the stored minimized flag are inverted. A minimized join is shown
			// small (150x30) but deiconified, and a non-minimized join at 300x75 but iconified.
			// The listeners below keep the same inversion when the user toggles.
			if( join.isMinimized() )
			{
				internalFrame.setSize( 150, 30);
				try
				{
					internalFrame.setIcon(false);
				}
				catch( PropertyVetoException e1 )
				{
					ConsoleLogger.error( "Unable to deiconify" , e1 );
				}
			}else{
				internalFrame.setSize( 300, 75);
				try
				{
					internalFrame.setIcon( true );
				}
				catch( PropertyVetoException e1 )
				{
					ConsoleLogger.error( "Unable to iconify" , e1 );
				}
			}
			internalFrame.addInternalFrameListener( new InternalFrameAdapter()
			{
				public void internalFrameIconified( InternalFrameEvent e )
				{
					DraggableInternalFrame currentFrame = ( DraggableInternalFrame ) e.getSource();
					currentFrame.setSize( 300 , 75 );
					currentFrame.setMinimized( false );
					// Storing the frame again under its name keeps conditionframes pointing at the
					// frame that paint repositions.
					conditionframes.put( currentFrame.getName() , currentFrame );
					Join selectedJoin = null; 
					for( Join join : definition.getJoinsList() )
					{
						// The frame name is compared whole with "left-right", the form it was
						// built in. Matching ignores case.
						if( ( join.getLeftTable() + "-" + join.getRightTable() ).equalsIgnoreCase( 
								currentFrame.getName() ) )
						{
							selectedJoin = join;
							break;
						}
					}
					selectedJoin.setMinimized( false );
					definitionInfo.setHasChanges( true );
				}
				public void internalFrameDeiconified( InternalFrameEvent e )
				{
					DraggableInternalFrame currentFrame = ( DraggableInternalFrame ) e.getSource();
					currentFrame.setSize( 150 , 30 );
					currentFrame.setMinimized( true );
					conditionframes.put( currentFrame.getName() , currentFrame );
					Join selectedJoin = null; 
					for( Join join : definition.getJoinsList() )
					{
						if( ( join.getLeftTable() + "-" + join.getRightTable() ).equalsIgnoreCase( 
								currentFrame.getName() ) )
						{
							selectedJoin = join;
							break;
						}
					}
					selectedJoin.setMinimized( true );
					definitionInfo.setHasChanges( true );
				}
			});
			add( internalFrame );
			conditionframes.put( join.getLeftTable() + "-" + join.getRightTable() , internalFrame );
		}
	}
	
	private Object[] populateColumnList( final String tableName )
	{
		Object[] columnList = null;
		TemplateInfo info = new TemplateInfo( "" );
		// "returnnull=true" plus the AttributeList mode asks the MDOConnector for the attribute
		// names of one MDO. A failure leaves the result null, which setTableData turns into an
		// empty table.
		Map args = WorkbenchUtils.stringArrayToMap( new String[]{ "returnnull=true" , "Service=Illuminator" , "Mode=AttributeList" } );
		args.put( "Server" , "MDOConnector" );
		args.put( "MDO" , tableName );

		final IlluminatorPopulator populator = new IlluminatorPopulator();
		try
		{
			columnList = populator.get( info , args , false );
		}catch( Exception ex )
		{
			ConsoleLogger.error( "Unable to populate column list" , ex );
			// Clearing this flag stops paint and populate from using a layout built with missing
			// attribute lists.
			this.areAllReqdMDOsPresent = false;
			WorkbenchOptionPane.showErrorDialog( WorkbenchFrame.getInstance(),
					Workbench.getLocalizer().getError( "UNABLE_TO_FETCH_MDO_ATTRIBUTES" , tableName ) );
		}
		return columnList;
	}
	
    public Object[][] setTableData( Object[] values )
    {
    	// A null attribute list gives a 0x0 table rather than an exception. Otherwise each
    	// attribute becomes one row of the single MDO-named column.
    	if( values != null )
    	{
    		final Object[][] obj = new Object[ values.length ][ 1 ];
    		for( int row = 0; row < values.length; row++ )
    		{
    			obj[ row ][ 0 ] = values[ row ];
    		}
    		return obj;
    	}
    	return new Object[ 0 ][ 0 ];
    }
    
    public Object[][] setConditionTableData( List< JoinCondition > conditions )
    {
    	// Both null and empty condition lists give a 0x0 table.
    	if( conditions != null && conditions.size() > 0 )
    	{
    		final Object[][] obj = new Object[ conditions.size() ][ 3 ];
    		for( int row = 0; row < conditions.size(); row++ )
    		{
    			obj[ row ][ 0 ] = conditions.get( row ).getLeftCondition();
    			obj[ row ][ 1 ] = conditions.get( row ).getOperator();
    			obj[ row ][ 2 ] = conditions.get( row ).getRightCondition();
    		}
    		return obj;
    	}
    	return new Object[ 0 ][ 0 ];
    }
	
    public class DraggableInternalFrame extends JInternalFrame
    {
		public boolean isMinimized = true;

		public DraggableInternalFrame()
		{
			// No resize, close, maximize or iconify controls by default. Condition frames turn
			// iconify back on, while MDO frames keep these settings at 200x250.
			super( "" , false , false , false , false );
			this.setSize( 200 , 250 );
		}

		public boolean isMinimized()
		{
			return this.isMinimized;
		}
		
		public void setMinimized( boolean isMinimized )
		{
			this.isMinimized = isMinimized;
		}
    }

	protected void createLayoutObjects()
	{
		
	}

	/**
	 * This method is responsible for populating the data from the file into the corresponding UI components
	 */
	@Override
	public void populate( ICategory category, IFileInfo file )
	{
		if( this.areAllReqdMDOsPresent && definition.getMdoLocationMap().size() > 0 )
		{
			// The null layout lets the saved points be applied as absolute positions.
			setLayout( null );
			DraggableInternalFrame internalFrame = null;
			Iterator< String > it = definition.getMdoLocationMap().keySet().iterator();
			while( it.hasNext() )
			{	
				String mdoName = it.next();
				// Every key in the location map is expected to have a frame. A stored MDO that is
				// not in the selected list would yield null here.
				internalFrame = internalFrameMap.get( mdoName );
				internalFrame.setLocation( definition.getMdoLocationMap().get( mdoName ) );
			}
			repaint();
		}
	}

	@Override
	public void setupTemplateUpdaters()
	{
	

	}

}
