/*
 * Named settings store that populators and editor listeners read and write, as strings or raw
 * objects.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

public interface ValueHolder {
  public String getValue(String name);

  public Object getRawValue(String fileName);

  public void setRawValue(String parameterName, Object value);

  public void setValue(String fileName, Object value);

  public Object getFileListener(String fileName);

  public boolean hasChanges();
}
