/*
 * Debug runner that adds detail to the base debug logging. It logs when input and output links are
 * resolved, per-link statistics after the base link entry, and the parameters set up when an
 * executable is initialized. Initialization runs the executable's own setup and creates its
 * dynamic values. It then seeds the transaction instance with each initialization parameter the
 * instance lacks, after adjusting the value to the variable's declared type. Messages go through
 * logMessage at debug level, which drops blank text.
 */
package com.sap.xmii.bls.engine.runners;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.xmii.bls.engine.EventTimer;
import com.sap.xmii.bls.engine.IExecutable;
import com.sap.xmii.bls.engine.ILink;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.VariableName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdvancedDebugRunner extends BasicDebugRunner{

    public AdvancedDebugRunner() {
        super();
    }


    @Override
    protected void logInputLink(IExecutable executable, ITransactionInstance transactionInstance) {
        logMessage(transactionInstance, executable, "Resolving Input Links");
    }

    @Override
    protected void logOutputLink(IExecutable executable, ITransactionInstance transactionInstance) {
        logMessage(transactionInstance, executable, "Resolving Output Links");
    }

    @Override
    protected void logLink(ILink link, IExecutable executable, ITransactionInstance transactionInstance, EventTimer eventTimer) {
        // The base link entry is written first, followed by the extra line with the destination,
        // operation type, elapsed time and source expression.
        super.logLink(link, executable, transactionInstance, eventTimer);
        logMessage(transactionInstance, executable, "Link Stats: " + link.getDestination() +
                                                    ", Type ["+ link.getOperationType().getName() + "],"+
                                                    " Time [" + eventTimer.toString() + "],"+
                                                    " Expression: " + link.getSource());
    }

    /**
     * Initializes the executable and logs the parameters it sets up
     */
    @Override
    public void runExecutableInitialization(IExecutable executable, ITransactionInstance instance, Map<VariableName, VariantData> initParams) throws Exception {
        logMessage(instance, executable, "Type: " + executable.getTypeName() + ", Description: " + executable.getDescription());

        StringBuffer buffer = new StringBuffer();
        buffer.append("[Initializing Action]");
        // The parameters are read only after both initialize and createDynamicValues have run. If
        // either throws, the exception propagates and nothing is logged or seeded.
        executable.initialize(instance, initParams);
        buffer.append("[Initializing Parameters: ");
        executable.createDynamicValues(instance);
        Map<VariableName, VariantData> initialExecutableParameters = executable.getInitializationParameters();

        for (Map.Entry<VariableName, VariantData> initParam : initialExecutableParameters.entrySet()) {
            VariableName variable = initParam.getKey();
            // Variables already present in the instance keep their values. Only missing ones are
            // seeded.
            if (!instance.containsVariable(variable)) {
                VariantDataTypes type = executable.getVariableType(instance, variable);
                VariantData value = initParam.getValue();

                // A MAP or LIST variable gets a new empty container in place of its value's
                // content. Any other declared type that differs from the value's current type is
                // converted through changePrimaryType.
                if (type == VariantDataTypes.MAP) {
                    value.set(new HashMap());
                } else if (type == VariantDataTypes.LIST) {
                    value.set(new ArrayList());
                } else if (type != value.getType()) {
                    value.changePrimaryType(type, true);
                }

                buffer.append("[" + variable + " = " + initParam.toString() + "]");
                instance.setVariable(variable, value, false);
            }
        }
        buffer.append("]");
        // All seeded parameters are gathered into a single debug line, written only after every
        // variable has been set.
        logMessage(instance, executable, buffer.toString());
    }
}
