package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.LayoutItem;
import com.sap.xmii.bls.util.TransactionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a base implementation for an action.
 * 
 *
 */
public abstract class BaseAction extends BaseNode implements IAction,
		IExecutable {

	private List<ILink> inputLinks;
	private List<ILink> outputLinks;
	private Map<VariableName, VariantData> initParams;
	private Map<VariableName, VariantData> parameters;
	private final boolean isCustom;
	private final boolean retainInProduction;

	/**
	 * Creates a new BaseAction object.
	 * 
	 * @param isCustom
	 *            Whether or not the action is a Custom Action.
	 * @param typeName
	 *            the action type name.
     * @param retainInProduction Indicates whether or not this action and it's links are processed in production mode.
	 */
	protected BaseAction(boolean isCustom, String typeName, boolean retainInProduction) {
		super(ExecutableType.ACTION, typeName);
		this.retainInProduction = retainInProduction;
		this.isCustom = isCustom;
	}

	/**
	 * Creates a fully-constructed action. Links and parameters are
	 * deep-copied.
	 * 
	 * @param isCustom
	 *            Whether or not the action is a Custom Action.
	 * @param typeName
	 *            the action type name.
	 * @param name
	 *            the action name.
	 * @param description
	 *            the action description.
	 * @param layout
	 *            the action layout.
	 * @param inputLinks
	 *            the action's input links.
	 * @param outputLinks
	 *            the action's output links.
	 * @param parameters
	 *            the action parameters.
     * @param retainInProduction Indicates whether or not this action and
     *            its links are processed in production mode.
	 */
	protected BaseAction(boolean isCustom, String typeName, String name,
			String description, LayoutItem layout, List<ILink> inputLinks,
			List<ILink> outputLinks, Map<VariableName, VariantData> parameters,
			boolean retainInProduction) {
		super(ExecutableType.ACTION, typeName);
		setName(name);
		setDescription(description);
		setLayout(layout);
		
		this.retainInProduction = retainInProduction;
		this.isCustom = isCustom;

		this.inputLinks = TransactionUtils
				.deepCopyList(inputLinks);
		this.outputLinks = TransactionUtils
				.deepCopyList(outputLinks);

		this.initParams = new HashMap<>();
		this.parameters = TransactionUtils.deepCopyAllMap(parameters);
	}
	
	/**
	 * Subclasses may override this to decide per transaction; the no-argument overload always
	 * returns the constructor flag.
	 */
	protected boolean retainInProduction(ITransactionInstance instance) {
		return retainInProduction;
	}

	@Override
	public final boolean execute(INodeRunner runner,
			ITransactionInstance instance) throws Exception {
		// A skipped action reports success, so execution continues as if it had run while its
		// links are not processed.
		if (retainInProduction(instance)) {
			return BaseNode.executeNode(runner, this, instance, initParams);
		} else {
			instance.log(LogLevel.DEBUG, "Skipping action '" + getName() + "' as well as its links.");
			return true;
		}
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
	public final Map<VariableName, VariantData> getInitializationParameters() {
		return initParams;
	}

	@Override
	public final boolean isCustom() {
		return isCustom;
	}

	@Override
	public final void initialize(String name, String description,
			Map<VariableName, VariantData> parameters,
			List<ILink> inputLinks, List<ILink> outputLinks, LayoutItem layout) {
		super.setDescription(description);
		super.setName(name);
		setLayout(layout);

		// Unlike the full constructor, this initialize keeps the given lists and map without
		// copying, so later changes by the caller are visible to the action.
		this.inputLinks = inputLinks;
		this.outputLinks = outputLinks;

		this.initParams = new HashMap<>();
		this.parameters = parameters;
	}

	@Override
	public void initialize(ITransactionInstance instance,
			Map<VariableName, VariantData> initParams) {
		initParams(instance);
	}

	/**
	 * This method will convert all action parameters to the correct type and
	 * copy them into the initialization parameters. It does nothing if the
	 * initialization parameters are already filled.
	 * 
	 * @param instance
	 *            the ITransactionInstance this runs against.
	 */
	protected final void initParams(ITransactionInstance instance) {
		if (initParams == null)
			initParams = new HashMap<>();

		// Initialization runs once: a non-empty map means conversion already happened. If every
		// parameter failed conversion the map stays empty and conversion is retried on the next
		// call.
		if (initParams.size() > 0) {
			return;
		}
		for (Map.Entry<VariableName, VariantData> entry : parameters
				.entrySet()) {
			try {
				VariantData value = entry.getValue();

				VariantDataTypes type = getVariableType(instance,
						entry.getKey());
				// MAP and LIST parameters that are null become empty collections rather than type
				// defaults; other nulls take the default of their resolved type.
				if (type == VariantDataTypes.MAP) {
					if (value.isNull()) {
						value = new VariantData(new HashMap<>());
					} else {
						// The stored value is retyped in place and then copied, so the parameter
						// map also holds the converted type while initParams gets an independent
						// copy.
						value.changePrimaryType(type, true);
						value = new VariantData(value);
					}
				} else if (type == VariantDataTypes.LIST) {
					if (value.isNull()) {
						value = new VariantData(new ArrayList<VariantData>());
					} else {
						value.changePrimaryType(type, true);
						value = new VariantData(value);
					}
				} else if (value.isNull()) {
					value = new VariantData(type.getDefaultValue());
				} else {
					value.changePrimaryType(type, true);
					value = new VariantData(value);
				}
				initParams.put(entry.getKey(), value);
			} catch (DataConversionException e) {
				instance.log(LogLevel.ERROR,
						"Could not perform type conversion for "
								+ entry.getKey());
			}
		}
	}
	
	@Override
	public boolean shouldExecuteLink(VariableName link) {
		return true;
	}
	
	public boolean retainInProduction(){
		return this.retainInProduction;
	}
}
