/*
 * Runs one action sequence through the runner: first every attached symbiont action, then each
 * child node in list order. SEQUENCE children go to runSequence and CONTROL children to
 * runControl. The boolean it returns depends only on the last child, and the type name
 * ActionSequence is passed to the base class.
 */
package com.sap.xmii.bls.executables.sequences;

import com.sap.lhcommon.common.Named;
import com.sap.xmii.bls.engine.BaseSequence;
import com.sap.xmii.bls.engine.IAction;
import com.sap.xmii.bls.engine.IControl;
import com.sap.xmii.bls.engine.INodeRunner;
import com.sap.xmii.bls.engine.ISequence;
import com.sap.xmii.bls.exceptions.InvalidNodeTypeException;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.util.LayoutItem;

import java.util.List;

public class Sequence extends BaseSequence {

    private static final long serialVersionUID = 1L;
    public static final String SEQUENCE_NAME = "ActionSequence";

    public Sequence(String name, String description, List<ISequence> children,
                    List<IAction> symbionts, LayoutItem layout) {

        super(SEQUENCE_NAME);

        super.setName(name);
        super.setDescription(description);
        super.setChildren(children);
        super.setSymbionts(symbionts);
        super.setLayout(layout);
    }

    public boolean execute(INodeRunner runner, ITransactionInstance instance) throws Exception {

        // Stays false when there are no children. Each child overwrites it: a SEQUENCE child sets
        // true and a CONTROL child sets whatever runControl returns. So children [CONTROL
        // returning false, SEQUENCE] give true, while [SEQUENCE, CONTROL returning false] give
        // false.
        boolean result = false;

        List<IAction> symbionts = this.getSymbiontNodes();

        // All symbionts run before any child, so an exception from an action ends execution before
        // any child starts.
        for (int i = 0; i < symbionts.size(); i++) {
            IAction symbiont = symbionts.get(i);
            runner.runAction(symbiont, instance);
        }

        List<ISequence> children = this.getChildNodes();

        for (int i = 0; i < children.size(); i++) {
            ISequence child = children.get(i);
            switch (child.getType()) {
                case SEQUENCE:
                    runner.runSequence(child, instance);
                    result = true;
                    break;
                case CONTROL:
                    result = runner.runControl((IControl) child, instance);
                    break;
                default:
                    throw new InvalidNodeTypeException("BLS_UNEXPECTED_EXECUTABLE_NODE");
            }
        }

        return result;
    }

    @Override
    public Named cloneNamed() {
        Sequence node = new Sequence(getName(), getDescription(),
                getChildNodes(), getSymbiontNodes(), getRawLayout());

        BaseSequence.copy(this, node);
        return node;
    }

}
