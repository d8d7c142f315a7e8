/*
 * Presents an action object through the older IAction, IMappable, IConfigurable and
 * IGenerateSample interfaces. The object is either an INode or a class whose public methods carry
 * @Action. The constructor reads annotations once into static input and output names, types and
 * default values. Dynamic properties come from a loader on demand, the first time a non-static
 * name or full list is asked for. When MimicLegacyConfiguration names a usable legacy class, most
 * calls go to an instance of it instead. ShowConfigurationDialog gathers variables and
 * sibling-action data from the transaction before the dialog opens; getVariablesByType later uses
 * that transaction to list the variables an action may use, by scope.
 */
package com.sap.xmii.bls.legacy;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.expressioneval.ActionObjects;
import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.INewNodeWrapper;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.bls.engine.IControl;
import com.sap.xmii.bls.engine.INode;
import com.sap.xmii.bls.exceptions.TransactionNodeCreationException;
import com.sap.xmii.bls.executables.actions.logic.TransactionPropertyLoader;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ActionDialogResult;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.DataBufferAction;
import com.sap.xmii.bls.sdk.DataBufferParameter;
import com.sap.xmii.bls.sdk.DefaultReferenceDocumentGenerator;
import com.sap.xmii.bls.sdk.DefinesAccompanimentData;
import com.sap.xmii.bls.sdk.DeprecatedAction;
import com.sap.xmii.bls.sdk.DetectNameChanges;
import com.sap.xmii.bls.sdk.HasDynamicProperties;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.IAdminInstance;
import com.sap.xmii.bls.sdk.IConfigurationDialog;
import com.sap.xmii.bls.sdk.IDynamicPropertyLoader;
import com.sap.xmii.bls.sdk.IQueryInstance;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.bls.sdk.ITransactionVariable;
import com.sap.xmii.bls.sdk.IndirectInput;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InputValidator;
import com.sap.xmii.bls.sdk.Inputs;
import com.sap.xmii.bls.sdk.InvalidVariableValueException;
import com.sap.xmii.bls.sdk.MimicLegacyConfiguration;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.ActionList;
import com.sap.xmii.xacute.core.ActionSequence;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.IAction;
import com.sap.xmii.xacute.core.IConfigurable;
import com.sap.xmii.xacute.core.IGenerateSample;
import com.sap.xmii.xacute.core.IInvoke;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.IMappable;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Steps;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.core.TypeInfo;
import com.sap.xmii.xacute.properties.utils.ClientPropertyUtilities;

import java.awt.Image;
import java.awt.Window;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/** 
 * The wrapper for the new action framework.
 *
 */
