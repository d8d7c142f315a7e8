package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

/**
 * Implemented by classes that wish to load a ValueHolder from a parameter.
 */
public interface ParameterListener
{
  /**
   * Called with the holder the implementer should load from a parameter.
   */
  public void setValueHolder(ValueHolder holder);
}
