/*
 * When the node runner holds a pending exception and handling is not disabled, this control takes
 * the exception's payload, clears the exception on the runner and runs its first child sequence.
 * The Source, ActionType, Message, ExceptionType and ExceptionCaught outputs are written on every
 * execution, taken from the payload when there is one. With nothing pending, or with
 * DisableHandling true, the strings stay empty, ExceptionCaught is false and no child runs.
 */
package com.sap.xmii.bls.executables.controls;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.xmii.bls.engine.BaseControl;
import com.sap.xmii.bls.engine.INodeRunner;
import com.sap.xmii.bls.engine.ISequence;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionPayload;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.Outputs;

import java.util.List;

@Outputs(names = { "Source", "ActionType", "Message", "ExceptionType", "ExceptionCaught" },
		types = { VariantDataTypes.STRING, VariantDataTypes.STRING, VariantDataTypes.STRING, VariantDataTypes.STRING, VariantDataTypes.BOOLEAN })
public class Catch extends BaseControl
{
	private static final long serialVersionUID = 1L;
	public final static String TYPE = "Catch";
	public final static String ACTION_TYPE = "CatchAction";

	public Catch()
	{
		super(Catch.TYPE, Catch.ACTION_TYPE);
		// DisableHandling defaults to false, so exceptions are handled unless the input is set.
		setDefaults("DisableHandling", new VariantData(false));
		setIconPath("/com/sap/xmii/bls/executables/controls/icons/catch.png");
	}

	@Override
	public boolean doExecute(INodeRunner runner, ITransactionInstance instance) throws Exception
	{
		boolean caught = false;
		String source = "";
		String actionType = "";
		String message = "";
		String exceptionType = "";
		ExceptionPayload payload = null;

		boolean handleException = true;
		VariantData vdDisableHandleException = getValue(instance, "DisableHandling");
		// Only a non-null BOOLEAN value can change handling; a null value or one of another type,
		// such as the string "true", leaves handling enabled.
		if (vdDisableHandleException != null && !vdDisableHandleException.isNull() && vdDisableHandleException.getType() == VariantDataTypes.BOOLEAN)
		{
			handleException = !vdDisableHandleException.booleanValue();
		}

		if (runner.hasException() && handleException)
		{
			caught = true;
			payload = runner.getExceptionPayload();
			// The payload is read before clearException is called, so it is still at hand for the
			// outputs below.
			runner.clearException();
		}

		if (payload != null)
		{
			source = payload.getSource();
			actionType = payload.getActionType();
			message = payload.getMessage();
			exceptionType = payload.getExceptionType().toString();
		}

		if (instance.isTrace())
		{
			instance.log(LogLevel.DEBUG,
					"Caught exception [Source=" + source + ", ActionType=" + actionType + ", Message=" + message + "]");
		}

		// These are written even when nothing was caught, so a run without an exception yields
		// empty strings and ExceptionCaught false.
		this.setValue(instance, "Source", new VariantData(source));
		this.setValue(instance, "ActionType", new VariantData(actionType));
		this.setValue(instance, "Message", new VariantData(message));
		this.setValue(instance, "ExceptionType", new VariantData(exceptionType));
		this.setValue(instance, "ExceptionCaught", new VariantData(caught));

		List<ISequence> children = getChildNodes();
		// Only the first child runs, and only after a catch; when handling is disabled the
		// exception is left on the runner and no child runs.
		if (children != null && caught)
		{
			if (children.size() > 0)
			{
				runner.runSequence(children.get(0), instance);
			}

		}

		return true;
	}

	@Override
	public Named cloneNamed()
	{
		Catch node = new Catch();
		BaseControl.copy(this, node);
		return node;
	}
}
