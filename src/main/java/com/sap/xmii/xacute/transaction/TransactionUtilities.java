/*
 * Static helpers that load a transaction model from XML, save it back, edit its XML and property
 * values, and drive its execution and debugging on a server. Loading goes through fromXML, which
 * fills the attributes, context, local and action contexts, then builds the step tree (LoadSteps,
 * LoadActions and the link loaders), then the GUI layout, and finally binds layout items to steps.
 * The Load methods call InitActions after that, once the connection is set. Property reads and
 * writes go through getProperty and setProperty, which choose a store by the reference's object
 * prefix: Local, Transaction, Globals, Inline, Persistent, or else an action name. The XML assign,
 * append, replace and remove helpers, GetPropertyValue and the evaluateExpression overloads all
 * use that routing and evaluate XPath parts as expressions. The server calls build query strings
 * by hand, post them over a ServiceConnection and parse the XML that comes back.
 */
package com.sap.xmii.xacute.transaction;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.ActionObjects;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.engine.TransactionProperty;
import com.sap.xmii.bls.engine.debugging.Breakpoint;
import com.sap.xmii.bls.engine.debugging.BreakpointType;
import com.sap.xmii.bls.executables.controls.Catch;
import com.sap.xmii.bls.executables.controls.Conditional;
import com.sap.xmii.bls.executables.controls.ForNextRepeater;
import com.sap.xmii.bls.executables.controls.Iterator;
import com.sap.xmii.bls.executables.controls.Repeater;
import com.sap.xmii.bls.executables.controls.Switch;
import com.sap.xmii.bls.executables.controls.WhileLoop;
import com.sap.xmii.bls.expressioneval.TransactionFunctions;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.bls.legacy.NewControlWrapper;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.scheduler.CronException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.XacuteXmlConstants;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.core.ActionList;
import com.sap.xmii.xacute.core.ActionSequence;
import com.sap.xmii.xacute.core.AppendAfterXml;
import com.sap.xmii.xacute.core.AppendXml;
import com.sap.xmii.xacute.core.Assign;
import com.sap.xmii.xacute.core.AssignXml;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.GUILayout;
import com.sap.xmii.xacute.core.GUILayoutItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.IAction;
import com.sap.xmii.xacute.core.IMappable;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.RemoveXml;
import com.sap.xmii.xacute.core.ReplaceXml;
import com.sap.xmii.xacute.core.Sequence;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Steps;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;
import com.sap.xmii.xacute.expressioneval.TransactionValues;
import com.sap.xmii.xacute.properties.SharedPropertyManager;
import com.sap.xmii.xacute.properties.utils.ClientPropertyUtilities;
import com.sap.xmii.xacute.scheduler.TaskInfo;
import com.sap.xmii.xacute.scheduler.TransactionTaskInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.xpath.objects.XBoolean;
import org.apache.xpath.objects.XNodeSet;
import org.apache.xpath.objects.XNumber;
import org.apache.xpath.objects.XObject;
import org.apache.xpath.objects.XString;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class TransactionUtilities {
    /**
     * Shared logger for every static method here; several paths write to ConsoleLogger as well or
     * instead, depending on whether the connection is remote.
     */
    private static Logger LOG = new Logger(TransactionUtilities.class, LogCategory.XACUTE);

    public static String WILDCARD_PARAM_VALUE = "*";

    /**
     * MIME types that IsNonBinaryImageType treats as text. The match is exact and case-sensitive,
     * so "IMAGE/SVG+XML" is not matched.
     */
    private static String[] NONBINARY_IMAGE_TYPES = {"image/svg+xml"};
    /**
     * Names that checkForFilteredNames reports as reserved. They are compared ignoring case, so
     * "IFrame" and "SCRIPT" both match.
     */
    private static String[] RESERVED_PROPERTY_NAMES = {"script", "object", "iframe", "embed", "img"};

    /**
     * Insertion modes for GenericAppendXmlValue's switch. A value outside 1 to 4 inserts nothing,
     * but the namespace setup and cache invalidation after the switch still run.
     */
    public static final int APPEND_MODE_AFTER = 1;
    public static final int APPEND_MODE_BEFORE = 2;
    public static final int APPEND_MODE_END = 3;
    public static final int APPEND_MODE_BEGIN = 4;

    /**
     * Looks up the executable object registered under the action's name in the transaction's
     * action context. This is separate from the Action node in the step tree. Returns null when no
     * context item has that name.
     */
    public static Object GetActionTarget(Transaction transaction, String sActionName) {
        ContextItem ctxitem = transaction.getActions().getContextItem(sActionName);
        if (ctxitem == null) {
            return null;
        }
        return ctxitem.getValue();
    }

    /**
     * Uses isAssignableFrom, so subclasses count too. NewControlWrapper is assigned to an
     * ActionSequence variable in LoadSteps, so control wrappers also return true here.
     */
    public static boolean IsActionSequence(Step step) {
        if (step == null) {
            return false;
        }
        return ActionSequence.class.isAssignableFrom(step.getClass());
    }

    /**
     * True only for NewControlWrapper steps, which are the control-flow sequences (repeaters,
     * conditionals, catch and so on) built by LoadSteps.
     */
    public static boolean IsSpecialSequence(Step step) {
        if (step == null) {
            return false;
        }

        if (step instanceof NewControlWrapper) {
            return true;
        }

        return false;
    }

    /**
     * Recognises the seven legacy control-flow action names. Any other wrapper name, any object
     * that is not a NewActionWrapper, and null all give false.
     */
    public static boolean IsLogicAction(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof NewActionWrapper) {
            NewActionWrapper naWrapper = (NewActionWrapper) obj;
            String legacyActionName = naWrapper.getLegacyActionName();
            return "RepeaterAction".equals(legacyActionName) ||
                    "IteratorAction".equals(legacyActionName) ||
                    "ForNextRepeaterAction".equals(legacyActionName) ||
                    "WhileRepeaterAction".equals(legacyActionName) ||
                    "ConditionalAction".equals(legacyActionName) ||
                    "SwitcherAction".equals(legacyActionName) ||
                    "CatchAction".equals(legacyActionName);
        }

        return false;
    }

    /**
     * Accepts plain sequences, action sequences and control wrappers. Null gives false instead of
     * throwing, so callers can pass the result of a lookup directly.
     */
    public static boolean IsSequence(Step step) {
        if (step == null) {
            return false;
        }
        return Sequence.class.isAssignableFrom(step.getClass()) ||
                ActionSequence.class.isAssignableFrom(step.getClass()) ||
                step instanceof NewControlWrapper;
    }

    /**
     * True for Action and its subclasses. These are the leaf nodes LoadActions creates, not the
     * executable objects in the action context.
     */
    public static boolean IsAction(Step step) {
        if (step == null) {
            return false;
        }
        return Action.class.isAssignableFrom(step.getClass());
    }

    /**
     * Returns the direct actions of an action sequence or control wrapper in stored order, as a
     * raw list. Any other sequence yields an empty list. The cast is safe only because both checks
     * imply an ActionSequence.
     */
    public static ArrayList GetActions(Sequence elem) {
        ArrayList alResult = new ArrayList();
        if (IsActionSequence(elem) || IsSpecialSequence(elem)) {
            int nSteps = ((ActionSequence) elem).getActions().size();
            for (int i = 0; i < nSteps; i++) {
                Step step = ((ActionSequence) elem).getActions().getAction(i);
                alResult.add(step);
            }
        }
        return alResult;
    }

    /**
     * Returns every direct child step in order, whatever its type, not only child sequences.
     * Nested levels are not included.
     */
    public static ArrayList GetChildSequences(Sequence elem) {
        ArrayList alResult = new ArrayList();
        int nSteps = elem.getSteps().size();
        for (int i = 0; i < nSteps; i++) {
            Step step = elem.getSteps().getStep(i);
            alResult.add(step);
        }
        return alResult;
    }

    /**
     * Walks the whole step tree from the given sequence. For each action it rewrites the To and
     * From of both incoming and outgoing assigns, then tells the action's executable object about
     * the rename if it implements INameChangeListener. Every child step is cast to Sequence before
     * recursing, so the tree must contain only sequences below this level.
     */
    private static void UpdateLinks(Transaction transaction, Sequence sequence, String OldName, String NewName) {
        if (IsActionSequence(sequence) || IsSpecialSequence(sequence)) {
            int nActions = ((ActionSequence) sequence).getActions().size();
            for (int i = 0; i < nActions; i++) {
                Action action = ((ActionSequence) sequence).getActions().getAction(i);
                int nAssigns = action.getIncomingLinks().size();
                for (int j = 0; j < nAssigns; j++) {
                    Assign assign = action.getIncomingLinks().getAssign(j);
                    // OldName and NewName arrive from PropagateNameChange with a trailing dot. A
                    // rename of Step1 therefore cannot touch a reference such as Step10.Output,
                    // because "Step1." never occurs in it.
                    assign.setTo(LHUtilFunctions.startOfStringReplace(assign.getTo(), OldName, NewName));
                    assign.setFrom(LHUtilFunctions.startOfStringReplace(assign.getFrom(), OldName, NewName));
                }
                nAssigns = action.getOutgoingLinks().size();
                for (int j = 0; j < nAssigns; j++) {
                    Assign assign = action.getOutgoingLinks().getAssign(j);
                    assign.setTo(LHUtilFunctions.startOfStringReplace(assign.getTo(), OldName, NewName));
                    assign.setFrom(LHUtilFunctions.startOfStringReplace(assign.getFrom(), OldName, NewName));
                }

                String sActionName = action.getName();
                // Looked up by name in the action context, so an action with no registered object
                // gets its links rewritten but no notification.
                Object oAction = GetActionTarget(transaction, sActionName);
                if (oAction instanceof INameChangeListener) {
                    ((INameChangeListener) oAction).PropagateNameChange(OldName, NewName);
                }
            }
        }

        int nSteps = sequence.getSteps().size();
        for (int i = 0; i < nSteps; i++) {
            // The cast assumes every child step is a Sequence. A non-sequence child here would
            // raise ClassCastException and stop the rename part-way through.
            Sequence child = (Sequence) sequence.getSteps().getStep(i);
            UpdateLinks(transaction, child, OldName, NewName);
        }
    }

    /**
     * Only items whose value is an XMLDataType with a non-empty reference document source are
     * touched. Their source string has OldName replaced by NewName, and every other item is left
     * as it is.
     */
    private static void UpdateGenericContext(Context ctx, String OldName, String NewName) {
        int nItems = ctx.size();
        for (int i = 0; i < nItems; i++) {
            ContextItem ctxItem = ctx.getContextItem(i);
            if (ctxItem.getValue() instanceof XMLDataType) {
                XMLDataType xmlValue = (XMLDataType) ctxItem.getValue();
                String sSource = xmlValue.getReferenceDocumentSource();
                if (sSource != null && sSource.length() > 0) {
                    xmlValue.setReferenceDocumentSource(LHUtilFunctions.stringReplace(xmlValue.getReferenceDocumentSource(), OldName, NewName));
                }
            }
        }
    }

    /**
     * Applies the rename to reference document sources in the transaction-level context.
     */
    public static void UpdateTransactionProperties(Transaction transaction, String OldName, String NewName) {
        Context ctx = transaction.getContext();
        UpdateGenericContext(ctx, OldName, NewName);
    }

    /**
     * Applies the rename to reference document sources in the local context.
     */
    public static void UpdateLocalProperties(Transaction transaction, String OldName, String NewName) {
        Context ctx = transaction.getLocal();
        UpdateGenericContext(ctx, OldName, NewName);
    }

    /**
     * Turns the names into "Name." tokens so that only references of the form Name.Property match.
     * It then updates links across the whole tree, then transaction properties, then local
     * properties. The three passes are independent, so their order does not change the result.
     */
    public static void PropagateNameChange(Transaction transaction, String OldName, String NewName) {
        String OldToken = OldName + '.';
        String NewToken = NewName + '.';

        UpdateLinks(transaction, transaction.getRoot(), OldToken, NewToken);
        UpdateTransactionProperties(transaction, OldToken, NewToken);
        UpdateLocalProperties(transaction, OldToken, NewToken);
    }

    /**
     * Binds each GUILayoutItem to the model step or action it draws. When the root sequence has no
     * layout item, nothing is bound at all, including its descendants.
     */
    public static void ResolveGUINodes(Transaction transaction) {
        GUILayoutItem layoutItem = transaction.getLayout().getGUILayoutItem(transaction.getRoot().getName());
        if (layoutItem != null) {
            layoutItem.setStep(transaction.getRoot());
            LinkGUINodes(transaction, transaction.getRoot());
        }
    }

    /**
     * Recursive helper for ResolveGUINodes. It binds the layout items for this sequence's actions,
     * then for each child step, and then descends into child sequences. Layout items are matched
     * by name only, so two steps with the same name share one binding.
     */
    private static void LinkGUINodes(Transaction transaction, Sequence Parent) {
        if (IsActionSequence(Parent) || IsSpecialSequence(Parent)) {
            int nActions = ((ActionSequence) Parent).getActions().size();
            for (int i = 0; i < nActions; i++) {
                Action action = ((ActionSequence) Parent).getActions().getAction(i);
                GUILayoutItem layoutItem = transaction.getLayout().getGUILayoutItem(action.getName());
                if (layoutItem != null) {
                    layoutItem.setStep(action);
                }
            }
        }
        int nSteps = Parent.getSteps().size();
        for (int i = 0; i < nSteps; i++) {
            Step step = Parent.getSteps().getStep(i);
            GUILayoutItem layoutItem = transaction.getLayout().getGUILayoutItem(step.getName());
            if (layoutItem != null) {
                layoutItem.setStep(step);
            }
            if (step instanceof Sequence) {
                LinkGUINodes(transaction, (Sequence) step);
            }
        }
    }

    /**
     * Calls InitAction on every object in the action context, in context order. Any failure,
     * including a value that is not an IAction, is logged as a warning and skipped, so one bad
     * action does not stop the rest. LoadTransaction passes false for Runtime;
     * LocalLoadTransaction passes true.
     */
    private static void InitActions(Transaction transaction, boolean Runtime) {
        int nActions = transaction.getActions().size();
        for (int i = 0; i < nActions; i++) {
            ContextItem ctxitem = transaction.getActions().getContextItem(i);
            try {
                IAction action = (IAction) ctxitem.getValue();
                action.InitAction(transaction, Runtime);
            } catch (Exception ex) {
                LOG.systemWarning("error Initializing Action: " + ctxitem.getName());
            }
        }
    }

    /**
     * Sets the parent of every child step, recursing into sequences first, and then the parent of
     * this sequence's own actions.
     */
    private static void LinkParentNodes(Sequence Parent) {
        int nSteps = Parent.getSteps().size();
        for (int i = 0; i < nSteps; i++) {
            Step step = Parent.getSteps().getStep(i);
            step.setParent(Parent);
            if (step instanceof Sequence) {
                LinkParentNodes((Sequence) step);
            }
        }
        if (IsActionSequence(Parent) || IsSpecialSequence(Parent)) {
            int nActions = ((ActionSequence) Parent).getActions().size();
            for (int i = 0; i < nActions; i++) {
                Action action = ((ActionSequence) Parent).getActions().getAction(i);
                action.setParent(Parent);
            }
        }
    }

    ///////////////XML FILE HANDLING/////////////////////////
    public static Transaction LoadTransaction(ServiceConnection conn, ComponentCatalogManager catalog, String sTransactionName) throws Exception {
        // Loads a non-temporary transaction in writable mode.
        return LoadTransaction(conn, catalog, sTransactionName, false, false);
    }

    /**
     * Fetches the stored document through the generic catalog loader, builds the model with
     * fromXML including actions, then sets the read-only flag, connection, path and name before
     * initialising the actions. Throws when the server returns no document or reports a
     * FatalError.
     */
    public static Transaction LoadTransaction(ServiceConnection conn, ComponentCatalogManager catalog, String sTransactionName, boolean isTemporary, boolean readonly) throws Exception {
        Document doc = ClientCatalogUtilities.GenericLoad(conn, "Transaction", sTransactionName, isTemporary);
        if (doc != null) {
            // The server signals failure inside an otherwise valid document. The FatalError text
            // becomes the exception message, so callers see the server's own reason.
            Element eError = XMLHandler.getElementByTagName(doc.getDocumentElement(), "FatalError");
            if (eError == null) {
                Transaction oTransaction = fromXML(catalog, doc, false);
                oTransaction.setReadonly(readonly);
                oTransaction.setServiceConnection(conn);
                // Both the full path and the name are set to the requested path. This replaces
                // whatever Name element the XML contained.
                oTransaction.setFullPath(sTransactionName);
                oTransaction.setName(sTransactionName);
                // Runs last so that each action's InitAction sees a transaction that already has
                // its connection, path and name. Runtime is false here, unlike the local load
                // path.
                TransactionUtilities.InitActions(oTransaction, false);
                return oTransaction;
            } else {
                throw new Exception(XMLHandler.getNodeValue(eError));
            }
        } else {
            throw new Exception("Could Not Load: Returned Document Was Null");
        }
    }

    public static String SaveTransaction(ServiceConnection conn, Transaction transaction, String sTransactionName) {
        // Saves to the permanent store rather than as a temporary file.
        return SaveTransaction(conn, transaction, sTransactionName, false);
    }

    /**
     * Renames the transaction and bumps its version before serialising, so the stored XML carries
     * the new number. Returns an empty string on success, otherwise the error message. The version
     * stays incremented even when the save fails.
     */
    public static String SaveTransaction(ServiceConnection conn, Transaction transaction, String sTransactionName, boolean isTemporary) {
        transaction.setName(sTransactionName);
        transaction.setVersion(transaction.getVersion() + 1);
        String result = "";
        try {
            Document docXML = TransactionUtilities.toXML(transaction);
            ClientCatalogUtilities.GenericSave(conn, "Transaction", sTransactionName, XMLHandler.outputXMLDoc(docXML), isTemporary, false);
        } catch (Throwable ex) {
            String errorMsg = ex.getMessage();
            // Exceptions without a message are reported as the literal "Null", so a failed save
            // never returns an empty string, which callers read as success.
            if (errorMsg == null) {
                errorMsg = "Null";
            }
            // Remote connections are client side and log to the console; other connections log
            // through the server-side logger.
            if (conn instanceof RemoteServiceConnection) {
                ConsoleLogger.error("Error Saving Transaction: " + errorMsg, ex);
            } else {
                LOG.error("Error Saving Transaction: " + errorMsg);
            }
            result = errorMsg;
        }
        return result;
    }

    /**
     * Gets the active breakpoints of a transaction, keyed by action name.
     *
     * @return map of action name to breakpoint
     */
    public static TreeMap<String, Breakpoint> GetActiveBreakpointMap(ServiceConnection conn, String sTransactionName) {
        // Keyed by action name in a sorted TreeMap. When two breakpoints share an action, the one
        // listed later replaces the earlier one, so at most one breakpoint per action survives.
        List<Breakpoint> bkpts = GetActiveBreakpoints(conn, sTransactionName);
        TreeMap<String, Breakpoint> map = new TreeMap<String, Breakpoint>();
        for (Breakpoint bkpt : bkpts) {
            map.put(bkpt.getAction(), bkpt);
        }
        return map;
    }

    /**
     * Asks the server for the breakpoint list and turns each returned Row into a Breakpoint. An
     * empty or missing response gives an empty list rather than an error.
     */
    public static List<Breakpoint> GetActiveBreakpoints(ServiceConnection conn, String sTransactionName) {
        List<Breakpoint> bkpts = new ArrayList<Breakpoint>();
        StringBuffer sbURL = new StringBuffer();
        sbURL.append("service");
        sbURL.append('=');
        sbURL.append("BLSManager");
        sbURL.append('&');
        sbURL.append("Mode");
        sbURL.append('=');
        sbURL.append("Breakpoints");
        sbURL.append('&');
        sbURL.append("Operation");
        sbURL.append('=');
        sbURL.append("List");
        sbURL.append('&');
        sbURL.append("Content-Type");
        sbURL.append('=');
        sbURL.append("text/xml");
        // The transaction filter is sent only when a name is given; with null or "" the parameter
        // is left out of the query.
        if (sTransactionName != null && sTransactionName.length() > 0) {
            sbURL.append('&');
            sbURL.append("Transaction");
            sbURL.append('=');
            sbURL.append(WebUtil.encode(sTransactionName));
        }

        String content = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());
        if (!StringUtil.isNullOrEmpty(content)) {
            Document returnDocument = ClientCatalogUtilities.convert(content);
            // Each Row under Rowsets/Rowset is one breakpoint; its fields are read from child
            // elements by tag name.
            NodeList nlObjects = XMLHandler.selectNodes(returnDocument, "/Rowsets/Rowset/Row");
            int nObjects = nlObjects.getLength();
            for (int i = 0; i < nObjects; i++) {
                Element row = (Element) nlObjects.item(i);
                // Both ids default to -1 when the row leaves ID or File empty, so -1 marks "not
                // supplied".
                long id = -1;
                long fileId = -1;

                String sId = XMLHandler.getChildElementValueByTagName(row, "ID");
                if (!StringUtil.isNullOrEmpty(sId)) {
                    id = Long.parseLong(sId);
                }
                String sFile = XMLHandler.getChildElementValueByTagName(row, "File");
                if (!StringUtil.isNullOrEmpty(sFile))   {
                    fileId = Long.parseLong(sFile);
                }

                String user = XMLHandler.getChildElementValueByTagName(row, "User");
                String action = XMLHandler.getChildElementValueByTagName(row, "Action");
                String sType = XMLHandler.getChildElementValueByTagName(row, "Type");
                // Type is parsed without a null check, so a row missing Type or holding
                // non-numeric text makes Short.parseShort throw NumberFormatException and aborts
                // the whole listing.
                Short shType = Short.parseShort(sType);
                BreakpointType type = BreakpointType.getTypeFromNumericalValue(shType);
                String expression = XMLHandler.getChildElementValueByTagName(row, "Expression");
                // The server uses "---" as a placeholder for "no condition"; it is mapped to an
                // empty expression so it matches breakpoints created without one.
                if(expression != null && expression.equals("---"))
                {
                    expression = "";
                }

                bkpts.add(new Breakpoint(id, fileId, user, action, type, expression));
            }
        }
        return bkpts;
    }

    /**
     * Posts a Create request and returns the new breakpoint id taken from the server's messages,
     * or -1 when there are none. An id of 0 means "no running instance", so the TransactionId
     * parameter is left out.
     */
    public static long CreateBreakpoint(ServiceConnection conn, long id, String sTransactionName, Breakpoint bp) {
        StringBuffer sbURL = new StringBuffer();
        sbURL.append("service");
        sbURL.append('=');
        sbURL.append("BLSManager");
        sbURL.append('&');
        sbURL.append("Mode");
        sbURL.append('=');
        sbURL.append("Breakpoints");
        if (id != 0) {
            sbURL.append('&');
            sbURL.append("TransactionId");
            sbURL.append('=');
            sbURL.append(id);
        }
        sbURL.append('&');
        sbURL.append("Operation");
        sbURL.append('=');
        sbURL.append("Create");
        sbURL.append('&');
        sbURL.append("Content-Type");
        sbURL.append('=');
        sbURL.append("text/xml");
        if (sTransactionName != null && sTransactionName.length() > 0) {
            sbURL.append('&');
            sbURL.append("Transaction");
            sbURL.append('=');
            sbURL.append(WebUtil.encode(sTransactionName));
        }
        if (bp != null) {
            sbURL.append('&');
            sbURL.append("Action");
            sbURL.append('=');
            sbURL.append(WebUtil.encode(bp.getAction()));
            sbURL.append('&');
            sbURL.append("Type");
            sbURL.append('=');
            // The type is sent by enum constant name, while GetActiveBreakpoints reads it back as
            // a number through getTypeFromNumericalValue.
            sbURL.append(bp.getType().name());
            String sExpression = bp.getExpression();
            // The expression is sent only when non-empty, so an unconditional breakpoint carries
            // no Expression parameter.
            if (!StringUtil.isNullOrEmpty(sExpression)) {
                sbURL.append('&');
                sbURL.append("Expression");
                sbURL.append('=');
                sbURL.append(WebUtil.encode(bp.getExpression()));
            }
        }
        String content = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());
        Document returnDocument = ClientCatalogUtilities.convert(content);
        NodeList messages = IllumXmlUtilities.getMessagesFromDocument(returnDocument);
        long targetId = -1;
        // Every message is parsed and the last one wins; with no messages targetId stays -1.
        for (int i = 0, n = messages.getLength(); i < n; i++) {
            String sMessage = null;
            sMessage = XMLHandler.getNodeValue(messages.item(i));
            if (sMessage != null) {
                // The id is the text between the first and second colon, trimmed. For example,
                // "Created breakpoint: 42" splits into "Created breakpoint" and " 42", giving 42.
                // A message with no colon throws ArrayIndexOutOfBoundsException.
                String[] split = sMessage.split(":");
                targetId = Long.parseLong(split[1].trim());
            }
        }
        return targetId;
    }

    /**
     * Posts a Modify request that carries the breakpoint's id, action, type and expression. The
     * reply is converted but its content is not inspected, so the method returns nothing on
     * success.
     */
    public static void UpdateBreakpoint(ServiceConnection conn, long id, String sTransactionName, Breakpoint bp) {
        StringBuffer sbURL = new StringBuffer();
        sbURL.append("service");
        sbURL.append('=');
        sbURL.append("BLSManager");
        sbURL.append('&');
        sbURL.append("Mode");
        sbURL.append('=');
        sbURL.append("Breakpoints");
        // Same convention as CreateBreakpoint: 0 means there is no instance id to send.
        if (id != 0) {
            sbURL.append('&');
            sbURL.append("TransactionId");
            sbURL.append('=');
            sbURL.append(id);
        }
        sbURL.append('&');
        sbURL.append("Operation");
        sbURL.append('=');
        sbURL.append("Modify");
        sbURL.append('&');
        sbURL.append("Content-Type");
        sbURL.append('=');
        sbURL.append("text/xml");
        if (sTransactionName != null && sTransactionName.length() > 0) {
            sbURL.append('&');
            sbURL.append("Transaction");
            sbURL.append('=');
            sbURL.append(WebUtil.encode(sTransactionName));
        }
        if (bp != null) {
            sbURL.append('&');
            sbURL.append("ID");
            sbURL.append('=');
            sbURL.append(bp.getId());
            sbURL.append('&');
            sbURL.append("Action");
            sbURL.append('=');
            sbURL.append(WebUtil.encode(bp.getAction()));
            sbURL.append('&');
            sbURL.append("Type");
            sbURL.append('=');
            sbURL.append(bp.getType().name());
            sbURL.append('&');
            sbURL.append("Expression");
            sbURL.append('=');
            // Unlike CreateBreakpoint, the Expression parameter is always sent here, so an update
            // can clear a condition.
            sbURL.append(WebUtil.encode(bp.getExpression()));
        }
        String content = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());
        ClientCatalogUtilities.convert(content);
    }

    /**
     * Posts a Delete request for one breakpoint. A bkptId of -1 or lower leaves the ID parameter
     * out, and the request then names only the transaction.
     */
    public static void DeleteBreakpoint(ServiceConnection conn, long id, String sTransactionName, long bkptId) {
        StringBuffer sbURL = new StringBuffer();
        sbURL.append("service");
        sbURL.append('=');
        sbURL.append("BLSManager");
        sbURL.append('&');
        sbURL.append("Mode");
        sbURL.append('=');
        sbURL.append("Breakpoints");
        if (id != 0) {
            sbURL.append('&');
            sbURL.append("TransactionId");
            sbURL.append('=');
            sbURL.append(id);
        }
        sbURL.append('&');
        sbURL.append("Operation");
        sbURL.append('=');
        sbURL.append("Delete");
        sbURL.append('&');
        sbURL.append("Content-Type");
        sbURL.append('=');
        sbURL.append("text/xml");
        if (sTransactionName != null && sTransactionName.length() > 0) {
            sbURL.append('&');
            sbURL.append("Transaction");
            sbURL.append('=');
            sbURL.append(WebUtil.encode(sTransactionName));
        }
        // -1 is the "not supplied" marker that GetActiveBreakpoints uses for missing ids, so such
        // breakpoints are not sent with an id.
        if (bkptId > -1) {
            sbURL.append('&');
            sbURL.append("ID");
            sbURL.append('=');
            sbURL.append(bkptId);
        }
        String content = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());
        ClientCatalogUtilities.convert(content);
    }

    /**
     * Same Delete request as DeleteBreakpoint, but with the literal ID value ALL and no instance
     * id.
     */
    public static void DeleteAllBreakpoints(ServiceConnection conn, String sTransactionName) {
        StringBuffer sbURL = new StringBuffer();
        sbURL.append("service");
        sbURL.append('=');
        sbURL.append("BLSManager");
        sbURL.append('&');
        sbURL.append("Mode");
        sbURL.append('=');
        sbURL.append("Breakpoints");
        sbURL.append('&');
        sbURL.append("Operation");
        sbURL.append('=');
        sbURL.append("Delete");
        sbURL.append('&');
        sbURL.append("Content-Type");
        sbURL.append('=');
        sbURL.append("text/xml");
        if (sTransactionName != null && sTransactionName.length() > 0) {
            sbURL.append('&');
            sbURL.append("Transaction");
            sbURL.append('=');
            sbURL.append(WebUtil.encode(sTransactionName));
        }
        sbURL.append('&');
        sbURL.append("ID");
        sbURL.append('=');
        sbURL.append("ALL");

        String content = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());
        ClientCatalogUtilities.convert(content);
    }

    /**
     * Starts a debug session. The transaction XML travels in the Content parameter, and origPath
     * names the stored transaction. Returns the session id parsed from the reply, or -1 when the
     * reply cannot be read. Throws LHException when the server sends nothing.
     */
    public static long CreateDebugTransaction(ServiceConnection conn, int timeout, String transaction, String origPath, Map<String, VariantData> parameters) {
        // Only remote connections have a configurable read timeout; debugging can block for a long
        // time while waiting at breakpoints.
        if (conn instanceof RemoteServiceConnection) {
            ((RemoteServiceConnection) conn).setReadTimeout(timeout);
        }

        StringBuffer sbURL = new StringBuffer();
        sbURL.append("service");
        sbURL.append('=');
        sbURL.append("BLSManager");
        sbURL.append('&');
        sbURL.append("Mode");
        sbURL.append('=');
        sbURL.append("CreateDebug");
        sbURL.append('&');
        sbURL.append("Transaction");
        sbURL.append('=');
        sbURL.append(WebUtil.encode(origPath));
        sbURL.append('&');
        sbURL.append("Content-Type");
        sbURL.append('=');
        sbURL.append("text/xml");
        sbURL.append('&');
        sbURL.append("Content");
        sbURL.append('=');
        sbURL.append(WebUtil.encode(transaction));
        // The breakpoint timeout value is appended without URL encoding, unlike the transaction
        // path and content.
        String breakpointTimeout = HostConnection.getBreakPointTimeout();
        sbURL.append('&');
        sbURL.append("BreakPointTimeoutKey");
        sbURL.append('=');
        sbURL.append(breakpointTimeout);

        if (parameters != null) {
            // One buffer is reused for every parameter. It is cleared at the start of each entry,
            // and again if stringValue fails, so a half-built "&Transaction.Name=" fragment never
            // reaches the query. A parameter that cannot be converted is silently left out.
            StringBuffer buffer = new StringBuffer();
            for (Map.Entry<String, VariantData> entry : parameters.entrySet()) {
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                try {
                    buffer.append('&');
                    // Debug parameters are prefixed with "Transaction.", whereas
                    // ExecuteTransaction sends the bare key. For example, key Qty with value 5
                    // becomes &Transaction.Qty=5.
                    buffer.append("Transaction." + entry.getKey());
                    buffer.append('=');
                    buffer.append(WebUtil.encode(entry.getValue().stringValue()));
                } catch (Exception e) {
                    buffer.delete(0, buffer.length());
                }
                if (buffer.length() > 0) {
                    sbURL.append(buffer.toString());
                }
            }
        }
        String content = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());

        if (content == null || content.length() == 0) {
            throw new LHException("NO_TRX_RESPONSE");
        }

        try {
            Document doc = XMLHandler.createDocument(content);
            // The session id follows the colon in the first message text
            Text text = (Text) XMLHandler.selectSingleNode(doc, "/Rowsets/Messages/Message/text()");
            // The id is everything after the first colon, trimmed. For example, "Debug session:
            // 17" gives 17. With no colon, indexOf returns -1, so the whole text is parsed. A
            // missing node or non-numeric text lands in the catch and returns -1.
            String temp = text.getData().substring(text.getData().indexOf(":") + 1).trim();
            long id = Long.parseLong(temp);
            return id;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Ends a debug session. Unlike pause, continue and step, it passes the session as ID rather
     * than TransactionId. Only an empty reply is treated as an error.
     */
    public static void TerminateTransaction(ServiceConnection conn, int timeout, long debugSession) {
        if (conn instanceof RemoteServiceConnection) {
            ((RemoteServiceConnection) conn).setReadTimeout(timeout);
        }

        StringBuffer sbURL = new StringBuffer();
        sbURL.append("service");
        sbURL.append('=');
        sbURL.append("BLSManager");
        sbURL.append('&');
        sbURL.append("Mode");
        sbURL.append('=');
        sbURL.append("Terminate");
        sbURL.append('&');
        sbURL.append("ID");
        sbURL.append('=');
        sbURL.append(debugSession);
        sbURL.append('&');
        sbURL.append("Content-Type");
        sbURL.append('=');
        sbURL.append("text/xml");

        String content = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());

        if (content == null || content.length() == 0) {
            throw new LHException("NO_TRX_RESPONSE");
        }
    }

    /**
     * Asks the server to pause the debug session; an empty reply raises LHException, and any other
     * reply is not inspected.
     */
    public static void PauseTransaction(ServiceConnection conn, int timeout, long debugSession) {
        if (conn instanceof RemoteServiceConnection) {
            ((RemoteServiceConnection) conn).setReadTimeout(timeout);
        }

        StringBuffer sbURL = new StringBuffer();
        sbURL.append("service");
        sbURL.append('=');
        sbURL.append("BLSManager");
        sbURL.append('&');
        sbURL.append("Mode");
        sbURL.append('=');
        sbURL.append("DebugPause");
        sbURL.append('&');
        sbURL.append("TransactionId");
        sbURL.append('=');
        sbURL.append(debugSession);
        sbURL.append('&');
        sbURL.append("Content-Type");
        sbURL.append('=');
        sbURL.append("text/xml");

        String content = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());

        if (content == null || content.length() == 0) {
            throw new LHException("NO_TRX_RESPONSE");
        }
    }

    /**
     * Resumes a paused debug session until the next breakpoint; it uses the same request shape and
     * empty-reply check as PauseTransaction.
     */
    public static void ContinueTransaction(ServiceConnection conn, int timeout, long debugSession) {
        if (conn instanceof RemoteServiceConnection) {
            ((RemoteServiceConnection) conn).setReadTimeout(timeout);
        }

        StringBuffer sbURL = new StringBuffer();
        sbURL.append("service");
        sbURL.append('=');
        sbURL.append("BLSManager");
        sbURL.append('&');
        sbURL.append("Mode");
        sbURL.append('=');
        sbURL.append("DebugContinue");
        sbURL.append('&');
        sbURL.append("TransactionId");
        sbURL.append('=');
        sbURL.append(debugSession);
        sbURL.append('&');
        sbURL.append("Content-Type");
        sbURL.append('=');
        sbURL.append("text/xml");

        String content = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());

        if (content == null || content.length() == 0) {
            throw new LHException("NO_TRX_RESPONSE");
        }
    }

    /**
     * Advances a paused debug session by one step; it uses the same request shape and empty-reply
     * check as PauseTransaction.
     */
    public static void StepTransaction(ServiceConnection conn, int timeout, long debugSession) {
        if (conn instanceof RemoteServiceConnection) {
            ((RemoteServiceConnection) conn).setReadTimeout(timeout);
        }

        StringBuffer sbURL = new StringBuffer();
        sbURL.append("service");
        sbURL.append('=');
        sbURL.append("BLSManager");
        sbURL.append('&');
        sbURL.append("Mode");
        sbURL.append('=');
        sbURL.append("DebugStep");
        sbURL.append('&');
        sbURL.append("TransactionId");
        sbURL.append('=');
        sbURL.append(debugSession);
        sbURL.append('&');
        sbURL.append("Content-Type");
        sbURL.append('=');
        sbURL.append("text/xml");

        String content = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());

        if (content == null || content.length() == 0) {
            throw new LHException("NO_TRX_RESPONSE");
        }
    }

    /**
     * Runs a transaction through the server's runner service, not the debug handler, and returns
     * the raw response text. The read timeout is applied only to remote connections. An empty
     * response raises LHException.
     */
    public static String ExecuteTransaction(ServiceConnection conn, String sOriginalTransactionName, String sTransactionName, String sLogType, int iTimeout, boolean isTemporary, Map<String, VariantData> parameters) throws Exception {
        if (conn instanceof RemoteServiceConnection) {
            ((RemoteServiceConnection) conn).setReadTimeout(iTimeout);
        }
        StringBuffer sbURL = new StringBuffer();
        sbURL.append("Transaction");
        sbURL.append('=');
        sbURL.append(WebUtil.encode(sTransactionName));
        sbURL.append('&');
        sbURL.append("TemporaryFile");
        sbURL.append('=');
        sbURL.append(isTemporary);
        // OriginalTrxPath is sent only when a name is given, for example when running a temporary
        // copy of a stored transaction.
        if (!StringUtil.isEmpty(sOriginalTransactionName)) {
            sbURL.append('&');
            sbURL.append("OriginalTrxPath");
            sbURL.append('=');
            sbURL.append(WebUtil.encode(sOriginalTransactionName));
        }
        sbURL.append('&');
        sbURL.append("LogType");
        sbURL.append('=');
        // The log type is appended unencoded, so it must already be safe inside a query string.
        sbURL.append(sLogType);

        if (parameters != null) {
            StringBuffer buffer = new StringBuffer();
            for (Map.Entry<String, VariantData> entry : parameters.entrySet()) {
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                try {
                    buffer.append('&');
                    // Parameter keys go in as given, without the "Transaction." prefix the debug
                    // call adds, and without encoding; only the values are encoded.
                    buffer.append(entry.getKey());
                    buffer.append('=');
                    buffer.append(WebUtil.encode(entry.getValue().stringValue()));
                } catch (Exception e) {
                    buffer.delete(0, buffer.length());
                }
                if (buffer.length() > 0) {
                    sbURL.append(buffer.toString());
                }
            }
        }

        String content = ClientCatalogUtilities.postServiceConnection(conn, "Runner", sbURL.toString());

        if (content == null || content.length() == 0) {
            throw new LHException("NO_TRX_RESPONSE");
        }
        return content;
    }

    public static String DeleteTransaction(ServiceConnection conn, String sTransactionName, boolean isTemporary) {
        return ClientCatalogUtilities.GenericDelete(conn, "Transaction", sTransactionName, isTemporary);
    }

    /**
     * Builds child sequences from the Step elements directly under this node's Steps element. Text
     * and other non-Step nodes are skipped. Each step is added to the parent in document order,
     * then filled recursively with its own nested steps and then its actions.
     */
    public static void LoadSteps(ComponentCatalogManager catalog, Transaction transaction, Sequence parentStep, Element node) {
        Element eSteps = XMLHandler.getChildElementByTagName(node, "Steps");
        if (eSteps != null) {
            for (Node nStep = eSteps.getFirstChild(); nStep != null; nStep = nStep.getNextSibling()) {
                if (nStep.getNodeName().equals("Step")) {
                    Element eStep = (Element) nStep;
                    String sName = XMLHandler.getElementValueByTagName(eStep, "Name");
                    String sDescription = XMLHandler.getElementValueByTagName(eStep, "Description");

                    // getAttributeNS returns an empty string when the attribute is absent, so a
                    // Step without xsi:type falls through to a plain ActionSequence.
                    String sType = eStep.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");

                    // The default object is kept for "ActionSequence" and for any type name not
                    // listed below, so unknown types load as plain action sequences instead of
                    // failing.
                    ActionSequence seq = new ActionSequence();

                    if (sType.equals("ActionSequence")) {
                        seq = new ActionSequence();
                    } else if (sType.equals("Repeater")) {
                        seq = new NewControlWrapper(new Repeater());
                    } else if (sType.equals("ForNextRepeater")) {
                        seq = new NewControlWrapper(new ForNextRepeater());
                    } else if (sType.equals("Conditional")) {
                        seq = new NewControlWrapper(new Conditional());
                    } else if (sType.equals("WhileRepeater")) {
                        seq = new NewControlWrapper(new WhileLoop());
                    } else if (sType.equals("Switcher")) {
                        seq = new NewControlWrapper(new Switch());
                    } else if (sType.equals("Catch")) {
                        seq = new NewControlWrapper(new Catch());
                    } else if (sType.equals("Iterator")) {
                        seq = new NewControlWrapper(new Iterator());
                    }

                    seq.setName(sName);
                    seq.setDescription(sDescription);
                    seq.setParent(parentStep);
                    parentStep.getSteps().add(seq);


                    // Nested steps are loaded before this step's actions; SaveSteps writes Steps
                    // before Actions, so both passes see the same layout.
                    LoadSteps(catalog, transaction, seq, eStep);
                    LoadActions(catalog, transaction, seq, eStep);

                }
            }
        }
    }

    /**
     * Creates one plain Action node for each Action element under this node's Actions element, in
     * document order, with its incoming and then outgoing links. The executable object for the
     * action lives separately in the transaction's action context, under the same name.
     */
    public static void LoadActions(ComponentCatalogManager catalog, Transaction transaction, ActionSequence parentStep, Element node) {
        Element eActions = XMLHandler.getChildElementByTagName(node, "Actions");
        if (eActions != null) {
            for (Node nStep = eActions.getFirstChild(); nStep != null; nStep = nStep.getNextSibling()) {
                if (nStep.getNodeName().equals("Action")) {
                    Element eStep = (Element) nStep;
                    String sName = XMLHandler.getElementValueByTagName(eStep, "Name");
                    String sDescription = XMLHandler.getElementValueByTagName(eStep, "Description");

                    Action action = new Action();
                    action.setName(sName);
                    action.setDescription(sDescription);

                    LoadIncomingLinks(catalog, transaction, action, eStep);
                    LoadOutgoingLinks(catalog, transaction, action, eStep);

                    action.setParent(parentStep);
                    parentStep.getActions().add(action);
                }
            }
        }
    }

    /**
     * Adds a GUILayoutItem for each layout element. An item whose name matches a NewActionWrapper
     * in the action context inherits that wrapper's deprecated flag, so the action context must be
     * loaded first. When fromXML skips actions, no item is marked deprecated.
     */
    public static void LoadGUILayout(ComponentCatalogManager catalog, Transaction transaction, Element node) {
        Element eLayoutItems = XMLHandler.getChildElementByTagName(node, "Layout");
        if (eLayoutItems != null) {
            for (Node nItem = eLayoutItems.getFirstChild(); nItem != null; nItem = nItem.getNextSibling()) {
                if (nItem.getNodeName().equals("GUILayoutItem")) {
                    Element eItem = (Element) nItem;
                    GUILayoutItem item = GUILayoutItem.CreateFromNode(eItem);
                    ContextItem ctxitem = transaction.getActions().getContextItem(item.getName());
                    if (ctxitem != null) {
                        Object obj = ctxitem.getValue();
                        if (obj instanceof NewActionWrapper) {
                            NewActionWrapper wrapper = (NewActionWrapper) obj;
                            item.setDeprecated(wrapper.isDeprecated());
                        }
                    }
                    transaction.getLayout().add(item);
                }
            }
        }
    }

    /**
     * Reads the Assign elements under IncomingLinks and adds them to the action's incoming list in
     * order. The xsi:type chooses the assign subclass, and an absent or unknown type gives a plain
     * Assign.
     */
    public static void LoadIncomingLinks(ComponentCatalogManager catalog, Transaction transaction, Action parentAction, Element node) {
        Element eLinks = XMLHandler.getChildElementByTagName(node, "IncomingLinks");
        if (eLinks != null) {
            for (Node nItem = eLinks.getFirstChild(); nItem != null; nItem = nItem.getNextSibling()) {
                if (nItem.getNodeName().equals("Assign")) {
                    Element eLink = (Element) nItem;

                    String sName = XMLHandler.getElementValueByTagName(eLink, "Name");
                    String sDescription = XMLHandler.getElementValueByTagName(eLink, "Description");
                    String sTo = XMLHandler.getElementValueByTagName(eLink, "To");
                    String sFrom = XMLHandler.getElementValueByTagName(eLink, "From");
                    String sType = eLink.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");

                    // The default object is kept for "Assign" and for any unrecognised type, so an
                    // unknown link type still loads with its name, To and From.
                    Assign assign = new Assign();
                    if (sType.equals("Assign")) {
                        assign = new Assign();
                    } else if (sType.equals("AssignXml")) {
                        assign = new AssignXml();
                    } else if (sType.equals("AppendXml")) {
                        assign = new AppendXml();
                    } else if (sType.equals("AppendAfterXml")) {
                        assign = new AppendAfterXml();
                    } else if (sType.equals("ReplaceXml")) {
                        assign = new ReplaceXml();
                    } else if (sType.equals("RemoveXml")) {
                        assign = new RemoveXml();
                    }

                    assign.setName(sName);
                    assign.setDescription(sDescription);
                    assign.setTo(sTo);
                    assign.setFrom(sFrom);
                    assign.setParent(parentAction);

                    parentAction.getIncomingLinks().add(assign);
                }
            }
        }
    }

    /**
     * Same rules as LoadIncomingLinks, applied to the OutgoingLinks element and the action's
     * outgoing list.
     */
    public static void LoadOutgoingLinks(ComponentCatalogManager catalog, Transaction transaction, Action parentAction, Element node) {
        Element eLinks = XMLHandler.getChildElementByTagName(node, "OutgoingLinks");
        if (eLinks != null) {
            for (Node nItem = eLinks.getFirstChild(); nItem != null; nItem = nItem.getNextSibling()) {
                if (nItem.getNodeName().equals("Assign")) {
                    Element eLink = (Element) nItem;

                    String sName = XMLHandler.getElementValueByTagName(eLink, "Name");
                    String sDescription = XMLHandler.getElementValueByTagName(eLink, "Description");
                    String sTo = XMLHandler.getElementValueByTagName(eLink, "To");
                    String sFrom = XMLHandler.getElementValueByTagName(eLink, "From");
                    String sType = eLink.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");

                    Assign assign = new Assign();
                    if (sType.equals("Assign")) {
                        assign = new Assign();
                    } else if (sType.equals("AssignXml")) {
                        assign = new AssignXml();
                    } else if (sType.equals("AppendXml")) {
                        assign = new AppendXml();
                    } else if (sType.equals("AppendAfterXml")) {
                        assign = new AppendAfterXml();
                    } else if (sType.equals("ReplaceXml")) {
                        assign = new ReplaceXml();
                    } else if (sType.equals("RemoveXml")) {
                        assign = new RemoveXml();
                    }

                    assign.setName(sName);
                    assign.setDescription(sDescription);
                    assign.setTo(sTo);
                    assign.setFrom(sFrom);
                    assign.setParent(parentAction);

                    parentAction.getOutgoingLinks().add(assign);
                }
            }
        }
    }

    /**
     * Writes a Steps element under eParent, then one Step element per child. The recursive call
     * writes each child's own Steps and Actions inside that child's Step element. For an action
     * sequence, the Actions element then follows Steps under eParent. This is the layout LoadSteps
     * and LoadActions read back.
     */
    public static void SaveSteps(Document doc, Sequence sequence, Element eParent) {
        Element eSteps = doc.createElement("Steps");
        eParent.appendChild(eSteps);
        Steps steps = sequence.getSteps();

        int nSteps = steps.size();
        for (int i = 0; i < nSteps; i++) {
            Element eStep = SaveStep(doc, steps.getStep(i), eSteps);
            // Recursion happens after SaveStep so the nested Steps and Actions land inside the
            // child's own Step element.
            if (steps.getStep(i) instanceof Sequence) {
                SaveSteps(doc, (Sequence) steps.getStep(i), eStep);
            }
        }

        if (sequence instanceof ActionSequence) {
            Element eActions = doc.createElement("Actions");
            eParent.appendChild(eActions);
            ActionList actions = ((ActionSequence) sequence).getActions();
            int nActions = actions.size();
            for (int i = 0; i < nActions; i++) {
                SaveAction(doc, actions.getAction(i), eActions);
            }
        }
    }

    public static Element SaveStep(Document doc, Step step, Element eParent) {
        Element eStep = doc.createElement("Step");
        // The xsi:type comes from DataTypes.getSchemaDataType. It must yield one of the names
        // LoadSteps tests for, or the step reloads as a plain ActionSequence.
        eStep.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", DataTypes.getSchemaDataType(step));

        Element eName = doc.createElement("Name");
        XMLHandler.setNodeValue(eName, step.getName());
        eStep.appendChild(eName);

        Element eDescription = doc.createElement("Description");
        XMLHandler.setNodeValue(eDescription, step.getDescription());
        eStep.appendChild(eDescription);

        eParent.appendChild(eStep);
        return eStep;
    }

    /**
     * Writes Name, Description, IncomingLinks and OutgoingLinks for one action, in that order, and
     * appends the element to the given Actions element.
     */
    public static Element SaveAction(Document doc, Action action, Element eStep) {
        Element eAction = doc.createElement("Action");

        Element eName = doc.createElement("Name");
        XMLHandler.setNodeValue(eName, action.getName());
        eAction.appendChild(eName);

        Element eDescription = doc.createElement("Description");
        XMLHandler.setNodeValue(eDescription, action.getDescription());
        eAction.appendChild(eDescription);

        SaveIncomingLinks(doc, action, eAction);
        SaveOutgoingLinks(doc, action, eAction);

        eStep.appendChild(eAction);
        return eAction;
    }

    public static void SaveOutgoingLinks(Document doc, Action action, Element eAction) {
        // The link list serialises itself under the given tag name; LoadOutgoingLinks reads the
        // same tag.
        Element eOutgoingLinks = action.getOutgoingLinks().saveToNode(doc, "OutgoingLinks");
        eAction.appendChild(eOutgoingLinks);
    }

    public static void SaveIncomingLinks(Document doc, Action action, Element eAction) {
        // The link list serialises itself under the given tag name; LoadIncomingLinks reads the
        // same tag.
        Element eIncomingLinks = action.getIncomingLinks().saveToNode(doc, "IncomingLinks");
        eAction.appendChild(eIncomingLinks);
    }

    /**
     * Serialises the whole transaction into a new document rooted at a Transaction element. The
     * Version attribute holds the XML format version from VersionInfo, while the Version child
     * element holds the transaction's own save counter. The step tree is written last.
     */
    public static Document toXML(Transaction transaction) throws Exception {
        Document doc = XMLHandler.createDocument();
        Element eTransaction = doc.createElement("Transaction");
        eTransaction.setAttribute("Version", VersionInfo.getXMLVersion());
        // The xsi namespace is declared on the root so the xsi:type attributes that SaveStep
        // writes can be resolved when the document is parsed again.
        eTransaction.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        eTransaction.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        doc.appendChild(eTransaction);

        Element eAttributes = transaction.getTransactionAttributes().saveToNode(doc, "TransactionAttributes");
        eTransaction.appendChild(eAttributes);

        Element eTransactionName = doc.createElement("Name");
        XMLHandler.setNodeValue(eTransactionName, transaction.getName());
        eTransaction.appendChild(eTransactionName);

        Element eTransactionVersion = doc.createElement("Version");
        XMLHandler.setNodeValue(eTransactionVersion, Integer.toString(transaction.getVersion()));
        eTransaction.appendChild(eTransactionVersion);

        Element eTransactionWriterRoles = doc.createElement("WriterRoles");
        XMLHandler.setNodeValue(eTransactionWriterRoles, transaction.getWriterRoles());
        eTransaction.appendChild(eTransactionWriterRoles);

        Element eTransactionReaderRoles = doc.createElement("ReaderRoles");
        XMLHandler.setNodeValue(eTransactionReaderRoles, transaction.getReaderRoles());
        eTransaction.appendChild(eTransactionReaderRoles);

        Element eContext = transaction.getContext().saveToNode(doc, "Context");
        eTransaction.appendChild(eContext);

        Element eLocal = transaction.getLocal().saveToNode(doc, "Local");
        eTransaction.appendChild(eLocal);

        Element eGUILayout = transaction.getLayout().saveToNode(doc);
        eTransaction.appendChild(eGUILayout);

        Element eActions = transaction.getActions().saveToNode(doc, "Actions");
        eTransaction.appendChild(eActions);

        eTransaction.appendChild(eTransactionReaderRoles);

        SaveSteps(doc, transaction, eTransaction);

        return doc;
    }

    /**
     * Rebuilds a Transaction from a document. The contexts and, unless ignoreActions is set, the
     * action objects come first. Then come name, version, roles and the step tree, then the
     * layout, which needs the action context, and last the binding of layout items, which needs
     * both steps and layout. A document with no root element yields an empty Transaction.
     */
    public static Transaction fromXML(ComponentCatalogManager catalog, Document doc, boolean ignoreActions) {
        Transaction transaction = new Transaction();

        Element eTransaction = doc.getDocumentElement();
        if (eTransaction != null) {
            transaction.getTransactionAttributes().LoadFromNode(catalog, eTransaction, "TransactionAttributes");
            transaction.getContext().LoadFromNode(catalog, eTransaction, "Context");
            transaction.getLocal().LoadFromNode(catalog, eTransaction, "Local");
            if (!ignoreActions) {
                transaction.getActions().LoadFromNode(catalog, eTransaction, "Actions");
            }

            String sName = XMLHandler.getChildElementValueByTagName(eTransaction, "Name");
            String sReaderRoles = XMLHandler.getChildElementValueByTagName(eTransaction, "ReaderRoles");
            String sWriterRoles = XMLHandler.getChildElementValueByTagName(eTransaction, "WriterRoles");
            int nVersion = XMLHandler.getChildIntegerElementValueByTagName(eTransaction, "Version");

            transaction.setName(sName);
            transaction.setVersion(nVersion);
            // An empty roles element means "not set", so the default roles are applied instead of
            // an empty role list.
            if (sReaderRoles.length() == 0) {
                transaction.setReaderRoles(XacuteXmlConstants.DEFAULT_READER_ROLES);
            } else {
                transaction.setReaderRoles(sReaderRoles);
            }
            if (sWriterRoles.length() == 0) {
                transaction.setWriterRoles(XacuteXmlConstants.DEFAULT_WRITER_ROLES);
            } else {
                transaction.setWriterRoles(sWriterRoles);
            }

            // The transaction itself is passed as the parent sequence, so top-level steps hang
            // directly under it.
            LoadSteps(catalog, transaction, transaction, eTransaction);
            transaction.getRoot().setParent(null);
            LoadGUILayout(catalog, transaction, eTransaction);

            TransactionUtilities.ResolveGUINodes(transaction);
        }
        return transaction;
    }

    public static Transaction LocalLoadTransaction(ServiceConnection conn, ComponentCatalogManager catalog, String sTransactionName, String username) {
        // Loads a non-temporary transaction file for the given user.
        return LocalLoadTransaction(conn, catalog, sTransactionName, false, username);
    }

    /**
     * Reads a transaction file from local storage rather than through the server, parses it and
     * initialises its actions in runtime mode. Failures are logged, not thrown; the method returns
     * null when the file cannot be read or parsed.
     */
    public static Transaction LocalLoadTransaction(ServiceConnection conn, ComponentCatalogManager catalog, String sTransactionName, boolean isTemporary, String username) {
        Transaction oTransaction = null;
        // The test is for "trx" without the dot. "Orders" becomes "Orders.trx", but a name that
        // already ends in trx, such as "Order_trx", is left unchanged.
        if (!sTransactionName.endsWith("trx")) {
            sTransactionName = sTransactionName + "." + "trx";
        }
        try {
            String sbContent = "";
            if (isTemporary) {
                // Temporary files come back as raw bytes and are decoded as UTF-8; regular files
                // come back as a string. A missing temporary file is reported before decoding.
                byte[] result = CatalogUtilities.LocalLoadTemporaryFile(sTransactionName);
                if (result == null) {
                    throw new Exception("Transaction Not Found");
                }
                sbContent = new String(result, "UTF-8");
            } else {
                sbContent = CatalogUtilities.LocalLoadFile(sTransactionName);
            }
            if (sbContent == null) {
                throw new Exception("Transaction " + sTransactionName + " not found");
            }

            // Trimmed because an XML declaration must be the very first text of a document, and
            // leading whitespace would make the parse fail.
            StringReader sr = new StringReader(sbContent.toString().trim());
            Document doc = XMLHandler.getDocument(sr);
            oTransaction = TransactionUtilities.fromXML(catalog, doc, false);
            oTransaction.setServiceConnection(conn);
            // Runtime is true here, while the server-backed LoadTransaction passes false.
            TransactionUtilities.InitActions(oTransaction, true);

            oTransaction.setFullPath(sTransactionName);
            oTransaction.setUsername(username);
        } catch (Exception e) {
            LOG.error("Unable to load transaction " + sTransactionName, e);
        }
        return oTransaction;
    }

    /**
     * Builds a single-row result document from the transaction's read-only context items. It makes
     * two passes with the same filter, one adding a metadata column per item and one adding the
     * values, so columns and values line up. Items whose data type index is 5 are left out of
     * both. Each read-only item must have a non-null value, because its class is inspected.
     */
    public static Document BuildMultiResultResponse(Transaction _tx) {
        Calendar Now = LHUtilFunctions.now();
        Document doc = IllumXmlUtilities.createBasicDocument(Now, Now);
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        int nContextItems = _tx.getContext().size();
        for (int i = 0; i < nContextItems; i++) {
            ContextItem ctxitem = _tx.getContext().getContextItem(i);
            if (ctxitem.isReadOnly()) {
                Object oResult = _tx.getContext().Get(_tx, ctxitem.getName());
                int nType = DataTypes.getDataTypeIndex(oResult.getClass());
                if (nType != 5) {
                    int nDataType = DataTypes.getSQLDataType(nType);
                    IllumXmlUtilities.addMetaDataItem(doc, eRowset, ctxitem.getName(), ctxitem.getDescription(), nDataType, ctxitem.getMinRange(), ctxitem.getMaxRange());
                }
            }
        }
        Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
        for (int i = 0; i < nContextItems; i++) {
            ContextItem ctxitem = _tx.getContext().getContextItem(i);
            if (ctxitem.isReadOnly()) {
                Object oResult = _tx.getContext().Get(_tx, ctxitem.getName());
                int nType = DataTypes.getDataTypeIndex(oResult.getClass());
                if (nType != 5) {
                    IllumXmlUtilities.addItem(doc, eRow, ctxitem.getName(), DataTypes.objectToString(oResult));
                }
            }
        }
        return doc;
    }

    /**
     * Same single-row shape as the Transaction overload, built from the instance's declared
     * outputs. XML-typed outputs are skipped in both passes. Each output must have a non-null
     * minimum and maximum.
     */
    public static Document BuildMultiResultResponse(TransactionInstance _tx) {
        Calendar Now = LHUtilFunctions.now();
        Document doc = IllumXmlUtilities.createBasicDocument(Now, Now);
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        NamedSet<DescribedVariantData> trxOutputs = _tx.getOutputs();
        for (DescribedVariantData prop : trxOutputs) {
            VariantDataTypes type = prop.getType();
            if (type != VariantDataTypes.XML) {
                IllumXmlUtilities.addMetaDataItem(doc, eRowset, prop.getName(), prop.getDescription(), type.getSqlType(), prop.getMinimum().doubleValue(), prop.getMaximum().doubleValue());
            }
        }
        Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
        for (DescribedVariantData prop : trxOutputs) {
            VariantDataTypes type = prop.getType();
            if (type != VariantDataTypes.XML) {
                try {
                    IllumXmlUtilities.addItem(doc, eRow, prop.getName(), prop.stringValue());
                } catch (DataConversionException e) {
                    LOG.warn("Could Not Convert Property " + prop.getName(), e);
                    // A value that cannot be turned into a string is written as "ERROR" so the row
                    // keeps one cell per metadata column.
                    IllumXmlUtilities.addItem(doc, eRow, prop.getName(), "ERROR");
                }
            }
        }
        return doc;
    }

    /**
     * Builds a one-column result. The metadata column takes the context item's name, range and
     * description, but the row cell is named sOutputParam. oResult must be non-null, since its
     * class picks the SQL type.
     */
    public static Document BuildResultResponse(Object oResult, ContextItem ctxitem, String sOutputParam) {
        String sResult = DataTypes.objectToString(oResult);
        int nType = DataTypes.getDataTypeIndex(oResult.getClass());
        Calendar Now = LHUtilFunctions.now();
        Document doc = IllumXmlUtilities.createBasicDocument(Now, Now);
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        int nDataType = DataTypes.getSQLDataType(nType);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, ctxitem.getName(), ctxitem.getDescription(), nDataType, ctxitem.getMinRange(), ctxitem.getMaxRange());
        Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, sOutputParam, sResult);
        return doc;
    }

    /**
     * Builds a one-column result for a typed property. A null value gives a null cell. A
     * conversion failure falls back to toString. A missing minimum, maximum or description
     * defaults to 0, 100 and "" respectively.
     */
    public static Document BuildResultResponse(TransactionProperty property, VariantData oValue, String sOutputParam) {
        String sResult = null;
        if (!oValue.isNull()) {
            try {
                sResult = oValue.stringValue();
            } catch (DataConversionException e) {
                LOG.error("Could Not Convert " + property.getName(), e);
                sResult = oValue.toString();
            }
        }
        int nType = oValue.getType().getSqlType();
        Calendar Now = LHUtilFunctions.now();
        Document doc = IllumXmlUtilities.createBasicDocument(Now, Now);
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        int nDataType = nType;
        String name = property.getName();
        String desc = property.getDescription();
        Double min = property.getMinimum();
        Double max = property.getMaximum();

        if (min == null) {
            min = new Double(0);
        }
        if (max == null) {
            max = new Double(100);
        }
        if (desc == null) {
            desc = "";
        }
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, name, desc, nDataType, min.doubleValue(), max.doubleValue());
        Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
        IllumXmlUtilities.addItem(doc, eRow, sOutputParam, sResult);
        return doc;
    }

    /**
     * Exact, case-sensitive match against NONBINARY_IMAGE_TYPES. A null argument throws
     * NullPointerException.
     */
    public static boolean IsNonBinaryImageType(String sImageType) {
        int nImageTypes = NONBINARY_IMAGE_TYPES.length;
        for (int i = 0; i < nImageTypes; i++) {
            if (sImageType.equals(NONBINARY_IMAGE_TYPES[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the sample document behind an XML value. With no reference source, the value's own
     * document is returned, or null when it is empty. Otherwise the source names another property,
     * which is resolved recursively. An XPath in the source then selects an element, which is
     * copied into a fresh document.
     */
    public static Document GetReferenceDocument(Transaction transaction, XMLDataType xml) {
        Document refxml;
        if (xml == null) return null;
        if (xml.getReferenceDocumentSource().equals("")) {
            if (xml.isEmpty()) {
                refxml = null;
            } else {
                refxml = xml.getDocument();
            }
        } else {
            TokenizedReference token = new TokenizedReference(xml.getReferenceDocumentSource());
            // Only the object and property parts are used for the lookup; the XPath part is
            // applied afterwards to the document found.
            String sObject = token.Object + "." + token.ObjectProperty;
            Object oxml = TransactionUtilities.GetPropertyValue(Globals.getInstance(), transaction, sObject);
            if (oxml == null) {
                refxml = null;
            } else {
                if (oxml instanceof VariantData) {
                    try {
                        // Properties held as VariantData are unwrapped to their XMLDataType first.
                        // When unwrapping fails, oxml stays a VariantData and the result below
                        // becomes null.
                        oxml = ((VariantData) oxml).xmlValue();
                    } catch (DataConversionException e) {
                        ConsoleLogger.error("Unable to get reference document for " + token.ObjectXPath, e);
                        LOG.error("Unable to get reference document for " + token.ObjectXPath, e);
                    }
                }
                if (oxml instanceof XMLDataType) {
                    Document doc = GetReferenceDocument(transaction, (XMLDataType) oxml);
                    if (doc != null) {
                        if (token.ObjectXPath.equals("")) {
                            refxml = doc;
                        } else {
                            try {
                                // The whole reference, XPath included, is evaluated as an
                                // expression against the transaction's values. Only an element
                                // result is copied in; a null or non-element result leaves an
                                // empty document, not null.
                                Expression expr = ExpressionLoader.load(token.toString());
                                ActionObjects objs = new TransactionValues(transaction);
                                VariantData value = expr.evaluate(objs);

                                refxml = XMLHandler.createDocument();
                                if (value == null || value.isNull()) {
                                    ConsoleLogger.error("Unable to get reference document for " + token.ObjectXPath);
                                    LOG.error("Unable to get reference document for " + token.ObjectXPath);
                                } else {
                                    if (value.getType() == VariantDataTypes.XML) {
                                        Node node = value.xmlValue().getNode();
                                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                                            Node newnode = refxml.importNode(node, true);
                                            refxml.appendChild(newnode);
                                        }
                                    }
                                }
                            } catch (Throwable ex) {
                                ConsoleLogger.error("Unable to get reference document", ex);
                                LOG.error("Unable to get reference document", ex);
                                // Any evaluation failure also yields an empty document, so callers
                                // can tell "reference resolved but empty" (empty document) from
                                // "source not found" (null).
                                refxml = XMLHandler.createDocument();
                            }
                        }
                    } else {
                        refxml = null;
                    }
                } else {
                    refxml = null;
                }
            }
        }
        return refxml;
    }

    /**
     * Deletes every node the reference's XPath selects: elements are detached from their parent
     * and attributes from their owner element. Only XMLDataType targets are handled. An empty
     * XPath removes nothing. Evaluation errors are logged, not thrown; only a missing target
     * throws.
     */
    public static void RemoveXmlValue(Globals TheGlobals, Transaction Transaction, String sTo) throws Exception {
        TokenizedReference tokenTo = new TokenizedReference(sTo);
        Object oTarget = TransactionUtilities.getProperty(TheGlobals, Transaction, tokenTo);
        if (oTarget == null) {
            throw new Exception("Invalid Assignment Target: [" + sTo + "]");
        }
        if (oTarget instanceof XMLDataType) {
            if (!tokenTo.ObjectXPath.equals("")) {
                try {
                    // The XPath part is itself evaluated as an expression, and its string value
                    // becomes the actual XPath, so a path can be assembled from other properties
                    // at run time.
                    String sXPath = TransactionUtilities.evaluateExpression(TheGlobals, Transaction, tokenTo.ObjectXPath).stringValue();
                    NodeList nodes = ((XMLDataType) oTarget).selectNodes(sXPath);
                    int nNodes = nodes.getLength();
                    for (int i = 0; i < nNodes; i++) {
                        Node nodeTarget = nodes.item(i);
                        if (nodeTarget.getNodeType() == Node.ELEMENT_NODE) {
                            nodeTarget.getParentNode().removeChild(nodeTarget);
                        }
                        if (nodeTarget.getNodeType() == Node.ATTRIBUTE_NODE) {
                            Element parent = ((Attr) nodeTarget).getOwnerElement();
                            parent.removeAttributeNode((Attr) nodeTarget);
                        }

                    }
                } catch (Exception e) {
                    LOG.error("Error In ReplaceXML", e);
                }
            }
            ((XMLDataType) oTarget).InvalidateXPathCache();
        }
    }

    /**
     * Replaces the content of the target element with a deep copy of the source node. When the
     * source is an attribute, it is set on the target element instead. A missing source or target
     * property throws. A source XPath that selects nothing or fails only logs an error and
     * returns.
     */
    public static void ReplaceXmlValue(Globals TheGlobals, Transaction Transaction, String sTo, String sFrom) throws Exception {
        TokenizedReference tokenTo = new TokenizedReference(sTo);
        Object oTarget = TransactionUtilities.getProperty(TheGlobals, Transaction, tokenTo);
        if (oTarget == null) {
            throw new Exception("Invalid Assignment Target: [" + sTo + "]");
        }
        TokenizedReference tokenFrom = new TokenizedReference(sFrom);
        Object oSource = TransactionUtilities.getProperty(TheGlobals, Transaction, tokenFrom);
        if (oSource == null) {
            throw new Exception("Invalid Assignment Source: [" + sFrom + "]");
        }
        if ((oTarget instanceof XMLDataType) && (oSource instanceof XMLDataType)) {
            XMLDataType newXml;
            if (tokenFrom.ObjectXPath.equals("")) {
                // Without a source XPath, the whole source node is copied. The namespace-aware
                // flag is on when either side uses namespaces, so prefixed names survive the
                // import.
                newXml = new XMLDataType(((XMLDataType) oSource).getNode(), true, (((XMLDataType) oSource).hasNamespaces() || ((XMLDataType) oTarget).hasNamespaces()));
            } else {
                try {
                    String sXPath = TransactionUtilities.evaluateExpression(TheGlobals, Transaction, tokenFrom.ObjectXPath).stringValue();
                    Node node = ((XMLDataType) oSource).selectSingleNode(sXPath);
                    if (node != null) {
                        newXml = new XMLDataType(node, true, (((XMLDataType) oSource).hasNamespaces() || ((XMLDataType) oTarget).hasNamespaces()));
                    } else {
                        newXml = new XMLDataType();
                    }
                } catch (Exception ex) {
                    newXml = new XMLDataType();
                }
            }

            if (newXml.getNode() == null) {
                LOG.error("ReplaceXml : Cannot Replace From Empty Source Node");
                return;
            }
            Node nodeTarget = null;
            if (tokenTo.ObjectXPath.equals("")) {
                nodeTarget = ((XMLDataType) oTarget).getNode();
            } else {
                try {
                    String sXPath = TransactionUtilities.evaluateExpression(TheGlobals, Transaction, tokenTo.ObjectXPath).stringValue();
                    nodeTarget = ((XMLDataType) oTarget).selectSingleNode(sXPath);
                } catch (Exception e) {
                    LOG.error("Error In ReplaceXML", e);
                }
            }
            if (nodeTarget != null) {
                Node nodeSource = newXml.getNode();
                if ((nodeTarget.getNodeType() == Node.ELEMENT_NODE) && (nodeSource.getNodeType() == Node.ELEMENT_NODE)) {
                    Node nodeNew = nodeTarget.getOwnerDocument().importNode(nodeSource, true);
                    // Element, text and CDATA children are gathered first and removed afterwards.
                    // Removing a node while walking it would cut the sibling chain, because a
                    // removed node's next sibling becomes null. Other child types, such as
                    // comments, stay in place.
                    ArrayList alChildren = new ArrayList();
                    Node childnode = nodeTarget.getFirstChild();
                    while (childnode != null) {
                        if (childnode.getNodeType() == Node.ELEMENT_NODE ||
                                childnode.getNodeType() == Node.TEXT_NODE ||
                                childnode.getNodeType() == Node.CDATA_SECTION_NODE) {
                            alChildren.add(childnode);
                        }
                        childnode = childnode.getNextSibling();
                    }
                    int nNodesToRemove = alChildren.size();
                    for (int i = 0; i < nNodesToRemove; i++) {
                        nodeTarget.removeChild((Node) alChildren.get(i));
                    }
                    nodeTarget.appendChild(nodeNew);
                    ((XMLDataType) oTarget).SetupNamespaces(((XMLDataType) oTarget).getDocument(), (newXml.hasNamespaces() || ((XMLDataType) oTarget).hasNamespaces()));
                }
                // An attribute source is copied onto the target element by name and value rather
                // than imported as a node.
                if ((nodeTarget.getNodeType() == Node.ELEMENT_NODE) && (nodeSource.getNodeType() == Node.ATTRIBUTE_NODE)) {
                    Attr attrib = (Attr) nodeSource;
                    ((Element) nodeTarget).setAttribute(attrib.getName(), attrib.getValue());
                }
                ((XMLDataType) oTarget).InvalidateXPathCache();
            }
        }
    }

    /**
     * Copies source XML into the target. With no target XPath, the whole property is replaced by a
     * copy through setProperty. Otherwise the selected target element is swapped for an imported
     * copy, or an attribute's value is overwritten by the source attribute's value. Mismatched
     * node kinds change nothing.
     */
    public static void AssignXmlValue(Globals TheGlobals, Transaction Transaction, String sTo, String sFrom) throws Exception {
        TokenizedReference tokenTo = new TokenizedReference(sTo);
        Object oTarget = TransactionUtilities.getProperty(TheGlobals, Transaction, tokenTo);
        if (oTarget == null) {
            throw new Exception("Invalid Assignment Target: [" + sTo + "]");
        }
        TokenizedReference tokenFrom = new TokenizedReference(sFrom);
        Object oSource = TransactionUtilities.getProperty(TheGlobals, Transaction, tokenFrom);
        if (oSource == null) {
            throw new Exception("Invalid Assignment Source: [" + sFrom + "]");
        }
        if ((oTarget instanceof XMLDataType) && (oSource instanceof XMLDataType)) {
            XMLDataType newXml;
            if (tokenFrom.ObjectXPath.equals("")) {
                XMLDataType xmlSource = (XMLDataType) oSource;
                // A source that wraps a whole document is copied as a document, so its top-level
                // structure is preserved when it replaces the target property.
                if (xmlSource.isDocument()) {
                    newXml = new XMLDataType(xmlSource.getDocument(), true, (xmlSource.hasNamespaces() || ((XMLDataType) oTarget).hasNamespaces()));
                } else {
                    newXml = new XMLDataType(xmlSource.getNode(), true, (xmlSource.hasNamespaces() || ((XMLDataType) oTarget).hasNamespaces()));
                }
            } else {
                try {
                    String sXPath = TransactionUtilities.evaluateExpression(TheGlobals, Transaction, tokenFrom.ObjectXPath).stringValue();
                    Node node = ((XMLDataType) oSource).selectSingleNode(sXPath);
                    if (node != null) {
                        newXml = new XMLDataType(node, true, (((XMLDataType) oSource).hasNamespaces() || ((XMLDataType) oTarget).hasNamespaces()));
                    } else {
                        newXml = new XMLDataType();
                    }
                } catch (Exception ex) {
                    newXml = new XMLDataType();
                }
            }

            if (newXml.getNode() == null) {
                LOG.error("AssignXml : Cannot Assign From Empty Source Node");
                return;
            }

            // With no XPath on the target, the stored value itself is swapped, so the target
            // property ends up holding newXml rather than a modified tree.
            if (tokenTo.ObjectXPath.equals("")) {
                TransactionUtilities.setProperty(TheGlobals, Transaction, tokenTo, newXml);
            } else {
                try {
                    String sXPath = TransactionUtilities.evaluateExpression(TheGlobals, Transaction, tokenTo.ObjectXPath).stringValue();
                    Node nodeTarget = ((XMLDataType) oTarget).selectSingleNode(sXPath);
                    if (nodeTarget != null) {
                        Node nodeSource = newXml.getNode();
                        if ((nodeTarget.getNodeType() == Node.ELEMENT_NODE) && (nodeSource.getNodeType() == Node.ELEMENT_NODE)) {
                            Node nodeNew = nodeTarget.getOwnerDocument().importNode(nodeSource, true);
                            // replaceChild swaps the node in place, keeping its position among
                            // siblings; ReplaceXmlValue instead keeps the target element and
                            // replaces its children.
                            nodeTarget.getParentNode().replaceChild(nodeNew, nodeTarget);
                            ((XMLDataType) oTarget).SetupNamespaces(((XMLDataType) oTarget).getDocument(), (newXml.hasNamespaces() || ((XMLDataType) oTarget).hasNamespaces()));
                        }
                        if ((nodeTarget.getNodeType() == Node.ATTRIBUTE_NODE) && (nodeSource.getNodeType() == Node.ATTRIBUTE_NODE)) {
                            nodeTarget.setNodeValue(nodeSource.getNodeValue());
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Error In AssignXML", e);
                }
            }
            ((XMLDataType) oTarget).InvalidateXPathCache();
        }
    }

    /**
     * Convenience overload that ignores the token's XPath part.
     */
    private static Object getProperty(Globals TheGlobals, Transaction Transaction, TokenizedReference token) {
        return getProperty(TheGlobals, Transaction, token.Object, token.ObjectProperty);
    }

    /**
     * Reads a property by its object prefix: Local and Transaction read the transaction's two
     * contexts, Globals reads the globals, and Inline and Persistent fetch shared properties for
     * the transaction's path with scope 0 or 1. Any other prefix is treated as an action name,
     * whose IMappable object supplies the property. LHException passes through unchanged; other
     * failures are logged and wrapped.
     */
    private static Object getProperty(Globals TheGlobals, Transaction Transaction1, String object, String property) {
        Object oTarget = null;
        try {
            if (object.equals("Local")) {
                oTarget = Transaction1.getLocal().Get(Transaction1, property);
            } else if (object.equals("Transaction")) {
                oTarget = Transaction1.getContext().Get(Transaction1, property);
            } else if (object.equals("Globals")) {
                oTarget = TheGlobals.Get(Transaction1, property);
            } else if (object.equals("Inline")) {
                oTarget = ClientPropertyUtilities.getPropertyValue(Transaction1.getServiceConnection(), 0, property, Transaction1.getFullPath());
            } else if (object.equals("Persistent")) {
                oTarget = ClientPropertyUtilities.getPropertyValue(Transaction1.getServiceConnection(), 1, property, Transaction1.getFullPath());
            } else {
                // An unknown action name or a null transaction leaves oTarget null, which callers
                // report as an invalid target rather than an exception.
                if (Transaction1 != null) {
                    Context actions = Transaction1.getActions();
                    if (actions != null) {
                        IMappable mappable = (IMappable) actions.Get(Transaction1, object);
                        if (mappable != null)
                            oTarget = mappable.Get(Transaction1, property);
                    }
                }
            }
            return oTarget;
        } catch (LHException ex) {
            throw ex;
        } catch (Exception e) {
            String msg = "Error Getting Target [ " + property + "] ";
            LOG.error(msg, e);
            throw new LHException(msg, e);
        }
    }

    /**
     * Writes a property, routed by prefix like getProperty. Inline and Persistent writes go
     * through the shared property manager as runtime values wrapped in VariantData, while reads
     * use ClientPropertyUtilities. For an action prefix, a missing action ends up wrapped in an
     * LHException.
     */
    private static void setProperty(Globals TheGlobals, Transaction Transaction1, TokenizedReference tokenTo, Object val) throws LHException {
        try {
            if (tokenTo.Object.equals("Local")) {
                Transaction1.getLocal().Set(Transaction1, tokenTo.ObjectProperty, val);
            } else if (tokenTo.Object.equals("Transaction")) {
                Transaction1.getContext().Set(Transaction1, tokenTo.ObjectProperty, val);
            } else if (tokenTo.Object.equals("Globals")) {
                TheGlobals.Set(Transaction1, tokenTo.ObjectProperty, val);
            } else if (tokenTo.Object.equals("Inline")) {
                SharedPropertyManager.getInstance().setRuntimeProperty(0, tokenTo.ObjectProperty, Transaction1.getFullPath(), new VariantData(val), null);
            } else if (tokenTo.Object.equals("Persistent")) {
                SharedPropertyManager.getInstance().setRuntimeProperty(1, tokenTo.ObjectProperty, Transaction1.getFullPath(), new VariantData(val), null);
            } else {
                ((IMappable) Transaction1.getActions().Get(Transaction1, tokenTo.Object)).Set(Transaction1, tokenTo.ObjectProperty, val);
            }
        } catch (LHException ex) {
            throw ex;
        } catch (Exception e) {
            String msg = "Unable To Map " + tokenTo.Object + "." + tokenTo.ObjectProperty + " using " + val;
            LOG.error(msg, e);
            throw new LHException(msg, e);
        }
    }

    /**
     * Evaluates sExpression, turns the result into a string, and stores it at the reference. An
     * XML target gets the string as the text of its root node or of the node its XPath selects.
     * Any other target gets the string converted to the class of the value it currently holds. A
     * null result or failed conversion writes "".
     */
    public static void AssignPropertyValue(Globals TheGlobals, Transaction Transaction, String sTo, String sExpression) throws Exception {
        TokenizedReference token = new TokenizedReference(sTo);
        Object oTarget = TransactionUtilities.getProperty(TheGlobals, Transaction, token);
        if (oTarget == null) {
            throw new Exception("Invalid Assignment Target: [" + sTo + "]");
        }
        VariantData expressionResult = TransactionUtilities.evaluateExpression(TheGlobals, Transaction, sExpression);
        String sResult = "";
        if (expressionResult == null) {
            LOG.warn("Expression Evaluated to Null");
        } else {
            try {
                sResult = expressionResult.stringValue();
            } catch (DataConversionException ex) {
                LOG.warn("Could Not Convert Expression", ex);
                sResult = "";
            }
        }
        if (oTarget instanceof XMLDataType) {
            Node nodeTarget = ((XMLDataType) oTarget).getNode();
            if (nodeTarget == null) {
                throw new Exception("Target XML Node Is Null");
            }
            if (token.ObjectXPath.equals("")) {
                XMLHandler.setNodeValue(nodeTarget, sResult);
            } else {
                // The target XPath is evaluated as an expression first. If it selects no node, the
                // call throws rather than creating one.
                String sXPath = TransactionUtilities.evaluateExpression(TheGlobals, Transaction, token.ObjectXPath).stringValue();
                nodeTarget = ((XMLDataType) oTarget).selectSingleNode(sXPath);
                if (nodeTarget == null) {
                    throw new Exception("Invalid Assignment Target: [" + sTo + "]");
                }
                XMLHandler.setNodeValue(nodeTarget, sResult);
            }
        } else {
            // The target's current value decides the type: a property holding a Double receives a
            // Double. When the conversion returns null, the property is left unchanged.
            Object oValue = DataTypes.convert(sResult, oTarget.getClass());
            if (oValue != null) {
                TransactionUtilities.setProperty(TheGlobals, Transaction, token, oValue);
            }
        }
    }

    /**
     * Returns the nodes a reference points to. With no XPath, it returns the document's top-level
     * child nodes, not the root element's children. It returns null for a non-XML property, an
     * empty XML value, or a failing XPath.
     */
    public static NodeList GetXmlNodeList(Globals TheGlobals, Transaction Transaction, String sSource) {
        TokenizedReference token = new TokenizedReference(sSource);
        Object objPropertyValue = TransactionUtilities.getProperty(TheGlobals, Transaction, token);
        if (objPropertyValue != null) {
            if (objPropertyValue instanceof XMLDataType) {
                String sFromXPath = token.ObjectXPath;
                if (sFromXPath.equals("")) {
                    if (!((XMLDataType) objPropertyValue).isEmpty()) {
                        return ((XMLDataType) objPropertyValue).getDocument().getChildNodes();
                    }
                } else {
                    try {
                        sFromXPath = TransactionUtilities.evaluateExpression(TheGlobals, Transaction, sFromXPath).stringValue();
                        NodeList nodelist = ((XMLDataType) objPropertyValue).selectNodes(sFromXPath);
                        return nodelist;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns the XML value behind a reference, accepting either a raw XMLDataType or a
     * VariantData of XML type. Other values, unwrapping failures and missing properties give null.
     */
    public static XMLDataType GetXmlObject(Globals TheGlobals, Transaction Transaction, String sSource) {
        TokenizedReference token = new TokenizedReference(sSource);
        Object objPropertyValue = TransactionUtilities.getProperty(TheGlobals, Transaction, token);
        if (objPropertyValue != null) {
            if (objPropertyValue instanceof XMLDataType) {
                return (XMLDataType) objPropertyValue;
            } else {
                if(objPropertyValue instanceof VariantData && ((VariantData) objPropertyValue).getType() == VariantDataTypes.XML)
                {
                    VariantData xml = (VariantData) objPropertyValue;
                    try {
                        return xml.xmlValue();
                    } catch (DataConversionException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the DOM document of an XMLDataType property. Unlike GetXmlObject, a VariantData
     * holding XML gives null here.
     */
    public static Document GetXmlDocument(Globals TheGlobals, Transaction Transaction, String sSource) {
        System.currentTimeMillis();
        TokenizedReference token = new TokenizedReference(sSource);
        Object objPropertyValue = TransactionUtilities.getProperty(TheGlobals, Transaction, token);
        if (objPropertyValue != null) {
            if (objPropertyValue instanceof XMLDataType) {
                return ((XMLDataType) objPropertyValue).getDocument();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Shared body of the append operations. It copies a source node, or the node the source XPath
     * selects, and inserts it relative to the target node according to nAppendMode. The copy's
     * namespace flag comes from the source alone when it is built. A missing source or target
     * property throws. An empty source only logs and returns.
     */
    public static void GenericAppendXmlValue(Globals TheGlobals, Transaction Transaction, String sTo, String sFrom, int nAppendMode) throws Exception {
        TokenizedReference tokenTo = new TokenizedReference(sTo);
        Object oTarget = TransactionUtilities.getProperty(TheGlobals, Transaction, tokenTo);
        if (oTarget == null) {
            throw new Exception("Invalid Assignment Target: [" + sTo + "]");
        }


        TokenizedReference tokenFrom = new TokenizedReference(sFrom);
        Object oSource = TransactionUtilities.getProperty(TheGlobals, Transaction, tokenFrom);
        if (oSource == null) {
            throw new Exception("Invalid Assignment Source: [" + sFrom + "]");
        }

        if ((oTarget instanceof XMLDataType) && (oSource instanceof XMLDataType)) {
            XMLDataType newXml;
            if (tokenFrom.ObjectXPath.equals("")) {
                newXml = new XMLDataType(((XMLDataType) oSource).getNode(), true, ((XMLDataType) oSource).hasNamespaces());
            } else {
                try {
                    String sXPath = TransactionUtilities.evaluateExpression(TheGlobals, Transaction, tokenFrom.ObjectXPath).stringValue();
                    Node node = ((XMLDataType) oSource).selectSingleNode(sXPath);
                    if (node != null) {
                        newXml = new XMLDataType(node, true, ((XMLDataType) oSource).hasNamespaces());
                    } else {
                        newXml = new XMLDataType();
                    }
                } catch (Exception ex) {
                    newXml = new XMLDataType();
                }
            }
            if (newXml.getNode() == null) {
                LOG.error("AppendXml : Cannot Append From Empty Source Node");
                return;
            }
            Node nodeTarget = null;
            if (tokenTo.ObjectXPath.equals("")) {
                nodeTarget = ((XMLDataType) oTarget).getNode();
            } else {
                try {
                    String sXPath = TransactionUtilities.evaluateExpression(TheGlobals, Transaction, tokenTo.ObjectXPath).stringValue();
                    nodeTarget = ((XMLDataType) oTarget).selectSingleNode(sXPath);
                } catch (Exception e) {
                    LOG.error("Error In AppendXml", e);
                }
            }
            if (nodeTarget != null) {
                Node nodeSource = newXml.getNode();
                if ((nodeTarget.getNodeType() == Node.ELEMENT_NODE) && (nodeSource.getNodeType() == Node.ELEMENT_NODE)) {
                    Node nodeNew = nodeTarget.getOwnerDocument().importNode(nodeSource, true);
                    switch (nAppendMode) {
                        case APPEND_MODE_AFTER:
                            // AFTER needs a parent. With a next sibling, the node goes before that
                            // sibling; otherwise it is appended as the parent's last child. Both
                            // place it immediately after the target.
                            if (nodeTarget.getParentNode() != null) {
                                if (nodeTarget.getNextSibling() != null) {
                                    nodeTarget.getParentNode().insertBefore(nodeNew, nodeTarget.getNextSibling());
                                } else {
                                    nodeTarget.getParentNode().appendChild(nodeNew);
                                }
                            }
                            break;
                        case APPEND_MODE_BEFORE:
                            // BEFORE also needs a parent; a target with no parent gets nothing
                            // inserted, silently.
                            if (nodeTarget.getParentNode() != null) {
                                nodeTarget.getParentNode().insertBefore(nodeNew, nodeTarget);
                            }
                            break;
                        case APPEND_MODE_END:
                            nodeTarget.appendChild(nodeNew);
                            break;
                        case APPEND_MODE_BEGIN:
                            // BEGIN puts the node first among the target's children, and on a
                            // childless target this is the same as END.
                            if (nodeTarget.getFirstChild() != null) {
                                nodeTarget.insertBefore(nodeNew, nodeTarget.getFirstChild());
                            } else {
                                nodeTarget.appendChild(nodeNew);
                            }
                            break;
                    }

                    ((XMLDataType) oTarget).SetupNamespaces(((XMLDataType) oTarget).getDocument(), (newXml.hasNamespaces() | ((XMLDataType) oTarget).hasNamespaces()));
                }
                // An attribute source is set on the target element whatever the append mode, since
                // attributes have no position.
                if ((nodeTarget.getNodeType() == Node.ELEMENT_NODE) && (nodeSource.getNodeType() == Node.ATTRIBUTE_NODE)) {
                    Attr attrib = (Attr) nodeSource;
                    ((Element) nodeTarget).setAttribute(attrib.getName(), attrib.getValue());
                }
                ((XMLDataType) oTarget).InvalidateXPathCache();
            }
        }
    }

    public static void AppendAfterXmlValue(Globals TheGlobals, Transaction Transaction, String sTo, String sFrom) throws Exception {
        // Inserts the source node as the target's next sibling.
        GenericAppendXmlValue(TheGlobals, Transaction, sTo, sFrom, APPEND_MODE_AFTER);
    }

    public static void AppendXmlValue(Globals TheGlobals, Transaction Transaction, String sTo, String sFrom) throws Exception {
        // Appends the source node as the target's last child.
        GenericAppendXmlValue(TheGlobals, Transaction, sTo, sFrom, APPEND_MODE_END);
    }

    /**
     * Splits the reference into object, property and XPath, then resolves it with the full
     * overload.
     */
    public static Object GetPropertyValue(Globals globals, Transaction transaction, String sToken) {
        TokenizedReference token = new TokenizedReference(sToken);
        return GetPropertyValue(globals, transaction, token.Object, token.ObjectProperty, token.ObjectXPath);
    }

    /**
     * Resolves a reference to a plain value. Without an XPath, the stored object is returned as
     * is. With one, the XPath is evaluated as an expression and applied to the XML, returning a
     * node value, a Double, a Boolean or a String. A missing property gives null; an XPath failure
     * logs and gives "".
     */
    public static Object GetPropertyValue(Globals TheGlobals, Transaction Transaction, String sFrom, String sFromProperty, String sFromXPath) {
        Object objPropertyValue = TransactionUtilities.getProperty(TheGlobals, Transaction, sFrom, sFromProperty);
        if (objPropertyValue != null) {
            if (objPropertyValue instanceof XMLDataType) {
                if (!sFromXPath.equals("")) {
                    try {
                        sFromXPath = TransactionUtilities.evaluateExpression(TheGlobals, Transaction, sFromXPath).stringValue();
                        // The first attempt treats the XPath as a node selection and returns that
                        // node's text.
                        Node nodeValue = ((XMLDataType) objPropertyValue).selectSingleNodeNoError(sFromXPath);
                        if (nodeValue != null) {
                            return XMLHandler.getNodeValue(nodeValue);
                        } else {
                            // When no node matches, the XPath is run as a general expression. For
                            // example, count(/Rowsets/Rowset/Row) over three rows selects no node
                            // but evaluates to the number 3, which returns as Double 3.0.
                            XObject obj = ((XMLDataType) objPropertyValue).xeval(sFromXPath);
                            if (obj == null) {
                                return "";
                            }
                            if (obj instanceof XNumber) return new Double(((XNumber) obj).num());
                            if (obj instanceof XBoolean)
                                return new Boolean(((XBoolean) obj).bool());
                            if (obj instanceof XString)
                                return ((XString) obj).xstr().toString();
                            if (obj instanceof XNodeSet) {
                                NodeList nlNodes = ((XNodeSet) obj).nodelist();
                                // A node-set result returns only its first node's value, and an
                                // empty set returns "".
                                if (nlNodes.getLength() > 0) {
                                    Node nodeValue2 = nlNodes.item(0);
                                    return XMLHandler.getNodeValue(nodeValue2);
                                } else {
                                    return "";
                                }
                            } else {
                                return "";
                            }
                        }
                    } catch (Exception ex) {
                        LOG.error("Error getting property value", ex);
                        return "";
                    }
                }
            }
            return objPropertyValue;
        }
        return null;
    }

    /**
     * Evaluates an expression against the globals and the transaction's values. The first
     * transaction attribute named LegacyProcessingMode switches legacy mode on when its value is a
     * true Boolean or VariantData. Any other value type leaves it off. The remaining parser
     * settings are fixed, including forcing a single XPath result.
     */
    public static VariantData evaluateExpression(Globals globals, Transaction transaction, String expression) throws Exception {
        TransactionValues values = new TransactionValues(globals, transaction);
        boolean legacy = false;
        if (transaction != null && transaction.getTransactionAttributes() != null) {
            for (int i = 0; i < transaction.getTransactionAttributes().size(); i++) {
                ContextItem item = (ContextItem) transaction.getTransactionAttributes().get(i);
                String name = item.getName();
                if (name != null && name.equals("LegacyProcessingMode")) {
                    if (item.getValue() instanceof Boolean) {
                        legacy = (Boolean) item.getValue();
                    } else if (item.getValue() instanceof VariantData) {
                        legacy = ((VariantData) item.getValue()).booleanValue();
                    }
                    // Stops at the first matching attribute, so a later duplicate name has no
                    // effect.
                    break;
                }
            }
        }

        NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
        settings.add(new NamedVariantData("ForceSingleXPathResult", true));
        settings.add(new NamedVariantData("ForceXPathResultAsNode", false));
        settings.add(new NamedVariantData("ForceXPathErrorsToEmpty", false));
        settings.add(new NamedVariantData("ForceDynamicExpressionWithoutQuotes", false));
        settings.add(new NamedVariantData("LegacyMode", legacy));
        Expression expr = ExpressionLoader.load(expression, ExpressionLoader.getCurrentParser(), 0, true, settings);
        return expr.evaluate(values, settings);
    }

    /**
     * Evaluates an expression where each item of the given context is a variable named after the
     * item. The transaction function library is loaded first so that its functions are available.
     * Only ForceSingleXPathResult is set; no legacy flag is read.
     */
    public static VariantData evaluateExpression(Context variables, String expression) throws Exception {
        TransactionFunctions.load();
        NamedValues values = new NamedValues();
        for (int i = 0; i < variables.size(); i++) {
            ContextItem ctxitem = variables.getContextItem(i);
            values.addVariable(ctxitem.getName(), new VariantData(ctxitem.getValue()));
        }
        NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
        settings.add(new NamedVariantData("ForceSingleXPathResult", true));

        Expression expr = ExpressionLoader.load(expression, ExpressionLoader.getCurrentParser(), 0, true, settings);
        return expr.evaluate(values, settings);
    }

    /**
     * Reads the scheduled tasks stored under the transaction's Tasks element. With no Tasks
     * element, an empty list is returned. A task whose schedule fails to parse is logged but still
     * added.
     */
    public static List<TaskInfo> getTaskList(Element transaction, boolean local) {
        List<TaskInfo> taskList = new ArrayList<TaskInfo>();
        Element eTaskList = XMLHandler.getChildElementByTagName(transaction, "Tasks");

        if(eTaskList == null)
        {
            return taskList;
        }

        NodeList eTasks = eTaskList.getChildNodes();
        for(int i = 0, n = eTasks.getLength(); i < n; i++){
            // Each child is cast to Element, so the Tasks element must contain no text nodes,
            // including whitespace, or a ClassCastException is thrown.
            Element eTask = (Element) eTasks.item(i);
            TaskInfo task = new TransactionTaskInfo();
            try {
                task.fromXml(eTask, local);
            } catch (CronException e) {
                ConsoleLogger.error(e);
            }
            taskList.add(task);
        }
        return taskList;
    }

    /**
     * Writes the runtime id and enabled state of the given task onto every task element whose name
     * child matches the task's name. A document without Tasks is left unchanged.
     */
    public static void updateTask(Document transactionDocument, TaskInfo task) {
        Element eRoot = transactionDocument.getDocumentElement();
        Element eTaskList = XMLHandler.getChildElementByTagName(eRoot, "Tasks");
        if(eTaskList == null)
        {
            return;
        }
        NodeList eTasks = eTaskList.getChildNodes();
        for(int i = 0, n = eTasks.getLength(); i < n; i++){
            Element eTask = (Element) eTasks.item(i);
            String name = XMLHandler.getChildElementValueByTagName(eTask, "name");
            if(task.getName().equals(name))
            {
                eTask.setAttribute("id", String.valueOf(task.getRuntimeId()));
                eTask.setAttribute("enabled", String.valueOf(task.isEnabled()));
            }
        }
    }

    /**
     * Loads the inline and persistent shared property contexts for the transaction. The lookup
     * path is the transaction's full path; for unsaved transactions, with an empty path or one
     * starting with "Untitled", the currently open file's original folder is used instead. Load
     * failures are logged, and the existing contexts are then kept.
     */
    public static final void loadSharedMemory(Transaction transaction) throws Exception {
        Context[] tmp = null;
        String trxFullPath = transaction.getFullPath();
        if (trxFullPath == null || trxFullPath.length() == 0 || trxFullPath.startsWith("Untitled")) {
            AbstractFileInfo fi = FileHolder.getInstance().getCurrentFile();
            if (fi != null && fi.getOriginalFolder() != null) {
                try {
                    tmp = ClientPropertyUtilities.populateSharedContexts(fi.getOriginalFolder().getFullPath(), transaction.getServiceConnection());
                } catch (Exception ex) {
                    ConsoleLogger.error("Could Not Load Shared Properties: " + ex.getMessage());
                }
            } else {
                ConsoleLogger.warn("Could Not Load Shared Properties: No File Defined");
            }
        } else {
            try {
                tmp = ClientPropertyUtilities.populateSharedContexts(trxFullPath, transaction.getServiceConnection());
            } catch (Exception ex) {
                ConsoleLogger.error("Could Not Load Shared Properties: " + ex.getMessage());
            }
        }

        if (tmp != null) {
            if (tmp.length > 0) {
                Context newInline = tmp[0];
                Context originalInline = transaction.getInline();
                // When the transaction already has inline properties, their reference document
                // sources are carried over to the fresh context by item name, because the server
                // copy does not hold them.
                if (originalInline != null && originalInline.size() != 0) {
                    updateReferenceDocumentInfo(originalInline, newInline);
                    transaction.setInline(newInline);
                } else {
                    transaction.setInline(newInline);
                }
            }
            // The second context is the persistent one; a reply with only one context leaves the
            // persistent context unchanged.
            if (tmp.length > 1) {
                Context newPersistent = tmp[1];
                Context originalPersistent = transaction.getPersistent();
                if (originalPersistent != null && originalPersistent.size() != 0) {
                    updateReferenceDocumentInfo(originalPersistent, newPersistent);
                    transaction.setPersistent(newPersistent);
                } else {
                    transaction.setPersistent(newPersistent);
                }
            }
        }
    }

    /**
     * Copies the reference document source of each XML-typed item in the original context onto the
     * same-named item in the new one. Items that are missing from the new context are skipped.
     */
    private static void updateReferenceDocumentInfo(Context originalContext, Context newContext) {
        if (originalContext == null || newContext == null)
            return;
        for (int i = 0, n = originalContext.size(); i < n; i++) {
            ContextItem item = originalContext.getContextItem(i);
            Object obj = item.getValue();
            if (obj instanceof VariantData) {
                VariantData val = (VariantData) obj;
                if (val.getType() == VariantDataTypes.XML) {
                    XMLDataType xml;

                    try {
                        xml = val.xmlValue();
                    } catch (DataConversionException e) {
                        ConsoleLogger.warn(e);
                        // A conversion failure or a null XML value ends the whole copy at that
                        // item, so items after it keep their new context's sources.
                        return;
                    }

                    if (xml == null) {
                        return;
                    }
                    String origRefDocSource = xml.getReferenceDocumentSource();
                    ConsoleLogger.debug("found " + origRefDocSource + " for " + item.getName());
                    ContextItem newItem = newContext.getContextItem(item.getName());
                    if (newItem != null) {
                        setReferenceDocumentSource(newItem, origRefDocSource);
                    }
                }
            }
        }
    }

    /**
     * Sets the reference document source on an item only when it holds a VariantData of XML type.
     * A null item or other value types are ignored, and a failed conversion is logged.
     */
    public static void setReferenceDocumentSource(ContextItem item, String origRefDocSource) {
        if (item == null)
            return;
        Object obj = item.getValue();
        if (obj instanceof VariantData) {
            VariantData val = (VariantData) obj;
            if (val.getType() == VariantDataTypes.XML) {
                try {
                    XMLDataType xml = val.xmlValue();
                    xml.setReferenceDocumentSource(origRefDocSource);
                } catch (DataConversionException e) {
                    ConsoleLogger.warn(e);
                }
            }
        }
    }

    /**
     * Returns true when the name equals a reserved name ignoring case, so "IFrame" gives true but
     * "iframe1" gives false. Null or empty names give false.
     */
    public static boolean checkForFilteredNames(String name) {
        if (StringUtil.isNullOrEmpty(name)) {
            return false;
        }
        for (int i = 0, n = RESERVED_PROPERTY_NAMES.length; i < n; i++) {
            if (RESERVED_PROPERTY_NAMES[i].equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that every action in the action map has both a layout item and an action-context
     * entry. It builds localised messages for each gap. An action without a parent adds the
     * generic message plus a NO_PARENT_FOUND message; one with a parent adds a single message
     * naming that parent. With throwException set, any errors are joined into one LHException.
     */
    public static List<String> validateTransaction(Transaction trx, Localizer localizer, boolean throwException) {
        List<String> errors = new ArrayList<String>();
        GUILayout layout = trx.getLayout();
        Map<String, Action> actionMap = trx.getActionMap();
        Set<String> actionNames = actionMap.keySet();
        for (String actionName : actionNames) {
            GUILayoutItem layoutItem = layout.getGUILayoutItem(actionName);
            //Check Layout
            if (layoutItem == null) {
                Action action = actionMap.get(actionName);
                Step parent = action.getParent();
                // The two message forms take different arguments: the action name alone, or the
                // name and the parent's name.
                if (parent == null) {
                    errors.add(localizer.getError("NO_LAYOUT_FOUND", new String[]{actionName}));
                    errors.add(localizer.getError("NO_PARENT_FOUND", new String[]{actionName}));
                } else {
                    errors.add(localizer.getError("NO_LAYOUT_FOUND", new String[]{actionName, parent.getName()}));
                }
            }
            //Check Context
            ContextItem actionCtx = trx.getActions().getContextItem(actionName);
            if (actionCtx == null) {
                Action action = actionMap.get(actionName);
                Step parent = action.getParent();
                if (parent == null) {
                    errors.add(localizer.getError("NO_CTX_FOUND", new String[]{actionName}));
                    errors.add(localizer.getError("NO_PARENT_FOUND", new String[]{actionName}));
                } else {
                    errors.add(localizer.getError("NO_CTX_FOUND", new String[]{actionName, parent.getName()}));
                }
            }
        }
        // The joined message puts each error on its own line; without throwException the list is
        // returned, empty when everything matched.
        if(errors.size() > 0 && throwException){
            StringBuffer buf = new StringBuffer();
            for (String error : errors) {
                buf.append(error + " \n");
            }
            throw new LHException(buf.toString());
       }
       return errors;
    }

    /**
     * Same as the three-argument evaluateExpression, except that a non-empty projectName is passed
     * to the values before evaluation.
     */
    public static VariantData evaluateExpression(Globals globals, Transaction transaction, String expression,String projectName) throws Exception {
        TransactionValues values = new TransactionValues(globals, transaction);
        if (!StringUtil.isNullOrEmpty(projectName)) {
            values.setProjectName(projectName);
        }
		boolean legacy = false;
        if (transaction != null && transaction.getTransactionAttributes() != null) {
            for (int i = 0; i < transaction.getTransactionAttributes().size(); i++) {
                ContextItem item = (ContextItem) transaction.getTransactionAttributes().get(i);
                String name = item.getName();
                if (name != null && name.equals("LegacyProcessingMode")) {
                    if (item.getValue() instanceof Boolean) {
                        legacy = (Boolean) item.getValue();
                    } else if (item.getValue() instanceof VariantData) {
                        legacy = ((VariantData) item.getValue()).booleanValue();
                    }
                    break;
                }
            }
        }

        NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
        settings.add(new NamedVariantData("ForceSingleXPathResult", true));
        settings.add(new NamedVariantData("ForceXPathResultAsNode", false));
        settings.add(new NamedVariantData("ForceXPathErrorsToEmpty", false));
        settings.add(new NamedVariantData("ForceDynamicExpressionWithoutQuotes", false));
        settings.add(new NamedVariantData("LegacyMode", legacy));
        Expression expr = ExpressionLoader.load(expression, ExpressionLoader.getCurrentParser(), 0, true, settings);
        return expr.evaluate(values, settings);
    }

    /**
     * Returns a localised status text for an expression. The input is URL-decoded first when
     * possible. Decoding that fails with IllegalArgumentException leaves the input as it is. Parse
     * errors return the exception's message. An ExpressionException with no message returns "".
     */
    public static String validateExpression(String expr){
		String status = "";
		if(expr != null){
			try{
				// Decoding lets callers pass the expression as it appears in a URL; plain text
				// normally passes through decoding unchanged.
				expr = WebUtil.decode(expr);
			}catch( IllegalArgumentException ie){
				LOG.info("Expression is not encoded");
			}
		}
        try{
            Expression expression = ExpressionLoader.load(expr, ExpressionLoader.getCurrentParser(), 0, true, null);
            if (expression.isNull()) {
				status = Workbench.getLocalizer().getMessage("XMSG_EXPR_NULL");
			} else {
				status = Workbench.getLocalizer().getMessage("XMSG_VALID_EXPR");
			}
		}
		catch(ExpressionException e){
			if(e.getLocalizedMessage() != null){
				status = e.getLocalizedMessage();
			}
		}
		catch (Exception e) {
			status =  e.getLocalizedMessage();
		}
		return status;
    }

	/**
	 * Parses an expression and reports status 0 when it is null, 1 when it is valid and 2 on a
	 * parse error, with a message in the user's locale. Every space is removed first, including
	 * spaces inside quoted literals, so 'a b' is checked as 'ab'.
	 */
	public static ValidationStatus validateExpr(String expr,User user){
		ValidationStatus obj = new ValidationStatus();
        try{
            expr = expr.replaceAll(" ", "");
            Expression expression = ExpressionLoader.load(expr, ExpressionLoader.getCurrentParser(), 0, true, null);
            if (expression.isNull()) {
				obj.setStatus(0);
				obj.setStatusMessage(Localizer.getMessageForLocale(user.getLocale(), "XMSG_EXPR_NULL"));
			} else {
				obj.setStatus(1);
				obj.setStatusMessage(Localizer.getMessageForLocale(user.getLocale(), "XMSG_VALID_EXPR"));
			}
		}
		catch(ExpressionException e){
			// An ExpressionException with no message leaves the status and message as the new
			// ValidationStatus had them.
			if(e.getLocalizedMessage() != null){
				obj.setStatus(2);
				obj.setStatusMessage(e.getLocalizedMessage());
			}
		}
		catch (Exception e) {
			obj.setStatus(2);
			obj.setStatusMessage(e.getLocalizedMessage());
		}
		return obj;
	}	
	public static boolean validateTagCategoryExpression(String formulaText,List<String> catList){
		 boolean isSuccess = false;
		 NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
	        settings.add(new NamedVariantData("ForceSingleXPathResult", true));
	        settings.add(new NamedVariantData("ForceXPathResultAsNode", false));
	        settings.add(new NamedVariantData("ForceXPathErrorsToEmpty", false));
	        settings.add(new NamedVariantData("ForceDynamicExpressionWithoutQuotes", false));
	        settings.add(new NamedVariantData("LegacyMode", false));
	        NamedValues values = new NamedValues();
	        for(String cat : catList){
	           try{
	        	   // Every category gets the same sample value, so the check proves the formula
	        	   // parses and evaluates, not that it yields a particular result.
	        	   values.addVariable(cat, VariantData.createVariantDataByType(VariantDataTypes.INTEGER,"2"));
	           }catch(DataConversionException ex){
	        	   isSuccess = false;
	           }
	        }
		  VariantData result = null;        
          try{
              Expression expr = ExpressionLoader.load(formulaText, ExpressionLoader.getCurrentParser(), 0, true, settings);
              result = expr.evaluate(values,settings);
              isSuccess = true;
              // A formula that evaluates without error but yields null, such as one naming an
              // unknown variable, still counts as a failure.
              if(result == null ||result.isNull()){
            	  isSuccess = false;
              }
          }catch(DataConversionException e1) {
          	 isSuccess = false;
          }catch(ExpressionException e1){
         	 isSuccess = false;
          }
          return isSuccess;
	}
	
}
