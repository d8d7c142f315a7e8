package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.LayoutItem;
import com.sap.xmii.bls.util.TransactionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a base implementation for a Control. It describes behavior of a
 * Control.
 * 
 *
 */
public abstract class BaseControl extends BaseSequence implements IControl,
		IExecutable {

	private String actionType;

	private List<ILink> inputLinks;
	private List<ILink> outputLinks;
	private HashMap<VariableName, VariantData> parameters;
	private HashMap<String, VariantData> defaultValues;
	private HashMap<VariableName, VariantData> initParams;
	private int offset;

	/**
	 * Creates a new BaseControl object.
	 * 
	 * @param typeName
	 *            the type name of this control.
	 * @param actionType
	 *            the type name of the action this control is for.
	 */
	public BaseControl(String typeName, String actionType) {
		super(ExecutableType.CONTROL, typeName);
		this.actionType = actionType;
		defaultValues = new HashMap<>();
		// Child 0 is skipped by default when branches run; subclasses change this with setOffset.
		offset = 1;
	}

	@Override
	public VariantDataTypes getVariableType(ITransactionInstance instance,
			VariableName name) {
		// Only parameters of this control with a registered default have a known type; everything
		// else is UNKNOWN, which initParams passes to changePrimaryType.
		if (name.group.equals(getName())) {
			if (defaultValues.containsKey(name.name)) {
				return defaultValues.get(name.name).getType();
			}
		}
		return VariantDataTypes.UNKNOWN;
	}

	@Override
	public void initialize(String name, String description,
			Map<VariableName, VariantData> parameters,
			List<ILink> inputLinks, List<ILink> outputLinks,
			List<ISequence> children, LayoutItem layout,
			LayoutItem symbiontLayout) {
		super.setName(name);
		super.setDescription(description);
		super.setLayout(layout);
		super.setChildren(children);

		this.parameters = new HashMap<>(convertTypes(parameters));
		this.inputLinks = inputLinks;
		this.outputLinks = outputLinks;

		this.initParams = new HashMap<>();
	}

	@Override
	public String getActionName() {
		return actionType;
	}

	@Override
	public final List<ILink> getExpressionLinks() {
		return inputLinks;
	}

	@Override
	public final List<ILink> getOutputLinks() {
		return outputLinks;
	}

	@Override
	public final Map<VariableName, VariantData> getParameters() {
		return parameters;
	}

	@Override
	public final boolean execute(INodeRunner runner,
			ITransactionInstance instance) throws Exception {
		return BaseNode.executeNode(runner, this, instance, initParams);
	}

	/**
	 * Sets the default value for a parameter.
	 * 
	 * @param parameter
	 *            the parameter we want to set defaults for.
	 * @param defaultValue
	 *            the default the parameter will take.
	 */
	protected void setDefaults(String parameter, VariantData defaultValue) {
		defaultValues.put(parameter, defaultValue);
	}

	/**
	 * Gets a default value out of the default map.
	 * 
	 * @param parameter
	 *            the parameter we want default values for.
	 * @return the default value for a parameter.
	 */
	@Override
	public VariantData getDefault(String parameter) {
		if (defaultValues != null)
			if (defaultValues.containsKey(parameter))
				return defaultValues.get(parameter);
		return null;
	}

	/**
	 * Copies a parameter we want a value for form the runner into this
	 * control... this is the operation defined for a control to copy
	 * parameters from the transaction instance.
	 * 
	 * @param instance
	 *            the instance to get data fom.
	 * @param parameter
	 *            what parameter we want.
	 * @return the value of the parameter.
	 */
	protected VariantData getValue(ITransactionInstance instance, String parameter) {
		// Lookup order is transaction variable, then configured parameter copy, then default. For
		// a name built here the group always matches, so the exception is reached only if that
		// check fails, and a missing default yields null.
		VariableName variable = new VariableName(getName(), parameter);
		if (instance.containsVariable(variable)) {
			try {
				return instance.getVariable(variable, true);
			} catch (InvalidVariableException e) {
				return new VariantData();
			}
		} else if (parameters.containsKey(variable)) {
			try {
				return new VariantData(parameters.get(variable));
			} catch (DataConversionException e) {
				return new VariantData();
			}
		} else if (variable.group.equals(getName())) {
			return defaultValues.get(variable.name);
		}
		throw new NullPointerException(
				"[BaseControl] Unable to locate variable: " + variable.toString());
	}

	/**
	 * Sets a parameter value in the runner. This is an operation defined for
	 * controls
	 * 
	 * @param instance
	 *            the instance of the transaction.
	 * @param parameter
	 *            the name of the parameter.
	 * @param value
	 *            the VariantData item to set.
	 * @throws DataConversionException
	 *             if the data is invalid.
	 */
	protected void setValue(ITransactionInstance instance, String parameter,
			VariantData value) throws DataConversionException {
		try {
			// Unlike the action result setters, true is passed for the final argument, and an
			// invalid variable is only logged, not thrown.
			instance.setVariable(new VariableName(getName(), parameter), value,
					true);
		} catch (InvalidVariableException e) {
			instance.log(LogLevel.ERROR, "Unable to set control value.", e);
		}
	}

	@Override
	public void createDynamicValues(ITransactionInstance instance) throws Exception {
		// Empty by default; subclasses may override
	}

	protected static void copy(BaseControl source, BaseControl target) {
		BaseSequence.copy(source, target);
		target.actionType = source.actionType;
		target.inputLinks = TransactionUtils
				.deepCopyList(source.inputLinks);
		target.outputLinks = TransactionUtils
				.deepCopyList(source.outputLinks);
		// Each map is deep-copied so the copy does not share VariantData values with the source;
		// the casts assume deepCopyAllMap returns a HashMap.
		target.parameters = (HashMap<VariableName, VariantData>) TransactionUtils
				.deepCopyAllMap(source.parameters);
		target.defaultValues = (HashMap<String, VariantData>) TransactionUtils
				.deepCopyAllMap(source.defaultValues);
		target.initParams = (HashMap<VariableName, VariantData>) TransactionUtils
				.deepCopyAllMap(source.initParams);
	}

	@Override
	public void initialize(ITransactionInstance instance,
			Map<VariableName, VariantData> initParams) {
		initParams(instance);
	}

	/**
	 * This method is for correctly converting types in a controls variables.
	 * This can be parameters or default values. It must return the map of
	 * parameters which has any needed conversion to their correct type.
	 * 
	 * @param parameters
	 *            the incoming parameters.
	 * @return the parameters with any needed conversion applied.
	 */
	protected Map<VariableName, VariantData> convertTypes(
			Map<VariableName, VariantData> parameters) {
		return parameters;
	}

	/**
	 * This method will convert all action parameters to the correct type and
	 * copy them into the initialization parameters.
	 * 
	 * @param instance
	 *            the ITransactionInstance this runs against.
	 */
	protected final void initParams(ITransactionInstance instance) {

		// Values are retyped in place and the same objects are put in initParams, so parameters
		// and initParams share them. A failed conversion leaves the entry out, and earlier entries
		// are never cleared, so repeated calls overwrite rather than reset.
		if (parameters == null)
			parameters = new HashMap<>();
		for (Map.Entry<VariableName, VariantData> entry : parameters
				.entrySet()) {
			try {
				VariantData value = entry.getValue();
				VariableName varName = entry.getKey();
				value.changePrimaryType(getVariableType(instance, varName),
						true);
				initParams.put(varName, value);
			} catch (DataConversionException e) {
				// Can't convert the type.. Ignore it then
			}
		}
	}

	protected void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public final void executeBranches(INodeRunner runner,
			ITransactionInstance instance) throws Exception {
		List<ISequence> children = getChildNodes();
		if (children != null && children.size() > 0) {
			// Starts at offset, so with the default of 1 a control with a single child runs no
			// branch.
			for (int i = offset; i < children.size(); i++) {
				ISequence child = children.get(i);
				runner.runSequence(child, instance);
			}
		}
	}

    @Override
    public void initializeConfiguration(IActionConfiguration configuration) throws Exception
    {
        // Empty default implementation; will be overridden in subclasses
        // that need configuration initialization.
    }
    
    @Override
    public boolean shouldExecuteLink(VariableName link) {
    	return true;
    }

    @Override
    public boolean hasVariable(ITransactionInstance instance, VariableName name){
		if(name.group.equals(getName())){
			return defaultValues.containsKey(name.name);
		}
		else
			return false;
    }

	@Override
	public final Map<VariableName, VariantData> getInitializationParameters() {
		return initParams;
	}
    
}