public class NewActionWrapper implements IAction, IMappable, IInvoke, IConfigurable, INewNodeWrapper, IActionConfiguration,
		IGenerateSample, Serializable, INameChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Resource path of the icon; when no legacy class is used and the path is null or empty, the
	 * constructor sets it to the default action icon.
	 */
	private String icon;
	/**
	 * Every name the constructor adds to staticInputs is also added to staticOutputs, so the
	 * output list holds all static names and the input list holds a subset.
	 */
	private List<String> staticInputs;
	private List<String> staticOutputs;
	/**
	 * GetTypeInfo checks this map before the dynamic one, so a static name hides a dynamic
	 * property of the same name.
	 */
	private Map<String, TypeInfo> staticTypes;
	private Map<String, VariantData> staticValues;

	/**
	 * Filled through setDynamicValue, removeDynamicValue and flushDynamicValues; setDynamicValue
	 * removes a name first, so it sits in at most one of dynamicInputs and dynamicOutputs.
	 */
	private List<String> dynamicInputs;
	private List<String> dynamicOutputs;
	private Map<String, TypeInfo> dynamicTypes;
	private Map<String, VariantData> dynamicValues;
	/**
	 * Names from DetectNameChanges whose values PropagateNameChange rewrites; null when that
	 * annotation is absent.
	 */
	private List<String> nameChangeValues;

	/**
	 * Starts as the constructor's type argument and is replaced by control.getActionName() when
	 * the wrapped object is an IControl.
	 */
	private String typeName;
	private Class<? extends IConfigurationDialog> dialog;
	/**
	 * Set only when MimicLegacyConfiguration names a class that implements IAction, IConfigurable
	 * and IInvoke.
	 */
	private Class<? extends IMappable> legacyActionType;
	/**
	 * Taken from HasDynamicProperties; the loader instance is transient, so after deserialization
	 * it is created again on the next load.
	 */
	private Class<? extends IDynamicPropertyLoader> dynamicPropertyLoaderClass;
	private transient IDynamicPropertyLoader dynamicPropertyLoader;

	/**
	 * When non-null, most IMappable, IConfigurable and IGenerateSample calls go to this instance
	 * and the wrapper's own lists are bypassed.
	 */
	private IMappable legacyAction;
	private boolean forceOutputLinkAsView;
	/**
	 * Set by loadLegacyItems while a dialog opens, and by ShowGenerateSampleDocument;
	 * lookupConfiguration, getVariables and getVariablesByType read it.
	 */
	private transient Transaction currentTransaction;
	private transient Step currentStep;
	/**
	 * Only setLoadedDynamics changes this after construction; until it is set to true, every
	 * lookup of a non-static name runs the loader again.
	 */
	private transient boolean loadedDynamics;
	/**
	 * Maps each accompaniment-data guid to the names of the actions that define it; it exists only
	 * while a configuration dialog is open.
	 */
	private transient Map<String, List<String>> previouslyDefinedGuids;
	private final boolean useLegacyToSave;
	/**
	 * Guids from DefinesAccompanimentData; loadLegacyItems reads this list from every wrapper in a
	 * transaction.
	 */
	private List<String> guids;
	/**
	 * The class is kept while the instance is transient, so initializeRefDocForCopyPaste can
	 * rebuild the generator after a copy.
	 */
	private Class<? extends IReferenceDocumentGenerator> refDocGeneratorClass;
	private transient IReferenceDocumentGenerator refDocGenerator;
	private transient IControl control;
	/**
	 * Named values built by createActionObjects each time the dialog opens; null until then, and
	 * getVariables returns that null.
	 */
	private transient NamedValues variables;
	/**
	 * Holds the step name; it starts as "" so the synchronized blocks always have a non-null
	 * object to lock before a step name arrives.
	 */
	private String name;
	private final boolean isDeprecated;

	/**
	 * Replaced only when a ConfigurationDialog annotation is read.
	 */
	private ConfigurationDialogLabelLocalizationType localizationType =
		ConfigurationDialogLabelLocalizationType.NON_LOCALIZABLE;

	/**
	 * Maps a parameter name to the validator built from its Input or IndirectInput annotation;
	 * validateInput looks names up here.
	 */
	private Map<String, InputValidator> inputValidator;

	/**
	 * Registers one data-buffer parameter with its default value and a type from its values class.
	 * It always becomes an output and becomes an input only when isInputAndOutput() is true.
	 */
	private void addStaticValue(DataBufferParameter param) {
		staticValues.put(param.getName(), param.getDefaultValue());
		if (param.isInputAndOutput()) {
			staticInputs.add(param.getName());
		}
		staticOutputs.add(param.getName());
		staticTypes.put(param.getName(), createTypeInfo(param.getName(), param.getValuesClass()));
	}

	/**
	 * Replaces a primitive class with its wrapper, so int.class becomes Integer.class.
	 * isAssignableFrom on a primitive class matches only that same primitive, so Integer.class and
	 * all other classes fall to the last branch and are kept as given.
	 */
	private static TypeInfo createTypeInfo(String name, Class<?> cls) {
		TypeInfo ti = new TypeInfo();
		ti.setName(name);
		if (boolean.class.isAssignableFrom(cls)) {
			ti.setType(Boolean.class);
		} else if (byte.class.isAssignableFrom(cls)) {
			ti.setType(Byte.class);
		} else if (double.class.isAssignableFrom(cls)) {
			ti.setType(Double.class);
		} else if (float.class.isAssignableFrom(cls)) {
			ti.setType(Float.class);
		} else if (int.class.isAssignableFrom(cls)) {
			ti.setType(Integer.class);
		} else if (long.class.isAssignableFrom(cls)) {
			ti.setType(Long.class);
		} else if (short.class.isAssignableFrom(cls)) {
			ti.setType(Short.class);
		} else {
			ti.setType(cls);
		}
		return ti;
	}

	/**
	 * Constructor for action wrapper; construction faults are logged.
	 *
	 * newAction: The node to wrap.
	 * type: The type of action name.
	 */
	@SuppressWarnings("unchecked")
	public NewActionWrapper(Object newAction, String type) throws TransactionNodeCreationException {
		// All collections are created before the try block, so the helper methods and the
		// catch-all below always find non-null lists and maps, even when construction stops early.
		staticTypes = new HashMap<String, TypeInfo>();
		dynamicTypes = new HashMap<String, TypeInfo>();
		staticInputs = new ArrayList<String>();
		dynamicInputs = new ArrayList<String>();
		staticOutputs = new ArrayList<String>();
		dynamicOutputs = new ArrayList<String>();
		staticValues = new HashMap<String, VariantData>();
		dynamicValues = new HashMap<String, VariantData>();
		inputValidator = new HashMap<String, InputValidator>();
		typeName = type;
		dialog = null;
		legacyActionType = null;
		legacyAction = null;
		forceOutputLinkAsView = false;
		previouslyDefinedGuids = null;
		guids = new ArrayList<>();
		refDocGenerator = null;
		control = null;
		name = "";
		loadedDynamics = false;
		dynamicPropertyLoaderClass = null;
		nameChangeValues = null;

		// Locals are used because the two final fields can be assigned only once, after the try
		// block ends.
		boolean useLegacyToSave = false;
		boolean isDataBuffered = false;
		boolean deprecated = false;
		// Every Throwable, including the TransactionNodeCreationException codes thrown below, ends
		// in the catch at the bottom and is logged. A failing action therefore yields a wrapper
		// filled only up to the failing step.
		try {
			Class<?> itemType = newAction.getClass();
			// Node path: inputs, outputs, dialog and dynamic loader are read from annotations on
			// the node's class.
			if (INode.class.isAssignableFrom(itemType)) {
				INode node = (INode) newAction;
				icon = node.getIconPath();
				translateInputsAnnotation(node.getClass());
				translateOutputsAnnotation(node.getClass());
				translateConfigurationDialogAnnotation(node.getClass());
				translateAnnotation(node.getClass());
				// For a control, the defaults it reports replace the types and values of names
				// already declared. A name in both lists is overridden twice with the same data.
				if (IControl.class.isAssignableFrom(itemType)) {
					control = (IControl) newAction;
					typeName = control.getActionName();
					for (String name : staticInputs) {
						VariantData value = control.getDefault(name);
						overrideIOValue(name, value);
					}
					for (String name : staticOutputs) {
						VariantData value = control.getDefault(name);
						overrideIOValue(name, value);
					}

					// Called after the defaults are applied, so the control sees a wrapper that
					// already holds its declared names and values.
					control.initializeConfiguration(this);
					// A control that also generates reference documents serves as its own
					// generator.
					if (control instanceof IReferenceDocumentGenerator) {
						refDocGeneratorClass = (Class<? extends IReferenceDocumentGenerator>) ((IReferenceDocumentGenerator)control).getClass();
						refDocGenerator = (IReferenceDocumentGenerator)control;
					}
				}
				translateNameChangeAnnotation(node.getClass());
			} else {
				// Method path: each public method whose @Action name equals the type argument is
				// processed. Several matching methods each add their names in turn.
				Method[] itemMethods = itemType.getMethods();
				for (Method method : itemMethods) {
					if (method.isAnnotationPresent(Action.class)) {
						Action action = method.getAnnotation(Action.class);
						String actionName = action.name();
						if (actionName.equals(type)) {
							icon = action.icon();
							forceOutputLinkAsView = action.forceOutputLinks();
							// With MimicLegacyConfiguration the parameters are not read at all. A
							// class that fails the three interface checks is ignored, and the
							// wrapper then has no legacy action and only the default outputs.
							if (method.isAnnotationPresent(MimicLegacyConfiguration.class)) {
								MimicLegacyConfiguration result =
									method.getAnnotation(MimicLegacyConfiguration.class);
								Class<? extends IMappable> legClass = result.actionClass();
								useLegacyToSave = result.useLegacyToSave();
								if (null != legClass
									&& IAction.class.isAssignableFrom(legClass)
									&& IConfigurable.class.isAssignableFrom(legClass)
									&& IInvoke.class.isAssignableFrom(legClass)) {
									legacyActionType = legClass;
								}
							} else {
								// A generator is built only when the annotation names a class
								// outside DefaultReferenceDocumentGenerator. The class is stored
								// before newInstance, so it stays set when instantiation fails.
								if (!(DefaultReferenceDocumentGenerator.class.isAssignableFrom(action.referenceDocumentGenerator()))) {
									try {
										refDocGeneratorClass = (Class<? extends IReferenceDocumentGenerator>) action.referenceDocumentGenerator();
										refDocGenerator = (IReferenceDocumentGenerator) action.referenceDocumentGenerator().newInstance();
									} catch (Exception e) {
										ConsoleLogger.error("New Action Wrapper ["+
												typeName + "] Unable to create ref doc generator ", e);
									}
								}
								// Parameter annotations are paired with parameter types by index,
								// so both arrays must have the same length.
								Annotation[][] inputAnnotations = method.getParameterAnnotations();
								Class<?>[] paramTypes = method.getParameterTypes();
								if (paramTypes.length != inputAnnotations.length) {
									throw new TransactionNodeCreationException("INVALID_ANNOTATIONS_LIST");
								}
								// These flags let each instance interface appear at most once as
								// an unannotated parameter; a second one throws the matching
								// DUPLICATE code.
								boolean addedActionInstanceParameter = false;
								boolean addedQueryInstanceParameter = false;
								boolean addedAdminInstanceParameter = false;
								for (int i = 0; i < paramTypes.length; i++) {
									String paramDefaultValue = null;
									String paramName = null;
									VariantDataTypes paramType = VariantDataTypes.UNKNOWN;
									Class<? extends InputValidator> validator = null;
									boolean foundAnnotation = false;
									Annotation[] annotations = inputAnnotations[i];
									// The first Input or IndirectInput on a parameter wins; an
									// IndirectInput uses its source as the property name.
									for (Annotation ann : annotations) {
										if (ann instanceof Input) {
											Input param = (Input) ann;
											paramName = param.name();
											paramDefaultValue = param.defaultValue();
											foundAnnotation = true;
											validator = param.validator();
											break;
										} else if (ann instanceof IndirectInput) {
											IndirectInput param = (IndirectInput) ann;
											paramName = param.source();
											paramDefaultValue = param.defaultValue();
											foundAnnotation = true;
											validator = param.validator();
											break;
										}
									}
									// A parameter without Input or IndirectInput must be
									// IActionInstance, IQueryInstance or IAdminInstance; any other
									// type throws UNSUPPORTED_ACTION_PARAMETER_TYPE.
									if (!foundAnnotation) {
										if (paramTypes[i].equals(IActionInstance.class)) {
											if (addedActionInstanceParameter) {
												throw new TransactionNodeCreationException("INSTANCE_ACTION_PARAMETER_DUPLICATE");
											} else {
												addedActionInstanceParameter = true;
											}
										} else if (paramTypes[i].equals(IQueryInstance.class)) {
											if (addedQueryInstanceParameter) {
												throw new TransactionNodeCreationException("INSTANCE_QUERY_PARAMETER_DUPLICATE");
											} else {
												addedQueryInstanceParameter = true;
											}
										} else if (paramTypes[i].equals(IAdminInstance.class)) {
											if (addedAdminInstanceParameter) {
												throw new TransactionNodeCreationException("INSTANCE_ADMIN_PARAMETER_DUPLICATE");
											} else {
												addedAdminInstanceParameter = true;
											}
										} else {
											throw new TransactionNodeCreationException("UNSUPPORTED_ACTION_PARAMETER_TYPE");
										}
									} else {
										boolean isVariant = false;
										// A parameter type that can hold a VariantData, such as
										// Object, is treated as a variant. Otherwise the first
										// VariantDataTypes value, in enum order and skipping NULL,
										// with a class assignable to the parameter type sets
										// paramType.
										if (!paramTypes[i].isAssignableFrom(VariantData.class)) {
											outerLoop: for (VariantDataTypes vType : VariantDataTypes.values()) {
												Class<?>[] classes = vType.getClassTypes();
												if (vType != VariantDataTypes.NULL && classes != null) {
													boolean found = false;
													for (Class<?> cls : classes) {
														if (cls != null) {
															if (paramTypes[i].isAssignableFrom(cls)) {
																paramType = vType;
																found = true;
																break;
															}
														}
													}
													if (found)
														break outerLoop;
												}
											}
											if (paramType == VariantDataTypes.UNKNOWN)
												throw new TransactionNodeCreationException("UNSUPPORTED_ACTION_PARAMETER_TYPE");
										} else {
											isVariant = true;
										}
										// An annotated parameter becomes both an input and an
										// output of the action.
										staticInputs.add(paramName);
										staticOutputs.add(paramName);

										if (validator != null) {
											InputValidator valObj = validator.newInstance();
											inputValidator.put(paramName, valObj);
										}
										// Variant parameters take the default string as it is.
										// Typed ones convert it together with the type's default
										// value. An empty string gives the type default, except
										// CALENDAR, which uses the time at construction. Any
										// conversion error leaves an empty-string value.
										VariantData defVal = null;
										try {
											if (isVariant) {
												defVal = new VariantData(paramDefaultValue);
											} else {
												if (!paramDefaultValue.equals("")) {
													defVal = new VariantData(paramDefaultValue, paramType.getDefaultValue());
												} else {
													if (paramType == VariantDataTypes.CALENDAR) {
														defVal = VariantData.now();
													} else {
														defVal = new VariantData(paramType.getDefaultValue());
													}
												}
											}
										} catch (Exception e) {
											defVal = new VariantData("");
										}
										staticValues.put(paramName, defVal);
										TypeInfo ti = createTypeInfo(paramName, paramTypes[i]);
										staticTypes.put(paramName, ti);
										staticValues.put(paramName, defVal);
									}
								}
								// Method-level Outputs and Inputs are read after the parameters,
								// so their names follow the parameter names in the static lists.
								translateOutputsAnnotation(method);
								translateInputsAnnotation(method);
								translateConfigurationDialogAnnotation(method);
								// The data-buffer parameters are not added here; the flag is
								// applied after the method scan, and only when no legacy class is
								// in use.
								if (method.isAnnotationPresent(DataBufferAction.class)) {
									isDataBuffered = true;
								}
								translateAnnotation(method);
								if (method.isAnnotationPresent(DefinesAccompanimentData.class)) {
									DefinesAccompanimentData definesGuids = method.getAnnotation(DefinesAccompanimentData.class);
									for (String guid : definesGuids.guids()) {
										guids.add(guid);
									}
								}
								if (method.isAnnotationPresent(DeprecatedAction.class)) {
									deprecated = true;
								}
							}
						}
					}
				}
			}
			// With a legacy class, the wrapper skips the data-buffer parameters, the default icon
			// and the Success outputs, because the legacy instance answers those requests.
			if (null != legacyActionType) {
				try {
					legacyAction = legacyActionType.newInstance();
				} catch (Exception e) {
					ConsoleLogger.error("New Action Wrapper ["+ typeName +"] Legacy Creation fault ", e);
				}
				isDataBuffered = false;
			} else {
				if (isDataBuffered) {
					// Every DataBufferParameter value is registered through addStaticValue.
					for (DataBufferParameter param : DataBufferParameter.values()) {
						addStaticValue(param);
					}
				}
				if (icon == null || icon.equals("")) {
					icon = "/com/sap/xmii/xacute/actions/resources/icons/DefaultAction.png";
				}
				// These three Boolean outputs start as true and are added last, so they follow all
				// other names in staticOutputs.
				addOutputProperty("Success", new Boolean(true));
				addOutputProperty("InputLinksSuccess", new Boolean(true));
				addOutputProperty("OutputLinksSuccess", new Boolean(true));
			}
		} catch (Throwable t) {
			ConsoleLogger.error("New Action Wrapper ["+ typeName +"] Construction fault", t);
		}
		// Assigned after the try block, so both final fields are set even when a construction
		// fault was logged.
		this.useLegacyToSave = useLegacyToSave;
		this.isDeprecated = deprecated;
	}

	/**
	 * The type comes from the value's runtime class, and the TypeInfo gets no name. The property
	 * becomes an output only.
	 */
	private void addOutputProperty(String name, Object value)
		throws DataConversionException {
		TypeInfo ti = new TypeInfo();
		ti.setType(value.getClass());
		staticValues.put(name, new VariantData(value));
		staticOutputs.add(name);
		staticTypes.put(name, ti);
	}

	/**
	 * Records the dialog class and localization type, then builds a throwaway dialog instance
	 * whose loadLinks receives this wrapper. Errors from that step are only logged.
	 */
	private void translateConfigurationDialogAnnotation(AnnotatedElement annotated) {
		if (annotated.isAnnotationPresent(ConfigurationDialog.class)) {
			ConfigurationDialog result = annotated.getAnnotation(ConfigurationDialog.class);
			dialog = result.dialogClass();
			localizationType = result.localizationType();
		}
		if (dialog != null) {
			try {
				IConfigurationDialog dialog = this.dialog.newInstance();
				dialog.loadLinks(this, localizationType, Workbench.getLocalizer());
			} catch (Exception e) {
				ConsoleLogger.error("New Action Wrapper ["+ typeName +"] Translate dialog annotation fault ", e);
			}
		}
	}

	/**
	 * Only the loader class is recorded here; loading waits until loadDynamicProperties runs.
	 */
	private void translateAnnotation(AnnotatedElement annotated) {
		if (annotated.isAnnotationPresent(HasDynamicProperties.class)) {
			HasDynamicProperties loader = annotated.getAnnotation(HasDynamicProperties.class);
			dynamicPropertyLoaderClass = loader.loader();
		}
	}

	/**
	 * Names and types are paired by index through setIOValues; these names become outputs only.
	 */
	private void translateOutputsAnnotation(AnnotatedElement e) throws TransactionNodeCreationException, DataConversionException {
		if (e.isAnnotationPresent(Outputs.class)) {
			Outputs result = e.getAnnotation(Outputs.class);
			setIOValues(result.names(), result.types(), false);
		}
	}

	/**
	 * Names and types are paired by index; these names become both inputs and outputs.
	 */
	private void translateInputsAnnotation(AnnotatedElement e) throws TransactionNodeCreationException, DataConversionException {
		if (e.isAnnotationPresent(Inputs.class)) {
			Inputs result = e.getAnnotation(Inputs.class);
			setIOValues(result.names(), result.types(), true);
		}
	}

	/**
	 * A new list replaces any earlier one, so only the names from this annotation are watched.
	 */
	private void translateNameChangeAnnotation(AnnotatedElement e) {
		if (e.isAnnotationPresent(DetectNameChanges.class)) {
			DetectNameChanges result = e.getAnnotation(DetectNameChanges.class);
			nameChangeValues = new ArrayList<String>();
			for (String name : result.names()) {
				nameChangeValues.add(name);
			}
		}
	}

	/**
	 * Unequal array lengths throw BAD_PARAMETERS before any name is added; otherwise names are
	 * added in array order.
	 */
	private void setIOValues(String[] resultNames, VariantDataTypes[] resultTypes, boolean isInput) throws TransactionNodeCreationException, DataConversionException {
		if (resultTypes.length != resultNames.length) {
			throw new TransactionNodeCreationException("BAD_PARAMETERS");
		}
		for (int i = 0; i < resultNames.length; i++) {
			setIOValue(resultNames[i], resultTypes[i], isInput, false);
		}
	}

	/**
	 * Uses the first class of the type for the TypeInfo and resets the value to the type's
	 * default. A type with a null class list adds nothing.
	 */
	private void setIOValue(String name, VariantDataTypes type, boolean isInput, boolean replace)
		throws DataConversionException {
		Class<?>[] cls = type.getClassTypes();
		if (cls != null) {
			TypeInfo ti = createTypeInfo(name, cls[0]);
			if (isInput) {
				staticInputs.add(name);
			}
			staticOutputs.add(name);
			staticTypes.put(name, ti);
			staticValues.put(name, new VariantData(type.getDefaultValue()));
		}
	}

	/**
	 * Keeps list membership and replaces only the type and value. Null data or a null class list
	 * leaves the entry unchanged, and a conversion failure stores the type's default instead.
	 */
	private void overrideIOValue(String name, VariantData data) throws DataConversionException {
		if (data != null) {
			Class<?>[] cls = data.getType().getClassTypes();
			if (cls != null) {
				TypeInfo ti = createTypeInfo(name, cls[0]);
				staticTypes.put(name, ti);
				try {
					staticValues.put(name, new VariantData(data.getObject()));
				} catch (DataConversionException e) {
					staticValues.put(name, new VariantData(data.getType().getDefaultValue()));
				}
			}
		}
	}

	/**
	 * Returns the legacy action name.
	 */
	public String getLegacyActionName() {
		return typeName;
	}

	/**
	 * Gets the legacy sequence name (returns null).
	 */
	public String getLegacySequenceName() {
		return null;
	}

	/**
	 * Returns false.
	 */
	public boolean isControl() {
		return false;
	}

	/** 
	 * Returns the icon for the action.
	 */
	@Override
	public Image LoadIcon() {
		// The legacy action's icon is used only when no icon path was recorded; otherwise the
		// workbench loads the path held here.
		if (icon == null && legacyAction != null && legacyAction instanceof IAction) {
			return ((IAction)legacyAction).LoadIcon();
		}
		return WorkbenchUtils.LoadActionIcon(this, icon);
	}

	/**
	 * Loads the type info for the action.
	 */
	@Override
	public TypeInfo GetTypeInfo(Transaction tx, String name) {
		// The legacy action answers first; then static types, then dynamic ones. A name in neither
		// map gives null.
		if (null != legacyAction) {
			return legacyAction.GetTypeInfo(tx, name);
		}
		if (staticTypes.containsKey(name)) {
			return staticTypes.get(name);
		} else {
			if (!loadedDynamics) {
				loadDynamicProperties();
			}

			return dynamicTypes.get(name);
		}
	}

	/**
	 * Loads the list of inputs for the action.
	 */
	@Override
	public String[] Inputs(Transaction tx) {
		// Returns a new array with static inputs first and dynamic inputs after.
		if (null != legacyAction) {
			return legacyAction.Inputs(tx);
		}
		List<String> list = new ArrayList<String>(staticInputs);
		if (!loadedDynamics) {
			loadDynamicProperties();
		}
		list.addAll(dynamicInputs);
		return list.toArray(new String[0]);
	}

	/**
	 * Loads the list of outputs for the action.
	 */
	@Override
	public String[] Outputs(Transaction tx) {
		// Dynamic inputs are also reported as outputs, matching the static lists, where every
		// input is an output too.
		if (null != legacyAction) {
			return legacyAction.Outputs(tx);
		}
		List<String> list = new ArrayList<String>(staticOutputs);
		if (!loadedDynamics) {
			loadDynamicProperties();
		}
		list.addAll(dynamicInputs);
		list.addAll(dynamicOutputs);
		return list.toArray(new String[0]);
	}

	/**
	 * Loads the value for the property.
	 */
	@Override
	public Object Get(Transaction tx, String name) {
		Object output = null;
		if (null != legacyAction) {
			output = legacyAction.Get(tx, name);
		} else {
			// A conversion failure is logged and the method returns null for that name.
			if (staticValues.containsKey(name)) {
				try {
					output = staticValues.get(name).getObject();
				} catch (DataConversionException e) {
					ConsoleLogger
						.error("New Action Wrapper ["+ typeName +"] Get variable failed: " + name, e);
				}
			} else {
				if (!loadedDynamics) {
					loadDynamicProperties();
				}
				try {
					output = dynamicValues.get(name).getObject();
				} catch (DataConversionException e) {
					ConsoleLogger
						.error("New Action Wrapper ["+ typeName +"] Get variable failed: " + name, e);
				}
			}
		}
		return output;
	}

	/**
	 * Sets the value for the property.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void Set(Transaction tx, String name, Object value) {
		if (null != legacyAction) {
			legacyAction.Set(tx, name, value);
		} else {
			// A static name is replaced. Any other name is stored only in dynamicValues and does
			// not join the dynamic lists or types.
			if (staticValues.containsKey(name)) {
				try {
					staticValues.put(name, new VariantData(value));
				} catch (DataConversionException e) {
					ConsoleLogger
						.error("New Action Wrapper ["+ typeName +"] Setting variable failed: " + name, e);
				}
			} else {
				if (!loadedDynamics) {
					loadDynamicProperties();
				}
				try {
					dynamicValues.put(name, new VariantData(value));
				} catch (DataConversionException e) {
					ConsoleLogger
						.error("New Action Wrapper ["+ typeName +"] Setting variable failed: " + name, e);
				}
			}
		}
	}

	/**
	 * Shows the configuration dialog for the action.
	 */
	@Override
	public int ShowConfigurationDialog(
		Window parentWindow,
		Transaction transaction,
		Step step) {
		// Stays CANCEL_OPTION unless a legacy dialog returns another value or the new dialog
		// returns OK.
		int result = JOptionPane.CANCEL_OPTION;
		synchronized(name) {
			name = step.getName();
		}
		// The variables are rebuilt each time the dialog opens, so they show the transaction's
		// current state.
		if (null != variables) {
			synchronized(variables) {
				variables = createActionObjects(transaction, step);
			}
		} else {
			synchronized(this) {
				variables = createActionObjects(transaction, step);
			}
		}
		boolean hasLegacyDialog = false;
		// A legacy IConfigurable dialog replaces the annotated one entirely.
		if (null != legacyAction && legacyAction instanceof IConfigurable) {
			hasLegacyDialog = true;
		}
		if (hasLegacyDialog) {
			result =
				((IConfigurable) legacyAction).ShowConfigurationDialog(
					parentWindow,
					transaction,
					step);
		} else {
			try {
				if (null != dialog && IConfigurationDialog.class.isAssignableFrom(dialog)) {
					// A new dialog instance is made each time. loadLegacyItems runs before
					// initialize, so lookupConfiguration and getAccompanimentDataNames have data
					// while the dialog is open.
					IConfigurationDialog dialog = this.dialog.newInstance();
					loadLegacyItems(transaction, step);
					dialog.initialize(
						this,
						localizationType,
						Workbench.getLocalizer(),
						transaction.getReadonly());
					// The reference-document dialog opens only after the configuration dialog ends
					// with OK.
					if (dialog.showDialog(parentWindow) == ActionDialogResult.OK) {
						if (refDocGenerator != null) {
							refDocGenerator.showGenerationDialog(parentWindow, this);
						}
						result = JOptionPane.OK_OPTION;
					}
				}
			}
			catch (Exception e) {
				ConsoleLogger.error("New Action Wrapper ["+ typeName +"] Show dialog fault ", e);
			} finally {
				// Clears the guid map even when the dialog fails; currentTransaction and
				// currentStep keep their values for later calls.
				loadLegacyItems(null, null);
				previouslyDefinedGuids = null;
			}
		}
		return result;
	}

	/**
	 * Tests to see if the action is configurable.
	 */
	@Override
	public boolean isConfigurable() {
		// Without a legacy dialog the action is configurable only when a dialog class was
		// recorded; any exception is logged and gives false.
		try {
			boolean hasLegacyDialog = false;
			if (null != legacyAction && legacyAction instanceof IConfigurable) {
				hasLegacyDialog = true;
			}
			if (hasLegacyDialog) {
				return ((IConfigurable) legacyAction).isConfigurable();
			} else {
				return (dialog != null);
			}
		} catch (Exception e) {
			ConsoleLogger.error("New Action Wrapper ["+ typeName +"] Configurable check fault ", e);
		}
		return false;
	}

	/**
	 * Flag to set the input and output link actions to views.
	 */
	public boolean forceOutputLink() {
		return forceOutputLinkAsView;
	}

	/**
	 * Does nothing when there is no legacy IAction.
	 */
	@Override
	public void DestroyAction(Transaction transaction, ILog log) throws Exception {
		if (null != legacyAction && legacyAction instanceof IAction) {
			((IAction) legacyAction).DestroyAction(transaction, log);
		}
	}

	/**
	 * Does nothing when there is no legacy IAction.
	 */
	@Override
	public void InitAction(Transaction transaction, boolean Runtime) {
		if (null != legacyAction && legacyAction instanceof IAction) {
			((IAction) legacyAction).InitAction(transaction, Runtime);
		}
	}

	/**
	 * A false result from the generator is only logged.
	 */
	public void initializeRefDoc() {
		if (refDocGenerator != null) {
			if (!refDocGenerator.initialize(this)) {
				ConsoleLogger.error("New Action Wrapper ["+ typeName +"] Unable to generate the reference document.");
			}
		}
	}

	@Override
	public void Invoke(Transaction transaction, ILog log) throws Exception {
	}

	@Override
	public boolean isSuccess() {
		return true;
	}

	@Override
	public String getActionType() {
		return typeName;
	}

	/**
	 * Returns the backing list itself, so changes by the caller change this wrapper.
	 */
	@Override
	public List<String> getStaticInputNames() {
		return staticInputs;
	}

	public List<String> getStaticOutputNames() {
		return this.staticOutputs;
	}

	/**
	 * Returns a copy rebuilt through the declared type class. A PASSWORD value becomes "*****" and
	 * a null value becomes "". A conversion error is logged at debug level and gives an empty
	 * VariantData.
	 */
	@Override
	public VariantData getStaticInput(String s) {
		try {
			VariantData varVal = new VariantData(staticValues.get(s));
			String strVal = "*****";
			if (varVal.getType() != VariantDataTypes.PASSWORD) {
				if (!varVal.isNull()) {
					strVal = varVal.stringValue();
				} else {
					strVal = "";
				}
			}
			Class<?> cls = staticTypes.get(s).getType();
			VariantDataTypes type = VariantDataTypes.getTypeFromClass(cls);
			return VariantData.createVariantDataByType(type, strVal);
		} catch (DataConversionException e) {
			ConsoleLogger.debug(
				"New Action Wrapper ["+ typeName +"] Get static input (" + s + ") , Data Conversion Error");
		}
		return new VariantData();
	}

	/**
	 * Like getStaticInput, but a null value goes straight to stringValue and errors are logged at
	 * error level.
	 */
	public VariantData getStaticOutput(String s) {
		try {
			VariantData varVal = new VariantData(staticValues.get(s));
			String strVal = "*****";
			if (varVal.getType() != VariantDataTypes.PASSWORD) {
				strVal = varVal.stringValue();
			}
			Class<?> cls = staticTypes.get(s).getType();
			VariantDataTypes type = VariantDataTypes.getTypeFromClass(cls);
			return VariantData.createVariantDataByType(type, strVal);
		} catch (DataConversionException e) {
			ConsoleLogger.error("New Action Wrapper ["+ typeName +"] Get static input (" + s + ") ", e);
		}
		return new VariantData();
	}

	/**
	 * Stores the given object as it is and leaves the name lists and types unchanged.
	 */
	@Override
	public void setStaticInput(String s, VariantData variantData) {
		staticValues.put(s, variantData);
	}

	@Override
	public void setLoadedDynamics(boolean value) {
		loadedDynamics = value;
	}

	@Override
	public String getHelpFile() {
		// The remote component catalog is checked first. Otherwise the action type is lowercased
		// with the English locale and given a "wb_" prefix, so "MyAction" becomes "wb_myaction"
		// and "WB_X" becomes "wb_x".
		ComponentCatalogManager catalog = ComponentCatalogManager.getRemoteInstance();
		ActionComponent comp = catalog.getComponent(getLegacyActionName());
		String helpFile = null;
		if (comp != null) {
			helpFile = comp.getHelpFileName();
		}
		if (ActionUtilities.isEmpty(helpFile)) {
			helpFile = getActionType().toLowerCase(Locale.ENGLISH);
			if (!helpFile.startsWith("wb_")) {
				helpFile = "wb_" + helpFile;
			}
		}
		return helpFile;
	}

	@Override
	public ServiceConnection getServiceConnection() {
		return HostConnection.getServiceConnection();
	}

	@Override
	public List<String> getDynamicInputNames() {
		return this.dynamicInputs;
	}

	@Override
	public List<String> getDynamicOutputNames() {
		return this.dynamicOutputs;
	}

	/**
	 * Returns a copy, so changes to the result do not reach the stored value; conversion errors
	 * give an empty VariantData.
	 */
	@Override
	public VariantData getDynamicValue(String name) {
		try {
			return new VariantData(this.dynamicValues.get(name));
		} catch (DataConversionException e) {
			ConsoleLogger.error("New Action Wrapper ["+ typeName +"] Get dynamic (" + name + ") fault ", e);
		}
		return new VariantData();
	}

	@Override
	public void setDynamicValue(String name, VariantData value, boolean asInput) {
		try {
			// Removing first keeps a name in exactly one dynamic list, even when it moves from
			// input to output.
			removeDynamicValue(name);
			if (asInput) {
				this.dynamicInputs.add(name);
			} else {
				this.dynamicOutputs.add(name);
			}

			// The type comes from the runtime class of the held object, mapped like
			// createTypeInfo.
			Class<?> val = value.getObject().getClass();
			TypeInfo ti = new TypeInfo();
			ti.setName(name);
			if (boolean.class.isAssignableFrom(val)) {
				ti.setType(Boolean.class);
			} else if (byte.class.isAssignableFrom(val)) {
				ti.setType(Byte.class);
			} else if (double.class.isAssignableFrom(val)) {
				ti.setType(Double.class);
			} else if (float.class.isAssignableFrom(val)) {
				ti.setType(Float.class);
			} else if (int.class.isAssignableFrom(val)) {
				ti.setType(Integer.class);
			} else if (long.class.isAssignableFrom(val)) {
				ti.setType(Long.class);
			} else if (short.class.isAssignableFrom(val)) {
				ti.setType(Short.class);
			} else {
				ti.setType(val);
			}

			dynamicTypes.put(name, ti);
			dynamicValues.put(name, value);
		} catch (DataConversionException e) {
			ConsoleLogger.error("New Action Wrapper ["+ typeName +"] Set dynamic ("+ name +") fault ", e);
		}
	}

	@Override
	public void removeDynamicValue(String name) {
		dynamicInputs.remove(name);
		dynamicOutputs.remove(name);
		dynamicTypes.remove(name);
		dynamicValues.remove(name);
	}

	@Override
	public void flushDynamicValues() {
		dynamicInputs.clear();
		dynamicOutputs.clear();
		dynamicValues.clear();
		dynamicTypes.clear();
	}

	/**
	 * Looks the name up among the actions of the transaction saved when the dialog opened. It
	 * returns null without a transaction, for an unknown name, or when that action is not a
	 * wrapper.
	 */
	@Override
	public IActionConfiguration lookupConfiguration(String actionName) {
		if (currentTransaction != null) {
			for (Object item : currentTransaction.getActions()) {
				if (item instanceof ContextItem) {
					ContextItem contextItem = (ContextItem) item;
					String itemName = contextItem.getName();
					if (actionName.equals(itemName)) {
						Object val = contextItem.getValue();
						if (val instanceof NewActionWrapper) {
							NewActionWrapper wrapper = (NewActionWrapper) val;
							return wrapper;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * With both arguments set, it saves the transaction and step and maps every guid to the
	 * actions that define it, this one included. Two actions A and B that both list guid g give g
	 * mapped to [A, B]. Null arguments clear only the map.
	 */
	private void loadLegacyItems(Transaction transaction, Step step) {
		if (transaction != null && step != null) {
			currentTransaction = transaction;
			currentStep = step;
			if (null != name) {
				synchronized(name) {
					name = step.getName();
				}
			}
			previouslyDefinedGuids = new HashMap<>();
			for (Object item : transaction.getActions()) {
				if (item instanceof ContextItem) {
					ContextItem contextItem = (ContextItem) item;
					String actionName = contextItem.getName();
					Object val = contextItem.getValue();
					if (val instanceof NewActionWrapper) {
						NewActionWrapper wrapper = (NewActionWrapper) val;
						for (String guid : wrapper.getAccompanimentDataGuids()) {
							if (!previouslyDefinedGuids.containsKey(guid)) {
								previouslyDefinedGuids.put(guid, new ArrayList<String>());
							}
							previouslyDefinedGuids.get(guid).add(actionName);
						}
					}
				}
			}
		} else {
			previouslyDefinedGuids = null;
		}
	}

	public Transaction getCurrentTransaction() {
		return currentTransaction;
	}

	public Step getCurrentStep() {
		return currentStep;
	}

	@Override
	public void ClearSampleDocument() {
		// A legacy IGenerateSample takes precedence; otherwise the generator clears, and without
		// either nothing happens.
		if (null != legacyAction && legacyAction instanceof IGenerateSample) {
			((IGenerateSample)legacyAction).ClearSampleDocument();
		} else if (refDocGenerator != null) {
			refDocGenerator.clear(this);
		}
	}

	@Override
	public boolean GenerateSampleDocument(Transaction tr, ILog log, boolean runtime) {
		// Without a legacy sample generator or a reference generator, this returns false.
		if (null != legacyAction && legacyAction instanceof IGenerateSample) {
			return ((IGenerateSample)legacyAction).GenerateSampleDocument(tr, log, runtime);
		} else if (refDocGenerator != null) {
			return refDocGenerator.generate(this);
		}
		return false;
	}

	@Override
	public void ShowGenerateSampleDocument(Window parentWindow, Transaction transaction) {
		if (null != legacyAction && legacyAction instanceof IGenerateSample) {
			((IGenerateSample)legacyAction).ShowGenerateSampleDocument(parentWindow, transaction);
		} else if (refDocGenerator != null) {
			// Keeps a transaction saved earlier by a dialog instead of replacing it.
			if (currentTransaction == null) {
				currentTransaction = transaction;
			}

			refDocGenerator.showGenerationDialog(parentWindow, this);
		}
	}

	@Override
	public boolean supportsDocumentGeneration() {
		// A reference generator counts as support even when the legacy action is not an
		// IGenerateSample.
		if (legacyAction != null && legacyAction instanceof IGenerateSample) {
			return ((IGenerateSample) legacyAction).supportsDocumentGeneration();
		} else if (refDocGenerator != null) {
			return true;
		}
		return false;
	}

	public boolean useWrapperAsInputs() {
		return this.useLegacyToSave;
	}

	public Object getLegacyAction() {
		return this.legacyAction;
	}

	public List<String> getAccompanimentDataGuids() {
		return guids;
	}

	@Override
	public List<String> getAccompanimentDataNames(String guid) {
		// Null outside an open dialog, or for a guid that no action defines.
		List<String> output = null;
		if (previouslyDefinedGuids != null) {
			output = previouslyDefinedGuids.get(guid);
		}
		return output;
	}

	/**
	 * Builds the dialog's variables in this order: "Local." names, "Transaction." names, this
	 * wrapper under its step name, then each wrapper in the transaction under its item name. A
	 * local item "Count" becomes "Local.Count".
	 */
	private NamedValues createActionObjects(Transaction transaction, Step step) {
		NamedValues values = new NamedValues();
		synchronized (this.name) {
			this.name = step.getName();
		}
		if ((transaction != null) && (step != null)) {
			for (Object contextItem : transaction.getLocal()) {
				// Each local and context entry is cast to ContextItem, so a foreign entry would
				// throw here.
				ContextItem item = (ContextItem) contextItem;
				try {
					VariantData value = new VariantData(item.getValue());
					values.addVariable("Local." + item.getName(), value);
				} catch (DataConversionException e) {
					ConsoleLogger.error(
						"New Action Wrapper ["+ typeName +"] Action object creation, local creation ",
						e);
				}
			}
			for (Object contextItem : transaction.getContext()) {
				ContextItem item = (ContextItem) contextItem;
				try {
					VariantData value = new VariantData(item.getValue());
					values.addVariable("Transaction." + item.getName(), value);
				} catch (DataConversionException e) {
					ConsoleLogger.error(
						"New Action Wrapper ["+ typeName +"] Action object creation, inline creation ",
						e);
				}
			}
			addVariablesToNamedValues(this, values, this.name, transaction);
			for (Object item : transaction.getActions()) {
				if (item instanceof ContextItem) {
					ContextItem contextItem = (ContextItem) item;

					Object val = contextItem.getValue();
					if (val instanceof NewActionWrapper) {
						NewActionWrapper wrapper = (NewActionWrapper) val;
						String name = contextItem.getName();
						addVariablesToNamedValues(wrapper, values, name, transaction);
					}
				}
			}
		}
		return values;
	}

	/**
	 * Adds a wrapper's values under "itemName." prefixes, so "Step1" and "Success" give
	 * "Step1.Success". Legacy actions give their non-null outputs, except Class objects. Others
	 * give dynamic, then static, values; a name in both static lists is added through
	 * getStaticInput and again through getStaticOutput.
	 */
	private static void addVariablesToNamedValues(
		NewActionWrapper wrapper,
		NamedValues values,
		String itemName,
		Transaction transaction) {
		String prepend = itemName + ".";
		if (null != wrapper.legacyAction) {
			String[] legOutputs = wrapper.legacyAction.Outputs(transaction);
			for (String out : legOutputs) {
				try {
					Object val = wrapper.legacyAction.Get(transaction, out);
					if (null != val && !Class.class.isAssignableFrom(val.getClass())) {
						values.addVariable(prepend + out, new VariantData(val));
					}
				} catch (DataConversionException e) {
					ConsoleLogger.error(
						"New Action Wrapper ["+ wrapper.typeName +"] Add Variable to Named Values ("
							+ out
							+ ") ",
						e);
				}
			}
		} else {
			for (String name : wrapper.getDynamicInputNames()) {
				values.addVariable(prepend + name, wrapper.getDynamicValue(name));
			}
			for (String name : wrapper.getDynamicOutputNames()) {
				values.addVariable(prepend + name, wrapper.getDynamicValue(name));
			}
			for (String name : wrapper.getStaticInputNames()) {
				values.addVariable(prepend + name, wrapper.getStaticInput(name));
			}
			for (String name : wrapper.getStaticOutputNames()) {
				values.addVariable(prepend + name, wrapper.getStaticOutput(name));
			}
		}
	}

	@Override
	public ActionObjects getVariables() {
		// Adds "Persistent." and "Inline." entries only after a dialog has built variables. Names
		// already present when the call starts are skipped, so repeat calls do not add existing
		// keys again.
		if (null != currentTransaction && null != variables) {
			Set<String> vars = new HashSet<String>(variables.getKeys());
			for (Object contextItem : currentTransaction.getPersistent()) {
				ContextItem item = (ContextItem) contextItem;
				String name = "Persistent." + item.getName();
				if (!vars.contains(name)) {
					try {
						VariantData value = new VariantData(item.getValue());
						variables.addVariable(name, value);
					} catch (DataConversionException e) {
						ConsoleLogger.error(
							"New Action Wrapper ["+ typeName +"] Action object creation, transaction creation ",
							e);
					}
				}
			}
			for (Object contextItem : currentTransaction.getInline()) {
				ContextItem item = (ContextItem) contextItem;
				String name = "Inline." + item.getName();
				if (!vars.contains(name)) {
					try {
						VariantData value = new VariantData(item.getValue());
						variables.addVariable(name, value);
					} catch (DataConversionException e) {
						ConsoleLogger.error(
							"New Action Wrapper ["+ typeName +"] Action object creation, persistent creation ",
							e);
					}
				}
			}
		}
		return variables;
	}

	public String getActionName() {
		return name;
	}

	/**
	 * The loader is created once, reused, and given this wrapper to fill; errors are logged.
	 * Nothing happens when no loader class was recorded.
	 */
	private void loadDynamicProperties() {
		if (dynamicPropertyLoaderClass != null) {
			try {
				if (dynamicPropertyLoader == null) {
					dynamicPropertyLoader = (IDynamicPropertyLoader) dynamicPropertyLoaderClass.newInstance();
				}
				dynamicPropertyLoader.load(this);
			} catch (Exception e) {
				ConsoleLogger.error("New Action Wrapper [" + typeName + "] Load Dynamic Properties Failed ", e);
			}
		}
	}
	public boolean isDeprecated() {
		return this.isDeprecated;
	}

	@Override
	public List<ITransactionVariable> getVariablesByType(VariantDataTypes[] types) {
        // The set removes duplicate types; a null array gives an empty set, which is still passed
        // to every wrapper.
        Set<VariantDataTypes> typeSet = new HashSet<VariantDataTypes>();
        if (types != null) {
            for (VariantDataTypes type : types) {
                if (!typeSet.contains(type)) {
                    typeSet.add(type);
                }
            }
        }
		List<ITransactionVariable> variables = new ArrayList<ITransactionVariable>();
		 // Global variables are always listed first, even when there is no current transaction.
		 variables.add(new LegacyContextVariableWrapper(Globals.getInstance(), typeSet));
		if (null != currentTransaction) {
			variables.add(new LegacyContextVariableWrapper(currentTransaction.getContext(), typeSet));
			variables.add(new LegacyContextVariableWrapper(currentTransaction.getLocal(), typeSet));
			try {
				// Shared contexts are fetched only for a transaction with a non-empty full path;
				// failures are logged and the remaining actions are still added.
				if(currentTransaction.getFullPath() != null && !currentTransaction.getFullPath().equals("")) {
					Context[] shared = ClientPropertyUtilities.getSharedContexts(
							currentTransaction.getFullPath(), currentTransaction.getServiceConnection());
					if (shared != null) {
						for (Context sharedItem : shared) {
							variables.add(new LegacyContextVariableWrapper(sharedItem, typeSet));
						}
					}
				}
			} catch (Exception e) {
				ConsoleLogger.error("New Action Wrapper [" + typeName + "] Unable to get shared contexts ", e);
			}
			for (Object item : currentTransaction.getActions()) {
				if (item instanceof ContextItem) {
					ContextItem contextItem = (ContextItem) item;
					Object val = contextItem.getValue();
					String name = contextItem.getName();
					// Skips this wrapper itself, and includes other actions only when
					// checkIfInScope places them before this action.
					if (val != this) {
						Steps steps = currentTransaction.getSteps();
						ScopeCheckResults inScope = checkIfInScope(name, steps);
						if (inScope.inScope) {
							if (val instanceof NewActionWrapper) {
								NewActionWrapper wrapper = (NewActionWrapper)val;
								variables.add(new LegacyActionVariableWrapper(wrapper, name, typeSet));
							} else if (val instanceof IMappable) {
								IMappable mappable = (IMappable) val;
								variables.add(new LegacyMappableVariableWrapper(mappable, name, currentTransaction, typeSet));
							} else {
								ConsoleLogger.error(
										"New Action Wrapper ["+ typeName +"] Unable to get action variables for: "
											+ contextItem.getName());
							}
						}
					}
				}
			}
		}
		return variables;
	}

	/**
	 * inScope means the item was found before this action; foundOutOfScope means the walk reached
	 * this action or its sequence first, and the search stops.
	 */
	private class ScopeCheckResults {
		public boolean inScope = false;
		public boolean foundOutOfScope = false;

		@Override
		public String toString() {
			return "In Scope: " + inScope + ", Out Of Scope:" + foundOutOfScope;
		}
	}

	/**
	 * Depth-first search for the sequence holding an action named like this step. Nested sequences
	 * are searched before a sequence's own actions, so S1 holding S2 holding that action returns
	 * S2.
	 */
	private String findSequenceName(Steps steps) {
		for (int i = 0; i < steps.size(); i++) {
			Step step = steps.getStep(i);
			if (step instanceof ActionSequence) {
				ActionSequence seq = (ActionSequence) step;
				String seqName = findSequenceName(seq.getSteps());
				if (seqName != null) {
					return seqName;
				}
				ActionList actions = seq.getActions();
				for (com.sap.xmii.xacute.core.Action action : actions) {
					if (action.getName().equals(name)) {
						return seq.getName();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Walks steps in order until a result is set. For steps [S1{A}, S2{B, this}], A is in scope
	 * because S1 comes first. B is not, because reaching S2 marks out of scope. The recursive
	 * result replaces the current one.
	 */
	private ScopeCheckResults checkIfInScope(String item, Steps steps) {
		ScopeCheckResults results = new ScopeCheckResults();
		String seqName = findSequenceName(steps);
		for (int i = 0; i < steps.size(); i++) {
			if (results.inScope || results.foundOutOfScope) {
				break;
			}
			Step step = steps.getStep(i);
			if (step instanceof ActionSequence) {
				if (step.getName().equals(seqName)) {
					results.foundOutOfScope = true;
				} else {
					ActionSequence seq = (ActionSequence) step;
					results = checkIfInScope(item, seq.getSteps());
					if (!results.inScope) {
						ActionList actions = seq.getActions();
						for (Object object : actions) {
							com.sap.xmii.xacute.core.Action action = (com.sap.xmii.xacute.core.Action) object;
							String name = action.getName();
							if (name.equals(this.name)) {
								results.foundOutOfScope = true;
								results.inScope = false;
								break;
							}
							// Reassigned for each action, so only a match ends the scan with
							// inScope true.
							results.inScope = name.equals(item);
							if (results.inScope) {
								break;
							}
						}
					}
				}
			} else {
				if (this.name.equals(step.getName())) {
					results.foundOutOfScope = true;
				}
			}
		}
		return results;
	}

	@Override
	public void PropagateNameChange(String oldName, String newName) {
		// A legacy INameChangeListener takes all name changes. Otherwise the static value, then
		// the dynamic value, of each listed name is rewritten. The loop stops after the first name
		// that changes.
		if (null != legacyAction && legacyAction instanceof INameChangeListener) {
			((INameChangeListener)legacyAction).PropagateNameChange(oldName, newName);
		} else if (nameChangeValues != null) {
			for (String name : nameChangeValues) {
				boolean changed = changeValue(name, oldName, newName, staticValues);
				if (!changed) {
					changed = changeValue(name, oldName, newName, dynamicValues);
				}
				if (changed) {
					break;
				}
			}
		}
	}

	private static boolean changeValue(
		String changeableName,
		String oldName,
		String newName,
		Map<String, VariantData> values) {
		// Rewrites the string form of the stored value and stores it as a new VariantData. It
		// returns true only when a value was stored; a missing name, a null value or a conversion
		// failure gives false.
		if (values != null && values.containsKey(changeableName)) {
			VariantData oldValue = values.get(changeableName);
			VariantData newValue = null;
			if (oldValue != null) {
				try {
					newValue =
						new VariantData(
							LHUtilFunctions.stringReplace(oldValue.stringValue(), oldName, newName));
				} catch (DataConversionException e) {
					ConsoleLogger.error(
						"New Action Wrapper [Changing Value] Failed to change: " + oldName + " to " + newName,
						e);
				}
			}
			if (newValue != null) {
				values.put(changeableName, newValue);
				return true;
			}
		}
		return false;
	}

	@Override
	public void validateInput(String name, VariantData value) throws InvalidVariableValueException {
		// A name without a validator is accepted. The result of isAcceptable is not read here, so
		// rejection reaches the caller only as an InvalidVariableValueException.
		if (inputValidator != null) {
			InputValidator validator = inputValidator.get(name);
			if (validator != null) {
				validator.isAcceptable(value);
			}
		}
	}

	public void refreshChanges(Window parentWindow) {
		// Reloads only when the current loader instance is a TransactionPropertyLoader, using that
		// class's static loadProperties.
		if (dynamicPropertyLoader != null && dynamicPropertyLoader instanceof TransactionPropertyLoader) {
			TransactionPropertyLoader transac = (TransactionPropertyLoader) dynamicPropertyLoader;
			TransactionPropertyLoader.loadProperties(this);
		}
	}

	public void initializeRefDocForCopyPaste() {
		// The generator is transient, so after a copy only the class is left; a new instance is
		// made from it before initializing.
		if (refDocGenerator == null && refDocGeneratorClass != null) {
			try {
				refDocGenerator = (IReferenceDocumentGenerator) refDocGeneratorClass.newInstance();
			} catch (Exception e) {
				ConsoleLogger.error("New Action Wrapper [" + typeName + "] Unable to create ref doc generator ", e);
			}
		}
		initializeRefDoc();
	}
}
