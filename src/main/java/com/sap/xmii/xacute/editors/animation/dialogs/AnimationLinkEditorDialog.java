/*
 * Builds a modal editor that links expressions to attributes of elements in an animated SVG. A
 * properties tree and an SVG-elements tree share one transfer handler, and text can be dropped or
 * typed into an expression area. The expression area is also fed by keypad and operator buttons
 * and a functions combo box. The assign, remove and get-value buttons find the selected SVG-tree
 * node through BrowserUtilities and read or change the animation list of the tree model's
 * AnimatedObject. After each change the tree, the layout and the SVG canvas are refreshed. The
 * constructor's call order matters because each step uses fields set by the one before it, and the
 * hasChanges flag records whether the dialog was left through an editing action or OK.
 */
package com.sap.xmii.xacute.editors.animation.dialogs;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.common.exceptions.NoLinkException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.animation.AnimatedObject;
import com.sap.xmii.xacute.animation.AnimationEntry;
import com.sap.xmii.xacute.animation.PropertyEntry;
import com.sap.xmii.xacute.animation.PropertyEntryList;
import com.sap.xmii.xacute.animation.SVGUtilities;
import com.sap.xmii.xacute.editors.animation.components.AnimationLinkTreeTransferHandler;
import com.sap.xmii.xacute.editors.animation.components.AnimationTreeModel;
import com.sap.xmii.xacute.editors.animation.components.AnimationTreeMouseAdapter;
import com.sap.xmii.xacute.editors.animation.components.AnimationTreeRenderer;
import com.sap.xmii.xacute.editors.animation.components.SVGCanvasPanel;
import com.sap.xmii.xacute.editors.common.ArithmeticOperatorsPanel;
import com.sap.xmii.xacute.editors.common.ExpressionOperatorsPanel;
import com.sap.xmii.xacute.editors.common.FunctionsComboBox;
import com.sap.xmii.xacute.editors.common.KeypadButton;
import com.sap.xmii.xacute.editors.common.KeypadPanel;
import com.sap.xmii.xacute.editors.common.LogicalOperatorsPanel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTextTransferHandler;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTree;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.svg.SVGElement;

/**
 * AnimationLinkEditorDialog provides a dialogue to associate a link for the animation.<br>
 * This dialog provides links to the element attribute(s)<br>
 * The dialog can be used in conjunction with the XMII native properties. The properties can be taken into the link textarea
 * 
 */
