/*
 * Turns a Java method into a transaction action by reading its return type, its method annotations
 * and its per-parameter annotations through reflection. Construction builds an ordered parameter
 * list, the expected outputs, an optional buffer-key resolver and initializer method, and possibly
 * an instance of the declaring class. At run time doExecute walks that list in order to build the
 * call arguments from transaction variables or defaults. It then invokes the method directly, or
 * hands serializable arguments to the data buffer path. createDynamicValues builds arguments the
 * same way for the initializer method, and the transaction instance tracks whether that has
 * already run for this action name.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.bls.exceptions.TransactionNodeCreationException;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ActionInitialization;
import com.sap.xmii.bls.sdk.ActionRetention;
import com.sap.xmii.bls.sdk.DataBufferAction;
import com.sap.xmii.bls.sdk.DataBufferParameter;
import com.sap.xmii.bls.sdk.DataBufferingProcessType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.IActionRetentionCustomizer;
import com.sap.xmii.bls.sdk.IAdminInstance;
import com.sap.xmii.bls.sdk.IQueryInstance;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.IndirectInput;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.LayoutItem;
import com.sap.xmii.bls.util.TransactionUtils;
import com.sap.xmii.dataqueue.DataBufferManager;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * <b>Internal Note:</b>
 * </p>
 * class to encapsulate the inner workings of an action initialize via reflection.
 * @see Action
 * @see Input
 * @see Outputs
 * @see IActionInstance
 * @see IAdminInstance
 * @see IQueryInstance
 * @see INode
 */

public class ReflectiveAction extends BaseAction
{
	private static final long serialVersionUID = 1L;
/**
 * The object vessel for the function if it isn't static
 */
	private Object instance;
	/**
	 * The method to call for the action
	 */
	private Method method;
	/**
	 * The class from which the function is declared.
	 */
	private Class<?> declaringClass;
	/**
	 * A map to convert from names to array index for fast parameter access.
	 */
	private HashMap<VariableName, Integer> parametersByName;
	/**
	 * The list defining all of the parameters for the action
	 */
	private ArrayList<ParamArg> parameters;
	/**
	 * The list defining the expected result properties for the action.
	 */
	private NamedSet<ExpectedResult> results;
	/**
	 * Is this action capable of being data buffered.
	 */
	private boolean isBufferable;
	/**
	 * The method to call in order to create the dataBufferKey
	 */
	private Method filterMethod;
	/**
	 * Initializer method resolved from an ActionInitialization annotation; it stays null when
	 * there is no such annotation or no signature matches, and createDynamicValues then does
	 * nothing.
	 */
	private Method initMethod;
	/**
	 * Created from the Action annotation's retentionCustomizer class; null when none is configured
	 * or instantiation failed, in which case retainInProduction falls back to the configured flag.
	 */
	private IActionRetentionCustomizer retentionCustomizer;
	/**
	 * The types of parameters for an action
	 */
	private enum ParamType {
		/**
		 * UNKNOWN is never stored in the parameter list, because rebuildAnnotations throws before
		 * such a parameter is added; the execute loops add no argument for it.
		 */
		UNKNOWN, ACTION_INSTANCE, ADMIN_INSTANCE, QUERY_INSTANCE, INPUT, INDIRECT
	};
	/**
	 * 
	 * Class encapsulating the necessary parameters for an action: 
	 * <ul>
	 * <li>type</li>
	 * <li>name</li>
	 * <li>defaultValue</li>
	 * <li>whether the value is a reference or a copy of the underlying data</li>
	 * </ul>
	 */
	private class ParamArg {
		private final String name;
		private final VariantData defaultValue;
		private final ParamType type;
		/**
		 * Both constructors set this to false, so the argument loops always take the password or
		 * getObjectByType conversion branch.
		 */
		private final boolean isVariantData;
		/**
		 * When true and the input resolved to nothing or a null value, doExecute writes the
		 * default back into the transaction variable; the instance constructor sets it, but it is
		 * never read there because that kind has no name.
		 */
		private final boolean populateIfNeeded;
		/**
		 * Passed to getVariable when reading the value; rebuildAnnotations forces it to true for
		 * every type except XML, LIST and MAP.
		 */
		private final boolean asReference;
		
