package com.sap.xmii.applet.messagebar;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * MessageBar class implements message bar.
 *
 */
public class MessageBar extends JPanel {
  /**
   * The three alignment values are the JTextField constants, so they can be passed straight to
   * setHorizontalAlignment. They are public and non-final, so reassigning one changes what
   * setTextAlignment accepts.
   */
  public static int LEFT = JTextField.LEADING;
  public static int CENTER = JTextField.CENTER;
  public static int RIGHT = JTextField.TRAILING;
  
  private JTextField titleLabel;

  /**
   * Create a default MessageBar.
   */
  public MessageBar() {
    // A null title leaves the field empty and sets no tooltip.
    this(null);
  }

  /**
   * Create MessageBar with title.
   */
  public MessageBar(String title) {
    this(title, LEFT);
  }

  /**
   * Create MessageBar with title and alignment.
   */
  public MessageBar(String title, int alignment) {
    GridBagLayout grid = new GridBagLayout();

    setLayout(grid);
    titleLabel = new JTextField(title);
    titleLabel.setHorizontalAlignment(alignment);
    // A read-only, borderless, transparent text field looks like a label, and the text can still
    // be selected and copied.
    titleLabel.setEditable(false);
    titleLabel.setBorder(null);
    // The field is transparent so the panel background set by setTitleBackgroundColor shows
    // through behind the text.
    titleLabel.setOpaque(false);
    titleLabel.setToolTipText(title);

    
    GridBagConstraints c = new GridBagConstraints();
    // Horizontal fill with full weight stretches the field across the whole bar, so the alignment
    // takes effect over the full width.
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(titleLabel, c);
  }

  /**
   * Set the text alignment (LEFT, CENTER, RIGHT).
   */
  public void setTextAlignment(int alignment) {
    if(alignment != LEFT && alignment != CENTER && alignment != RIGHT) {
      throw new IllegalArgumentException("Invalid alignment, must be MessageBar.LEFT, "
        + "MessageBar.CENTER or MessageBar.RIGHT");
    }

    titleLabel.setHorizontalAlignment(alignment);
  }

  /**
   * Set the title font.
   */
  public void setTitleFont(Font font) {
    titleLabel.setFont(font);
  }

  /**
   * Set the foreground color of the title text.
   */
  public void setTitleForegroundColor(Color color) {
    titleLabel.setForeground(color);
  }

  /**
   * Set the background color of the title.
   */
  public void setTitleBackgroundColor(Color color) {
    // This colours the panel, not the field; it only shows because the field is not opaque.
    setBackground(color);
  }

  /**
   * Set the message title.
   */
  public void setMessage(String text) {
    // The tooltip keeps the title given to the constructor and is not updated with the new text.
    titleLabel.setText(text);
  }

  /**
   * Get the message title.
   */
  public String getMessage() {
    return titleLabel.getText();
  }
}
