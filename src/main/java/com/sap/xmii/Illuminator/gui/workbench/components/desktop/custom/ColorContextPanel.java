/*
 * Builds a Swing editor for a template's context rules: a grid whose first row types each column
 * and whose cells hold match values with colors, plus icons when the file's class type is i5Grid.
 * The constructor runs createLayoutObjects, layoutObjects, populate and setupTemplateUpdaters in
 * that order, because each step uses what the one before it made. Table edits flow back into the
 * template through a model listener that rewrites the MatchColumns, MatchColors, MatchValues and,
 * for i5Grid, MatchIcons keys. Button clicks go through actionPerformed to
 * ColorContextTableAction. Cell values are edited in a modal dialog that reuses the shared
 * match-mode combo boxes and text fields.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext.ColorContextTable;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext.ColorContextTableAction;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext.ColorContextTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext.IconContextTable;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext.IconContextTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.applet.util.context.MatchValue;
import com.sap.xmii.applet.util.context.rules.ContextParserUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * All of this panel's buttons share this instance as their ActionListener, so actionPerformed
 * tells them apart by event source.
 */
public class ColorContextPanel extends AbstractCustomPanel implements ActionListener
{
    /**
     * Set in populate when the pen list chooser is shown. When true, adding or inserting a column
     * needs a selected item.
     */
    private boolean      penList = false;
    /**
     * Assigned in populate to whichever chooser is shown. actionPerformed reads its selected item
     * as the new column name.
     */
    public Selectable sourceList = null;

    public ColorContextPanel(ICategory category, IFileInfo file, String[] dataSources)
    {
        // fileType must be set before createLayoutObjects, which reads it to wire clearIconButton
        // and choose combo behaviour. The cast requires file to be a TemplateInfo.
        this.fileType = ((TemplateInfo)file).getDocType();
        setCategory(category);
        setFile(file);
        // The order matters: the table and scroll pane must exist before layoutObjects adds them,
        // topPanel must exist before populate borders it, and the model set in populate must exist
        // before setupTemplateUpdaters listens to it.
        createLayoutObjects();
        layoutObjects();
        populate(category, file);
        setupTemplateUpdaters();
    }