		/**
		 * Input or indirect input parameter.
		 * @param name the parameter name
		 * @param valueType the type
		 * @param defaultValue the parameter default value
		 * @param type INPUT or INDIRECT
		 */
		public ParamArg(final String name, final VariantDataTypes valueType,
				final String defaultValue, final ParamType type, final boolean populateIfNeeded, final boolean asRef) {
			this.type = type;
			this.name = name;
						
			VariantData val = null;
			
			try {
				// The default text is parsed against the value type's own default. On a
				// DataConversionException the default becomes a VariantData built from an empty
				// string instead, and because argument conversion later uses
				// getDefault().getType(), that fallback's type decides how inputs are converted.
				val = new VariantData(defaultValue, valueType.getDefaultValue());
			} catch (final DataConversionException e) {
				val = new VariantData("");
			}
			
			this.defaultValue = val;
			
			this.isVariantData = false;
			
			this.populateIfNeeded = populateIfNeeded;
			
			this.asReference = asRef;
		}
		/**
		 * Instance parameter.
		 * @param type
		 */
		public ParamArg(final ParamType type) {
			// Used for IActionInstance, IAdminInstance and IQueryInstance parameters; with no name
			// they are never looked up as variables and never entered in parametersByName.
			this.type = type;
			this.name = null;
			this.defaultValue = null;
			this.isVariantData = false;
			this.populateIfNeeded = true;
			this.asReference = false;
		}
		/**
		 * @return the type
		 */
		public ParamType getType() {
			return this.type;
		}
		/**
		 * @return the name
		 */
		public String getName() {
			return this.name;
		}
		/**
		 * @return the defaultValue
		 */
		public VariantData getDefault() {
			return this.defaultValue;
		}
		/**
		 * @return the isVariantData
		 */
		public boolean isVariantData() {
			return this.isVariantData;
		}
		/**
		 * @return the populateIfNeeded
		 */
		public boolean getPopulateIfNeeded() {
			return this.populateIfNeeded;
		}
	}
	/**
	 * 
	 * Class encapsulating the property from an expected result correponding to an output parameter.
	 */
	private class ExpectedResult implements Named {
		/**
		 * Name of one output declared by the Outputs annotation; doExecute uses it with the action
		 * name to create the variable when the method left it unset.
		 */
		private final String name;
		private final VariantDataTypes type;
		/**
		 * The constructor generating the output result
		 * @param name the parameter name
		 * @param type the parameter type
		 */
		public ExpectedResult(final String name, final VariantDataTypes type) {
			this.name = name;
			this.type = type;
		}
		/** 
		 * returns the parameter name
		 * @return name
		 */
		public String getName() {
			return this.name;
		}
		/**
		 * returns the parameter type
		 * @return type
		 */
		public VariantDataTypes getType() {
			return this.type;
		}
		/**
		 * Clone the instance as a named object.
		 */
		public Named cloneNamed() {
			// The type is cloned through its own cloneNamed and cast back, so the copy does not
			// share the source's type object.
			return new ExpectedResult(this.name,(VariantDataTypes)this.type.cloneNamed());
		}
	}

	/**
	 * Copy constructor used by cloneNamed. The layout is passed as null to super and handed in
	 * later through initialize with getRawLayout. Annotation state is rebuilt from the shared
	 * Method, and it is copied from the source only when that rebuild throws.
	 */
	private ReflectiveAction(final ReflectiveAction copy)
	{
		super(true, copy.getTypeName(), copy.getName(), copy.getDescription(), null,
			 copy.getExpressionLinks(), copy.getOutputLinks(), copy.getParameters(), copy.retainInProduction());
		// This copied instance can be replaced by rebuildAnnotations below, which creates a fresh
		// declaring-class object for a non-static method.
		this.instance = copy.instance;
	    this.method = copy.method;
	    this.declaringClass = copy.declaringClass;
	    this.isBufferable = copy.isBufferable;
	    this.filterMethod = copy.filterMethod;
	    this.initMethod = copy.initMethod;
	    this.retentionCustomizer = copy.retentionCustomizer;
	    this.results = new NamedSet<ExpectedResult>();
	    this.parameters = new ArrayList<ParamArg>();
	    this.parametersByName = new HashMap<VariableName, Integer>();
	    try {
            // The logger is null here, so a rebuild failure is not logged; the catch block then
            // takes parameters, the name index, results and the bufferable flag from the source.
            rebuildAnnotations(null, getTypeName(), getName());
	    }
	  catch(final TransactionNodeCreationException e) {
		 // clone() on ArrayList copies the list, not its ParamArg elements, which have only final
		 // fields.
		 this.parameters = (ArrayList<ParamArg>) (copy.parameters.clone());
		 this.parametersByName = (HashMap<VariableName,Integer>)(TransactionUtils.deepCopyAllMap(copy.parametersByName));	 
		  for(final ExpectedResult result : copy.results) {
			  this.results.add((ExpectedResult)result.cloneNamed());
			}
		  this.isBufferable = copy.isBufferable;
	  }
    // The inline parameters are deep-copied so that the copy and the source do not share
    // VariantData entries.
    initialize(getName(), getDescription(), TransactionUtils.deepCopyAllMap(copy.getParameters()), 
    		getExpressionLinks(), getOutputLinks(), getRawLayout());
	}
	/**
	 * Basic constructor for initalizing the action from an existing Java methods.
	 * @param logger the logger used for the construction
	 * @param method the method associated to the action
	 * @param typeName the type name from which the action is built
	 * @param name the name in the transaction
	 * @param description the description of the action
	 * @param layout the layout of the action
	 * @param inputLinks the input links to the action
	 * @param outputLinks the output links for the action
	 * @param parameters the inline parameters
	 * @throws TransactionNodeCreationException 
	 */
	public ReflectiveAction(final ILogWriter logger, final Method method, final String typeName,
			final String name, final String description, final LayoutItem layout,
			final List<ILink> inputLinks, final List<ILink> outputLinks,
			final Map<VariableName,VariantData> parameters, final boolean retainInProduction)
					throws TransactionNodeCreationException {
		// The order matters: method and declaringClass must be set before rebuildAnnotations reads
		// them, and any TransactionNodeCreationException from it aborts construction before
		// initialize runs.
		super(true, typeName, name, description, layout,
				inputLinks, outputLinks, parameters, retainInProduction);
		this.method = method;
		this.declaringClass = method.getDeclaringClass();
		this.results = new NamedSet<ExpectedResult>();
		this.filterMethod = null;
		this.initMethod = null;
		this.instance = null;
		this.parameters = new ArrayList<ParamArg>();
		this.parametersByName = new HashMap<VariableName,Integer>();
        
        rebuildAnnotations(logger, typeName, name);
		this.initialize(name, description, parameters,
				inputLinks, outputLinks, layout);
    }

