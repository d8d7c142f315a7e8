package com.sap.xmii.bls.engine.runners;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.engine.EventTimer;
import com.sap.xmii.bls.engine.IAction;
import com.sap.xmii.bls.engine.IControl;
import com.sap.xmii.bls.engine.IDynamicChildControl;
import com.sap.xmii.bls.engine.IExecutable;
import com.sap.xmii.bls.engine.ILink;
import com.sap.xmii.bls.engine.INode;
import com.sap.xmii.bls.engine.INodeRunner;
import com.sap.xmii.bls.engine.ISequence;
import com.sap.xmii.bls.engine.LinkType;
import com.sap.xmii.bls.engine.RunnerType;
import com.sap.xmii.bls.engine.Transaction;
import com.sap.xmii.bls.engine.TransactionAttribute;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionPayload;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionType;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.executables.controls.Catch;
import com.sap.xmii.bls.gui.workbench.core.ActionState;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.VariableName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductionRunner implements INodeRunner
{
    /**
     * The 'Throw On Link Error' string attribute
     */
    public static final String THROW_ON_LINK_ERROR_ATTR = "ThrowOnLinkError";

    /**
     * The 'Throw On Link Error' attribute description
     */
    public static final String THROW_ON_LINK_ERROR_ATTR_DESC = "Throws an exception when a link error occures";

    /**
     * The 'Legacy Processing Mode' attribute
     * 
     */
    public static final String LEGACY_PROCESSING_MODE_ATTR = "LegacyProcessingMode";

    /**
     * The 'Legacy Processing Mode' attribute description
     * 
     */
    public static final String LEGACY_PROCESSING_MODE_ATTR_DESC = "Support the pre MII 12.1 Transaction Engine.";

    /**
     * The 'Automatically append namespaces' attribute 
     */
    public static final String AUTO_APPEND_BLANK_NAMESPACES = "AutoAppendBlankNamespaces";

    /**
     * The 'Blank namespace' attribute description
     * 
     */
    public static final String AUTO_APPEND_BLANK_NAMESPACES_DESC = "Automatically append blank namepsacpes were appropriate in XML appends.";

    /**
     * The 'Throw On Action Error' string attribute
     */
    public static final String THROW_ON_ACTION_ERROR_ATTR = "ThrowOnActionError";

    /**
     * The 'Throw On Action Error' attribute description
     */
    public static final String THROW_ON_ACTION_ERROR_ATTR_DESC = "Throws an exception when an action error occurs";

    /**
     * The 'Format XML on Conversion' bool attribute
     */
	public static final String FORMAT_XML_ON_CONVERSION = "FormatXMLOnConversion";

	/**
     * The 'Format XML on Conversion' attribute description
     */
	public static final String FORMAT_XML_ON_CONVERSION_DESC = "By default XML will be formatted when assigned from XML data type to String data type. This behaviour can be changed with this flag.";

    /**
     * A null value means not yet read from the transaction attributes; the check methods fill
     * these lazily.
     */
    private Boolean throwOnActionError, throwOnLinkError;

    /**
     * The exception that was thrown
     */
    private ExceptionPayload exception = null;

    /**
     * The link settings to pass to the calculate method
     */
    private Map<String, VariantData> linkSettings;

    /**
     * The 'Legacy Processing Mode' bool attribute
     */
    private Boolean legacy;

    /**
     * Implementation of {@code INodeRunner#runControl}
     */
    @Override
    public boolean runControl(IControl control, ITransactionInstance instance) throws TransactionTerminationException
    {
        boolean succeeded = false;
        ActionState state = ActionState.UNKNOWN;
        try
        {
            boolean execute = false;
            // Once an exception payload is pending, only Catch controls (and subclasses) execute;
            // every other control is skipped but still has its branches walked.
            if (!this.hasException())
                execute = true;
            else if (Catch.class.isAssignableFrom(control.getClass()))
                execute = true;

            String message = "";
            Exception ex = null;
            try
            {
                boolean isTransactionTerminated = false;
                try
                {
                    if (execute)
                    {
                        // Mark control as running
                        instance.recordActionState(control, ActionState.RUNNING);

                        // Execute control
                        succeeded = control.execute(this, instance);
                    }
                    else
                    {
                        // Skip execution
                        if (control instanceof IDynamicChildControl)
                        {
                            // Skipped dynamic controls still lay out their children so the graph
                            // keeps the same shape whether or not the control ran.
                            IDynamicChildControl dynControl = (IDynamicChildControl) control;
                            // make sure children are created but not executed
                            dynControl.offsetChildren(instance);
                        }

                        // Skipped controls count as succeeded
                        succeeded = true;
                    }
                }
                catch (TransactionTerminationException e)
                {
                    // This flag is what lets the finally block tell termination apart from an
                    // ordinary failure; rethrowing keeps termination propagating past every
                    // handler below.
                    isTransactionTerminated = true;
                    throw e;
                }
                finally
                {
                    // Branches run even when the control body threw an ordinary exception, so
                    // downstream links still fire; they are skipped only when the transaction is
                    // terminating, so nothing further runs after termination.
                    if (!isTransactionTerminated)
                    {
                        control.executeBranches(this, instance);
                    }
                }
            }
            catch (TransactionTerminationException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                // Don't throw an error here, but rather return that the execution failed, so we can try and move to exception nodes.
                message = e.getMessage();
                instance.log(LogLevel.ERROR, "For Transaction : " + instance.getOriginalPath() + "[" + control.getName() + "] Control: Runtime threw an exception.", e);
                // The message is stored as a variable named after the control, so later nodes can
                // read why it failed.
                instance.setVariable(new VariableName(control.getName(), "ExceptionMessage"), new VariantData(e.getMessage()), true);

                ex = e;
                succeeded = false;
            }

            if (execute)
            {
                if (succeeded)
                {
                    state = ActionState.EXECUTED_SUCCESSFULLY;
                }
                else
                {
                    state = ActionState.EXECUTED_FAILED;
                }
            }
            else
            {
                state = ActionState.EXECUTION_SKIPPED;
            }

            // Checking whether to throw an error when a Control fails
            throwException(succeeded, control, instance, message, ExceptionType.ACTION_FAILURE, ex);

            // Set the state to exception, to indicate this in graph
            if (hasException())
                state = ActionState.EXECUTED_THREW_EXCEPTION;

        }
        catch (TransactionTerminationException e)
        {
            state = ActionState.TERMINATING;
            throw e;
        }
        catch (Exception e)
        {
            // Failures while working out the state are logged and swallowed, so the method returns
            // whatever succeeded held at that point.
            instance.log(LogLevel.ERROR, "For Transaction : " + instance.getOriginalPath() + "[" + control.getName() + "] Control: Setting the success flag threw an exception.", e);
        }
        finally
        {
            // Always records the final state, even on termination, so a control is never left
            // marked RUNNING.
            instance.recordActionState(control, state);
        }

        return succeeded;
    }

    /**
     * Implementation of {@code INodeRunner#runSequence}
     */
    @Override
    public void runSequence(ISequence sequence, ITransactionInstance instance) throws TransactionTerminationException
    {
        if (sequence instanceof IControl)
        {
            // Controls that are sequences go through runControl so that exception skipping and
            // state recording apply to them.
            runControl((IControl) sequence, instance);
        }
        else
        {
            // Only do the checkState if not a Control, all controls have their own checkState.
            try
            {
                instance.checkState(sequence, this);
                sequence.execute(this, instance);
            }
            catch (TransactionTerminationException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                // Non-terminating sequence failures are only logged, not turned into a payload.
                instance.log(LogLevel.ERROR, "For Transaction : " + instance.getOriginalPath() + "[" + sequence.getName() + "] Sequence: runtime threw an exception.", e);
            }
        }
    }

    /**
     * Implementation of {@code INodeRunner#runAction}
     */
    @Override
    public boolean runAction(IAction action, ITransactionInstance instance) throws TransactionTerminationException
    {
        boolean succeeded = false;
        ActionState state = ActionState.UNKNOWN;
        EventTimer time = new EventTimer(action.getName(), true);
        try
        {
            // While an exception is pending, actions are not executed at all, unlike controls,
            // where Catch is allowed through.
            if (!this.hasException())
            {
                String message = "";
                Exception ex = null;
                try
                {
                    // Mark action as running
                    instance.recordActionState(action, ActionState.RUNNING);

                    // Execute action
                    succeeded = action.execute(this, instance);

                    // On failure, use the action's last error message as the exception message
                    VariableName var = new VariableName(action.getName(), "LastErrorMessage");

                    // LastErrorMessage is consulted only when the action reports failure without
                    // throwing; a value that cannot convert leaves the message empty.
                    if (!succeeded && instance.containsVariable(var))
                    {
                        VariantData msg = instance.getVariable(var);

                        if (msg != null && !msg.isNull())
                        {
                            try
                            {
                                message = msg.stringValue();
                            }
                            catch (DataConversionException e)
                            {
                                message = "";
                            }
                        }
                    }

                }
                catch (TransactionTerminationException e)
                {
                    throw e;
                }
                catch (Exception e)
                {
                    // Don't throw an error here, but rather return that the execution failed, so we can try and move to exception nodes.
                    message = e.getMessage();
                    instance.log(LogLevel.ERROR, "For Transaction : " + instance.getOriginalPath() + "[" + action.getName() + "] Action: Runtime threw an exception.", e);
                    // The message is stored under the action's name, so catch logic can read it.
                    instance.setVariable(new VariableName(action.getName(), "ExceptionMessage"), new VariantData(e.getMessage()), true);

                    succeeded = false;
                    ex = e;
                }

                if (succeeded)
                {
                    state = ActionState.EXECUTED_SUCCESSFULLY;
                }
                else
                {
                    state = ActionState.EXECUTED_FAILED;
                }
                throwException(succeeded, action, instance, message, ExceptionType.ACTION_FAILURE, ex);
                // Set the state to exception, to indicate this in graph
                if (hasException())
                    state = ActionState.EXECUTED_THREW_EXCEPTION;

            }
            else
            {
                state = ActionState.EXECUTION_SKIPPED;
                instance.log(LogLevel.DEBUG, "[" + action.getName() + "] Action: Skipping action due to exception state.");
            }

        }
        catch (TransactionTerminationException e)
        {
            state = ActionState.TERMINATING;
            throw e;
        }
        catch (Exception e)
        {
            instance.log(LogLevel.ERROR, "For Transaction : " + instance.getOriginalPath() + "[" + action.getName() + "] Action: Setting the success flag threw an exception.", e);
        }
        finally
        {
            instance.recordActionState(action, state);
        }

        // Timing is logged for skipped and failed actions as well; a termination exception skips
        // this line because it is rethrown above.
        instance.logActionTime(time);

        return succeeded;
    }

    /**
     * Implementation of {@code INodeRunner#runLinks}
     */
    @Override
    public final boolean runLinks(IExecutable executable, ITransactionInstance instance, LinkType linkType) throws Exception
    {
        // Defaults to INPUT_LINK and is switched only for Output, so failures are classed by link
        // direction.
        ExceptionType exceptionType = ExceptionType.INPUT_LINK;
        List<ILink> links = null;

        boolean linkSuccess = false;

        // Determine which links are active
        switch (linkType)
        {
        case Input:
            this.logInputLink(executable, instance);
            links = executable.getExpressionLinks();
            break;
        case Output:
            this.logOutputLink(executable, instance);
            links = executable.getOutputLinks();
            exceptionType = ExceptionType.OUTPUT_LINK;
            break;
        default:
            break;
        }

        if (links != null)
        {
            // Create a rollback map, to place the values back if an exception occurs.
            // The destination variable is the key and the value is the rollback data.
            Map<VariableName, VariantData> rollbackMap = new HashMap<VariableName, VariantData>();

            try
            {
                for (int i = 0; i < links.size(); i++)
                {
                    ILink link = links.get(i);

                    // Calculate link if one exists
                    if ((link != null) && (link.getAssignmentType() == linkType))
                    {
                        try
                        {
                            VariableName variable = link.getDestinationVariable();

                            // Copy the variable into the rollback map if one exists, keeping the first value recorded
                            if (!rollbackMap.containsKey(variable))
                            {
                                if (instance.containsVariable(variable))
                                {
                                    VariantData value = instance.getVariable(variable, true);
                                    rollbackMap.put(variable, value);
                                }
                                else if (executable.hasVariable(instance, variable) && linkType == LinkType.Input)
                                {
                                    // The variable does not exist on the call stack, so let's create it with an empty value
                                    instance.setVariable(variable, new VariantData(), true);
                                }
                            }

                            if (executable.shouldExecuteLink(variable))
                            {
                                EventTimer linkStartTime = this.getLinkStartTime(link);
                                try
                                {
                                    // There's no need to encapsulate this section with a try/catch since we want the behaviour to
                                    // continue to the parent catch
                                    link.calculate(executable, instance, getLinkSettings(instance));
                                }
                                finally
                                {
                                    // Backend trace hook
                                    this.logLink(link, executable, instance, linkStartTime);
                                }
                            }
                            else
                            {
                                // Link is not calculated; assign a value built from the link's source and destination
                                VariantData value = new VariantData(link.getSource(), link.getDestination());
                                instance.setVariable(link.getDestinationVariable(), value, true);
                            }
                        }
                        catch (Exception e)
                        {
                            instance.log(LogLevel.ERROR, "For Transaction : " + instance.getOriginalPath() + "[" + executable.getName() + "] Link ('" + link.getDestination() + "' [" + link.getOperationType().getName() + "] from \"" + link.getSource() + "\") execution threw an exception.", e);
                            throw e;
                        }
                    }
                }

                // Reached only when every link succeeded; with no matching links, or a link type
                // other than Input or Output, the method returns false without error.
                linkSuccess = true;
            }
            catch (Exception e)
            {
                // Link failed, trigger exception that execution should throw
                instance.logToNetWeaver(LogLevel.WARN, "Link execution failed: " + e + "For Transaction : " + instance.getOriginalPath());
                instance.log(LogLevel.DEBUG, "[" + executable.getName() + "] Starting Roll back of link values.");
                // Set all the initial values back again.
                for (Map.Entry<VariableName, VariantData> entry : rollbackMap.entrySet())
                {
                    instance.setVariable(entry.getKey(), entry.getValue(), true);
                    // The rollback restores values only for variables that existed before the
                    // first write; created variables are left as is.
                    instance.log(LogLevel.WARN, "[" + executable.getName() + "] Rolling back \"" + entry.getKey() + "\" to [" + entry.getValue().toString() + "] For Transaction : " + instance.getOriginalPath());
                }
                instance.log(LogLevel.DEBUG, "[" + executable.getName() + "] Finished Roll back of link values.");

                // Now run the initial exception catching
                throwException(false, executable, instance, e.getMessage(), exceptionType, e);

                // Now throw an exception that the execution should catch
                throw e;
            }
        }

        return linkSuccess;
    }

    /**
     * Handles link and action failures, recording an exception payload when the
     * corresponding throw flag is enabled.
     */
    @Override
    public void throwException(boolean succeeded, INode action, ITransactionInstance instance, String message, ExceptionType type, Exception ex)
    {
        boolean checkResult = false;

        switch (type)
        {
        case ACTION_FAILURE:
            checkResult = this.checkForThrowOnActionError(instance);
            break;
        case INPUT_LINK:
        case OUTPUT_LINK:
            checkResult = this.checkForThrowOnLinkError(instance);
            break;
        default:
            // Types other than the action and link kinds always record a payload, whatever the
            // attribute flags say.
            checkResult = true;
            break;
        }

        // A successful run never touches the stored payload, so an earlier exception stays pending
        // until clearException is called.
        if (!succeeded && checkResult)
        {
            // The execution failed, so record the exception if requested to do so.
            ExceptionPayload payload = new ExceptionPayload(action.getName(), action.getTypeName(), message, type, ex);
            instance.logException(payload);
            instance.logException(payload);

            // Later failures overwrite the pending payload; only the most recent one is kept.
            exception = payload;
        }

    }

    // <H4> Run Initialization                                                           </H4>
    // <P>  Initializes the executable using the params and creates the dynamic values.  </P>
    /**
     * Runs the initialization of an executable
     * 
     * @param executable The executable whose initialization is to be run
     * @param instance The current transaction instance
     * @param initParams The initialization parameters to use
     */
    @Override
    public void runExecutableInitialization(IExecutable executable, ITransactionInstance instance, Map<VariableName, VariantData> initParams) throws Exception
    {
        // ALL exceptions will be sent up, there will be no exception handling in the initialization step.
        // Init parameters
        executable.initialize(instance, initParams);

        // Create dynamic variables.
        executable.createDynamicValues(instance);

        // Initialize default values provided by the graph definition, if they don't exist already.
        for (VariableName variable : initParams.keySet())
        {
            // If we do have a variable, the value probably came from a call stack parent, so no need to add the initialized variable.
            if (!instance.containsVariable(variable))
            {
                // Get the initial value.
                VariantData value = initParams.get(variable);
                VariantDataTypes type = executable.getVariableType(instance,variable);

                // If item is a Map, we need to change it.
                if (type == VariantDataTypes.MAP)
                {
                    // A null map or list default becomes an empty collection rather than staying
                    // null.
                    if (value.isNull())
                        value.set(new HashMap());
                    else
                    {
                        value.changePrimaryType(type,true);
                        // After conversion the value is wrapped in a new VariantData, so the
                        // stored variable is a separate object from the entry in initParams.
                        value = new VariantData(value);
                    }
                }
                // Or if the item is a List, we need to change it.
                else if (type == VariantDataTypes.LIST)
                {
                    if (value.isNull())
                        value.set(new ArrayList<VariantData>());
                    else
                    {
                        value.changePrimaryType(type,true);
                        value = new VariantData(value);
                    }
                }
                // Or if the item is a primitive, we need to change it.
                else if (type != value.getType())
                {
                    // Primitive defaults are converted in place to the declared variable type when
                    // their types differ.
                    value.changePrimaryType(type, true);
                }
                instance.setVariable(variable, value, false);
            }
        }
    }

    // Backend trace bridging methods
    protected void logInputLink(IExecutable executable, ITransactionInstance instance)
    {
    }

    // Backend trace bridging methods
    protected void logOutputLink(IExecutable executable, ITransactionInstance instance)
    {
    }

    // Backend trace bridging methods
    protected EventTimer getLinkStartTime(ILink link)
    {
        // Started before the link is calculated; logLink in the finally block records its time
        // even when the link throws.
        return new EventTimer(link.getActionName(), link.getDestination(), true);
    }

    // Backend trace bridging methods
    protected void logLink(ILink link, IExecutable executable, ITransactionInstance instance, EventTimer time)
    {
        instance.logLinkTime(time);
    }

    /**
     * Checks to see whether it's warranted to throw an exception when a link copy fails.
     * This will fetch the Transaction attribute once and cache the result.  If the attribute
     * is a boolean, its value is returned.  If there are errors, or the attribute doesn't exist it
     * will return <code>false</code>.
     * 
     * @param instance The Transaction instance that the value will be fetched from
     * 
     * @return <code>true</code> if the link copy errors should throw an exception.  <code>false</code>
     *         if the Transaction did not specify that error or wasn't able to get the attribute (for whatever reason).
     */
    private boolean checkForThrowOnLinkError(ITransactionInstance instance)
    {
        // The attribute is read once per runner and cached; enableLinkExceptions replaces the
        // cached value.
        if (this.throwOnLinkError == null)
        {
            boolean flag = false;

            if (instance != null)
            {
                Transaction trx = instance.getTransaction();
                if (trx != null)
                {
                    NamedSet<TransactionAttribute> attrs = trx.getAttributes(instance);
                    if (attrs != null)
                    {
                        if (attrs.contains(THROW_ON_LINK_ERROR_ATTR))
                        {
                            TransactionAttribute attr = attrs.get(THROW_ON_LINK_ERROR_ATTR);
                            if (attr != null)
                            {
                                VariantData val = attr.getValue();
                                // Only a BOOLEAN-typed attribute counts; any other type, or a
                                // missing attribute, leaves the flag false.
                                if (val.getType() == VariantDataTypes.BOOLEAN)
                                {
                                    try
                                    {
                                        flag = val.booleanValue();
                                    }
                                    catch (DataConversionException e)
                                    {
                                        instance.log(LogLevel.WARN, "Unable to read 'throw on link error' flag.For Transaction : " + instance.getOriginalPath());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Set the throw on link error
            this.throwOnLinkError = new Boolean(flag);
        }

        return this.throwOnLinkError;
    }

    // <H4> Get Link Settings                                                                                  </H4>
    // <P>  Gets the link settings which can affect the behaviour of the calculate method on a link.           </P>
    //		Also manages whether to automatically append blank namespaces.
    private Map<String, VariantData> getLinkSettings(ITransactionInstance instance)
    {
        // Settings are built once per runner and reused by every link, so attribute changes after
        // the first link are not picked up.
        if (this.linkSettings == null)
        {
            this.linkSettings = new HashMap<String, VariantData>();

            // Legacy processing is off by default.
            this.linkSettings.put(LEGACY_PROCESSING_MODE_ATTR, new VariantData(false));

            // Add a parameter to auto correct namespaces
            boolean autoAppendBlankNs = true;
            Transaction transaction = instance.getTransaction();
            if (transaction != null)
            {
                ILogWriter parserLogger = null;
                // Attribute parsing is logged to the instance only in the advanced debug runner.
                if (instance.getRunner() == RunnerType.ADVANCED_DEBUG)
                {
                    parserLogger = instance;
                }

                NamedSet<TransactionAttribute> attrs = transaction.getAttributes(parserLogger);

                if (attrs.contains(AUTO_APPEND_BLANK_NAMESPACES))
                {
                    try
                    {
                        autoAppendBlankNs = attrs.get(AUTO_APPEND_BLANK_NAMESPACES).getValue().booleanValue();
                    }
                    catch (DataConversionException ex)
                    {
                        // Do not throw exception here, just take the default.
                    }
                }

                if (attrs.contains(LEGACY_PROCESSING_MODE_ATTR))
                {
                    try
                    {
                        VariantData legacy = attrs.get(LEGACY_PROCESSING_MODE_ATTR).getValue();
                        this.linkSettings.put(LEGACY_PROCESSING_MODE_ATTR, new VariantData(legacy));
                        // The legacy flag is set only if conversion succeeds; if it fails, the map
                        // entry already copied keeps the attribute value while the flag falls back
                        // to false below.
                        this.legacy = legacy.booleanValue();
                    }
                    catch (DataConversionException ex)
                    {
                        // Do not throw exception here, just take the default.
                    }
                }
            }

            if (this.legacy == null)
                this.legacy = false;

            this.linkSettings.put(AUTO_APPEND_BLANK_NAMESPACES, new VariantData(autoAppendBlankNs));
            // XPath errors become empty when either auto-append is on or legacy mode is on; with
            // no attributes this is true, because auto-append defaults to true.
            this.linkSettings.put("ForceXPathErrorsToEmpty", new VariantData(autoAppendBlankNs || this.legacy));
        }
        return this.linkSettings;
    }

    /**
     * Checks to see whether it's warranted to throw an exception when an action fails.
     * This will fetch the Transaction attribute once and cache the result.  If the attribute
     * is a boolean, its value is returned.  If there are errors, or the attribute doesn't exist it
     * will return <code>false</code>.
     * 
     * @param instance The Transaction instance that the value will be fetched from
     * 
     * @return <code>true</code> if action errors should throw an exception.  <code>false</code>
     *         if the Transaction did not specify that error or wasn't able to get the attribute (for whatever reason).
     */
    private boolean checkForThrowOnActionError(ITransactionInstance instance)
    {
        // Cached like the link flag; enableActionExceptions overrides it without reading the
        // attribute.
        if (this.throwOnActionError == null)
        {
            boolean flag = false;

            if (instance != null)
            {
                Transaction trx = instance.getTransaction();
                if (trx != null)
                {
                    ILogWriter parserLogger = null;
                    if (instance.getRunner() == RunnerType.ADVANCED_DEBUG)
                    {
                        parserLogger = instance;
                    }

                    NamedSet<TransactionAttribute> attrs = trx.getAttributes(parserLogger);
                    if (attrs != null)
                    {
                        if (attrs.contains(THROW_ON_ACTION_ERROR_ATTR))
                        {
                            TransactionAttribute attr = attrs.get(THROW_ON_ACTION_ERROR_ATTR);
                            if (attr != null)
                            {
                                VariantData val = attr.getValue();
                                if (val.getType() == VariantDataTypes.BOOLEAN)
                                {
                                    try
                                    {
                                        flag = val.booleanValue();
                                    }
                                    catch (DataConversionException e)
                                    {
                                        instance.log(LogLevel.WARN, "Unable to read 'throw on action error' flag.For Transaction : " + instance.getOriginalPath());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Set the throw OnAction error
            this.throwOnActionError = new Boolean(flag);
        }

        return this.throwOnActionError;
    }

    /**
     * Returns true if an exception occurred
     * 
     * @return True if an exception occurred
     */
    @Override
    public boolean hasException()
    {
        return exception != null;
    }

    /**
     * Returns the exception payload
     * 
     * @return The exception Payload object
     */
    @Override
    public ExceptionPayload getExceptionPayload()
    {
        return exception;
    }

    /**
     * Clears the execution exception after catching it.
     */
    @Override
    public void clearException()
    {
        // The pending payload is held on the runner itself, so it lasts across nodes until this is
        // called.
        this.exception = null;
    }

    /**
     * Sets if exceptions should be thrown on action errors
     */
    @Override
    public void enableActionExceptions(boolean enableAction)
    {
        throwOnActionError = new Boolean(enableAction);
    }

    /**
     * Sets if exceptions should be thrown on link errors
     */
    @Override
    public void enableLinkExceptions(boolean enableLink)
    {
        throwOnLinkError = new Boolean(enableLink);
    }

}
