/*
 * Described item that also records whether it is a custom entry, false until setCustom is called.
 */
package com.sap.xmii.mdo.gui;

import com.sap.xmii.applet.dialogs.DescribedItem;

public class MDODescribedItem extends DescribedItem {
  private boolean isCustom = false;

  public void setCustom(boolean isCustom) {
    this.isCustom = isCustom;
  }

  public boolean isCustom() {
    return isCustom;
  }
}