	/**
	 * Validates the method and fills results, filterMethod, initMethod, retentionCustomizer,
	 * isBufferable, parameters and parametersByName, and may create the declaring-class instance.
	 * Every rejection is logged at FATAL when a logger is given and then thrown as
	 * TransactionNodeCreationException with a short code.
	 */
	private void rebuildAnnotations(final ILogWriter logger,  final String typeName,  final String name) throws TransactionNodeCreationException
	{
		/*
		 * ********************************************
		 * Check the return type
		 * *******************************************
		 */
		final Class<?> returnType = this.method.getReturnType();
		// Both primitive and boxed void and boolean are accepted; a Boolean returned at run time
		// later overrides the success flag in doExecute.
		if (!(returnType.equals(Void.class) || returnType.equals(Boolean.class)
				|| returnType.equals(boolean.class)  || returnType
				.equals(void.class))) {
			if (logger != null) {
				logger.log(LogLevel.FATAL,
						"Incorrect action return type, expected void or boolean for action type ["
								+ typeName + "] found type:"
								+ returnType.getName());
			}
			throw new TransactionNodeCreationException(
					"BAD_ACTION_RETURN_TYPE");
		}
		/*
		 * ************
		 * Populate the annotation data for the function. *
		 * ************
		 */
		final Annotation[] resultAnnotations = this.method.getAnnotations();
		boolean isBufferable = false;
		// Each method annotation kind is handled independently, so an action can be both
		// bufferable and have an initializer and a retention customizer.
		for (final Annotation ann : resultAnnotations) {
			if (ann instanceof Outputs) {
				final Outputs result = (Outputs) ann;
				final VariantDataTypes[] resultTypes = result.types();
				final String[] resultNames = result.names();
				// The arrays are paired by index, so for example three types and two names are
				// rejected with BAD_OUTPUT_PARAMETERS rather than creating a result with no name
				// or no type.
				if (resultTypes.length != resultNames.length) {
					if (logger != null) {
						logger.log(LogLevel.FATAL,
								"Incorrect output attribute for [" + typeName
										+ "] types array has "
										+ resultTypes.length
										+ " element and names array has "
										+ resultNames.length + ".");
					}
					throw new TransactionNodeCreationException(
							"BAD_OUTPUT_PARAMETERS");
				}
				for (int i = 0; i < resultNames.length; ++i) {
					this.results.add(new ExpectedResult(resultNames[i],
							resultTypes[i]));
				}
			} else if (ann instanceof DataBufferAction) {
				final DataBufferAction bufferAnnotation = (DataBufferAction) ann;
				isBufferable = true;
				final Class<?> decClass = this.method.getDeclaringClass();
				final Class<?>[] myParams = this.method.getParameterTypes();
				// getMethods covers public methods, inherited ones included. A resolver qualifies
				// when its name equals filterResolver, it returns a String-assignable type, it has
				// the same parameter count, and each of its parameter types is assignable from the
				// action's parameter type at that position. For example, an action taking
				// (IActionInstance, String) matches a resolver taking (Object, String). The first
				// match wins, and no match leaves filterMethod null without an error.
				for (final Method m : decClass.getMethods()) {
					if (m.getName()
							.equals(bufferAnnotation.filterResolver())) {
						final Class<?>[] resolverParams = m
								.getParameterTypes();
						if (String.class.isAssignableFrom(m.getReturnType())
								&& resolverParams.length == myParams.length) {
							boolean isMethod = true;
							for (int i = 0; i < resolverParams.length
									&& isMethod; ++i) {
								if (!resolverParams[i]
										.isAssignableFrom(myParams[i])) {
									isMethod = false;
								}
							}
							if (isMethod) {
								this.filterMethod = m;
								break;
							}
						}
					}
				}
			} else if(ann instanceof ActionInitialization) {
				final ActionInitialization initAnnotation = (ActionInitialization) ann;
				final Class<?> decClass = this.method.getDeclaringClass();
				final Class<?>[] myParams = this.method.getParameterTypes();
				for (final Method m : decClass.getMethods()) {
					if (m.getName()
							.equals(initAnnotation.initializeMethod())) {
						final Class<?>[] resolverParams = m
								.getParameterTypes();
						// The same positional signature rule as the filter resolver, but the
						// initializer must return void, since void.class is assignable only from
						// void.
						if (void.class.isAssignableFrom(m.getReturnType())
								&& resolverParams.length == myParams.length) {
							boolean isMethod = true;
							for (int i = 0; i < resolverParams.length
									&& isMethod; ++i) {
								if (!resolverParams[i]
										.isAssignableFrom(myParams[i])) {
									isMethod = false;
								}
							}
							if (isMethod) {
								this.initMethod = m;
								break;
							}
						}
					}
				}
			} else if(ann instanceof Action) {
				Action action = (Action) ann;
				Class<? extends IActionRetentionCustomizer> cust = action.retentionCustomizer();
				// The annotation's default value is the interface itself, which means no
				// customizer is configured; instantiation failures are only logged at DEBUG and
				// leave the field unchanged.
				if(cust != IActionRetentionCustomizer.class) {
					try {
						this.retentionCustomizer = cust.newInstance();
					} catch (InstantiationException e) {
						if(logger != null) {
							logger.log(LogLevel.DEBUG, "Failed to instantiate retention customizer",e);
						}
					} catch (IllegalAccessException e) {
						if(logger != null) {
							logger.log(LogLevel.DEBUG, "Failed to instantiate retention customizer", e);
						}
					}
				}
			}
		}
		// The local flag is assigned only after the loop, so a method without DataBufferAction
		// resets the field to false even on a copy.
		this.isBufferable = isBufferable;
		final Annotation[][] annotations = this.method.getParameterAnnotations();
		final Class<?>[] paramListTypes = this.method.getParameterTypes();
		boolean addedActionInstanceParameter = false;
		boolean addedAdminInstanceParameter = false;
		boolean addedQueryInstanceParameter = false;
		/*
		 * *******************************************
		 * Populate the parameter annotations data for the action.
		 * *******************************************
		 */
		for (int paramIndex = 0; paramIndex < paramListTypes.length; ++paramIndex) {
			String paramDefaultValue = null;
			String paramName = null;
			ParamType attribType = ParamType.UNKNOWN;
			// IndirectInput does not set this, so indirect parameters never write their default
			// back in doExecute.
			boolean populateIfNeeded = false;
			// Defaults to by-reference; only Input or IndirectInput can lower it, and the switch
			// below restores it for non-collection types.
			boolean asRef = true;
			VariantDataTypes paramType = VariantDataTypes.UNKNOWN;
			boolean foundAnnotation = false;
			for (final Annotation ann : annotations[paramIndex]) {
				if (ann instanceof Input) {
					final Input param = (Input) ann;
					paramName = param.name();
					paramDefaultValue = param.defaultValue();
					foundAnnotation = true;
					attribType = ParamType.INPUT;
					populateIfNeeded = param.populateIfNeeded();
					asRef = param.asRef();
					break;
				} else if (ann instanceof IndirectInput) {
					final IndirectInput param = (IndirectInput) ann;
					paramName = param.source();
					paramDefaultValue = param.defaultValue();
					foundAnnotation = true;
					attribType = ParamType.INDIRECT;
					asRef = param.asRef();
					break;
				}
			}
			if (foundAnnotation) {
				if(paramName != null) {
					// Walks the VariantDataTypes constants in declaration order, skipping NULL,
					// and takes the first type that has any class assignable to the declared
					// parameter type. The enum order therefore decides the result for broad
					// declared types: a parameter declared as Object matches the first constant
					// that lists a non-null class.
					for (final VariantDataTypes vType : VariantDataTypes
							.values()) {
						if (vType != VariantDataTypes.NULL) { // don't match the
														// null class
							final Class<?>[] classes = vType.getClassTypes();
							if (classes != null) {
								boolean found = false;
								for (final Class<?> cls : classes) {
    								if (cls != null){
    									if (paramListTypes[paramIndex]
    												.isAssignableFrom(cls)) {
    									paramType = vType;
    									found = true;
    									break;
    									}
    								}
								}
								if (found) {
									break;
								}
							}
						}
					}
					// No enum type maps to the declared Java type, so the action cannot be built;
					// the code appends the class's toString to the error text.
					if (paramType == VariantDataTypes.UNKNOWN) {
						if (logger != null) {
							logger
									.log(
											LogLevel.FATAL,
											"Unsupported annotated parameter type for action ["
													+ typeName + "]: "
													+ paramListTypes[paramIndex]
															.getName());
						}
						throw new TransactionNodeCreationException(
								"UNSUPPORTED_ACTION_PARAMETER_TYPE"
										+ paramListTypes[paramIndex]
												.toString());
					}
					// Only XML, list and map parameters may be passed by copy; the rest stay by reference.
					switch(paramType) {
					case XML:
					case LIST:
					case MAP:
						break;
					default:
						asRef = true;
						break;
					}
					// The index stored is the position just appended, keyed by action name plus
					// parameter name. getVariableType uses it to find the ParamArg, and a repeated
					// name overwrites the earlier index.
					this.parameters.add(new ParamArg(paramName,
							paramType, paramDefaultValue, attribType, populateIfNeeded, asRef));
					this.parametersByName.put(new VariableName(name,
							paramName), this.parameters.size() - 1);
				} else {
					if (logger != null) {
						logger
								.log(
										LogLevel.FATAL,
										"Unsupported annotated for action ["
												+ typeName + "]: "
												+ paramListTypes[paramIndex]
														.getName());
					}
					throw new TransactionNodeCreationException(
							"INVALID_ANNOTATIONS_LIST");
				}
			} else if (paramListTypes[paramIndex]
					.isAssignableFrom(IActionInstance.class)) {
				// At most one parameter of each instance kind is allowed; a second one of the same
				// kind throws INSTANCE_ACTION_PARAMETER_DUPLICATE.
				if (addedActionInstanceParameter) {
					if (logger != null) {
						logger.log(LogLevel.FATAL,
								"Duplicate action instance parameter type for action ["
										+ typeName + "]");
					}
					throw new TransactionNodeCreationException(
							"INSTANCE_ACTION_PARAMETER_DUPLICATE");
				}
				this.parameters.add(new ParamArg(
						ParamType.ACTION_INSTANCE));
				addedActionInstanceParameter = true;
			} else if (paramListTypes[paramIndex]
					.isAssignableFrom(IAdminInstance.class)) {
				if (addedAdminInstanceParameter) {
					if (logger != null) {
						logger.log(LogLevel.FATAL,
								"Duplicate admin instance parameter type for action ["
										+ typeName + "]");
					}
					throw new TransactionNodeCreationException(
							"INSTANCE_ACTION_PARAMETER_DUPLICATE");
				}
				this.parameters.add(new ParamArg(
						ParamType.ADMIN_INSTANCE));
				addedAdminInstanceParameter = true;
			} else if (paramListTypes[paramIndex]
					.isAssignableFrom(IQueryInstance.class)) {
				if (addedQueryInstanceParameter) {
					if (logger != null) {
						logger.log(LogLevel.FATAL,
								"Duplicate query instance parameter type for action ["
										+ typeName + "]");
					}
					throw new TransactionNodeCreationException(
							"INSTANCE_ACTION_PARAMETER_DUPLICATE");
				}
				this.parameters.add(new ParamArg(
						ParamType.QUERY_INSTANCE));
				addedQueryInstanceParameter = true;
			} else {
				if (logger != null) {
					logger
							.log(
									LogLevel.FATAL,
									"Unsupported non annotated parameter type for action ["
											+ typeName + "]: "
											+ paramListTypes[paramIndex]
													.getName());
				}
				throw new TransactionNodeCreationException(
						"UNSUPPORTED_ACTION_PARAMETER_TYPE");
			}
		}
		/*
		 * **************************************************************************
		 * Check if the static modifier is on for the action. If the method is not static
		 * and the class can be initialized, then initialize an instance of the class.
		 * **************************************************************************
		 */
		if (!Modifier.isStatic(this.method.getModifiers())) {
			int mods = this.declaringClass.getModifiers();
			if (!Modifier.isStatic(mods)) {
				try {
					this.instance = this.declaringClass.newInstance();
				} catch (Exception e) {
					if (logger != null) {
						logger.log(LogLevel.WARN,
								"unable to create an instance of the non static action ["
										+ typeName + "]");
					}
				}
			}
		}
	}
	
	
	/**
	 * With a customizer, only ActionRetention.ALWAYS yields true and any other answer yields
	 * false; without one, the configured retainInProduction flag decides.
	 */
	@Override
	protected boolean retainInProduction(ITransactionInstance instance) {
		if(retentionCustomizer == null) {
			return retainInProduction();
		} else {
			if(retentionCustomizer.getRetention(this, instance) == ActionRetention.ALWAYS){
				return true;
			}
			else {
				return false;
			}
		}
	}
	/**
	 * Use the reflection to execute the action.
	 * @param runner the parent runner used in the execution
	 * @param instance the instance from which the runer is running.
	 */
	@Override
	public boolean doExecute(final INodeRunner runner, final ITransactionInstance instance)
		throws Exception
		{
		// Starts true, so a void method that returns normally counts as succeeded; the buffer path
		// and a Boolean return value can change it.
		boolean succeeded = true;
		// Set only on the buffered path when the method has an action-instance parameter, and then
		// handed to processDataBufferParameters with the serialized arguments.
		DataBufferActionInstance instanceAction = null;	
		final List<Object> args = new ArrayList<Object>();
		// Used instead of args when the action is bufferable, filled in the same parameter order
		// so that positions still line up with the method signature.
		final ArrayList<Serializable> serialArgs = new ArrayList<Serializable>();
		EventTimer time = null;
		// The timer exists only for traced transactions, and its reading is logged below only if
		// DEBUG is also active.
		if(instance.isTrace()) {
			time = new EventTimer(true);
		}
		for (final ParamArg param : this.parameters) {
			VariableName variable = null;
			if (param.getName() != null) {
				variable = new VariableName(getName(), param.getName());
			}
			switch (param.type) {
			case ACTION_INSTANCE:
				// The buffered form takes no runner and goes into serialArgs; the direct form gets
				// the runner for the immediate call.
				if(this.isBufferable) {
					instanceAction = new DataBufferActionInstance(instance, this);
					serialArgs.add(instanceAction);
				} else {
					args.add(new ActionInstance(instance, this, runner));
				}
				break;
			case ADMIN_INSTANCE:
				{
					final AdminInstance conn = new AdminInstance(instance, this);
					if(this.isBufferable) {
						serialArgs.add(conn);
					} else {
						args.add(conn);
					}
				}
				break;
			case QUERY_INSTANCE:
				{
					final QueryInstance query = new QueryInstance(instance, this);
					if(this.isBufferable) {
						serialArgs.add(query);
					} else {
						args.add(query);
					}
				}
				break;
			case INPUT:
				{
					VariantData data = null;
					// The lookup falls back to the default when the variable is absent or holds a
					// null value. With populateIfNeeded, that default is also stored in the
					// transaction, so later readers see it.
					if (instance.containsVariable(variable)) {
						data = instance.getVariable(variable, param.asReference);
					}
					if (data == null || data.isNull()) {
						data = param.getDefault();
						if(param.getPopulateIfNeeded()) {
							instance.setVariable(variable,data, false);
						}
					}
					Object item = null;
					if(param.isVariantData()) {
						item = data;
					}
					else {
						// special case passwords to preserve encryption
						if(param.getDefault().getType() == VariantDataTypes.PASSWORD)
						{
							// The branch is chosen by the default's type, not the variable's. A
							// stored password is passed through as is, a NULL value becomes an
							// empty PasswordData, and any other value is wrapped from its string
							// form with false as the second argument.
							if(data.getType() == VariantDataTypes.PASSWORD)
								item = data.passwordValue();
							else if(data.getType() == VariantDataTypes.NULL) // null passwords are given out as empty
								item = new PasswordData();
							else
								item = new PasswordData(data.stringValue(), false);
						}
						else
						{
						VariantDataTypes type = VariantDataTypes.UNKNOWN;
						try {
							 type = param.getDefault().getType();
							// The target type is the default's type. If conversion fails, the
							// InvalidVariableException message names the source value and that
							// type, and the original exception is kept as the cause.
							item = data
								.getObjectByType(type);
						} catch (Exception e) {
							final StringBuilder msg = new StringBuilder();
							msg.append("Could not convert action parameter from ");
							msg.append(data.toString());
							msg.append(" to type: ");
							msg.append(type.getName());
							throw new InvalidVariableException(msg.toString(),e);
					        } 
						}
					}
					// A value that is not Serializable is stored as null rather than skipped,
					// which keeps later arguments at their correct positions.
					if(this.isBufferable) {
						Serializable serialItem = null;
						if(item instanceof Serializable) {
							serialItem = (Serializable)item;
						} 
						serialArgs.add(serialItem);
					} else {
						args.add(item);
					}

				}
				break;
			// For INDIRECT, the variable holds the name of another transaction variable, and the
			// argument is read from that source variable.
			case INDIRECT:{
				VariantData data = null;
				if (instance.containsVariable(variable)) {
					String sourceStr = instance.getVariable(variable, true).stringValue();
					// When the stored text is valid XML, it is not used as a name; the parameter's
					// own variable name becomes the source instead.
					if(XMLUtil.isValidXML(sourceStr)) {
						sourceStr = variable.toString();
					}
					final VariableName source = new VariableName(sourceStr);
					if(instance.containsVariable(source)){
						data = instance.getVariable(source, param.asReference);
					} else {
						// An unknown source is only logged at ERROR; data stays null and the
						// default is used below.
						instance.log(LogLevel.ERROR, " For Transaction : " + instance.getOriginalPath() + "[" + getName() +"] Unknown property: " + source);
					}
				}
				if (data == null || data.isNull()) {
					data = param.getDefault();
					if(param.getPopulateIfNeeded()) {
						instance.setVariable(variable,data, true);
					}
				}
				// Unlike INPUT, a getObjectByType failure in the non-password branch below is not
				// wrapped in InvalidVariableException; it propagates into doExecute's caller as
				// thrown.
				Object item = null;
				if(param.isVariantData()) {
					item = data;
				}
				else {
					// special case passwords to preserve encryption
					if(param.getDefault().getType() == VariantDataTypes.PASSWORD)
					{
						if(data.getType() == VariantDataTypes.PASSWORD)
							item = data.passwordValue();
						else if(data.getType() == VariantDataTypes.NULL) // null passwords are given out as empty
							item = new PasswordData();
						else
							item = new PasswordData(data.stringValue(), false);
					}
					else
						item = data.getObjectByType(param
						.getDefault()
						.getType());
				}
				if(this.isBufferable) {
					Serializable serialItem = null;
					if(item instanceof Serializable) {
						serialItem = (Serializable)item;
					} 
					serialArgs.add(serialItem);
				} else {
					args.add(item);
				}
			}break;
			default:
					break;
			}
		}
		if(time != null && instance.isLevelActive(LogLevel.DEBUG)) {
			instance.log(LogLevel.DEBUG, "Action parameter creating time [" + time.toString() + "]");
		}
		Object result = null;
		// Any Throwable from either path, including processDataBufferParameters or the buffer
		// calls, is handled by the catch below.
		try {
			if(this.isBufferable) {
				// The payload decides how the call is processed through getProcessingType; the
				// branches below choose between queuing first, executing directly, or executing
				// and queuing on retry.
				final DataBufferPayload payload = DataBufferParameter.processDataBufferParameters(this, instance, this.declaringClass,
                        this.instance, this.method, this.filterMethod, serialArgs, instanceAction);
				DataBufferResult bufferResult = DataBufferResult.UNKNOWN;
				boolean buffered = false;
				// PURE_ASYNC never executes here: it queues the call first and reports success
				// with REQUIRES_RETRY and buffered set, or FAULTED and failure if queuing throws.
				if (payload.getProcessingType() == DataBufferingProcessType.PURE_ASYNC) {
					try {
						payload.initialBuffer();
						bufferResult =  DataBufferResult.REQUIRES_RETRY;
						buffered = true;
						succeeded = true;
						if(instance.isLevelActive(LogLevel.DEBUG)) {
							instance.log(LogLevel.DEBUG, "Data buffer action: " + this.getName());
						}
					}
					catch (final Exception e) {
						instance.log(LogLevel.ERROR, " For Transaction : " + instance.getOriginalPath() + "Unable to data buffer action: " + this.getName(), e);
						bufferResult =  DataBufferResult.FAULTED;
						buffered=false;
						succeeded = false;
					}
				}
				else {
					// STATIC and UNKNOWN_TYPE both execute immediately, and a REQUIRES_RETRY
					// result from them is not queued here.
					if (payload.getProcessingType() == DataBufferingProcessType.STATIC) {
						bufferResult = payload.execute();
					}
					else if (payload.getProcessingType() == DataBufferingProcessType.UNKNOWN_TYPE) {
						if(instance.isLevelActive(LogLevel.INFO)) {
							instance.log(LogLevel.INFO, "Processing type for data buffer was unknown, assuming the default type.");
						}
						bufferResult = payload.execute();
					}
					else if (payload.getProcessingType() == DataBufferingProcessType.ASYNC_ON_ERROR) {
						// When a queue already exists for this payload's filter, the call is
						// appended behind it without executing.
						if (DataBufferManager.isQueueInBuffer(payload
								.getFilter())) {
							try {
								payload.initialBuffer();
								bufferResult =  DataBufferResult.REQUIRES_RETRY;
								buffered = true;
								succeeded = true;
								if (instance.isLevelActive(LogLevel.DEBUG)) {
									instance.log(LogLevel.DEBUG, "Existing entry found, adding to queue - Data buffer action: " + this.getName());
								}
                            } catch (final Exception e) {
								if (instance.isLevelActive(LogLevel.ERROR)) {
									instance.log(LogLevel.ERROR, " For Transaction : " + instance.getOriginalPath() + "Unable to data buffer action: " + this.getName(), e);
								}
								bufferResult = DataBufferResult.FAULTED;
								buffered = false;
								succeeded = false;
							}
						} else {
							// With no existing queue the call is executed first, and is queued
							// only when the result is REQUIRES_RETRY.
							bufferResult = payload.execute();
							if(bufferResult == DataBufferResult.REQUIRES_RETRY) {
								try {
									payload.initialBuffer();
									if(instance.isLevelActive(LogLevel.DEBUG)) {
										instance.log(LogLevel.DEBUG, "Adding to queue - Data buffer action: " + this.getName());
									}
                                } catch (final Exception e) {
									if ( instance.isLevelActive(LogLevel.ERROR)
											&& instance.isLevelActive(LogLevel.ERROR)) {
										instance.log(LogLevel.ERROR, " For Transaction : " + instance.getOriginalPath() + "Unable to data buffer action: " + this.getName(), e);
									}
									bufferResult = DataBufferResult.FAULTED;
									buffered = false;
									succeeded = false;
								}
							}
						}
					}
					// For STATIC, a retry result is never marked buffered; for UNKNOWN_TYPE and
					// ASYNC_ON_ERROR it is, even if no queuing happened in that branch.
					if(bufferResult == DataBufferResult.REQUIRES_RETRY && payload.getProcessingType() != DataBufferingProcessType.STATIC) {
						buffered = true;
					}
					// This overrides the succeeded values set above. For example, an
					// ASYNC_ON_ERROR call that was queued has REQUIRES_RETRY, so it ends with
					// buffered true but succeeded false; only PURE_ASYNC keeps true after queuing.
					succeeded = bufferResult == DataBufferResult.SUCCEEDED;
				}
				payload.setBuffered(buffered);
				// The buffered flag is published as an action variable named after
				// DataBufferParameter.BUFFERED, which getVariableType resolves through
				// DataBufferParameter for bufferable actions.
				instance.setVariable(new VariableName(getName(), DataBufferParameter.BUFFERED.getName()), new VariantData(buffered),true);			
			}
			else {
				if(instance.isLevelActive(LogLevel.DEBUG)) {
					instance.log(LogLevel.DEBUG, "Entering action '" + this.getName() + "' implementation.");
				}
				try {
					// For a static method, reflection ignores the null target; the exit debug
					// message is logged in finally, so it also appears when the call throws.
					result = this.method.invoke(this.instance, args.toArray());
				}
				finally {
					if(instance.isLevelActive(LogLevel.DEBUG)) {
						instance.log(LogLevel.DEBUG, "Exiting action '" + this.getName() + "' implementation");
					}
				}
			}
		}
		catch (final Throwable e) {
			// Reflection wraps the method's own exception in InvocationTargetException. A
			// TransactionTerminationException from the method is rethrown unchanged; everything
			// else is logged with its unwrapped cause and rethrown wrapped in a plain Exception.
			Throwable t = e;
			if (t instanceof InvocationTargetException) {
				final InvocationTargetException invokeException = (InvocationTargetException) t;
				final Throwable childException = invokeException
						.getTargetException();
				if (childException instanceof TransactionTerminationException) {
					final TransactionTerminationException termException = (TransactionTerminationException) childException;
					throw termException;
				}
				t = childException;
			}
			if (instance.isLevelActive(LogLevel.ERROR)
					&& instance.isLevelActive(LogLevel.ERROR)) {
				instance.log(LogLevel.ERROR, " For Transaction : " + instance.getOriginalPath() + "Error found trying to execute action '" + this.getName() + "'", t);

			}
			throw new Exception(t);
		}
		/*
		 * Check for outputs and make sure they exist as defaults.
		 */
		for (final String output : this.results.toMap().keySet()) {
			final VariableName variable = new VariableName(getName(),
					output);
			if (!instance.containsVariable(variable)) {
				final ExpectedResult defaultResult = this.results.get(output);
                final VariantData value = new VariantData(defaultResult.getType().getDefaultValue());
				instance.setVariable(variable, value, true);
			}
		}
		// Only a Boolean return replaces the success flag. On the buffered path result stays null,
		// so the buffer outcome is kept.
		if(result != null && result.getClass().equals(Boolean.class)) {
			final Boolean sucVal = (Boolean)result;
			succeeded = sucVal.booleanValue();
		}
		return succeeded;
	}
	