public class
AnimationLinkEditorDialog
extends		WorkbenchDialog
implements	ActionListener
{  
    
    /**
     * Smallest size the dialog may be resized to; ensureMinimumSize restores these values on every
     * resize event.
     */
    private static final int MIN_WIDTH                          = 800;
    private static final int MIN_HEIGHT                         = 600;
    /**
     * Initial size set in prepareFrame, above the minimum so the layout starts with some slack.
     */
    private static final int PREF_WIDTH                         = 950;
    private static final int PREF_HEIGHT                        = 650;
    
    /**
     * Kept as a field because ensureMinimumSize moves its divider to half the dialog width on each
     * resize.
     */
    private JSplitPane                                          m_treePane;
    private LinkTree                                            propertiesTree;
    /**
     * The SVG-elements tree is the target side; all assign, remove and get-value actions act on
     * its selected node and its model's AnimatedObject.
     */
    private LinkTree                                            svgElementsTree;
    /**
     * Holds the current expression; keypad buttons, the functions combo box, insertExpression and
     * drops through LinkTextTransferHandler all write into it.
     */
    private JTextArea                                    	m_expressionTextArea;
    private FunctionsComboBox                                   m_functionComboBox;
    private JPanel                                                  operatorPanel;
    private KeypadPanel                                             keypadPanel;
    private ArithmeticOperatorsPanel                                arithmeticPanel;
    private LogicalOperatorsPanel                                   logicalPanel;
    private ExpressionOperatorsPanel                                expressionPanel;
    private LinkEditorButton                                        assignLinkButton;
    private LinkEditorButton                                        removeLinkButton;
    private LinkEditorButton                                        getSVGValueButton;
    private JButton                                                 okButton;
    
    /**
     * Returned by getParentFrame so helper code holding this dialog can open further windows over
     * the same frame.
     */
    private Frame parent;
    /**
     * Used twice: createTreeSplitPane passes it to the shared transfer handler, and refreshDialog
     * redraws it after a link change.
     */
    private SVGCanvasPanel 	                                    svgCanvas;
    private AnimatedObject						animatedObject;
    
    /**
     * Becomes true after assign, remove or OK, and is read through getHasChanges once the modal
     * dialog has closed.
     */
    private boolean                                             hasChanges;
    
    /**
     * Constructor. Creates a new SVG Animation Link Editor Dialog
     * 
     * @param parentFrame   The parent of the dialog
     * @param svgCanvas     The SVG Canvas that has the SVG with the animations
     * @param animatedObject      The Animated Object to define the animations
     */
    public
    AnimationLinkEditorDialog( Frame parentFrame, SVGCanvasPanel svgCanvas, AnimatedObject animatedObject )
    {
        // The fields must be assigned before the build steps because createTreeSplitPane passes
        // svgCanvas to the transfer handler.
        super(parentFrame );
        this.animatedObject = animatedObject;
        this.svgCanvas = svgCanvas;
        // Being modal, a later setVisible(true) blocks the caller until the dialog is closed, so
        // getHasChanges can be read right afterwards.
        setModal( true );
        parent = parentFrame;
        // The steps run in a fixed order: createLayoutObjects builds the components, layoutFrame
        // places them, and setContext fills the trees that now exist.
        prepareFrame();
        createLayoutObjects();
        layoutFrame();
        setContext(animatedObject );
        setLocationRelativeTo(parentFrame );
        // Binding Escape on the OK button with WHEN_IN_FOCUSED_WINDOW makes the key work wherever
        // the focus is inside the dialog.
        okButton.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "escape" );
        okButton.getActionMap().put( "escape", new AbstractAction()
        {
            public void
            actionPerformed( ActionEvent e )
            {
                // Escape disposes without touching hasChanges, unlike the OK button, so the caller
                // sees only the changes made by assign or remove.
                dispose();
            }
        } );
        // Reset last so that nothing done during construction counts as a user change.
        hasChanges = false;
    }
    
    
    /**
     * Prepare the dialog
     */
    private void 
    prepareFrame()
    {
        setSize( PREF_WIDTH, PREF_HEIGHT );
        setResizable( true );
        setTitle(localizer.getLabel( "XTIT_LINK_EDITOR" ) );
        // The window close box only hides the dialog and leaves hasChanges unchanged.
        setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE ); 
        
        addComponentListener( new ComponentAdapter()
        {
            /**
             * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
             */
            public void 
            componentResized( ComponentEvent e )
            {
                // Resize events are used to enforce the minimum size and to re-centre the tree
                // divider.
                ensureMinimumSize(); 
            }
        });
    }
    
    
    /**
     *
     * Method createLayoutObjects.
     * This method creates all the layout objects for the Link Editor Dialog: namely, The Link Editor Tree (There are two trees - one for the properties and the SVG elements), the link text area, the Operators panel, function combo box, link assignment buttons and the okay button
     */
    private void
    createLayoutObjects()
    {
        // The trees must exist before setContext runs, because that step fills their models.
        m_treePane = createTreeSplitPane();
        m_expressionTextArea = new CustomTextArea( 20, 10 );
        // Lets tree nodes dragged from the properties tree be dropped as text into the expression
        // area.
        m_expressionTextArea.setTransferHandler( new LinkTextTransferHandler());
   
        assignLinkButton = new LinkEditorButton(localizer.getLabel( "XBUT_ASSIGN_LINK" ) );
        assignLinkButton.addActionListener(this );
        
        removeLinkButton = new  LinkEditorButton( localizer.getLabel( "XBUT_REMOVE_LINK" ) ); 
        removeLinkButton.addActionListener(this );
        
        getSVGValueButton = new  LinkEditorButton( localizer.getLabel( "XBUT_GET_VALUE_FROM_SVG" ) ); 
        getSVGValueButton.addActionListener(this );

        // The combo box gets the text area so that it can write the chosen function into the
        // expression itself.
        m_functionComboBox = new FunctionsComboBox( m_expressionTextArea );
      
        // Built here so the keypad listeners point at the expression area created just above.
        operatorPanel 	= prepareOperatorsPanels();

        okButton = new JButton(localizer.getLabel( "XBUT_OK" ) );
        okButton.addActionListener(this );
    }
    
    /**
     *
     * Method layoutFrame.
     * This method creates the layout for the main frame and adds all the components
     */
    private void 
    layoutFrame() 
    {      
        // The content pane holds three stacked panels: trees on top, the expression area with link
        // buttons in the middle, and functions, operators and OK at the bottom.
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new GridBagLayout());
        topPanel.setMinimumSize( new Dimension(400,300));
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // Spanning two columns with full weights lets the split pane take all the space of the top
        // panel.
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        topPanel.add( m_treePane, c );
   
        JPanel midPanel = new JPanel();
        midPanel.setLayout(new GridBagLayout());
        midPanel.setMinimumSize( new Dimension(400,200));
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(2,4,2,4);
        midPanel.add(new JLabel( Workbench.getLocalizer().getLabel( "XFLD_EXPRESSION" ) ), c );
        c.gridx = 1;
        c.gridy = 0;
        // The text area spans four rows in column 1 so the three buttons in column 2 stack beside
        // it, and weightx 1.0 gives it all the extra width.
        c.gridheight = 4;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        midPanel.add( new WorkbenchScrollPane( m_expressionTextArea ), c );
        
        c.gridx = 2;
        c.gridy = 0;
        c.gridheight = 1;
        // Zero horizontal weight keeps the buttons at their LinkEditorButton width while the text
        // area grows.
        c.weightx = 0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.VERTICAL;
        
        c.insets = new Insets(8,5,8,5);
        midPanel.add( assignLinkButton, c );
        c.gridy = 1;
        midPanel.add( removeLinkButton, c );
        c.gridy = 2;
        midPanel.add( getSVGValueButton, c );
    
        JPanel bottomPanel = new JPanel();
        bottomPanel.setMinimumSize( new Dimension(400,130));

        bottomPanel.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(2,4,2,10);
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        bottomPanel.add(new JLabel(localizer.getLabel( "XFLD_FUNCTIONS" ) ), c);
          
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.8;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2,4,2,2);
        bottomPanel.add(m_functionComboBox, c);

        c.gridx = 2;
        c.gridy = 0;
        // The operator panel covers columns 2 to 8 and rows 0 to 4, beside the label and combo box
        // in row 0.
        c.gridheight = 5;
        c.gridwidth = 7;
        c.weightx = 0.2;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.PAGE_START;
        c.insets = new Insets(2,2,2,2);
        bottomPanel.add(operatorPanel, c);
        
        // These constraints are set for the OK button, which the next line adds with the panel's
        // default constraints.
        c.gridx = 12;
        c.gridy = 5;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(2,2,0,0);
        bottomPanel.add( okButton );
        
        getContentPane().setLayout( new GridBagLayout());
        c = new GridBagConstraints();
        c.gridy = 0;
        c.weightx = 1.0;
        // Extra vertical space is split 70/30 between the trees and the expression area; the
        // bottom panel gets none and keeps its own height.
        c.weighty = 0.70;
        c.fill = GridBagConstraints.BOTH;
        getContentPane().add(topPanel, c );
        
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 0.30;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5,0,5,0);
        getContentPane().add( midPanel, c );
         
        c.gridy = 2;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5,0,0,0);
        getContentPane().add( bottomPanel, c );
    }
    
    /**
     * Prepare the Operators panel
     * 
     * @return The Operators Panel
     */
    protected JPanel 
    prepareOperatorsPanels() 
    {        
        // Each panel is created only when its field is still null, so panels already set are
        // reused instead of replaced.
        if( keypadPanel == null ) {
            keypadPanel = new KeypadPanel();
        }
        
        if( arithmeticPanel == null ){
            arithmeticPanel = new ArithmeticOperatorsPanel();
        }
            
        if( logicalPanel == null ){
            logicalPanel = new LogicalOperatorsPanel();
        }
        
        if( expressionPanel == null ){
            expressionPanel = new ExpressionOperatorsPanel();
        }
                                    
        // One listener is shared by every KeypadButton in all four panels, so pressing any of them
        // inserts its own label text at the caret.
        KeypadButtonListener kpListener = new KeypadButtonListener();
        // getComponents returns only direct children, so only KeypadButtons placed straight in a
        // panel get the listener.
        Component[] comps = keypadPanel.getComponents();
        for ( int i=0; i<comps.length; i++ )
        { 
            if ( comps[i] instanceof KeypadButton ) {
                KeypadButton kp = (KeypadButton)comps[i];
                kp.addActionListener(kpListener );
            }
        }
        
        comps = arithmeticPanel.getComponents();
        for ( int i=0; i<comps.length; i++ )
        { 
            if ( comps[i] instanceof KeypadButton ) {
                KeypadButton kp = (KeypadButton)comps[i];
                kp.addActionListener(kpListener );
            }
        }
        
        comps = logicalPanel.getComponents();
        for ( int i=0; i<comps.length; i++ )
        { 
            if ( comps[i] instanceof KeypadButton ) {
                KeypadButton kp = (KeypadButton)comps[i];
                kp.addActionListener(kpListener );
            }
        }
        
        comps = expressionPanel.getComponents();
        for ( int i=0; i<comps.length; i++ )
        { 
            if ( comps[i] instanceof KeypadButton ) {
                KeypadButton kp = (KeypadButton)comps[i];
                kp.addActionListener(kpListener );
            }
        }

        JPanel opPanel = new JPanel();
        opPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // The keypad takes columns 0 to 2 and rows 0 to 3 on the left.
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 4;
        c.gridwidth = 3;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.PAGE_START;
        c.insets = new Insets(0,0,0,2);
        opPanel.add(keypadPanel,c);

        // The expression operators form a row to the right of the keypad, columns 3 to 6.
        c.gridx = 3;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 4;
        c.insets = new Insets(0,4,0,0);
        opPanel.add(expressionPanel,c);

        // The arithmetic panel sits under the expression row in columns 3 and 4, with a 12-pixel
        // top gap separating the two rows.
        c.gridx = 3;
        c.gridy = 1;
        c.gridheight = 4;
        c.gridwidth = 2;
        c.insets = new Insets(12,4,0,2);
        opPanel.add(arithmeticPanel,c);

        // The logical panel sits beside the arithmetic one in columns 5 and 6, using the same
        // rows.
        c.gridx = 5;
        c.gridy = 1;
        c.gridheight = 4;
        c.gridwidth = 2;
        c.insets = new Insets(12,2,0,0);
        opPanel.add(logicalPanel,c);
        
        return opPanel;
    }
    
    /**
     * Method createTreeSplitPane.
     * This method creates the Tree panel - with the two trees - one for the properties and one for the svg elements.
     * 
     * @return JSplitPane - the split pane that holds the two trees.
     */
    public JSplitPane 
    createTreeSplitPane() 
    {
        // The renderer, the mouse adapter and the transfer handler are each created once and
        // shared by both trees, so both trees behave the same.
        AnimationTreeRenderer renderer = new AnimationTreeRenderer();
        AnimationTreeMouseAdapter linkTreeMouseAdapter = new AnimationTreeMouseAdapter();
        final TransferHandler altth = new AnimationLinkTreeTransferHandler(svgCanvas);
 	    // Each tree starts from an empty hidden root node; setContext later adds the real top
 	    // nodes.
 	    propertiesTree = new LinkTree(this,new AnimationTreeModel( new DefaultMutableTreeNode("ROOT")));
        propertiesTree.setCellRenderer(renderer);	
        propertiesTree.setRootVisible(false);
        propertiesTree.setShowsRootHandles(true);
        // Drags start only from the properties tree; the SVG-elements tree has drag turned off but
        // keeps the handler so it can take drops.
        propertiesTree.setDragEnabled(true);
 	    propertiesTree.setTransferHandler(altth); 
 	    // The types LINKTREETYPE_ANIMATIONSOURCE and LINKTREETYPE_ANIMATIONTARGET tell the shared
 	    // handler and LinkTree which tree is the properties source and which is the SVG elements
 	    // target.
 	    propertiesTree.setType(LinkTree.LINKTREETYPE_ANIMATIONSOURCE);
 	    propertiesTree.addMouseListener(linkTreeMouseAdapter);
        propertiesTree.addMouseMotionListener(linkTreeMouseAdapter);
        // The SVG-elements tree gets the same model type; its AnimationTreeModel later provides
        // the AnimatedObject edited by the link buttons.
        svgElementsTree =  new LinkTree(this,new AnimationTreeModel( new DefaultMutableTreeNode("ROOT")));
        svgElementsTree.setRootVisible(false);
        svgElementsTree.setShowsRootHandles(true);
        svgElementsTree.setCellRenderer(renderer);	
        svgElementsTree.setDragEnabled(false);
 	    svgElementsTree.setTransferHandler(altth);
 	    svgElementsTree.setType(LinkTree.LINKTREETYPE_ANIMATIONTARGET);
 	    svgElementsTree.addMouseListener(linkTreeMouseAdapter);
        svgElementsTree.addMouseMotionListener(linkTreeMouseAdapter);
 	    JScrollPane sourcePane = new WorkbenchScrollPane( propertiesTree,
                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
 	    
        JScrollPane targetPane = new WorkbenchScrollPane( svgElementsTree,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
     
        JPanel      leftPanel = new JPanel();

        leftPanel.setLayout( new GridBagLayout ());
        
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets( 10, 5, 5, 0 ); 
        leftPanel.add( new JLabel( localizer.getLabel( "XMIT_PROPERTIES" )),c );
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets( 5, 5, 5, 0 ); 
        leftPanel.add( sourcePane,c );
        
        JPanel      rightPanel = new JPanel();

        rightPanel.setLayout( new GridBagLayout ());
        
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets( 10, 5, 5,5 ); 
        rightPanel.add( new JLabel( localizer.getLabel( "XFLD_SVG_ELEMENTS" )),c );
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets( 5, 0, 5,5 ); 
        rightPanel.add( targetPane,c );

        JSplitPane treePanel;

        // For right-to-left locales the panels swap sides, so the properties tree appears on the
        // right.
        if ( ComponentOrientation.getOrientation( Workbench.getLocalizer().getLocale() ) ==
                ComponentOrientation.LEFT_TO_RIGHT ) {
            treePanel = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel );
        }
        else {
            treePanel = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, rightPanel, leftPanel );
        }

        // The 400-pixel divider is only a starting value; the first resize event moves it to half
        // the dialog width.
        treePanel.setDividerLocation(400);
        treePanel.setDividerSize(8);
        treePanel.setContinuousLayout( true );
        // The 800-pixel minimum width matches MIN_WIDTH of the dialog.
        treePanel.setMinimumSize( new Dimension( 800, 80 ));
        treePanel.setPreferredSize( new Dimension( 800, 250 ));
        
        return treePanel;
    }
    
    /**
     * ActionListener
     * 
     * @param e ActionEvent
     * 
     */
     public void
     actionPerformed( ActionEvent e ) {
         // Buttons are told apart by comparing the event source with each field, so each button
         // must be created once and registered with this listener.
         if(e.getSource() == assignLinkButton )
         {
        	 assignLink();
        	 // The flag is set after every assign click, even when assignLink returned early on an
        	 // empty expression.
        	 hasChanges= true;
         }
         else if(e.getSource() == removeLinkButton )	    
         {
        	 removeLink();
        	 hasChanges = true;
         } 
         else  if(e.getSource() == getSVGValueButton )	    
         {
        	 try
			 {
        		 // The selected node is turned into a String array whose element 1 is used as the
        		 // element id and element 2 as the attribute name.
        		 DefaultMutableTreeNode selectedTreeNode = svgElementsTree.getSelectedTreeNode();
        		 String[] animation = BrowserUtilities.getAnimationForTreeNode(selectedTreeNode);
        		 // A null result means the selected node gives no element and attribute, so the
        		 // expression is left unchanged.
        		 if(animation != null)
        		 {
        			 AnimatedObject animObject = ((AnimationTreeModel)svgElementsTree.getLinkModel()).getAnimatedObject();
        			 SVGElement svgElem = animObject.getElementByID(animation[1]);
        			 PropertyEntryList pAttributes = SVGUtilities.getAttributes(svgElem);
        			 // The value is wrapped in double quotes unless the attribute's type is
        			 // "Number"; for example, a Number attribute of 12 gives 12, while a
        			 // non-Number value of red gives "red".
        			 String sDelim = "\"";
            		 PropertyEntry propertyEntry = pAttributes.getPropertyEntry(animation[2]);
            		 if(propertyEntry.getType().equals("Number"))
            			 sDelim = "";
        			 // Locked attributes are read from the style through getStyleAttribute;
        			 // otherwise the pseudo-attribute "text" reads the element text, and any other
        			 // name reads the plain attribute.
        			 if(propertyEntry.isLocked())
        			 {
        				 setExpression(sDelim+animObject.getStyleAttribute(animation[1], animation[2])+sDelim);
        			 }
        			 else
        			 {
        				 if( animation[2].equals("text"))
        					 setExpression(sDelim+animObject.getText(animation[1])+sDelim);
            			 else
            				 setExpression(sDelim+animObject.getAttribute(animation[1], animation[2])+sDelim);
        			 }
        				 
        		 }
        		 
			 } catch (NoLinkException e1)
			 {
				ConsoleLogger.error(e1);
			 }
        	 
         }
         else  if(e.getSource() == okButton )	    
         {
        	 dispose();
        	 // OK always marks the dialog as changed, even when nothing was edited.
        	 hasChanges= true;
         }
     }

	/**
	 * Method assignLink.
	 * Assigns the link in the expression text area to the selected node
	 * 
	 */
	public void 
	assignLink() 
	{
	    try {
			String expression = m_expressionTextArea.getText();
			// A blank expression produces a warning and a return before the tree is checked, so
			// nothing is refreshed.
			if (ActionUtilities.isEmpty(expression))
			{
				WorkbenchOptionPane.showWarningDialog(this, localizer.getError("EXPRESSION_EMPTY"));
				return;
			} 
			DefaultMutableTreeNode selectedTreeNode = svgElementsTree.getSelectedTreeNode();
			String[] arg = BrowserUtilities.getAnimationForTreeNode(selectedTreeNode);
			if(arg != null)
			{
				AnimatedObject anim = ((AnimationTreeModel)svgElementsTree.getLinkModel()).getAnimatedObject();
				// Entries are keyed by element id and attribute name, so each pair has at most one
				// entry added through this method.
				int index = anim.getAnimations().indexOf(arg[1], arg[2]);
				AnimationEntry animEntry  = null;
				if(index < 0)
				{
					// A new entry copies the locked flag from the attribute list of the raw
					// element, and that flag later decides how the value is read back.
					PropertyEntryList pAttributes = SVGUtilities.getAttributes(anim.getRawElementByID(arg[1]));
					animEntry = new AnimationEntry(arg[1], arg[2], pAttributes.getPropertyEntry(arg[2]).isLocked(),expression);
					anim.getAnimations().add(animEntry);
				}
				else
				{
					// An existing entry keeps its locked flag and gets only the new expression,
					// and is then written back at the same index.
					animEntry = anim.getAnimations().getAnimationEntry(index);
					animEntry.setExpression(expression);
					anim.getAnimations().setAnimationEntry(index, animEntry );
				}
			}
			// The refresh runs even when the selected node gave no target, so the tree and canvas
			// are redrawn in any case.
			refreshDialog();
		} catch (NoLinkException e1) {
			ConsoleLogger.error(e1);
		}
	}
	
	/**
	 * Method removeLink.
	 * removes the link for the selected node
	 * 
	 */
	public void 
	removeLink() 
	{
	    try {
			DefaultMutableTreeNode selectedTreeNode = svgElementsTree.getSelectedTreeNode();
			String[] arg = BrowserUtilities.getAnimationForTreeNode(selectedTreeNode);
			if(arg != null)
			{
				AnimatedObject anim = ((AnimationTreeModel)svgElementsTree.getLinkModel()).getAnimatedObject();
				// Only an entry matching both the element id and the attribute is removed;
				// otherwise the list and the text are left as they were.
				int index = anim.getAnimations().indexOf(arg[1], arg[2]);
			
				if(index >= 0)
				{
					anim.getAnimations().remove(index);
					// The expression area is cleared only when an entry was actually removed.
					setExpression("");
				}
			}  
			// The refresh also runs when nothing was removed.
			refreshDialog();
		} catch (NoLinkException e1) {
			ConsoleLogger.error(e1);
		}
	}
    


    
    /**
     * LinkEditorButton is the button used in the Link button panel
     * 
     * 
     */
    private final class
    LinkEditorButton
    extends		JButton
    {
  
    	/**
    	 * Link buttons may shrink to 140 pixels wide but prefer, and are capped at, 160 by 35.
    	 */
    	static final int	MIN_WIDTH 	= 140;
    	static final int	MIN_HEIGHT 	= 35;
        
        static final int	MAX_WIDTH 	= 160;
    	static final int	MAX_HEIGHT 	= 35;
        
        public
        LinkEditorButton(){            
            customize();
        }
        
    
        public
        LinkEditorButton( String name ){
            super (name);
            
            customize();       
        }
        
        /**
         * Customize this link editor button that has the XMII size
         */
        public void
        customize(){
            
            // Min, preferred and max sizes are all set because GridBagLayout reads the minimum and
            // preferred sizes and other layouts may read the maximum.
            setMinimumSize( new Dimension(MIN_WIDTH,MIN_HEIGHT));
            setPreferredSize( new Dimension(MAX_WIDTH,MAX_HEIGHT));
            setMaximumSize( new Dimension(MAX_WIDTH,MAX_HEIGHT)); 
        }            
    }
    
    /**
     * CalculatorButton is the button used in the keypad operator button panel
     * 
     *
     */
    private final class
    CalculatorButton
    extends		JButton
    {
        /**
         * All three sizes are 50 by 50, so the button stays square whatever layout holds it.
         */
        static final int	MIN_WIDTH 	= 50;
        static final int	MIN_HEIGHT 	= 50;
        
        static final int	MAX_WIDTH 	= 50;
        static final int	MAX_HEIGHT 	= 50;
    
        public
        CalculatorButton(){        
            customize();
        }
            
        public
        CalculatorButton( String name ){
            super (name);
            
            customize();       
        }
        
        /**
         * Customize this calculator button
         */
        public void
        customize(){
            
            setMinimumSize( new Dimension(MIN_WIDTH,MIN_HEIGHT));
            setPreferredSize( new Dimension(MAX_WIDTH,MAX_HEIGHT));
            setMaximumSize( new Dimension(MAX_WIDTH,MAX_HEIGHT)); 
        }            
    }

    /**
     * Registered on every KeypadButton by prepareOperatorsPanels; it reads the text from the
     * source button itself.
     */
    public class
    KeypadButtonListener
    extends               AbstractAction
    {
        /***************************************
         * Inserts the text of the pressed keypad button at the caret of the expression text area
         *
         * @param e
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         **************************************/
        public void
        actionPerformed( ActionEvent e )
        {
            // Events from sources that are not KeypadButtons are ignored.
            if( e.getSource() instanceof KeypadButton )
            {
                KeypadButton incButton = ( KeypadButton )e.getSource();
                m_expressionTextArea.insert( incButton.getText(), m_expressionTextArea.getCaretPosition() );
                // The focus goes back to the text area so typing goes on at the caret after the
                // inserted text.
                m_expressionTextArea.requestFocusInWindow();
            }
        }
    }
    
    /**
     * Ensures a minimum size for the dialog
     * 
     * 
     */
    private void
    ensureMinimumSize() 
    {
        Dimension dimension = getSize();

        // Each dimension is clamped on its own; for example, 700 by 900 becomes 800 by 900.
        int width = dimension.width < MIN_WIDTH ? MIN_WIDTH : dimension.width;
        int height = dimension.height < MIN_HEIGHT ? MIN_HEIGHT : dimension.height;

        // setSize is called only when a value was clamped, which keeps this resize handler from
        // calling itself again for no reason.
        if( width != dimension.width || height != dimension.height ) {
            setSize( width, height );
        }
        
        // The divider is re-centred on every resize; at the preferred width of 950 it lands at 475
        // pixels.
        int splitPaneLocation = ( width )/2;
        m_treePane.setDividerLocation( splitPaneLocation );
    }
    
       
    /**
     * 
     * Method setContext.
     * @param animatedObject - the animated object whose properties and SVG elements fill the trees
     */
    private void 
    setContext(final AnimatedObject animatedObject) 
    {
        // The tree models are filled in construct and reloaded in finished, so the trees show
        // their nodes only after finished has run.
        ThreadCreator worker = new ThreadCreator() 
        {
            public Object construct() 
            {
            	// The properties tree gets two top nodes, the object's properties and its
            	// calculated properties, in that order.
            	propertiesTree.getLinkModel().refreshTreeModel(animatedObject );
       	        propertiesTree.getLinkModel().addTopNode(animatedObject.getProperties());
       	        propertiesTree.getLinkModel().addTopNode(animatedObject.getCalculatedProperties());
       	        svgElementsTree.getLinkModel().refreshTreeModel(animatedObject );
       	        // The SVG-elements tree gets the whole animated object as its single top node.
       	        svgElementsTree.getLinkModel().addTopNode(animatedObject);
                return null;
            }

            public void finished(){
            	// Both models are reloaded so their trees pick up the nodes added in construct.
            	propertiesTree.getLinkModel().reload();
            	svgElementsTree.getLinkModel().reload();
            }  
        };

        worker.start();
    }
    
    /**
     * 
     * Method insertExpression.
     * @param text The text to insert at the caret position
     */
    public void 
    insertExpression(String text)
    {
        // Unlike setExpression, this inserts at the caret and keeps the existing text, then gives
        // focus back to the text area.
        m_expressionTextArea.insert( text, m_expressionTextArea.getCaretPosition() );
        m_expressionTextArea.requestFocusInWindow();
    }
    /**
     * 
     * Method setExpression.
     * @param text The text for setting of the expression
     */
    public void 
    setExpression(String text)
    {
        // Replaces the whole expression; the get-value button and removeLink use this.
        m_expressionTextArea.setText(text);
    }
    /**
     * 
     * Method getParentFrame.
     * @return Frame
     */
    public Frame 
    getParentFrame()
    {
        return parent;
    }
    /**
     * Refreshes the SVG elements tree, the dialog content and the SVG canvas
     */
    public void
    refreshDialog() 
    {
    	// The SVG tree is refreshed first so it shows the updated links, then the content pane is
    	// laid out and repainted.
    	svgElementsTree.refresh();
        getContentPane().validate();
        getContentPane().invalidate();
        getContentPane().repaint();
        // The canvas is redrawn from the animatedObject given to the constructor, so the displayed
        // SVG reflects the current animations.
        svgCanvas.refreshSVGCanvas(animatedObject);	
    }
    
    /**
     * True once assign, remove or OK has run; Escape or the window close box leaves it false if
     * none of these ran.
     */
    public boolean
    getHasChanges() 
    {
    	return hasChanges;
    }
    
    /**
     * @see java.awt.Component#setEnabled(boolean)
     */
    public void
    setEnabled( boolean flag ) 
    {
        // Only the editing controls are switched; the trees and the OK button stay as they are, so
        // the dialog can still be closed.
        expressionPanel.setEnabled(flag );
        assignLinkButton.setEnabled(flag );
        removeLinkButton.setEnabled(flag );
        getSVGValueButton.setEnabled(flag );
        operatorPanel.setEnabled(flag);
        keypadPanel.setEnabled(flag );
        arithmeticPanel.setEnabled(flag );
        logicalPanel.setEnabled(flag );
        expressionPanel.setEnabled(flag );
        m_expressionTextArea.setEnabled(flag );
        m_functionComboBox.setEnabled(flag );
    }        
}
