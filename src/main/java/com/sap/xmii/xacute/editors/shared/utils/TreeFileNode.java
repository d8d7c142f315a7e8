/*
 * Tree node type for files; it adds no state or behaviour to TreeHandleNode.
 */
package com.sap.xmii.xacute.editors.shared.utils;

import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;

public class TreeFileNode extends TreeHandleNode
{
    public TreeFileNode(AbstractFileInfo fi)
    {
        super(fi);
    }
}
