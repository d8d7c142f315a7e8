/*
 * Panel holding a label and a text field, 5 columns wide by default, that keeps a refresh rate as
 * text and converts it to and from int.
 */
package com.sap.xmii.applet.apptoolbar;

import com.sap.lhcommon.util.StringUtil;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

class RefreshRateField extends JPanel {

    private JLabel     rateLabel;
    private JTextField rateField;

    public RefreshRateField(String label) {
      // setOpaque(false) is applied only through this constructor, so the panel lets its parent's
      // background show through.
      this(label, 5);
      this.setOpaque(false);
    }

    public void setDocument(Document document) {
      this.rateField.setDocument(document);
    }

    public RefreshRateField(String label, int size) {
      this.setLayout(new FlowLayout(FlowLayout.LEADING));
      this.rateLabel = new JLabel(label);
      this.rateField = new JTextField(size);
      this.rateLabel.setLabelFor(this.rateField);
      this.add(rateLabel);
      this.add(rateField);
    }

    public void setRefreshRate(int rate) {
      this.rateField.setText(String.valueOf(rate));
    }


    public int getRefreshRate() {
      // Throws NumberFormatException on non-numeric or out-of-range text, so callers check
      // isValidNumber first, as handleRefreshRate does.
      return Integer.valueOf(this.rateField.getText()).intValue();
    }

    public boolean isValidNumber() {
      String value = this.rateField.getText();
      return StringUtil.isInteger(value) && (Integer.parseInt(value) <= Integer.MAX_VALUE);
    }

}