    protected void createLayoutObjects()
    {
      // The class type is compared case-insensitively here, while fileType (the doc type) is
      // compared exactly elsewhere. Both tests decide i5Grid behaviour in different places.
      if(file.getClassType().equalsIgnoreCase("i5Grid"))
       {
        colorContextTable = new IconContextTable(this);
      }
    else
     {
    	colorContextTable = new ColorContextTable(this);
    }
        tablePane = new WorkbenchScrollPane(colorContextTable);
        tablePane.setMinimumSize(new Dimension(150, 100));
        tablePane.setPreferredSize(new Dimension(300, 250));

        addColumnButton.addActionListener(this);
        addRowButton.addActionListener(this);
        insertColumnButton.addActionListener(this);
        insertRowButton.addActionListener(this);
        deleteColumnButton.addActionListener(this);
        deleteRowButton.addActionListener(this);
        // clearIconButton is wired only for the i5Grid doc type, matching createButtonPanel, which
        // places it only under the same test.
        if(this.fileType.equals("i5Grid"))
         {
                clearIconButton.addActionListener(this);
        }
        renameColumnButton.addActionListener(this);
        evaluateGridButton.addActionListener(this);
        // The combo's index is used as the match type: 0 string, 1 regex, 2 double, 3 integer, 4
        // long, following MATCH_MODES order.
        valueMatchModeBox = new JComboBox(MATCH_MODES);
        valueMatchModeBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                  {
               // For i5Grid, the string/number mode box stays enabled for every type except regex
               // (index 1). Otherwise it is enabled only for plain string matching (index 0). The
               // listener reads stringMatchModeBox when it fires, so that box only has to exist
               // before the first selection change.
               if(fileType.equals("i5Grid"))
                 {
                   stringMatchModeBox.setEnabled(valueMatchModeBox.getSelectedIndex() != 1);
                   }
                 else
                  {
                      stringMatchModeBox.setEnabled(valueMatchModeBox.getSelectedIndex() == 0);
                }
               }
            });
        valueField = new WorkbenchTextField(30);
        fromValueField = new WorkbenchTextField(30);
        toValueField = new WorkbenchTextField(30);
   		// Starts with the number modes, but createPanelDialog replaces the model before every
   		// dialog.
   		stringMatchModeBox = new JComboBox(NUMBER_MATCH_MODES);
       stringMatchModeBox.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
                // The selected mode is matched by display name. In-between switches input to the
                // from/to pair and disables the single value field. Any other mode does the
                // reverse.
                if(stringMatchModeBox.getSelectedItem().toString().equals(ContextParserUtils.NUMBERMATCHMODES.INBETWEEN.getName()))
               {
                   valueField.setEnabled(false);
                   fromValueField.setEnabled(true);
                   toValueField.setEnabled(true);
               }
                else
                {
                    valueField.setEnabled(true);
                    fromValueField.setEnabled(false);
                    toValueField.setEnabled(false);
                }
            }
        });
   }

    /**
     * Builds topPanel as three stacked rows: the thresholds label, the table (the only row that
     * takes extra space in both directions), and the button panel.
     */
    protected void layoutObjects()
    {
        topPanel = new JPanel();
        topPanel.setLayout(new GridBagLayout());
      	GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallSquareInsets;
        
        c.gridy = 0;
        c.gridwidth = 2;
        JLabel thresholdLabel = new JLabel(Workbench.getLocalizer().getLabel("XFLD_THRESHOLDS"));
        topPanel.add(thresholdLabel, c);

        c.gridy++;
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        topPanel.add(tablePane, c);

        c.gridy++;
        c.weighty = 0.0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 2;
        topPanel.add(createButtonPanel(), c);
    }

    /**
     * Each button pair shares a gridx while gridy stays RELATIVE, so the second button stacks
     * below the first. This gives columns such as add column over add row.
     */
    private JPanel createButtonPanel()
    {
      	JPanel panel = new JPanel(new GridBagLayout());
      	GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallSquareInsets;
          c.gridx = 0;
          panel.add(addColumnButton, c);
          panel.add(addRowButton, c);
          c.gridx = 1;
          panel.add(insertColumnButton, c);
          panel.add(insertRowButton, c);
          c.gridx = 2;
          panel.add(deleteColumnButton, c);
          panel.add(deleteRowButton, c);
          c.gridx = 3;
          panel.add(renameColumnButton, c);
          panel.add(evaluateGridButton, c);
          if(fileType.equals("i5Grid"))
           {
          c.gridx = 4;
            panel.add(clearIconButton, c);
        }
       return panel;
    }

    /**
     * Reads the four match strings from the template, falls back to defaults for a new one, builds
     * the matching table model, then assembles the chooser and editor into a split pane. It reads
     * the template through getFile(), while the chooser is populated from the category and file
     * arguments.
     */
    public void populate(ICategory category, IFileInfo file)
    {
        TemplateInfo template = (TemplateInfo) getFile();
        String matchColumns = "";
        String matchColors = "";
        String matchIcons = "";
        String matchValues = "";
        if(template != null)
         {
            matchColumns = template.getValue("MatchColumns");
            matchColors = template.getValue("MatchColors");
            matchIcons = template.getValue("MatchIcons");
            matchValues = template.getValue("MatchValues");
        }
      else     // in case of new templates, populate table with defaults
       {
            // The defaults give three columns, three colors and nine values, one 3 by 3 grid.
            // matchIcons stays empty for them.
            matchColumns = "ColumnA,ColumnB,ColumnC";
           matchColors = "#FFFFFF,#00AAEE,#000000";
            matchValues = "Value1,Value2,Value3,Value1,Value2,Value3,Value1,Value2,Value3";
        }
        if(this.file.getClassType().equalsIgnoreCase("i5Grid"))
        {
            // The model type is chosen by the same case-insensitive class-type test used for the
            // table in createLayoutObjects.
            colorContextTable.setModel(new IconContextTableModel(this,matchColumns, matchColors, matchIcons, matchValues, colorContextTable));
        }
        else
        {
         	colorContextTable.setModel(new  ColorContextTableModel(this,matchColumns, matchColors, matchValues, colorContextTable));
        }
                
        topPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

       // The parameter panel sits in row 0 at its natural size. topPanel in row 1 takes all extra
       // height and width.
       JPanel bottomPanel = new ParameterPanel((TemplateCategory) category, false);
      	JPanel innerPanel = new JPanel(new GridBagLayout());
      	GridBagConstraints f = new GridBagConstraints();
        f.gridy = 0;
        f.weightx = 1.0;
        f.weighty = 0.0;
        f.fill = GridBagConstraints.NONE;
        f.anchor = GridBagConstraints.LINE_START;
        innerPanel.add(bottomPanel, f);

        f.gridy = 1;
        f.weightx = 1.0;
        f.weighty = 1.0;
        f.fill = GridBagConstraints.BOTH;
        innerPanel.add(topPanel, f);

        JComponent chooser = null;
        // Only one chooser is live per panel. It becomes this panel's sourceList, which the column
        // buttons and the table actions read.
        if(((TemplateCategory) category).showPenList())
        {
          // Pen list mode hides the rename button and relabels the column buttons for pens.
          // penList makes those buttons refuse to act without a selection.
          PenListPanel panel = new PenListPanel();
            chooser = panel;
            sourceList = panel;
            renameColumnButton.setVisible(false);
            addColumnButton.setText(Workbench.getLocalizer().getLabel("XBUT_ADD_PEN"));
            insertColumnButton.setText(Workbench.getLocalizer().getLabel("XBUT_INSERT_PEN"));
            deleteColumnButton.setText(Workbench.getLocalizer().getLabel("XBUT_DELETE_PEN"));
            penList = true;
        }
        else
        {
          // Query column mode shows the rename button and restores the column labels. A null
          // selection is passed through to the table action.
          QueryColumnPickerPanel columnPickerPanel = new QueryColumnPickerPanel(QueryColumnPickerPanel.VERTICAL_LAYOUT);
            columnPickerPanel.populate(category, file);
            chooser = columnPickerPanel;
            sourceList = columnPickerPanel;
            renameColumnButton.setVisible(true);
            addColumnButton.setText(Workbench.getLocalizer().getLabel("XBUT_ADD_COLUMN"));
            insertColumnButton.setText(Workbench.getLocalizer().getLabel("XBUT_INSERT_COLUMN"));
            deleteColumnButton.setText(Workbench.getLocalizer().getLabel("XBUT_DELETE_COLUMN"));
            penList = false;
            columnPickerPanel.setToolTipText(Workbench.getLocalizer().getLabel("XFLD_QUERY_TEMPLATE"));
        }

        topPanel.setToolTipText(Workbench.getLocalizer().getLabel("XFLD_THRESHOLDS"));

        JSplitPane aSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, chooser, innerPanel);
        // The divider starts at the chooser's minimum width, so the editor side gets the remaining
        // space.
        aSplitPane.setDividerLocation(chooser.getMinimumSize().width);

        setLayout(new BorderLayout());
        add(aSplitPane, BorderLayout.CENTER);
        repaint();
    }

    /**
     * Attaches a listener to the model installed by populate. A model set later would not be
     * observed, so this must run after populate. Each table change rewrites all of the template's
     * match keys from the model's own serialisation.
     */
    public void setupTemplateUpdaters()
    {
    if(file.getClassType().equalsIgnoreCase("i5Grid"))
     {
        colorContextTable.getModel().addTableModelListener(new TableModelListener()
       {
         public void tableChanged(TableModelEvent e)
          {
            // If there is no template there is nothing to write back to, and edits stay only in
            // the table model.
            TemplateInfo template = (TemplateInfo) getFile();
            if(template != null)
             {
                // The event source is cast to the model type matching this branch, so the branch
                // must agree with the model chosen in populate.
                template.setValue("MatchColumns", ((IconContextTableModel) e.getSource()).getMatchColumns());
                 template.setValue("MatchColors", ((IconContextTableModel) e.getSource()).getMatchColors());
                template.setValue("MatchIcons", ((IconContextTableModel) e.getSource()).getMatchIcons());
                template.setValue("MatchValues", ((IconContextTableModel) e.getSource()).getMatchValues());
            }
         }
     }    );
  }
   else
  {
       colorContextTable.getModel().addTableModelListener(new TableModelListener()
       {
            public void tableChanged(TableModelEvent e)
           {
               TemplateInfo template = (TemplateInfo) getFile();
               if(template != null)
              {
                   template.setValue("MatchColumns", ((ColorContextTableModel) e.getSource()).getMatchColumns());
                   template.setValue("MatchColors", ((ColorContextTableModel) e.getSource()).getMatchColors());
                   template.setValue("MatchValues", ((ColorContextTableModel) e.getSource()).getMatchValues());

          }
        }
    }    );
  }
}

    /**
     * Copies the selected cell into the shared valueField, and for MatchValue cells into
     * valueMatchModeBox, so the editor controls follow the table selection.
     */
    public class SelectionListener implements ListSelectionListener
   {
    JTable table;

    SelectionListener(JTable table)
     {
        this.table = table;
    }

    public void valueChanged(ListSelectionEvent e)
      {
        // Intermediate events during a drag are skipped. Only the final selection updates the
        // fields.
        if(!e.getValueIsAdjusting())
            {
            int row = table.getSelectedRow();
          	int col = table.getSelectedColumn();
            Object val = table.getModel().getValueAt(row, col);
            if(val instanceof String)
             {
                valueField.setText((String) val);
            }
            else if(val instanceof MatchValue)
             {
                // The stored match type is used directly as the combo index, so it must lie within
                // MATCH_MODES, 0 to 4.
                valueMatchModeBox.setSelectedIndex(((MatchValue) val).getMatchType());
                valueField.setText(((MatchValue) val).getValue());
            }
        }
    }
}

    /**
     * Captures the table selection and the chooser's selected item before dispatching, so every
     * table action gets the same row, column and name.
     */
    public void actionPerformed(ActionEvent e)
    {
              int selectedRow = colorContextTable.getSelectedRow();
         	int selectedColumn = colorContextTable.getSelectedColumn();
        Object item = null;
        if(sourceList != null)
            item = sourceList.getSelectedItem();

        if(e.getSource() == addRowButton)
          {
            ColorContextTableAction.performAction(colorContextTable, selectedRow, selectedColumn, ColorContextTableAction.ADD_ROW);
        }
        else if(e.getSource() == addColumnButton)
          {
            // Only pen list mode treats a missing selection as an error. In column mode a null
            // name reaches the action. The item is cast to String, so the chooser must yield a
            // String or null.
            if(item == null && penList)
           {
                WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("MUST_SELECT_PEN"));
                return;
            }
            ColorContextTableAction.performAction(colorContextTable, selectedRow, selectedColumn, ColorContextTableAction.ADD_COLUMN, (String) item);
        }
      else if(e.getSource() == insertColumnButton)
        {
            if(item == null && penList)
           {
                WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("MUST_SELECT_PEN"));
                return;
            }
            ColorContextTableAction.performAction(colorContextTable, selectedRow, selectedColumn, ColorContextTableAction.INSERT_COLUMN, (String) item);
        }
        else if(e.getSource() == insertRowButton)
           {
            ColorContextTableAction.performAction(colorContextTable, selectedRow, selectedColumn, ColorContextTableAction.INSERT_ROW);
        }
        else if(e.getSource() == deleteColumnButton)
         {
            ColorContextTableAction.performAction(colorContextTable, selectedRow, selectedColumn, ColorContextTableAction.DELETE_COLUMN);
        }
        else if(e.getSource() == deleteRowButton)
           {
            ColorContextTableAction.performAction(colorContextTable, selectedRow, selectedColumn, ColorContextTableAction.DELETE_ROW);
        }
        else if(e.getSource() == renameColumnButton)
        {
            ColorContextTableAction.performAction(colorContextTable, selectedRow, selectedColumn, ColorContextTableAction.RENAME_COLUMN);
        }
        else if(e.getSource() == clearIconButton)
        {
            ColorContextTableAction.performAction(colorContextTable, selectedRow, selectedColumn, ColorContextTableAction.CLEAR_ICON);
        }
        else if(e.getSource() == evaluateGridButton)
        {
            ColorContextTableAction.performAction(colorContextTable, selectedRow, selectedColumn, ColorContextTableAction.EVALUATE_GRID);
        }
    }

    /**
     * Builds the dialog body from the shared controls. Row 0 holds the match mode. Unless
     * showValueMatchOnly is set, it adds rows for the string/number mode and the value, and for
     * i5Grid a single extra row holding the from and to fields side by side.
     */
    public JPanel createValuePanel(boolean showValueMatchOnly)
     {
        JPanel panel = new JPanel(new GridBagLayout());
      	GridBagConstraints c = new GridBagConstraints();
     
        c.gridy = 0;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.LINE_START;
        // Weights of 0.01 for labels and 0.99 for controls give nearly all extra width to the
        // control column.
        c.weightx = 0.01;
        c.weighty = 0.01;
        c.fill = GridBagConstraints.NONE;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_MATCH_MODE", valueMatchModeBox), c);
        c.weightx = 0.99;
        c.weighty = 0.01;
        valueMatchModeBox.setPreferredSize(new Dimension(175, 23));
        panel.add(valueMatchModeBox, c);

        if(!showValueMatchOnly)
         {
            c.gridy++;
            c.weightx = 0.01;
            c.weighty = 0.01;
            c.ipadx = 0;

            panel.add(Workbench.getLocalizer().getJLabel("XFLD_STRING_MATCH", stringMatchModeBox), c);
            c.weightx = 0.99;
            c.weighty = 0.01;
            stringMatchModeBox.setPreferredSize(new Dimension(175, 23));
            panel.add(stringMatchModeBox, c);

            c.gridy++;
            c.weightx = 0.01;
            c.weighty = 0.01;
            c.ipadx = 0;
            panel.add(Workbench.getLocalizer().getJLabel("XFLD_VALUE", valueField), c);
            c.weightx = 0.99;
            c.weighty = 0.01;
            // fill stays HORIZONTAL for the value field and every control added after it,
            // including the i5Grid from/to fields.
            c.fill = GridBagConstraints.HORIZONTAL;
            valueField.setPreferredSize(new Dimension(300, 23));
          	panel.add(valueField, c);
          	if(this.fileType.equals("i5Grid"))
           {
           c.gridy++;
          c.weightx = 0.01;
         c.weighty = 0.01;
           c.ipadx = 0;
           panel.add(Workbench.getLocalizer().getJLabel("XFLD_FROMVALUE", fromValueField), c);
         c.weightx = 0.99;
          c.weighty = 0.01;
          c.fill = GridBagConstraints.HORIZONTAL;
            fromValueField.setPreferredSize(new Dimension(175, 23));
            panel.add(fromValueField, c);
           c.weightx = 0.01;
            c.weighty = 0.01;
            c.ipadx = 0;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(Workbench.getLocalizer().getJLabel("XFLD_TOVALUE", toValueField), c);
            c.weightx = 0.99;
            c.weighty = 0.01;
            c.fill = GridBagConstraints.HORIZONTAL;
            toValueField.setPreferredSize(new Dimension(175, 23));
            panel.add(toValueField, c);
          }
       }
        return panel;
    }

    /**
     * Opens the value dialog for one cell and keeps reopening it until the input validates or the
     * user cancels. The column's type comes from its top row and is -1 when that row gives none.
     */
    public void showValuePopup(int rowIndex, int columnIndex)
    {
        int columnType = getTopRowColumnType(columnIndex);
     	Object o = ((ColorContextTableModel) colorContextTable.getModel()).getRawValueAt(rowIndex, columnIndex);
     
        MatchValue value = null;
        if(o != null)
         {
            if(o instanceof MatchValue)
             {
                value = (MatchValue) o;
              }
          else
            {
           // A plain string cell is parsed with the column's type and string match type 0.
           value = ContextParserUtils.parseMatchValue(columnType, 0, String.valueOf(o));
            }
        }
        boolean wasNull = false;
        // An empty or unparsable cell starts as a new value carrying the column's type. wasNull
        // then unlocks the match mode for it.
        if(value == null)
        {
            value = new MatchValue();
          value.setMatchType(columnType);
            wasNull = true;
        }
        boolean validData = false;
        
       value.setChartType(this.fileType);
      int type = value.getMatchType();
        String var = value.getValue();
      int stringType = value.getStringMatchType();
        while(!validData)
         {
          WorkbenchOKCancelDialog dialog = createPanelDialog(false,type, value);
         // Match mode can be changed only for an untyped column or an empty cell. Otherwise it
         // stays locked to the column type.
         valueMatchModeBox.setEnabled(columnType == -1 || wasNull);
            dialog.setTitle(Workbench.getLocalizer().getLabel("XTIT_CONTEXT_VALUE"));
            dialog.show();
         	if(dialog.bWasOKPressed)
            {
         	// The indices are read from the shared combos after the dialog closes, so they hold
         	// the user's final choices.
         	stringType = stringMatchModeBox.getSelectedIndex();
                	type = valueMatchModeBox.getSelectedIndex();
                if(this.fileType.equals("i5Grid"))
                {
                if(stringMatchModeBox.getSelectedItem().toString().equals(ContextParserUtils.NUMBERMATCHMODES.INBETWEEN.getName()))
                {
                // In-between joins the bounds with '@': from "10" and to "20" give "10@20".
                var = fromValueField.getText() + "@" + toValueField.getText();
               }
               else
               {
               var = valueField.getText();
               }
            }
            else
              {
               var = valueField.getText();
                }
             	// Unescaped commas and semicolons get a preceding backslash: "a,b" becomes "a\,b"
             	// and "a\,b" stays as is. A separator at index 0 is never escaped because of the i
             	// > 0 test.
             	if(var.indexOf(',') > -1 || var.indexOf(';') > -1)
                 {
                 	StringBuffer newval = new StringBuffer();
                    int n = var.length();
                 
                    for(int i = 0; i < n; i++)
                   {
                       char ch = var.charAt(i);
                        if(i > 0)
                          {
                           if(ch == ';' || ch == ',')
                           {
                      // escape separators that are not already escaped
                            char preceding = var.charAt(i - 1);
                            	if(preceding != '\\')
                                {
                                    newval.append('\\');
                              }
                            }
                    }
                 newval.append(ch);
                    }
                    var = newval.toString();

                }
                // The chart type is handed to ContextParserUtils before parsing, so parsing
                // applies the rules for this doc type.
                ContextParserUtils.setChartType(fileType);
                	MatchValue val = ContextParserUtils.parseMatchValue(type, stringType, var);
                try
                {
                    if (!StringUtil.isNullOrEmpty(fileType) && fileType.equals("i5Grid"))
                    {
                        // For i5Grid, in-between values (string match type 3) bypass validation.
                        // Every other combination is validated.
                        if (stringType != 3) {
                            ContextParserUtils.validateMatchValue(val);
                        }
                    }
                    else
                        ContextParserUtils.validateMatchValue(val);
                    validData = true;
                }
                catch(Exception ex)
                {
                    // The error text joins a fixed prefix with the localized form of the exception
                    // message, and validData false sends the loop back to the dialog.
                    WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("CONFIGURED_MATCH_VALUE_INVALID") + ": " + Workbench.getLocalizer().getError(ex.getLocalizedMessage()));
                    validData = false;
                }
                // The parsed value is written to the cell only when validation passed. A
                // failure only reopens the dialog.
                if(validData)
                    colorContextTable.getModel().setValueAt(val, rowIndex, columnIndex);
            }
            else
            {
                validData = true;
            }
        }
        // The shared match-mode box was possibly disabled for this cell. It is re-enabled so the
        // next dialog and the selection listener start from an enabled state.
        valueMatchModeBox.setEnabled(true);


    }

