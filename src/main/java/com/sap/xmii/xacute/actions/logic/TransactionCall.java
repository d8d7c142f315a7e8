/*
 * Runs another transaction, named by _txName, as a step of the current one: it loads that
 * transaction into _tx and exposes its context parameters as this action's own, next to fixed
 * control parameters. InitAction picks how to load it, and the design-time path also gives every
 * XML parameter a document. Get, Set and GetTypeInfo handle the fixed names from fields and
 * forward every other name to _tx's context, so they act on whatever transaction was loaded last.
 */
package com.sap.xmii.xacute.actions.logic;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.AbstractXacuteAction;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.core.TypeInfo;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Image;
import java.awt.Window;
import java.util.ArrayList;

import org.w3c.dom.Document;

public class TransactionCall extends AbstractXacuteAction {

    protected static final Logger LOG = new Logger(TransactionCall.class, LogCategory.XACUTE);
    private String _txName = "";
    /**
     * Starts as an empty Transaction so Inputs, Outputs, Get and Set can reach a context before
     * any load; every load branch replaces it.
     */
    private Transaction _tx = new Transaction();
    private String _lasterrormessage = "";
    boolean _success = false;
    boolean _resetstate = false;
    private boolean async = false;
    private long _trxid = -1;

    public Image LoadIcon() {
        return null;
    }

    public String getTransactionName() {
        return _txName;
    }

    public void setTransactionName(String value) {
        _txName = value;
    }

    public String getLastErrorMessage() {
        return _lasterrormessage;
    }

    public boolean isSuccess() {
        return _success;
    }

    public boolean isResetState() {
        return _resetstate;
    }

    public void setResetState(boolean value) {
        _resetstate = value;
    }

    public boolean getAsync() {
        return async;
    }

