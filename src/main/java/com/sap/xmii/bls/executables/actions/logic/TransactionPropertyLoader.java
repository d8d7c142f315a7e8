/*
 * Fills an action configuration's dynamic values with the input and output property lists of the
 * transaction named in its TransactionName static input, fetched through the host service
 * connection. load reloads only when that name is non-empty and differs from the one last seen;
 * generate and showGenerationDialog reload unconditionally, and clear just flushes the dynamic
 * values.
 */
package com.sap.xmii.bls.executables.actions.logic;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IDynamicPropertyLoader;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Window;
import java.io.Serializable;
import java.util.List;

public class TransactionPropertyLoader
    implements IDynamicPropertyLoader, IReferenceDocumentGenerator, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Name last handled by load; it starts empty, so the first non-empty name always triggers a
     * reload.
     */
    private String            transaction      = "";

    public TransactionPropertyLoader() {
    }

    @Override
    public void load(IActionConfiguration configuration) {
        String trx = null;
        try {
            trx = configuration.getStaticInput("TransactionName").stringValue();
        } catch (DataConversionException sve) {
            //dont crash
        }

        if (!StringUtil.isNullOrEmpty(trx) && !this.transaction.equals(trx)) {
            //the inputs are outdated, reload them
            TransactionPropertyLoader.loadProperties(configuration);
            // The name is stored even when loadProperties returned false, so load does not retry a
            // failed fetch until the name changes.
            this.transaction = trx;
        }
    }

    /**
     * Synchronized on the class, so concurrent reloads for any configuration run one at a time. An
     * empty or unconvertible name returns true without touching the configuration.
     */
    public static synchronized boolean loadProperties(IActionConfiguration config) {
        ServiceConnection conn = HostConnection.getServiceConnection();
        String transaction = "";
        try {
            transaction = config.getStaticInput("TransactionName").stringValue();
        } catch (DataConversionException sve1) {

        }
        try {
            if (!transaction.equals("")) {
                // Old dynamic values are flushed before fetching, so a failure part way leaves the
                // configuration empty or holding only the values set so far.
                config.flushDynamicValues();

                //get inputs
                List<DescribedVariantData> inputs =
                    ClientCatalogUtilities.GetTransactionPropertyList(conn, transaction, true);
                for (DescribedVariantData dvd : inputs) {
                    // The boolean passed along matches the one used to fetch the list: true for
                    // inputs, false for outputs.
                    config.setDynamicValue(dvd.getName(), dvd, true);
                }

                //get outputs
                List<DescribedVariantData> outputs =
                    ClientCatalogUtilities.GetTransactionPropertyList(conn, transaction, false);
                for (DescribedVariantData dvd : outputs) {
                    config.setDynamicValue(dvd.getName(), dvd, false);
                }
            }
            return true;
        } catch (Exception e) {
            //cant get them
            return false;
        }
    }

    @Override
    public boolean generate(IActionConfiguration configuration) {
        return TransactionPropertyLoader.loadProperties(configuration);
    }

    @Override
    public void clear(IActionConfiguration configuration) {
        configuration.flushDynamicValues();
    }

    @Override
    public boolean initialize(IActionConfiguration configuration) {
        return true;
    }

    @Override
    public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration) {
        TransactionPropertyLoader.loadProperties(configuration);
    }
}
