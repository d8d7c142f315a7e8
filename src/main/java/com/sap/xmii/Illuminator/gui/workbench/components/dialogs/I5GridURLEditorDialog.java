/*
 * Modal OK/Cancel editor for a link's URL text and its target frame. The constructor first calls
 * initDialog, which stores the inputs, builds the components and wires the two buttons, then
 * creatLayoutPanel arranges them, so the order matters. The reference button swaps the part of the
 * URL before the first '?' for a path chosen in a NavObjectBrowser while keeping the query string;
 * the add-parameter button appends the string from a ConfigureURLParameterDialog built from
 * queryPath. The combo box shows three localized labels that map to the frame names
 * MainContentFrame, _top and _blank. Callers read the results through getUrlAreaText and
 * getSelectedTarget.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.NavObjectBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog to edit the URL and target of an i5Grid link
 */
public class I5GridURLEditorDialog extends WorkbenchOKCancelDialog {
  private static final long serialVersionUID = 1L;
  private JPanel dialogPanel;
  private JLabel urlLabel;
  private JLabel targetLabel;
  private ScrollableTextArea urlArea;
  private JButton referenceButton;
  private JButton addParameterButton;
  private JComboBox targetComboBox;
  private List<String> targetTypesList = new ArrayList<String>();
  private String queryPath; //QueryPath to Configure URL Parameter Dialog
  private String initUrl;
  private String initTarget;

  public I5GridURLEditorDialog(String oQueryPath, String oUrl, String oTarget) {

    initDialog(oQueryPath, oUrl, oTarget);

    this.setResizable(false);
    this.setTitle(localizer.getLabel("XTIT_I5GRID_URL_EDITOR"));

    creatLayoutPanel();
  }

