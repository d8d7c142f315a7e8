/*
 * OK/Cancel dialog showing one labeled RefreshRateField above the inherited OK panel. The toolbar
 * fills the field with setRefreshRate, shows the dialog, and after OK reads the field back through
 * getRefreshPanel.
 */
package com.sap.xmii.applet.apptoolbar;

import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.dialogs.AppletOKCancelDialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.text.Document;

class RefreshRateDialog extends AppletOKCancelDialog
{
    
  /**
   * Its text field uses refreshDoc, a RegexDocument given a pattern that matches digit strings
   * starting with 1 to 9, such as 30 but not 0 or 05.
   */
  private RefreshRateField field;

  //Document stuff
  private Document refreshDoc = new RegexDocument("^[1-9][0-9]*");

    ////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// Constructor  //////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////
    /**
     * Constructor
     *
     * @param f class that implements a Frame
     * @param title Title of Dialog
     * @param localizer CommonLocalizer that holds messages and labels
     */
    public RefreshRateDialog(Frame f,String title, CommonLocalizer localizer){
    	super(f,title,localizer);
    	// build runs after the superclass constructor, so it can use the inherited localizer and
    	// okPanel.
    	build();
    }

    public void setRefreshRate(int refreshRate) {
      field.setRefreshRate(refreshRate);
    }

    private void build(){
      this.field = new RefreshRateField(localizer.getLabel("XMIT_REFRESH_RATE"));
      this.field.setDocument(refreshDoc);
      
      getContentPane().setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();

      // Row 0 holds the field, stretched both ways across two columns. Row 1 holds the OK panel at
      // its natural size, anchored at the end of the last line.
      c.gridy = 0;
      c.anchor=GridBagConstraints.CENTER;
      c.insets = new Insets(2,2,2,2);
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.BOTH;
      c.gridwidth=2;       
    	
      getContentPane().add(field, c);
      c.gridy++;  
      
      c.anchor=GridBagConstraints.LAST_LINE_END;
      c.weightx = 0.01;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth=2; 
      getContentPane().add(okPanel, c);
            
      
    }

    public RefreshRateField getRefreshPanel() {
       return field;
    }

}
