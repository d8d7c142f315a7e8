/*
 * Holds the shared state of a transaction node: name, description, icon path, design-time layout,
 * and a fixed type and type name. Subclass copy routines call copy to move the mutable fields
 * across. executeNode drives one executable through a runner in a fixed order: initialization,
 * input links, state check, doExecute, then output links. It records the outcome as transaction
 * variables named after the executable.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.bls.exceptions.TransactionInRuntimeException;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.LayoutItem;

import java.util.Map;

public abstract class BaseNode implements INode {

    private static final long serialVersionUID = -1613034174091675103L;
    private String icon;
    private String name;
    private String description;
    private LayoutItem layout;
    private final ExecutableType nodeType;
    private final String typeName;

    protected BaseNode(ExecutableType type, String typeName) {
        this.nodeType = type;
        this.typeName = typeName;
        // New nodes start with the default action icon, which subclasses may replace through
        // setIconPath.
        this.icon = "/com/sap/xmii/xacute/actions/resources/icons/DefaultAction.png";
    }

    public final String getDescription() {
        return description;
    }

    /**
     * A null layout is treated as being outside design time, so this throws, while getRawLayout
     * hands back the null instead.
     */
    public final LayoutItem getLayout() throws TransactionInRuntimeException {
        if (layout == null)
            throw new TransactionInRuntimeException("BLS_EXPECTED_DESIGN_TIME");
        else
            return layout;
    }

    protected LayoutItem getRawLayout() {
        return layout;
    }

    public final ExecutableType getType() {
        return nodeType;
    }

    public final String getName() {
        return name;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setLayout(LayoutItem layout) {
        this.layout = layout;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getTypeName() {
        return typeName;
    }

    public final String getIconPath() {
        // A null or empty path falls back to the default icon, so callers always receive a
        // non-empty path.
        if (icon == null || icon.equals(""))
            return "/com/sap/xmii/xacute/actions/resources/icons/DefaultAction.png";

        return icon;
    }

    protected void setIconPath(String toSet) {
        this.icon = toSet;
    }

    /**
     * Copies name, description, icon and layout, with the layout shared by reference rather than
     * duplicated. Type and type name stay as the target's constructor set them.
     */
    protected static void copy(BaseNode from, BaseNode to) {
        to.description = from.description;
        to.icon = from.icon;
        if (from.layout != null) {
            to.layout = from.layout;
        } else {
            to.layout = null;
        }
        to.name = from.name;
    }

    protected static boolean executeNode(INodeRunner runner, IExecutable execute,
                                         ITransactionInstance wrapper, Map<VariableName, VariantData> inputBindings) throws Exception {
        boolean ret = false;
        boolean linksInSuccess = false;
        boolean linksOutSuccess = false;
        // For legacy calls, output links run even after the action fails.
        boolean isLegacyCall = false;
        if (wrapper != null)
            isLegacyCall = wrapper.isLegacy();
        VariableName vnSuccess = null;
        try {
            runner.runExecutableInitialization(execute, wrapper, inputBindings);
            linksInSuccess = runner.runLinks(execute, wrapper, LinkType.Input);
            wrapper.checkState(execute, runner);
            Exception out = null;
            // An exception from doExecute is held rather than thrown at once, so that Success is
            // recorded and output links are handled before it is rethrown.
            try {
                ret = execute.doExecute(runner, wrapper);
            } catch (Exception ex) {
                out = ex;
                // a deliberate termination still counts as a successful action
                if (ex instanceof TransactionTerminationException)
                    ret = true;
            }
            if (vnSuccess == null)
                vnSuccess = new VariableName(execute.getName(), "Success");
            // Success is written here with a third argument of false, and written again in the
            // finally block with true.
            wrapper.setVariable(vnSuccess, new VariantData(ret), false);
            // Example: if doExecute returns false in a non-legacy call, a warning with any held
            // exception is logged and OutputLinksSuccess stays false. A termination exception sets
            // ret to true, so output links still run before that exception is rethrown.
            if (!ret && !isLegacyCall) {
                wrapper.log(LogLevel.WARN, "[" + execute.getName() + "] Skipping execution of output links due to action failure. For Transaction : " + wrapper.getOriginalPath(), out);
            } else {
                try {
                    linksOutSuccess = runner.runLinks(execute, wrapper, LinkType.Output);
                } catch (Exception ex) {
                    out = ex;
                }
            }

            if (null != out)
                throw out;
        } finally {
            if (vnSuccess == null)
                vnSuccess = new VariableName(execute.getName(), "Success");
            wrapper.setVariable(vnSuccess, new VariantData(ret), true);
            wrapper.setVariable(new VariableName(execute.getName(), "InputLinksSuccess"), new VariantData(linksInSuccess), true);
            wrapper.setVariable(new VariableName(execute.getName(), "OutputLinksSuccess"), new VariantData(linksOutSuccess), true);
        }
        return ret;
    }

}
