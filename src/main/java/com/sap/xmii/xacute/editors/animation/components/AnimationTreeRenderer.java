/*
 * Renders each node of an animation link tree with a label, tooltip and icon chosen by the kind of
 * user object the node holds: property entry, property entry list, SVG element, or anything else.
 * getTreeCellRendererComponent first lets the base renderer set up the cell. It then overrides
 * text, tooltip, icon and colours. Last, it calls highlightNode, which recolours the cell in red
 * when a target-type tree node already has an animation in the tree model's animated object.
 */
package com.sap.xmii.xacute.editors.animation.components;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.animation.AnimatedObject;
import com.sap.xmii.xacute.animation.PropertyEntry;
import com.sap.xmii.xacute.animation.PropertyEntryList;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTree;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.svg.SVGElement;

/**
 * This class is modified DefaultTreeCellRenderer used to show animation
 * tree nodes with type specific icons and to highlight linked nodes in red.
 * 
 */
public class AnimationTreeRenderer extends DefaultTreeCellRenderer
{
	/**
	 * The leading slash makes getResource resolve each icon from the classpath root, not relative
	 * to this class's package.
	 */
	private static final String imgPath 		= "/com/sap/xmii/xacute/editors/animation/resources/icons/";
	
	Icon m_icon;
    String m_name;

    /**
     * Background of a selected cell that has no link.
     */
    protected static final Color darkGreen 	= new Color( 34, 150, 106);

    /**
     * One of the constructors.
     */
    public AnimationTreeRenderer()
    {
        super();

        setBackground( Color.white);
        setForeground( Color.black);
    }

    /**
     * One of the constructors. Constructor.
     * 
     * @param name
     *            Name of the Tree rendered.
     * @param icon
     *            Icon associated with Tree.
     */
    public AnimationTreeRenderer(String name, Icon icon)
    {
        super();

        setBackground( Color.white);
        setForeground( Color.black);

        m_icon = icon;
        m_name = name;
    }

    /**
     * Overriden method.
     */
    @Override
    public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // The base call sets the inherited selected field, which highlightNode later reads to pick
        // its colours.
        super.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, hasFocus);

        if ( selected)
        {
            // The cell is opaque only when selected, so the coloured background is painted for the
            // selection while unselected cells show the tree's own background.
            setOpaque( true);
        }
        else
        {
            setOpaque( false);
        }

        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
        Object userObject = treeNode.getUserObject();
        // The node must carry a non-null user object, because its text is taken here as the
        // default label.
        String nameString = userObject.toString();
        String valueString = "";
        String imgFile = null;
        if ( userObject instanceof PropertyEntry )
        {
        	//SHOW PROPERTIES
        	nameString = ((PropertyEntry) userObject).getName();                        
        	valueString = ((PropertyEntry) userObject).getValue();
            // Type names are compared exactly, so any other type, for example "Boolean", leaves
            // imgFile null and later falls back to Link.png.
            if (((PropertyEntry) userObject).getType().equals("String") )            	
            	imgFile = "StringProperty.png";
            else
            if (((PropertyEntry) userObject).getType().equals("Number") )
            	imgFile = "NumberProperty.png";
            else
            if (((PropertyEntry) userObject).getType().equals("Color") )            	            	
            	imgFile = "ColorProperty.png";
            
        } else
        if ( userObject instanceof PropertyEntryList )
        {        	        	
        	nameString = ((PropertyEntryList) userObject).getName();
        	valueString = "";        	
        	// An unnamed list is labelled "Properties" and gets the Properties icon.
        	if (nameString == null)
        	{
        		nameString = "Properties";
        		imgFile = "Properties.png";
        	}
        	else
        	if (nameString.equals(Workbench.getLocalizer().getLabel("XMIT_PROPERTIES")))
        		imgFile = "Properties.png";
        	else if (nameString.equals(Workbench.getLocalizer().getLabel("XMIT_CALC_PROPERTIES")))
        		imgFile = "CalculatedProperties.png";
        	else
        	if (nameString.equals(Workbench.getLocalizer().getLabel("XFLD_SVG_ELEMENTS")))        		
        		imgFile = "Link.png";
        	else
        		imgFile = "Properties.png";
        	
        } else
        if ( userObject instanceof SVGElement )
        {
        	// For SVG elements, the element id becomes the label and its XML base the tooltip.
        	nameString =((SVGElement) userObject).getId();
        	valueString = ((SVGElement) userObject).getXMLbase();
        	imgFile = "SVGElement.png";
        }


        // fall back to the text of the user object if there is no name
        if ( nameString == null)
        {
            nameString = userObject.toString();
        }

        // Link.png is the icon for any node whose kind or name matched none of the cases above.
        if ( imgFile == null )
        	imgFile = "Link.png";
        
        setText( nameString);
        setToolTipText( valueString);               
        setIcon( new ImageIcon(getClass().getResource(imgPath + imgFile)));

        setForeground( selected ? Color.white : Color.black);
        setBackground( selected ? darkGreen : Color.white);

        // The cast requires the rendered tree to be a LinkTree.
        highlightNode( (LinkTree) tree, treeNode);

        return this;
    }

    /**
     * Highlight the tree node depending on whether it has a link.
     * 
     * @param tree
     *            A LinkTree to which the current node pertains.
     * @param treeNode
     *            DefaultMutableTreeNode what is to be highlighted.
     */
    protected void highlightNode(LinkTree tree, DefaultMutableTreeNode treeNode)
    {
    	boolean hasLink = false;
                        
        // Only target trees are checked for links, so nodes in other trees always keep the normal
        // colours.
        if ( tree.getType() == LinkTree.LINKTREETYPE_ANIMATIONTARGET )
        {
        	try			
			{
				String[] selectedProperty = BrowserUtilities.getAnimationForTreeNode(treeNode);
				Object userObject = treeNode.getUserObject();
				if ( userObject instanceof PropertyEntry )
				{
					//check if the property is in the animation list of the animated object
					if ( selectedProperty != null &&
						 selectedProperty.length >= 2)
					{
						AnimatedObject anim = ((AnimationTreeModel)tree.getLinkModel()).getAnimatedObject();
						// Elements 1 and 2 of the lookup array are the keys into the animation
						// list, and a non-negative index means an animation exists for this
						// property.
						int index = anim.getAnimations().indexOf(selectedProperty[1], selectedProperty[2]);
						//if the property is in the list then there's a link
						if (index < 0)
							hasLink = false;
						else
							hasLink = true;
					}
				}else
				if (userObject instanceof SVGElement ) {
					AnimatedObject anim = ((AnimationTreeModel)tree.getLinkModel()).getAnimatedObject();										
					// For an SVG element, only element 1 of the lookup array is used, to ask
					// whether any animation refers to it.
					if (anim.getAnimations().hasLinks( selectedProperty[1] ))
						hasLink = true;						
				}
			}
			catch (Exception e)
			{
				// Any failure during the lookup, such as a null array or a model of another type,
				// leaves the node drawn as unlinked.
				hasLink = false;
			}
        }

    	if (hasLink)
		{
			// Linked nodes show red text, or white text on red when selected.
			setForeground( selected ? Color.white : Color.red);
			setBackground( selected ? Color.red : Color.white);
		}
		else
		{
			// These match the colours set just before the call, so unlinked nodes look the same as
			// after default rendering.
			setForeground( selected ? Color.white : Color.black);
			setBackground( selected ? darkGreen : Color.white);
		}
    }
}