	/**
     * @param name
     * @return true if and only one of the action's result names is the passed in name
     */
    public boolean isResult(final String name) {
		// Checks only the output names from the Outputs annotation, not input parameters.
		return this.results.contains(name);
	}


	/**
	 * Clone the instance of the object.
	 */
	@Override
	public Named cloneNamed()
	{
		return new ReflectiveAction(this);
	}
	/**
	 * returns the type configured for the given action parameter or property.
	 */
	@Override
	public VariantDataTypes getVariableType(final ITransactionInstance instance,	final VariableName name)
	{
		// Lookup order: annotated inputs first, then data buffer parameters for bufferable
		// actions, then the inline configured parameters, and otherwise UNKNOWN. An INDIRECT input
		// reports STRING because its variable holds the source name, not the value.
		if (this.parametersByName.containsKey(name)) {
			final Integer index = this.parametersByName.get(name);
			if (index != null && index.intValue() < this.parameters.size()) {
				final ParamArg param = this.parameters.get(index);
				if (param.getType() == ParamType.INDIRECT) {
					return VariantDataTypes.STRING;
				}
				return param.getDefault().getType();

			}
		}
		else if(this.isBufferable) {
			// Only the bare name part is matched against the buffer parameter enum, so any name
			// not found among the annotated inputs can resolve here.
			final DataBufferParameter param = DataBufferParameter.getEnumValue(name.name);
			if(param != null) {
				return param.getDefaultValue().getType();
			}
			
		}
		if(this.getParameters().containsKey(name))
		{
			return this.getParameters().get(name).getType();
		}
		return VariantDataTypes.UNKNOWN;
	}
	