  /**
   * Maps the shown label back to a frame name by comparing it with the same localized labels used
   * to fill the combo; e.g. the new-window label yields "_blank", and any unmatched label falls
   * back to "MainContentFrame".
   */
  public String getSelectedTarget() {
    String target = (String) targetComboBox.getSelectedItem();
    if (target.equals(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_DEFAULT_WINDOW"))) {
      target = "MainContentFrame";
    } else if (target.equals(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_ON_TOP"))) {
      target = "_top";
    } else if (target.equals(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_NEW_WINDOW"))) {
      target = "_blank";
    } else {
      target = "MainContentFrame";
    }
    return target;
  }

  /**
   * target must be non-null; an unknown name such as "myFrame" selects the default-window label,
   * so getSelectedTarget will later report "MainContentFrame".
   */
  public void setInitialTarget(String target) {
    if (target.equals("MainContentFrame")) {
      targetComboBox.setSelectedItem(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_DEFAULT_WINDOW"));
    } else if (target.equals("_top")) {
      targetComboBox.setSelectedItem(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_ON_TOP"));
    } else if (target.equals("_blank")) {
      targetComboBox.setSelectedItem(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_NEW_WINDOW"));
    } else {
      targetComboBox.setSelectedItem(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_DEFAULT_WINDOW"));
    }
  }

  public String getUrlAreaText() {
    return urlArea.getText();
  }

  private void initDialog(String oQueryPath, String oUrl, String oTarget) {
    this.queryPath = oQueryPath;
    this.initUrl = oUrl;
    this.initTarget = oTarget;

    dialogPanel = new JPanel();
    urlLabel = new JLabel(localizer.getLabel("XFLD_URL"));
    targetLabel = new JLabel(localizer.getLabel("XFLD_TARGET"));

    urlArea = new ScrollableTextArea(10, 45);
    urlArea.setMinimumSize(new Dimension(500, 210));
    urlArea.setPreferredSize(new Dimension(500, 210));
    urlArea.setMaximumSize(new Dimension(500, 210));
    urlArea.setText(this.initUrl);

    referenceButton = new JButton(localizer.getLabel("XMEN_REFERENCE"));
    addParameterButton = new JButton(localizer.getLabel("XBUT_ADD_PARAM"));

    // The list order sets the combo order, and each label must equal what getSelectedTarget and
    // setInitialTarget look up, which holds because all three use the same localizer keys.
    targetTypesList.add(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_DEFAULT_WINDOW"));
    targetTypesList.add(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_ON_TOP"));
    targetTypesList.add(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_NEW_WINDOW"));
    targetComboBox = new JComboBox<>(targetTypesList.toArray());
    targetComboBox.setPreferredSize(new Dimension(250, 23));

    //Do this after targetComboBox is initialized!
    this.setInitialTarget(this.initTarget);

    referenceButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {
        // The browser opens at the root, e.g. "a/b.irpt?x=1" gives "a/b.irpt"; picking "c/d.irpt"
        // then makes the text "c/d.irpt?x=1". The result is read as soon as show returns.
        String rootUrl = getRootUrl(urlArea.getText());
        NavObjectBrowser navBrowser = new NavObjectBrowser(I5GridURLEditorDialog.this, rootUrl);

        navBrowser.show();
        if (navBrowser.wasOKPressed()) {
          String replacedUrl = replaceRootUrl(urlArea.getText(), navBrowser.getSelectedPath());
          urlArea.setText(replacedUrl);
        }
      }
    });

    addParameterButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent arg0) {
        ConfigureURLParameterDialog dialog = new ConfigureURLParameterDialog(queryPath);
        dialog.show();
        if (dialog.wasOKPressed()) {
          String str = dialog.getUrlString();
          String url = getUrlAreaText();
          // addParameter picks '?' or '&' as the separator; when the area is empty the new
          // parameter is dropped.
          url = addParameter(url, str);
          urlArea.setText(url);
        }
      }
    });
  }

  private void creatLayoutPanel() {
    dialogPanel.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    // These weights stay set for every later cell, including the dialogPanel and okPanel cells
    // added to the dialog itself.
    c.weightx = 1.0;
    c.weighty = 1.0;

    c.insets = ActionUtilities.mediumSquareInsets;
    c.gridy = 0;
    c.gridx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    dialogPanel.add(urlLabel, c);

    c.gridy = 0;
    c.gridx = 1;
    c.anchor = GridBagConstraints.NORTHWEST;
    dialogPanel.add(createUrlAreaButtonPanel(), c);

    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 1;
    dialogPanel.add(targetLabel, c);

    c.anchor = GridBagConstraints.LINE_START;
    c.gridx = 1;
    c.gridy = 1;
    dialogPanel.add(targetComboBox, c);

    //Create master dialog panel
    this.setLayout(new GridBagLayout());

    c.insets = ActionUtilities.mediumRectangleInsets;
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 0;
    this.add(dialogPanel, c);

    c.anchor = GridBagConstraints.EAST;
    c.gridx = 0;
    c.gridy = 1;
    // Row 1 of the dialog holds the inherited OK/Cancel panel, pushed to the right edge.
    this.add(okPanel, c);

    //Disable the help button.
    okPanel.setHelpButtonEnabled(false);
  }

  private JPanel createUrlAreaButtonPanel() {
    JPanel urlAreaButtonPanel = new JPanel();
    urlAreaButtonPanel.setLayout(new BoxLayout(urlAreaButtonPanel, BoxLayout.Y_AXIS));

    urlAreaButtonPanel.add(urlArea);
    urlAreaButtonPanel.add(createButtonGroupPanel());

    return urlAreaButtonPanel;
  }

  private JPanel createButtonGroupPanel() {
    JPanel buttonGroupPanel = new JPanel();
    // FlowLayout ignores the GridBagConstraints passed with each add, so the buttons appear
    // left-aligned in the order they are added.
    buttonGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.emptyInsets;

    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.NONE;
    buttonGroupPanel.add(referenceButton, c);

    c.anchor = GridBagConstraints.WEST;
    c.gridx = 1;
    c.gridy = 0;
    c.fill = GridBagConstraints.NONE;
    buttonGroupPanel.add(addParameterButton, c);

    return buttonGroupPanel;
  }

  /**
   * Returns url unchanged when it is null or empty. Examples with newParam "a=1": "p.irpt" gives
   * "p.irpt?a=1", "p.irpt?" gives "p.irpt?a=1", and "p.irpt?b=2" gives "p.irpt?b=2&a=1".
   */
  public static String addParameter(String url, String newParam) {
    if (!StringUtil.isNullOrEmpty(url)) {
      if (url.contains("?")) {
        if (url.endsWith("?")) {
          url = url + newParam;
        } else {
          url = url + "&" + newParam;
        }
      } else {
        url = url + "?" + newParam;
      }
    }
    return url;
  }

  /*
  * Gets root url of url
  */
  public static String getRootUrl(String url) {
    //Char '?' indicates url parameters
    String rootUrl = null;
    // Returns null for null or empty input; otherwise everything before the first '?', or the
    // whole string when there is none.
    if (!StringUtil.isNullOrEmpty(url)) {
      int idx = url.indexOf("?");
      if (idx == -1) {
        rootUrl = url;
      } else {
        rootUrl = url.substring(0, idx);
      }
    }
    return rootUrl;
  }

  /*
  * Replace root url with new root url
  */
  public static String replaceRootUrl(String originalUrl, String newRootUrl) {
    // A null or empty newRootUrl leaves originalUrl as it is; otherwise the new root replaces
    // everything before the first '?', e.g. ("old.irpt?x=1", "new.irpt") gives "new.irpt?x=1", and
    // an empty original just yields the new root.
    String finalUrl = originalUrl;
    if (StringUtil.isNullOrEmpty(originalUrl) && !StringUtil.isNullOrEmpty(newRootUrl)) {
      finalUrl = newRootUrl;
    } else if (!StringUtil.isNullOrEmpty(originalUrl) && !StringUtil.isNullOrEmpty(newRootUrl)) {
      int idx = originalUrl.indexOf("?");
      //Char '?' indicates url parameters
      if (idx == -1) {
        finalUrl = newRootUrl;
      } else {
        finalUrl = newRootUrl + originalUrl.substring(idx);
      }
    }
    return finalUrl;
  }
}