/**
 * Prepares the shared controls for a value and wraps them in a new OK/Cancel dialog. The combo
 * model is replaced before its index is set, so the index refers to the new list. Setting the
 * indices fires the listeners that enable or disable the fields.
 */
public WorkbenchOKCancelDialog createPanelDialog(boolean showMatchOnly,int columnType,MatchValue value )
     {
        WorkbenchOKCancelDialog dialog            = new WorkbenchOKCancelDialog(WorkbenchFrame.getInstance());
      if(this.fileType.equals("i5Grid"))
       {
        // Match types 2, 3 and 4 are double, integer and long in MATCH_MODES order, and they get
        // the number modes. String and regex get the string modes.
        if (value.getMatchType() == 2 || value.getMatchType() == 3 || value.getMatchType() == 4)
        {
        stringMatchModeBox.setModel(new DefaultComboBoxModel(NUMBER_MATCH_MODES));
       }
        else
        {
            stringMatchModeBox.setModel(new DefaultComboBoxModel(STRING_MATCH_MODES));
        }

        // String match type 3 is in-between. The value string is split on '-' to fill the bounds:
        // "10-20" gives from "10" and to "20", and the single field is cleared.
        if(value.getStringMatchType() ==3)
        {
            this.fromValueField.setText(value.getValueString().split("-")[0]);

            this.toValueField.setText(value.getValueString().split("-")[1]);
            this.valueField.setText("");
        }
        else
        {
            this.valueField.setText(value.getValueString());
            this.fromValueField.setText("");
            this.toValueField.setText("");
        }
           // The i5Grid dialog is taller than the other (180 against 150) to fit the extra from/to
           // row.
           dialog.setSize(450,180);
        }


     	else
       {
         stringMatchModeBox.setModel(new DefaultComboBoxModel(STRING_MATCH_MODES));
        this.valueField.setText(value.getValueString());
        dialog.setSize(450,150);
      	}

       valueMatchModeBox.setSelectedIndex(value.getMatchType());
        stringMatchModeBox.setSelectedIndex(value.getStringMatchType());
        dialog.setLayout(new BorderLayout());
    	// The shared controls are added to a freshly built panel on each call. Swing removes a
    	// component from its previous parent on add, so each control sits only in the newest
    	// dialog.
    	dialog.getContentPane().add(this.createValuePanel(showMatchOnly),BorderLayout.CENTER);
    	dialog.getContentPane().add(dialog.getOKPanel(), BorderLayout.PAGE_END);
        return dialog;
    }

    /**
     * Reads the shared combo, so it reports the last selection made in any dialog or by the
     * selection listener.
     */
    public int getValueMatchModeIndex()
    {
        return valueMatchModeBox.getSelectedIndex();
    }

    /**
     * Row 0 of a column decides its type. A MatchValue gives its own type, and any other value is
     * parsed from its string form. A null cell or a failed parse leaves -1, which showValuePopup
     * treats as an untyped column.
     */
    public int getTopRowColumnType(int columnIndex)
    {
        int columnType = -1;
    	Object topRow = colorContextTable.getModel().getValueAt(0, columnIndex);
    	if(topRow != null)
        {
            MatchValue topRowValue = null;
            if(topRow instanceof MatchValue)
                topRowValue = (MatchValue) topRow;
         	else
           		topRowValue = ContextParserUtils.parseMatchValue(String.valueOf(topRow));
        	if(topRowValue != null)
                columnType = topRowValue.getMatchType();
        }
     	return columnType;
    }
    /**
     * The column button labels set here are replaced in populate with pen labels when the pen list
     * is shown.
     */
    private JButton      addColumnButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD_COLUMN"));
    private JButton      addRowButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD_ROW"));
    private JButton      insertColumnButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_INSERT_COLUMN"));
    private JButton      insertRowButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_INSERT_ROW"));
    private JButton      deleteColumnButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE_COLUMN"));
    private JButton      deleteRowButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE_ROW"));
   /**
    * Always created, but wired and placed only for the i5Grid doc type.
    */
   private JButton      clearIconButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_ICON"));


    private JButton      renameColumnButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_RENAME_COLUMN"));
    private JButton      evaluateGridButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_EVALUATE"));

    private JPanel       topPanel = null;

     /**
      * Holds either a ColorContextTable or an IconContextTable, chosen in createLayoutObjects by
      * the file's class type.
      */
     private ColorContextTable     colorContextTable       = null;
    private JScrollPane            tablePane              = null;

    /**
     * Order matters: a position here is the numeric match type stored in MatchValue and used as
     * the combo index.
     */
    private static final String[]  MATCH_MODES =
    {
        ContextParserUtils.MATCHMODES.STRING.getName(),
      	ContextParserUtils.MATCHMODES.REGEX.getName(),
        ContextParserUtils.MATCHMODES.DOUBLE.getName(),
        ContextParserUtils.MATCHMODES.INTEGER.getName(),
      	ContextParserUtils.MATCHMODES.LONG.getName()
    };

   /**
    * STRING_MATCH_MODES and NUMBER_MATCH_MODES share index meaning at 0 (exact match), so a stored
    * string match type stays valid when createPanelDialog swaps the combo model.
    */
   private static final String[] STRING_MATCH_MODES =
    {
        ContextParserUtils.STRINGMATCHMODES.EXACTMATCH.getName(),//                0
         ContextParserUtils.STRINGMATCHMODES.SUBSTRING.getName()//                    1

};

 private static final String[] NUMBER_MATCH_MODES =
    {
      ContextParserUtils.NUMBERMATCHMODES.EXACTMATCH.getName(),//                0
      ContextParserUtils.NUMBERMATCHMODES.LESSTHAN.getName(),//                 1
        ContextParserUtils.NUMBERMATCHMODES.GREATERTHAN.getName(),//             2
         ContextParserUtils.NUMBERMATCHMODES.INBETWEEN.getName()//                 3
};

    private JComboBox    stringMatchModeBox = null;
    private JComboBox    valueMatchModeBox  = null;
    private JTextField   valueField         = null;
    private JTextField   fromValueField = null;
    private JTextField   toValueField = null;
    /**
     * The template's doc type, set in the constructor. Exact equality with "i5Grid" turns on the
     * icon, clear and range features.
     */
    private String       fileType = null;


}
