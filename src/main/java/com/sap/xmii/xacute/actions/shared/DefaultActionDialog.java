/*
 * Builds a modal editor dialog for a transaction step's action, with one labelled field per action
 * input. setAction reads the input names and current values into actionInputMap and picks a Swing
 * component class per value type. createLayoutObjects then creates those components by reflection,
 * prepareDialog sets title and size from the map, and layoutMainPanel places label/field rows
 * above the OK/Cancel panel. performOK copies edited text back into the action by matching each
 * component's name to its map key.
 */
package com.sap.xmii.xacute.actions.shared;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.xacute.core.ActionReflectionTemplate;
import com.sap.xmii.xacute.core.IntrospectionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.OKCancelButtonPanel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

public class DefaultActionDialog extends AbstractActionDialog {

	/**
	 * Maps each input name to its ReflectedSwingObject; filled by setAction and read by every
	 * later step, so setAction must run first.
	 */
	private HashMap actionInputMap;

	private JTable propertyTable;

	private DefaultTableModel propertyTableModel;

	public DefaultActionDialog(JDialog frame, Object parentObject, Transaction trans, Step step) {
		super(frame, parentObject, trans, step);
	}

	public DefaultActionDialog(JFrame frame, Object parentObject, Transaction trans, Step step) {
		super(frame, parentObject, trans, step);
	}

