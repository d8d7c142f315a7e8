/*
 * Swing panel for editing which roles are assigned to an alert or KPI definition. It shows an
 * assigned list and an available list, with a ListManipulatorPanel between them to move entries
 * across. Available roles are fetched by a worker and cached in a static list that every instance
 * shares; the refresh button empties that cache so the next load fetches again. populate fills the
 * assigned list from the definition's role string, and a list-data listener writes the list back
 * into the definition and flags the file as changed whenever the list changes.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JAddableList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.core.AlertDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.alerts.core.AlertDefinition;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;
import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.common.ui.focus.WorkbenchFocusTraversalPolicy;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Panel which allows the user to assign roles to the current alert/kpi.
 * 
 */
public class RoleMappingPanel
    extends AbstractCustomPanel
{

  /**
   * Cache shared by all panels. Empty or null means not loaded yet, and loadAvailableRoles then
   * replaces it with the catalog result.
   */
  private static List availableRolesList = new ArrayList();

  private WorkbenchList roleList;
  private WorkbenchList availableRoleList;
  private JScrollPane rolesPane;
  private JScrollPane availableRolesPane;
  private ListManipulatorPanel readerManipulatorPanel = null;

  private JButton refreshButton =
      new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH_AVAIL_ROLES"));

  /**
   * Builds and lays out the components only: no file is set and no listener is installed, so edits
   * here are not written back to any definition.
   */
  public RoleMappingPanel()
  {
    createLayoutObjects();
    layoutObjects();
  }

  /**
   * Components must exist before populate fills them. The listener is attached after populate, so
   * the initial fill of the assigned list does not mark the file as changed.
   */
  public RoleMappingPanel(ICategory category, IFileInfo file, String[] args)
  {
    super();
    setCategory(category);
    setFile(file);
    createLayoutObjects();
    layoutObjects();
    populate(category, file); // initialize and populate model(s)
    setupTemplateUpdaters();
  }

  protected void createLayoutObjects()
  {
    roleList = new JAddableList();

    availableRoleList = new WorkbenchList();
    availableRoleList.setAllowChange(false);

    rolesPane = new WorkbenchScrollPane(roleList);
    availableRolesPane = new WorkbenchScrollPane(availableRoleList);

    // Both panes get a preferred and minimum size of 240x150 and can grow only to 400 wide.
    Dimension maxSize = new Dimension(400, 150);
    Dimension prefSize = new Dimension(240, 150);

    rolesPane.setSize(prefSize);
    rolesPane.setPreferredSize(prefSize);
    rolesPane.setMinimumSize(prefSize);
    rolesPane.setMaximumSize(maxSize);

    availableRolesPane.setSize(prefSize);
    availableRolesPane.setPreferredSize(prefSize);
    availableRolesPane.setMinimumSize(prefSize);
    availableRolesPane.setMaximumSize(maxSize);

    // Available roles are the source list and assigned roles the target; add and remove operations
    // edit the assigned list's model and so reach the listener.
    readerManipulatorPanel =
        new ListManipulatorPanel(availableRoleList, roleList, Workbench.getLocalizer(), false, true);

    refreshButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e)
      {
        refreshAvailableRoles();
      }
    });

  }

  protected void layoutObjects()
  {
    // Row 0 holds the two labels around an empty spacer, and row 1 holds the two lists with the
    // manipulator buttons between them. The 0.4/0.2/0.4 weights share extra width between the
    // three columns.
    JPanel innerPanel =
        new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.anchor = GridBagConstraints.LINE_START;
    c.insets = ActionUtilities.standardSquareInsets;

    c.gridy = 0;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.4;
    c.weighty = 0.0;
    innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ASSIGNED_ROLES", roleList), c);

    c.weightx = 0.2;
    innerPanel.add(new JLabel(""), c);

    c.weightx = 0.4;
    innerPanel.add(Workbench.getLocalizer()
        .getJLabel("XFLD_AVAIL_ROLES", availableRoleList), c);

    // gridx is never set, so it keeps its RELATIVE default and each add in this row goes to the
    // right of the previous one.
    c.gridy++;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.4;
    c.weighty = 0.4;
    // This fill replaces the NONE set just above, so the list panes stretch only vertically.
    c.fill = GridBagConstraints.VERTICAL;
    innerPanel.add(rolesPane, c);

    c.weightx = 0.2;
    c.fill = GridBagConstraints.NONE;
    innerPanel.add(readerManipulatorPanel, c);

    c.weightx = 0.4;
    c.fill = GridBagConstraints.VERTICAL;
    innerPanel.add(availableRolesPane, c);

    // master panel
    setLayout(new GridBagLayout());

    GridBagConstraints d = new GridBagConstraints();

    d.insets = ActionUtilities.standardSquareInsets;

    d.gridy = 0;
    d.weightx = 0.01;
    d.weighty = 0.01;
    d.anchor = GridBagConstraints.FIRST_LINE_START;
    // The small weights keep the refresh button at its own size in the top-left corner.
    add(refreshButton, d);

    // The inner panel sits below the button and spans four columns and four rows.
    d.gridy = 1;
    d.gridwidth = 4;
    d.gridheight = 4;

    d.weightx = 1.0;
    d.weighty = 0.5;
    d.fill = GridBagConstraints.VERTICAL;
    d.anchor = GridBagConstraints.FIRST_LINE_START;

    add(innerPanel, d);
  }

  public void refreshAvailableRoles()
  {

    // Emptying the shared cache is what makes loadAvailableRoles fetch again rather than reuse the
    // earlier result.
    availableRolesList.clear();
    loadAvailableRoles();

  }

  public void loadAvailableRoles()
  {
    ThreadCreator worker = new ThreadCreator() {

      // A RuntimeException is caught, logged and returned as the result, so finished can tell it
      // apart from a role list.
      public Object construct()
      {
        try
        {
          // A non-empty cache is returned as is, so every panel after the first reuses the same
          // fetch.
          if (availableRolesList == null
              || availableRolesList.size() == 0)
          {
            ConsoleLogger.debug("Loading Available Roles");
            availableRolesList = ClientCatalogUtilities.GetRoleList();
          }
          return availableRolesList;
        }
        catch (RuntimeException e)
        {
          ConsoleLogger.error(e);
          return e;
        }
      }

      public void finished()
      {
        Object ret = get();
        if (ret instanceof Exception)
        {
          WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Exception)ret);
          return;
        }
        // The result is expected to be an ArrayList; any other List type returned by the catalog
        // call would fail this cast.
        ArrayList roleList = (ArrayList)ret;
        availableRoleList.getWorkbenchListModel().set(roleList);
      }
    };
    // The available list is put into its loading state before the worker starts, and finished
    // replaces it with the roles.
    availableRoleList.setLoading();
    worker.start();
  }

  // Populates RolesPanel
  public void populate(ICategory category, IFileInfo file)
  {
    populate(file);

  } // populate()

  /**
   * Only alert definitions and base or composite KPI definitions lead to a setRoles call. For any
   * other type the assigned list is left after setLoading with no roles set.
   */
  public void populate(IFileInfo file)
  {
    setFile(file);
    loadAvailableRoles();
    roleList.setLoading();
    if (file.getType() == IFileInfo.ALERT_DEFINITION_TYPE)
    {
      AlertDefinitionInfo info = (AlertDefinitionInfo)file;
      AlertDefinition alert = info.getAlertDefinition();
      setRoles(alert.getRolesAssigned());
    }
    else if (file.getType() == IFileInfo.KPI_BASE_DEFINITION_TYPE || file.getType() == IFileInfo.KPI_COMPOSITE_DEFINITION_TYPE)
    {
      KPIDefinitionInfo info = (KPIDefinitionInfo)file;
      KPIDefinition def = info.getKPIDefinition();
      setRoles(def.getRolesAssigned());
    }
    // Refreshes the manipulator buttons now that the assigned list has new content.
    readerManipulatorPanel.updateButtonState();
  }

  private JPanel createAvailableRolePanel(final JComponent roleList, final JButton refreshButton) {

    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 0.95;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.LINE_START;

    panel.add(roleList, c);

    c.gridy = 1;
    c.weightx = 0.1;
    c.weighty = 0.05;
    c.fill = GridBagConstraints.NONE;

    panel.add(refreshButton, c);

    return panel;

  }

  /**
   * Splits the stored string with stringToArray, trims every entry and drops blank ones, then
   * sorts with keysComparator. For example, the entries " b", "  " and "a " become "b" and "a"
   * before sorting. Setting the model fires the listener if one is installed.
   */
  public void setRoles(String assignedRoles)
  {
    // Populate the list...
    ArrayList<String> assignedRolesList = new ArrayList<String>(); // contains assigned roles

    // Assigned Roles
    String[] assignedRolesArray = WorkbenchUtils.stringToArray(assignedRoles);
    int n = assignedRolesArray.length;

    for (int i = 0; i < n; i++)
    {
      if (assignedRolesArray[i].trim().length() > 0)
      {
        assignedRolesList.add(assignedRolesArray[i].trim());
      }
    }

    Collections.sort(assignedRolesList, ComparatorUtils.keysComparator);
    roleList.getWorkbenchListModel().set(assignedRolesList); // populate list with all assigned
    // roles

  }

  /**
   * Turns the assigned list back into one string with WorkbenchUtils.listToString.
   */
  public String getReaderRoles()
  {
    return WorkbenchUtils.listToString(roleList);
  }

  public void setupTemplateUpdaters()
  {
    roleList.getWorkbenchListModel().addListDataListener(
        new ParamListDataListener("AssignedRoles"));

  }

  /**
   * Copies the whole assigned list into the definition after every add, remove or content change.
   */
  private final class ParamListDataListener
      implements ListDataListener
  {

    String name = "";

    public ParamListDataListener(String param)
    {
      super();
      name = param;
    }

    private void handleChange(ListDataEvent e)
    {
      IFileInfo file = getFile();
      // The model's toString result becomes the stored roles value exactly as returned.
      String updatedList = ((ListModel)e.getSource()).toString();
      // If no file is set, the change is ignored and nothing is flagged.
      if (file != null)
      {

        if (file instanceof AlertDefinitionInfo)
        {
          if (name.equalsIgnoreCase("AssignedRoles"))
          {
            ((AlertDefinitionInfo)file).getAlertDefinition().setRolesAssigned(updatedList);
          }
          // The file is flagged as changed whatever the listener name, even when no roles were
          // written.
          file.setHasChanges(true);
        }
        // This check is independent of the one above, so a file matching both types would be
        // updated twice.
        if (file instanceof KPIDefinitionInfo)
        {
          if (name.equalsIgnoreCase("AssignedRoles"))
          {
            ((KPIDefinitionInfo)file).getKPIDefinition().setRolesAssigned(updatedList);
          }
          file.setHasChanges(true);
        }

      }
    }

    public void contentsChanged(ListDataEvent e)
    {
      handleChange(e);
    }

    public void intervalAdded(ListDataEvent e)
    {
      handleChange(e);
    }

    public void intervalRemoved(ListDataEvent e)
    {
      handleChange(e);
    }

  }

  public JList getFirstComponent()
  {
    return roleList;
  }

  public List<Component> setupFocusPolicy(Component beforeComp, Component afterComp)
  {
    // Sets the tab order to refresh button, assigned list, manipulator buttons and then available
    // list, with the panel as its own focus cycle root. It asks for focus on the assigned list and
    // returns the ordered list.
    setFocusCycleRoot(true);
    List<Component> list = new ArrayList<Component>();

    list.add(refreshButton);
    list.add(roleList);
    list.addAll(readerManipulatorPanel.getButtons());
    list.add(availableRoleList);

    setFocusTraversalPolicy(new WorkbenchFocusTraversalPolicy(list, beforeComp, afterComp));
    roleList.requestFocusInWindow();
    return list;
  }

  public WorkbenchList getRoleList()
  {
    return roleList;
  }

  /**
   * Only this field changes; the scroll pane, manipulator panel and listener created earlier keep
   * the list they were given.
   */
  public void setRoleList(WorkbenchList roleList)
  {
    this.roleList = roleList;
  }

}
