/*
 * Top-level node of an executable tree that holds a list of child nodes and runs them in list
 * order through an INodeRunner. SEQUENCE children go to runSequence and CONTROL children to
 * runControl. The constructor fixes the type to SEQUENCE, and cloneNamed rebuilds a node from the
 * current children, name and description.
 */
package com.sap.xmii.bls.executables.sequences;

import com.sap.lhcommon.common.Named;
import com.sap.xmii.bls.engine.BaseSequence;
import com.sap.xmii.bls.engine.ExecutableType;
import com.sap.xmii.bls.engine.IControl;
import com.sap.xmii.bls.engine.INodeRunner;
import com.sap.xmii.bls.engine.ISequence;
import com.sap.xmii.bls.exceptions.InvalidNodeTypeException;
import com.sap.xmii.bls.sdk.ITransactionInstance;

import java.util.List;

public class RootNode extends BaseSequence {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean execute(INodeRunner runner, ITransactionInstance instance) throws Exception {

        List<ISequence> children = getChildNodes();

        // A null child list runs nothing. execute returns true whether or not children ran, since
        // no result from the runner is read.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                ISequence child = children.get(i);
                switch (child.getType()) {
                    case SEQUENCE:
                        runner.runSequence(child, instance);
                        break;
                    case CONTROL:
                        runner.runControl((IControl) child, instance);
                        break;
                    default:
                        // Any other child type stops the loop at that child, so the children
                        // before it have already run when this exception propagates.
                        throw new InvalidNodeTypeException("BLS_UNEXPECTED_EXECUTABLE_NODE");
                }
            }
        }
        return true;
    }

    public RootNode(List<ISequence> sequences, String name, String description) {
        super(ExecutableType.SEQUENCE, null);

        this.setChildren(sequences);
        this.setName(name);
        this.setDescription(description);
    }

    @Override
    public Named cloneNamed() {
        RootNode node = new RootNode(getChildNodes(),
                getName(), getDescription());

        BaseSequence.copy(this, node);
        return node;
    }

}
