/*
 * A JButton that, when built with a localizer, appends a localized usage hint to each tooltip text
 * it is given.
 */
package com.sap.xmii.common.ui;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class JAButton extends JButton {
  private CommonLocalizer localizer = null;

  public JAButton(Action action, CommonLocalizer localizer) {
    super(action);
    this.localizer = localizer;
  }

  public JAButton(Action action) {
    super(action);
  }

  public JAButton() {
    super();
  }

  public JAButton(String label) {
    super(label);
  }

  public JAButton(ImageIcon icon) {
    super(icon);
  }
  
  /**
   * With a localizer, "Save" becomes "Save - " followed by the hint; otherwise the text passes
   * unchanged.
   */
  public void setToolTipText(String text) {
  	if (localizer!=null) {  	
  		// append the usage hint for the button
  		super.setToolTipText(text + " - " + localizer.getMessage("XMSG_USE_BUTTON_CONTROL"));
  	} else {
  		super.setToolTipText(text);
  	}
  } 

}