	@Override
	protected void createDialog(Object parentObject) {

		try {
			// The order matters: prepareDialog reads the map size, and createLayoutObjects creates
			// the map when the action supplied no inputs, so it runs before prepareDialog.
			setAction(parentObject);
			createLayoutObjects();
			prepareDialog();

			if (okPanel == null)
				okPanel = new OKCancelButtonPanel(this, localizer);

			layoutMainPanel();

			center();
			requestFocusInWindow();

			// Closing the window does nothing by itself; the listener below routes it through
			// performCancel, the same path as Escape.
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent we) {
					performCancel();
				}
			});

			getRootPane().setDefaultButton(okPanel.getOKButton());

			okPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
					"escape");
			okPanel.getActionMap().put("escape", new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					performCancel();
				}
			});
		} catch (Exception e) {
			WorkbenchOptionPane.showErrorDialog(this, e);
		}

		// pack() runs after prepareDialog, so the window is resized to its preferred size even
		// after setSize.
		setModal(true);
		pack();
	}

	@Override
	protected void prepareDialog() {
		// The title key is built from the simple class name, e.g. an action class a.b.MyAction
		// gives "XTIT_MYACTION".
		String fullActionClassName = getAction().getClass().getName();
		String actionClassName = fullActionClassName.substring(fullActionClassName.lastIndexOf(".") + 1,
				fullActionClassName.length());
		// Locale.ENGLISH keeps the uppercasing independent of the user's locale, so the key does
		// not change with language settings.
		setTitle(localizer.getLabel("XTIT_" + actionClassName.toUpperCase(Locale.ENGLISH)));

		// Sizing by input count: 13 or more inputs give 700x768, exactly 1 gives 600x100, and 5
		// give 600x325 (65 pixels per input).
		if (actionInputMap.keySet().size() > 12)
			setSize(700, 768);
		else if (actionInputMap.keySet().size() == 1)
			setSize(600, 100);
		else
			setSize(600, (actionInputMap.keySet().size()) * 65);
	}

	@Override
	public void createLayoutObjects() {
		if (actionInputMap == null)
			actionInputMap = new HashMap();
		Set keys = actionInputMap.keySet();
		Iterator i = keys.iterator();
		try {
			while (i.hasNext()) {
				String key = (String) i.next();
				ReflectedSwingObject sobj = (ReflectedSwingObject) actionInputMap.get(key);
				// Components are created by their no-argument constructor and named after the
				// input, and performOK uses that name to find the map entry again.
				sobj.setSwingComponent((Component) sobj.getSwingComponentType().newInstance());
				sobj.getSwingComponent().setName(sobj.getName());

				if (sobj.getValue() != null) {
					if (sobj.getSwingComponentType().equals(JTextField.class))
						((JTextField) sobj.getSwingComponent()).setText(sobj.getValue().toString());

					if (sobj.getSwingComponentType().equals(JTextArea.class)) {
						((JTextArea) sobj.getSwingComponent()).setText(sobj.getValue().toString());
						((JTextArea) sobj.getSwingComponent()).setRows(10);
						((JTextArea) sobj.getSwingComponent()).setColumns(10);
					}

					if (sobj.getSwingComponentType().equals(JCheckBox.class)) {
						// The cast holds because setSwingComponentType chooses JCheckBox only for
						// Boolean values.
						Boolean bool = (Boolean) sobj.getValue();
						((JCheckBox) sobj.getSwingComponent()).setSelected(bool.booleanValue());
					}
				}
			}
		} catch (Exception ex) {
			// An exception ends the loop, so entries after the failing one keep no component.
			ConsoleLogger.error(ex);
		}
	}

	@Override
	public void layoutMainPanel() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// gridy is incremented before each row, so the first row lands at gridy 1.
		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;

		Set keys = actionInputMap.keySet();
		Iterator i = keys.iterator();

		try {
			// Rows follow the HashMap's iteration order, not the order in which Inputs returned
			// the names.
			while (i.hasNext()) {
				String key;
				ReflectedSwingObject property;

				c.gridy++;

				key = (String) i.next();
				property = (ReflectedSwingObject) actionInputMap.get(key);

				// The label takes little extra width and keeps its natural size at the start of
				// the row, while the field takes the remaining width.
				c.weightx = .1;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.LINE_START;

				mainPanel.add(new JLabel(property.getLocalizedName() + ":"), c);

				if (property.getSwingComponentType().equals(JTextField.class)) {
					c.weightx = 1.0;
					c.fill = GridBagConstraints.HORIZONTAL;
					mainPanel.add(property.getSwingComponent(), c);
				} else if (property.getSwingComponentType().equals(JTextArea.class)) {
					c.weightx = 1.0;
					c.weighty = 0.3;
					c.fill = GridBagConstraints.BOTH;
					mainPanel.add(new WorkbenchScrollPane(property.getSwingComponent()), c);
				}
			}
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
		}

		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.standardSquareInsets;
		d.gridy = 0;
		d.weightx = 1.0;
		// The input panel gets most of the extra height, 0.9 against 0.1 for the button row.
		d.weighty = 0.9;
		d.fill = GridBagConstraints.BOTH;
		getContentPane().add(mainPanel, d);

		d.gridy = 1;
		d.weightx = 1.0;
		d.weighty = 0.1;
		d.fill = GridBagConstraints.VERTICAL;
		d.anchor = GridBagConstraints.LINE_END;
		getContentPane().add(okPanel, d);
	}

	@Override
	public boolean performOK() {
		Container container = getContentPane();
		Component[] components = container.getComponents();

		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JPanel) {
				JPanel panel = (JPanel) components[i];
				Component[] panelComponents = panel.getComponents();

				for (int j = 0; j < panelComponents.length; j++) {
					Component comp = panelComponents[j];
					// Text areas sit inside scroll panes, so the viewport view is unwrapped before
					// the type test.
					if (comp instanceof JScrollPane)
						comp = ((JScrollPane) comp).getViewport().getView();
					if (comp instanceof JTextField || comp instanceof JTextArea) {
						// Looks up the entry by the component name set in createLayoutObjects;
						// values are written back as the raw text String.
						ReflectedSwingObject sobj = (ReflectedSwingObject) actionInputMap.get(comp
								.getName());
						sobj.setValue(((JTextComponent) comp).getText());
						try {
							IntrospectionUtilities.Set(getAction(), sobj.getName(), sobj.getValue());
						} catch (NullPointerException ex) {
							ConsoleLogger.error(ex);
							// Returns false as soon as one input cannot be set, so inputs later in
							// the walk are not written.
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	@Override
	public void setAction(Object obj) {
		super.setAction(obj);

		// Two action kinds are supported with the same reading logic; any other object leaves the
		// map untouched.
		if (obj instanceof ActionReflectionTemplate) {
			/*
			 * list of inputs for the action
			 */
			String inputs[] = ((ActionReflectionTemplate) obj).Inputs(getTransaction());

			/*
			 * list of outputs for the action
			 */
			((ActionReflectionTemplate) obj).Outputs(getTransaction());

			for (int i = 0; i < inputs.length; i++) {
				// The current value decides the editor type: a null value gets an empty text
				// field.
				Object value = ((ActionReflectionTemplate) obj).Get(getTransaction(), inputs[i]);
				ReflectedSwingObject sobj = new ReflectedSwingObject();
				// The id records the input's position in the Inputs array.
				sobj.setId(i);
				sobj.setName(inputs[i]);

				if (value != null) {
					sobj.setValue(value);
					sobj.setSwingComponentType(value.getClass());
				} else {
					sobj.setValue(null);
					sobj.setSwingComponentType(JTextField.class);
				}

				if (actionInputMap == null)
					actionInputMap = new HashMap();

				// A repeated input name replaces the earlier entry, so only its last occurrence is
				// kept.
				actionInputMap.put(inputs[i], sobj);
			}
		}

		else if (obj instanceof NewActionWrapper) {
			NewActionWrapper wrapper = (NewActionWrapper) obj;
			String inputs[] = wrapper.Inputs(getTransaction());

			/*
			 * list of outputs for the action
			 */
			wrapper.Outputs(getTransaction());

			for (int i = 0; i < inputs.length; i++) {
				Object value = wrapper.Get(getTransaction(), inputs[i]);
				ReflectedSwingObject sobj = new ReflectedSwingObject();
				sobj.setId(i);
				sobj.setName(inputs[i]);

				if (value != null) {
					sobj.setValue(value);
					sobj.setSwingComponentType(value.getClass());
				} else {
					sobj.setValue(null);
					sobj.setSwingComponentType(JTextField.class);
				}

				if (actionInputMap == null)
					actionInputMap = new HashMap();

				actionInputMap.put(inputs[i], sobj);
			}
		}
	}

	/**
	 * Holds one action input: its name, current value, the component class chosen for it and the
	 * component instance once created.
	 */
	private final class ReflectedSwingObject {

		private int id;

		private String name;

		private Object value;

		private Class swingComponentType;

		private Component swingComponent;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public Component getSwingComponent() {
			return swingComponent;
		}

		public void setSwingComponent(Component swingComponent) {
			this.swingComponent = swingComponent;
		}

		public String getLocalizedName() {
			// The field label key is the uppercased input name with a prefix, e.g. input "Url"
			// gives "XFLD_URL".
			return localizer.getLabel("XFLD_" + getName().toUpperCase(Locale.ENGLISH));
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public Class getSwingComponentType() {
			return swingComponentType;
		}

		public void setSwingComponentType(Class objectType) {
			// Only Boolean maps to a check box and XMLDataType to a text area; String, Color and
			// every other class fall back to a text field.
			if (objectType.equals(String.class)) {
				swingComponentType = JTextField.class;
			} else if (objectType.equals(Boolean.class)) {
				swingComponentType = JCheckBox.class;
			} else if (objectType.equals(XMLDataType.class)) {
				swingComponentType = JTextArea.class;
			}

			else if (objectType.equals(Color.class)) {
				swingComponentType = JTextField.class;
			} else {
				swingComponentType = JTextField.class;
			}
		}
	}
}