	@Override
	public void createDynamicValues(final ITransactionInstance instance) throws Exception {
		// Runs at most once per action name as tracked by the transaction instance, and only when
		// an initializer method was resolved.
		if(!instance.actionNeedInitialized(this.getName())) {
			return;
		}
		if(this.initMethod == null) {
			return;
		}
			// These configured values act as a second fallback, between the live transaction
			// variable and the annotation default.
			final Map<VariableName, VariantData> params = getInitializationParameters();
			final List<Object> args = new ArrayList<Object>();
			for (final ParamArg param : this.parameters) {
				VariableName variable = null;
				if (param.getName() != null) {
					variable = new VariableName(getName(), param.getName());
				}
				switch (param.type) {
				case ACTION_INSTANCE:
					// No runner exists at initialization time, so the action instance is built
					// with null; arguments are never buffered here, even for a bufferable action.
					args.add(new ActionInstance(instance, this, null));
					break;
				case ADMIN_INSTANCE:
					final AdminInstance conn = new AdminInstance(instance, this);
					args.add(conn);
					break;
				case QUERY_INSTANCE:
					final QueryInstance query = new QueryInstance(instance, this);
					args.add(query);
					break;
				// Unlike doExecute, a default chosen here is never written back into the
				// transaction, whatever populateIfNeeded says.
				case INPUT:
				{
					VariantData data = null;
					if (instance.containsVariable(variable)) {
						data = instance.getVariable(variable,
								param.asReference);
					}
					if (data == null || data.isNull()) {
						data = params.get(variable);
					}
					if (data == null || data.isNull()) {
						data = param.getDefault();
					}
					Object item = null;
					if (param.isVariantData()) {
						item = data;
					} else {
						// special case passwords to preserve encryption
						if (param.getDefault().getType() == VariantDataTypes.PASSWORD) {
							if (data.getType() == VariantDataTypes.PASSWORD) {
								item = data.passwordValue();
							} else if (data.getType() == VariantDataTypes.NULL) {
								// null passwords are given out as empty
								item = new PasswordData();
							} else {
								item = new PasswordData(data.stringValue(), false);
							}
						} else {
							VariantDataTypes type = VariantDataTypes.UNKNOWN;
							try {
								type = param.getDefault().getType();
								item = data.getObjectByType(type);
							} catch (final Exception e) {
								final StringBuilder msg = new StringBuilder();
								msg.append("Could not convert action parameter from ");
								msg.append(data.toString());
								msg.append(" to type: ");
								msg.append(type.getName());
								throw new InvalidVariableException(msg
										.toString(), e);
							}
						}
					}
					args.add(item);
				}
					break;
				// This differs from doExecute: the source name is resolved relative to this
				// action's name, there is no XML check, and a missing source is not logged before
				// falling back to the configured value and then the default.
				case INDIRECT:
				{
					VariantData data = null;
					String sourceStr = param.getName();
					if (instance.containsVariable(variable)) {
						sourceStr = instance.getVariable(variable,
								true).stringValue();
						final VariableName source = new VariableName(getName(), sourceStr);
						if (instance.containsVariable(source)) {
							data = instance.getVariable(source, param.asReference);
						}
					}
					if (data == null || data.isNull()) {
						data = params.get(variable);						
					}
					if (data == null || data.isNull()) {
						data = param.getDefault();
					}
					Object item = null;
					if (param.isVariantData()) {
						item = data;
					} else {
						// special case passwords to preserve encryption
						if (param.getDefault().getType() == VariantDataTypes.PASSWORD) {
							if (data.getType() == VariantDataTypes.PASSWORD) {
								item = data.passwordValue();
							} else if (data.getType() == VariantDataTypes.NULL) {
								// null passwords are given out as empty
								item = new PasswordData();
							} else {
								item = new PasswordData(data.stringValue(), false);
							}
						} else {
							item = data.getObjectByType(param.getDefault().getType());
						}
					}
					args.add(item);
				}
					break;
				default:
					break;
				}
			}
			// The same unwrapping rule as doExecute applies: TransactionTerminationException
			// passes through unchanged, and other failures are logged and wrapped.
			try {
				this.initMethod.invoke(this.instance, args.toArray());
			} catch (final Throwable e) {
				Throwable t = e;
				if (t instanceof InvocationTargetException) {
					final InvocationTargetException invokeException = (InvocationTargetException) t;
					final Throwable childException = invokeException
							.getTargetException();
					if (childException instanceof TransactionTerminationException) {
						final TransactionTerminationException termException = (TransactionTerminationException) childException;
						throw termException;
					}
					t = childException;
				}
				if (instance.isLevelActive(LogLevel.ERROR)) {
					instance.log(LogLevel.ERROR, " For Transaction : " + instance.getOriginalPath() + "Error found trying to initialize action '" + this.getName() + "'", t);
				}
				throw new Exception(t);
			}
			// Marked only after the initializer returns normally, so a failed initialization
			// leaves the action unmarked.
			instance.actionInitialized(this.getName());
	}

	@Override
	public boolean hasVariable(ITransactionInstance instance, VariableName name) {
		// Answers only for annotated input names, not for outputs, buffer parameters or inline
		// parameters.
		return this.parametersByName.containsKey(name);
	}
	/**
	 * Get the string display of the action
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		// An action named Act1 of type Math gives "[Act1: Math]".
		builder.append("[" + this.getName() + ": " + this.getTypeName() + "]");
		return builder.toString();
	}
}
