/*
 * Pairs a text field that holds an object path with a small "..." button that opens an object
 * selection dialog. The dialog is seeded with the field's current text, the panel's title and its
 * class type. When the user confirms, the chosen full path is written into the field and the
 * chosen class type replaces the stored one, so the next browse starts from that type. Title and
 * class type are read only when the button is pressed, so they can be set at any time before then.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.plaf.frog.FrogLookAndFeel;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.ObjectSelectionDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextWithFileBrowserPanel extends JPanel {
    private String title = "";
    private String classType;
    private JTextField field = new WorkbenchTextField(10);
    private JButton browseButton = new TinyButton("...");

    public TextWithFileBrowserPanel() {
       // A new dialog is built on every press, so it picks up the latest field text, title and
       // class type.
       browseButton.addActionListener(
              new AbstractAction()
              {
                  public void actionPerformed( ActionEvent e )
                  {
                      String fullPath = field.getText();
                      ObjectSelectionDialog dialog = new ObjectSelectionDialog(WorkbenchFrame.getInstance(), title, classType,
                              fullPath, "", true, true );
                      dialog.show();
                      // On cancel, neither the field nor the stored class type changes.
                      if( dialog.wasOKPressed() ){
                          field.setText( dialog.getSelectedFullPath() );
                          classType = dialog.getSelectedClassType();
                      }

                  }
              }
      );

        field.setBorder(BorderFactory.createLineBorder(FrogLookAndFeel.getFrameBackground()));
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallSquareInsets;
        c.anchor = GridBagConstraints.CENTER;
        // The field sits in column 0 and takes all extra width and height.
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        this.add(field,c);
        // The same constraints object is reused, so the insets and anchor carry over to the
        // button. Zero weights and no fill keep the button at its preferred size in column 1.
        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.weighty = 0.0;
        this.add(browseButton,c);
    }

    public JTextField getField() {
        return field;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String newClassType) {
        classType = newClassType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }
}
