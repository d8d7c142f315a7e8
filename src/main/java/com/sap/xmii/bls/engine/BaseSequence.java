/*
 * Extends a node with two ordered lists, attached actions (symbionts) and child sequences, and
 * leaves execute to subclasses. Both lists are null until they are set. The setters store copies
 * of the lists they are given, but the getters return the stored lists themselves, so changes made
 * through them reach this sequence.
 */
package com.sap.xmii.bls.engine;

import com.sap.xmii.bls.sdk.ITransactionInstance;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSequence extends BaseNode implements ISequence {
    protected BaseSequence(ExecutableType type, String typeName) {
        super(type, typeName);
    }

    protected BaseSequence(String typeName) {
        // Defaults the executable type to SEQUENCE.
        this(ExecutableType.SEQUENCE, typeName);
    }

    public final List<IAction> getSymbiontNodes() {
        return symbiont;
    }

    public final List<ISequence> getChildNodes() {
        return children;
    }

    public final void setSymbionts(List<IAction> symbs) {
        this.symbiont = new ArrayList<IAction>(symbs);
    }

    public final void setChildren(List<ISequence> chdns) {
        this.children = new ArrayList<ISequence>(chdns);
    }

    public abstract boolean execute(INodeRunner runner, ITransactionInstance wrapper) throws Exception;

    /**
     * After the base fields are copied, each list is cloned and every element is replaced by the
     * result of its cloneNamed. The target therefore does not share the list objects with the
     * source. A null list in the source stays null in the target.
     */
    protected static void copy(BaseSequence from, BaseSequence to) {
        BaseNode.copy(from, to);
        if (from.symbiont != null) {
            to.symbiont = (ArrayList<IAction>) from.symbiont.clone();
            int size = to.symbiont.size();
            for (int i = 0; i < size; i++) {
                to.symbiont.set(i, (IAction) to.symbiont.get(i).cloneNamed());
            }
        } else {
            to.symbiont = null;
        }
        if (from.children != null) {
            to.children = (ArrayList<ISequence>) from.children.clone();
            int size = to.children.size();
            for (int i = 0; i < size; i++) {
                to.children.set(i, (ISequence) to.children.get(i).cloneNamed());
            }
        } else {
            to.children = null;
        }
    }

    private ArrayList<IAction> symbiont;
    private ArrayList<ISequence> children;
}