    public long getTransactionID() {
        return _trxid;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * Fixed names get fixed types; any other name, including TransactionName, is resolved by the
     * loaded transaction's context.
     */
    public TypeInfo GetTypeInfo(Transaction tx, String name) {
        if (name.equals("Success") || name.equals("ResetState")) {
            TypeInfo ti = new TypeInfo();
            ti.setType(Boolean.class);
            return ti;
        } else if (name.equals("LastErrorMessage")) {
            TypeInfo ti = new TypeInfo();
            ti.setType(String.class);
            return ti;
        } else if (name.equals("Async")) {
            TypeInfo ti = new TypeInfo();
            ti.setType(Boolean.class);
            return ti;
        } else if (name.equals("TransactionID")) {
            TypeInfo ti = new TypeInfo();
            ti.setType(Long.class);
            return ti;
        } else {
            return _tx.getContext().getContextItem(name);
        }
    }

    /**
     * Appends the array in order; duplicates already in the list are kept.
     */
    private void addAll(ArrayList al, String s[]) {
        int nItems = s.length;

        for (int i = 0; i < nItems; i++) {
            al.add(s[i]);
        }
    }

    /**
     * ResetState and Async always come first, followed by the loaded transaction's inputs; a
     * context input with the same name would appear twice.
     */
    public String[] Inputs(Transaction tx) {
        ArrayList al = new ArrayList();

        al.add("ResetState");
        al.add("Async");
        addAll(al, _tx.getContext().Inputs(_tx));
        return (String[]) al.toArray(new String[0]);
    }

    /**
     * ResetState and Async are listed both as inputs and outputs; Success, LastErrorMessage and
     * TransactionID are output-only.
     */
    public String[] Outputs(Transaction tx) {
        ArrayList al = new ArrayList();

        al.add("Success");
        al.add("LastErrorMessage");
        al.add("ResetState");
        al.add("Async");
        al.add("TransactionID");
        addAll(al, _tx.getContext().Outputs(_tx));
        return (String[]) al.toArray(new String[0]);
    }

    public void Set(Transaction tx, String name, Object value) {
        if (name.equals("ResetState")) {
            // The value must be a Boolean: another type throws ClassCastException and null throws
            // NullPointerException on unboxing.
            _resetstate = ((Boolean) value).booleanValue();
        } else if (name.equals("Async")) {
            async = ((Boolean) value).booleanValue();
        } else if (name.equals("TransactionName")) {
            _txName = (String) value;
        } else {
            // Before a load this writes into the placeholder empty Transaction, and a later load
            // replaces it, losing the value.
            _tx.getContext().Set(_tx, name, value);
        }
    }

    public Object Get(Transaction tx, String name) {
        if (name.equals("Success")) {
            return new Boolean(_success);
        } else if (name.equals("ResetState")) {
            return new Boolean(_resetstate);
        } else if (name.equals("Async")) {
            return new Boolean(async);
        } else if (name.equals("LastErrorMessage")) {
            return _lasterrormessage;
        } else if (name.equals("TransactionID")) {
            // Autoboxed to Long, matching the Long.class that GetTypeInfo reports.
            return _trxid;
        } else {
            return _tx.getContext().Get(_tx, name);
        }
    }


    /**
     * Design-time loading through the remote catalog instance; with an empty name it sets an empty
     * Transaction and skips the parameter check.
     */
    public void LoadTransactionDetails(ServiceConnection conn) {
        if (!_txName.equals("")) {
            try {
                _tx = TransactionUtilities.LoadTransaction(conn, ComponentCatalogManager.getRemoteInstance(), _txName);
                // A null result is replaced by an empty Transaction, as when loading fails.
                if (_tx != null) {
                    _tx.setServiceConnection(conn);
                } else {
                    _tx = new Transaction();
                }
            } catch (Throwable ex) {
                // Only the exception message is logged; the stack trace is dropped and loading
                // continues with an empty transaction.
                LOG.systemWarning(ex.getMessage());
                _tx = new Transaction();
            }

            // Runs on every non-empty name, even after a failed load, where the empty transaction
            // gives no parameters to check.
            checkParameters(_tx);
        } else {
            _tx = new Transaction();
        }
    }


    /**
     * Find out which variables expect which types of documents and check if the documents are assigned, otherwise
     * just create empty documents
     */
    public static void checkParameters(Transaction _tx) {
        // A transaction that was not found has no parameters; the dialogs then report it as not found.
        if (_tx == null) {
            return;
        }
        // Inputs are handled first, then outputs; a name in both lists is checked twice, each time
        // against its current value.
        String[] sInputs = _tx.getContext().Inputs(_tx);
        int nInputs = sInputs.length;

        for (int i = 0; i < nInputs; i++) {
            String sInput = sInputs[i];

            checkForReferenceDocuments(_tx, sInput, _tx.getContext().Get(_tx, sInput));
        }

        String[] sOutputs = _tx.getContext().Outputs(_tx);
        int nOutputs = sOutputs.length;

        for (int i = 0; i < nOutputs; i++) {
            String sOutput = sOutputs[i];

            checkForReferenceDocuments(_tx, sOutput, _tx.getContext().Get(_tx, sOutput));
        }
    }

    private static void checkForReferenceDocuments(Transaction _tx, String paramName, Object paramValue) {
        XMLDataType xml = null;

        // Only XMLDataType values and VariantData convertible to XML get a document; every other
        // parameter value is left unchanged.
        if (paramValue instanceof XMLDataType) {
            xml = (XMLDataType) paramValue;
        } else if (paramValue instanceof VariantData) {
            VariantData v = (VariantData) paramValue;

            try {
                xml = v.xmlValue();
            } catch (DataConversionException ex) {
                // not convertible to XML, nothing to assign
            }
        }

        if (xml != null) {
            Document refDoc = TransactionUtilities.GetReferenceDocument(_tx, xml);

            // With no reference document for the parameter, an empty document is assigned, so each
            // XML parameter ends up holding a document.
            if (refDoc == null) {
                refDoc = XMLHandler.createDocument();
            }

            xml.assignDocument(refDoc);
        }
    }


    public void LocalLoadTransactionDetails(Transaction originalTrx) {
        if (!_txName.equals("")) {
            // Runtime loading uses the local catalog instance with the calling transaction's
            // connection and username; unlike LoadTransactionDetails, nothing here catches
            // exceptions, replaces a null result or runs checkParameters.
            _tx = TransactionUtilities.LocalLoadTransaction(originalTrx.getServiceConnection(), ComponentCatalogManager.getLocalInstance(), _txName, originalTrx.getUsername());
        } else {
            _tx = new Transaction();
        }
    }

    public void InitAction(Transaction transaction, boolean Runtime) {
        // Runtime true takes the local path; false, the design-time path with reference documents.
        if (Runtime) {
            LocalLoadTransactionDetails(transaction);
        } else {
            LoadTransactionDetails(transaction.getServiceConnection());
        }
    }

    public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step) {
        // The helper builds the dialog of type TransactionCallDialog for this action, transaction
        // and step; ShowDialog's result is returned unchanged.
        AbstractActionDialog dialog = AbstractActionHelper.getInstance(parentWindow, this, TransactionCallDialog.class, transaction, step);
        return dialog.ShowDialog();
    }

    public void DestroyAction(Transaction transaction, ILog log) throws Exception {

    }

    public void Invoke(Transaction transaction, ILog log) throws Exception {

    }

    public boolean isConfigurable() {
        return true;
    }
}
