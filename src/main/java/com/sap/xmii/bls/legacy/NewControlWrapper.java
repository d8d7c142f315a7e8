package com.sap.xmii.bls.legacy;

import com.sap.lhcommon.xml.INewNodeWrapper;
import com.sap.xmii.bls.engine.IControl;
import com.sap.xmii.xacute.core.ActionSequence;

/** Wraps a BLS control so that it matches the XacuteML representation.
 */
public class NewControlWrapper extends ActionSequence implements INewNodeWrapper
{
    private static final long serialVersionUID = 1L;
    private String control;
    private String action;
    
    /** Creates a new instance of NewControlWrapper that matches the XacuteML representation.
     * @param control The control to wrap.
     */
    public NewControlWrapper(IControl control)
    {
        // Only the type name and the action name are copied; the control itself is not kept.
        this.control = control.getTypeName();
        this.action = control.getActionName();
    }

    /** Gets the name of the control step in the previous BLS representation of this item.
     * @return The type name of the wrapped control.
     */
    public String getLegacySequenceName()
    {
        return control;
    }
    
    /** Gets the name of the action as it would be represented previously in BLS.
     * @return The action name of the wrapped control.
     */
    public String getLegacyActionName()
    {
        return action;
    }

    /** Indicates whether this node wraps a Control instance or not.
     * @return Always true.
     */
    public boolean isControl()
    {
        // Tells INewNodeWrapper consumers to read this node as a control instead of a plain action
        // sequence.
        return true;
    }
}
