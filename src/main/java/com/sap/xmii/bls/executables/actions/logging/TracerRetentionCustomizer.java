package com.sap.xmii.bls.executables.actions.logging;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.engine.IAction;
import com.sap.xmii.bls.sdk.ActionRetention;
import com.sap.xmii.bls.sdk.IActionRetentionCustomizer;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.system.Logger;

import java.util.Map;

/**
 * Decides whether a Tracer action's log is kept after a run, from the transaction's persistence
 * and log level and the tracer's own Level.
 */
public class TracerRetentionCustomizer implements IActionRetentionCustomizer
{
  private static final Logger LOG = new Logger(TracerRetentionCustomizer.class);

  /**
   * The customizer returns whether the action's log should be persisted.
   *
   * @return {@link ActionRetention#ALWAYS} if the action can be persisted.
   */
  @Override
  public ActionRetention getRetention(IAction action, ITransactionInstance instance)
  {
    if (instance.isLegacy())
    {
      // always retain in case of a legacy transaction
      return ActionRetention.ALWAYS;
    }

    // Transactions that never persist keep tracer output only in debug runs.
    if (instance.getPersistence() == PersistenceType.NEVER_PERSIST)
    {
      return ActionRetention.DEBUG_ONLY;
    }

    LogLevel instanceLogLevel = instance.getLevel();
    if (instanceLogLevel == LogLevel.DISABLE)
    {
      return ActionRetention.DEBUG_ONLY;
    }
    Map<VariableName, VariantData> params = action.getParameters();
    VariableName levelName = new VariableName(action.getName(), "Level");
    VariantData level = params.get(levelName);
    // may be null in case of old transaction
    LogLevel tracerLogLevel = null;
    if (null != level)
    {
      try
      {
        // The same case-sensitive levelMap the tracer uses, so stored values must match its
        // constants exactly.
        tracerLogLevel = LoggingActions.levelMap.get(level.stringValue());
      }
      catch (DataConversionException e)
      {
        LOG.error("DataConversionException while getting the tracer LOG level.", e);
      }
    }
    if (tracerLogLevel == null)
    {  // missing or unknown level: INFO, as the tracer itself uses
      tracerLogLevel = LogLevel.INFO;
    }

    if (tracerLogLevel == LogLevel.DISABLE)
    {
      return ActionRetention.DEBUG_ONLY;
    }

    // Under ON_ERROR_PERSIST only tracers at ERROR or more severe are kept, whatever the instance
    // level is.
    if (instance.getPersistence() == PersistenceType.ON_ERROR_PERSIST)
    {
      // if action is in OnErrorPersist retention mode - compare the tracer log level with the ERROR log level
      instanceLogLevel = LogLevel.ERROR;
    }

    // Retains when the instance level is not after the tracer level in LogLevel order; with
    // levelList ordered FATAL to DEBUG, for example, an ERROR tracer under an INFO instance is
    // kept.
    if (instanceLogLevel.compareTo(tracerLogLevel) <= 0)
    {
      return ActionRetention.ALWAYS;
    }
    return ActionRetention.DEBUG_ONLY;
  }
}
