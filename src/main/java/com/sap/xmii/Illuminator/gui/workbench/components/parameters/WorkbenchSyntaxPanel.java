/*
 * Wraps a JSyntaxPanel text editor in a Swing panel and builds the edit menu, view menu and
 * right-click popup that act on it. The constructor creates the editor, then a CompoundUndoHandler
 * around its text pane that supplies the edit menu items and the popup, then adds keyboard
 * bindings and opens the popup on the platform's popup trigger. The view menu is built lazily
 * through getViewMenu, and building it also appends the line-number and word-wrap checkboxes to
 * the handler's popup. The find and replace actions share one dialog, created on first use. Text
 * formatting, key sorting and highlight toggling reach the open file through FileHolder's current
 * file.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.gui.syntax.misc.CompoundUndoHandler;
import com.sap.lhcommon.gui.syntax.misc.FindDialog;
import com.sap.lhcommon.gui.syntax.misc.GotoLineDialog;
import com.sap.lhcommon.gui.syntax.misc.TextUtilities;
import com.sap.lhcommon.gui.syntax.syntax.DocStatEvent;
import com.sap.lhcommon.gui.syntax.syntax.DocStatsListener;
import com.sap.lhcommon.gui.syntax.syntax.JSyntaxPanel;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.TransferActionListener;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.core.helpers.UserContentHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;

public class WorkbenchSyntaxPanel extends JPanel {
	

	/**
	 * The Edit menu.
	 */
	private JMenu editMenu = null;
	/**
	 * Built by the first getViewMenu call and null until then.
	 */
	private JMenu viewMenu = null;

	/**
	 * Created in createViewMenu, so it stays null until the view menu exists; its visibility is
	 * recomputed each time the view menu is selected.
	 */
	private JMenuItem sortItem = null;

	/**
	 * Handles edit actions and undos.
	 */
	private CompoundUndoHandler handler;

	/**
	 * The editor pane.
	 */
	private JSyntaxPanel editor;

	/**
	 * Shared by Find and Replace: whichever runs first creates it on tab 0 or 1, and later calls
	 * reuse it and switch tabs with setSelectedIndex.
	 */
	private FindDialog findDialog;

	/**
	 * The mode string is handed to JSyntaxPanel to choose its syntax; the editor starts with empty
	 * text.
	 */
	public WorkbenchSyntaxPanel(String mode) {
		buildGUI(mode, "");
	}

	/**
	 * Erases all undoable actions
	 */
	public void clearUndoHistory() {
		// After this, Undo and Redo have nothing to act on until new edits are recorded.
		handler.discardAllEdits();
	}

	/**
	 * Builds the GUI.
	 */
	private void buildGUI(String mode, String initialContent) {
		// The editor must exist first: the undo handler, menus and bindings below all attach to it
		// or to its text pane.
		editor = new JSyntaxPanel(mode);
		editor.getEditor().setText(initialContent);
		setLayout(new BorderLayout());
		add(editor, BorderLayout.CENTER);

		handler = new CompoundUndoHandler(editor.getEditor(), getLocalizationMap());

		// Needs the handler built above, because createEditMenu starts from handler.getEditMenu().
		editMenu = getEditMenu();
		addBindings();

		// The view menu appends its checkboxes to this popup later, after these items have
		// received the transfer listener, so those checkboxes do not get it.
		final JPopupMenu pop = handler.getPopupMenu();
		MenuElement[] elements = pop.getSubElements();

		// Add the transfer listener to all popup menu items.
		ActionListener trListener = TransferActionListener.getInstance();
		// Only JMenuItem elements get the listener; other sub-elements are skipped.
		for (int i = 0, n = elements.length; i < n; i++) {
			if (elements[i] instanceof JMenuItem)
				((JMenuItem) elements[i]).addActionListener(trListener);
		}

		// Both press and release are checked because Swing reports the popup trigger on press on
		// some platforms and on release on others; the clicked editor takes focus before the popup
		// opens.
		editor.getEditor().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					evt.getComponent().requestFocus();
					pop.show(evt.getComponent(), evt.getX(), evt.getY());
				}
			}

			public void mouseReleased(MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					evt.getComponent().requestFocus();
					pop.show(evt.getComponent(), evt.getX(), evt.getY());
				}
			}
		});
	}

	public JSyntaxPanel getSyntaxPanel() {
		return editor;
	}

	public JTextPane getEditor() {
		return editor.getEditor();
	}

	/**
	 * Shows the caret position as column : row / line count; for example column 5, row 3 of a
	 * 40-line text reads "5 : 3 / 40".
	 */
	@SuppressWarnings("serial")
	private class CaretListenerLabel extends JLabel implements DocStatsListener {

		public CaretListenerLabel(String label) {
			super(label, JLabel.RIGHT);
		}

		@SuppressWarnings("synthetic-access")
		public void docStatsChanged(final DocStatEvent e) {
			// The text update is queued onto the Swing event thread with invokeLater.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setText(e.getColPos() + " : " + e.getRowPos() + " / " + e.getLineCount()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
		}
	}

	/**
	 * Binds Ctrl+B, Ctrl+F, Ctrl+P and Ctrl+N to move the caret back, forward, up and down, using
	 * the JSyntaxPanel's default input map.
	 */
	protected void addBindings() {
		InputMap inputMap = editor.getInputMap();
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK);
		inputMap.put(key, DefaultEditorKit.backwardAction);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK);
		inputMap.put(key, DefaultEditorKit.forwardAction);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK);
		inputMap.put(key, DefaultEditorKit.upAction);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK);
		inputMap.put(key, DefaultEditorKit.downAction);
	}

	public JMenu getViewMenu() {
		if (viewMenu == null) {
			viewMenu = createViewMenu();
		}
		return viewMenu;
	}
	public JMenu getEditMenu() {
		if (editMenu == null) {
			editMenu = createEditMenu();
		}
		return editMenu;
	}

	public JPopupMenu getPopupMenu() {
		return handler.getPopupMenu();
	}

	/**
	 * Attaches the transfer listener only to the items the handler provided, then appends a
	 * separator, Find with Ctrl+F as its accelerator, and Replace.
	 */
	private JMenu createEditMenu() {
		JMenu menu = handler.getEditMenu();

		ActionListener alTransfer = TransferActionListener.getInstance();
		Component[] compArray = menu.getMenuComponents();

		for (int i = 0, n = compArray.length; i < n; i++) {
			Component item = compArray[i];

			if (item instanceof JMenuItem) {
				(((JMenuItem) item)).addActionListener(alTransfer);
			}
		}
		
		menu.addSeparator();

		Action findAction = new AbstractAction(Workbench.getLocalizer().getLabel("XMIT_FIND")) { //$NON-NLS-1$
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				// First use opens the dialog on tab 0; otherwise the existing dialog is switched
				// back to tab 0.
				if (findDialog == null) {
					findDialog = new FindDialog(WorkbenchFrame.getInstance(), editor.getEditor(), 0, 
							Workbench.getLocalizer().getLabelCatalog(), 
							Workbench.getLocalizer().getMessageCatalog(), 
							Workbench.getLocalizer().getErrorCatalog());
				}
				else {
					findDialog.setSelectedIndex(0);
				}
				// Seeds the search with the current selection, which is null when nothing is
				// selected.
				findDialog.setSelectedText(editor.getEditor().getSelectedText());
				findDialog.setVisible(true);
			}
		};
		JMenuItem findMenuItem = new JMenuItem(findAction);
		findMenuItem.setMnemonic('f'); //$NON-NLS-1$
		findMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
		menu.add(findMenuItem);
		
		Action replaceAction = new AbstractAction(Workbench.getLocalizer().getLabel("XMIT_REPLACE_IN_TEXT")) { //$NON-NLS-1$
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				// Same lazy creation as Find, but on tab 1; no selected text is passed.
				if (findDialog == null) {
					findDialog = new FindDialog(WorkbenchFrame.getInstance(), editor.getEditor(), 1, 
							Workbench.getLocalizer().getLabelCatalog(), 
							Workbench.getLocalizer().getMessageCatalog(), 
							Workbench.getLocalizer().getErrorCatalog());
				}
				else {
					findDialog.setSelectedIndex(1);
				}
				findDialog.setVisible(true);
			}
		};
		JMenuItem replaceMenuItem = new JMenuItem(replaceAction);
		menu.add(replaceMenuItem);

		return menu;
	}

	/**
	 * The menu item and the popup copy of each toggle share one Action, so a click from either
	 * place updates the editor and both checkboxes.
	 */
	public JMenu createViewMenu(){
		JMenu menu = new JMenu(Workbench.getLocalizer().getLabel("XMEN_EDITOR")); //$NON-NLS-1$
		JCheckBoxMenuItem check = new JCheckBoxMenuItem();
		final JCheckBoxMenuItem popupCheck = new JCheckBoxMenuItem();
		Action checkAction = new AbstractAction(Workbench.getLocalizer().getLabel("XMIT_SHOW_LINE_NUMS")) { //$NON-NLS-1$
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				// The new state comes from the editor rather than from the clicked item; if line
				// numbers are showing, both checkboxes end up cleared.
				boolean toggleValue = !editor.isShowingLineNumbers();
				editor.setShowLineNumbers(toggleValue);
				check.setSelected(toggleValue);
				popupCheck.setSelected(toggleValue);
			}
		};
		// "MnemonicKey" and "AcceleratorKey" are the string values of Action.MNEMONIC_KEY and
		// Action.ACCELERATOR_KEY.
		checkAction.putValue("MnemonicKey", new Integer(KeyEvent.VK_L)); //$NON-NLS-1$
		check.setAction(checkAction);
		popupCheck.setAction(checkAction);

		final JCheckBoxMenuItem wrap = new JCheckBoxMenuItem();
		final JCheckBoxMenuItem popupWrap = new JCheckBoxMenuItem();
		Action wrapAction = new AbstractAction(Workbench.getLocalizer().getLabel("XCKL_WORD_WRAP")) { //$NON-NLS-1$
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				boolean toggleValue = !editor.isWordWrapping();
				editor.setWordWrap(toggleValue);
				wrap.setSelected(toggleValue);
				popupWrap.setSelected(toggleValue);
			}
		};
		wrapAction.putValue("MnemonicKey", new Integer(KeyEvent.VK_W)); //$NON-NLS-1$
		// Uses the platform menu shortcut mask, such as Ctrl on Windows and Command on macOS.
		wrapAction.putValue("AcceleratorKey", //$NON-NLS-1$
				KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		wrap.setAction(wrapAction);
		popupWrap.setAction(wrapAction);
		
		// checkOrientation can switch wrapping on for right-to-left locales, so it must run before
		// the wrap checkbox reads the editor's state.
		checkOrientation();
		wrap.setSelected(editor.isWordWrapping());
		popupWrap.setSelected(false);
		
		Action gotoLineAction = new AbstractAction(Workbench.getLocalizer().getLabel("XMIT_GOTO_LINE")) { //$NON-NLS-1$
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				// The line count is read and the dialog is built inside a later event-thread task.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						int lines = TextUtilities.getLines(editor.getEditor());
						GotoLineDialog g = new GotoLineDialog(
								WorkbenchFrame.getInstance(), editor.getEditor(),
								Workbench.getLocalizer().getLabel("XMIT_GOTO_LINE"), true, lines, //$NON-NLS-1$
								Workbench.getLocalizer().getLabelCatalog(), 
								Workbench.getLocalizer().getMessageCatalog());
						g.setVisible(true);
						try {
							// Empty or non-numeric text throws NumberFormatException, which is
							// treated as a cancel, and the caret stays where it was.
							int line = Integer.parseInt(g.getText());
							TextUtilities.gotoLine(editor.getEditor(), line);
						}
						catch (NumberFormatException e) { /* canceled */ }
					}
				});
			}
		};
		JMenuItem gotoMenuItem = new JMenuItem(gotoLineAction);
		menu.add(gotoMenuItem);

		menu.add(new JSeparator());
		
		JMenuItem formatTextItem = null;
		
		JCheckBoxMenuItem toggleHighlightMode = null;
		
			formatTextItem = new JMenuItem(Workbench.getLocalizer()
					.getLabel("XMIT_FORMAT_TEXT"), KeyEvent.VK_F); //$NON-NLS-1$
			formatTextItem.addActionListener(new ActionListener() {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					// Replaces the whole text with the result of UserContentHelper.format applied
					// to the current text.
					getEditor().setText(
							UserContentHelper.format(getEditor().getText()));
				}
			});
			menu.add(formatTextItem);

			sortItem = new JMenuItem(Workbench.getLocalizer()
					.getLabel("XMIT_SORT_KEYS")); //$NON-NLS-1$
			sortItem.addActionListener(new ActionListener() {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					// Passes the current file as a one-element handle array together with the VK_F
					// code to the shared action handler.
					WorkbenchActionHandler.doAction(new WorkbenchHandle[]{FileHolder.getInstance().getCurrentFile()}, KeyEvent.VK_F);
				}
			});
			menu.add(sortItem);
			
			menu.addSeparator();
			
			toggleHighlightMode = new JCheckBoxMenuItem(Workbench.getLocalizer()
					.getLabel("XMIT_TOGGLE_HIGHLIGHT_MODE")); //$NON-NLS-1$
			// Starts checked to match the syntax highlighting the editor opens with.
			toggleHighlightMode.setSelected(true);
			toggleHighlightMode.addItemListener(new ItemListener(){
				@SuppressWarnings("synthetic-access")
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Acts on the current file's panel, which may be a different
					// WorkbenchSyntaxPanel: checked restores the mode derived from the filename,
					// and unchecked switches to plain text.
					AbstractFileInfo currentFile = FileHolder.getInstance().getCurrentFile();
			        if (currentFile != null && currentFile instanceof UserContentInfo){
			        	UserContentInfo currentUserFile = (UserContentInfo) currentFile;
						JComponent component = currentUserFile.getFilePanel();
						if (component != null && component instanceof WorkbenchSyntaxPanel){
							if (e.getStateChange() == ItemEvent.SELECTED){
								String mode = UserContentHelper.getModeForFilename(currentUserFile);
								((WorkbenchSyntaxPanel)component).setContentType(mode);
							}
							else {
								((WorkbenchSyntaxPanel)component).setContentType("text/plain"); //$NON-NLS-1$
							}
							
							// After the document swap, re-applies this panel's current wrap
							// setting and a tab count of 4.
							editor.setWordWrap(editor.isWordWrapping());
							editor.setTabCount(4);
						}	
			        }
				}});
			menu.add(toggleHighlightMode);

		menu.add(check);
		menu.add(wrap);

		// A JMenu fires an ItemEvent when it becomes selected, so this check runs each time the
		// view menu opens. Sort shows only when the current file is a UserContentInfo in a meta
		// folder that is not a project and is named "Bundles", ignoring case.
		menu.addItemListener(new ItemListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED){
					AbstractFileInfo currentFile = FileHolder.getInstance().getCurrentFile();
			        if (currentFile != null && currentFile instanceof UserContentInfo){
					boolean isMetaBundleObject =
						currentFile.getFolder().isMetaFolder() && !currentFile.getFolder().isProject() && (currentFile.getFolder().getName().equalsIgnoreCase("Bundles")); //$NON-NLS-1$
					if (isMetaBundleObject) {
						sortItem.setVisible(true);
					} else {
						sortItem.setVisible(false);
					}
			        } else {
			         sortItem.setVisible(false);
			        }
				}
			}
		});
		
		// Adds a separator and the popup copies of the line-number and wrap toggles, which share
		// the actions defined above.
		final JPopupMenu pop = getPopupMenu();
		pop.addSeparator();
		pop.add(popupCheck);
		pop.add(popupWrap);

		return menu;
	}
	
	/**
	 * Changing the content type installs a new editor kit, so the text is saved first and inserted
	 * into a fresh document from that kit; this keeps the text and rebuilds highlighting for the
	 * new type. A BadLocationException is only logged.
	 */
	private void setContentType(String type){
		try {
			String txt = editor.getEditor().getText();
			editor.getEditor().setContentType(type);
			Document doc = editor.getEditor().getEditorKit().createDefaultDocument();
			doc.insertString(0, txt, null);
			editor.getEditor().setDocument(doc);
		} catch (BadLocationException e) {
			ConsoleLogger.error(e);
		}
	}

	/**
	 * Maps each label key to its localized text for CompoundUndoHandler, which labels the
	 * select-all, cut, copy, paste, edit, undo and redo entries from it.
	 */
	private static Map getLocalizationMap() {
		Map localizationMap = new HashMap();
		localizationMap.put("XBUT_SELECT_ALL", //$NON-NLS-1$
				Workbench.getLocalizer().getLabel("XBUT_SELECT_ALL")); //$NON-NLS-1$
		localizationMap.put("XBUT_CUT", //$NON-NLS-1$
				Workbench.getLocalizer().getLabel("XBUT_CUT")); //$NON-NLS-1$
		localizationMap.put("XBUT_COPY", //$NON-NLS-1$
				Workbench.getLocalizer().getLabel("XBUT_COPY")); //$NON-NLS-1$
		localizationMap.put("XBUT_PASTE", //$NON-NLS-1$
				Workbench.getLocalizer().getLabel("XBUT_PASTE")); //$NON-NLS-1$
		localizationMap.put("XMIT_EDIT", //$NON-NLS-1$
				Workbench.getLocalizer().getLabel("XMIT_EDIT")); //$NON-NLS-1$
		localizationMap.put("XMIT_UNDO", //$NON-NLS-1$
				Workbench.getLocalizer().getLabel("XMIT_UNDO")); //$NON-NLS-1$
		localizationMap.put("XMIT_REDO", //$NON-NLS-1$
				Workbench.getLocalizer().getLabel("XMIT_REDO")); //$NON-NLS-1$
		return localizationMap;
	}
	
	/**
	 * Applies the locale's orientation to this panel and its children. A right-to-left locale
	 * forces word wrap on, while a left-to-right locale leaves wrapping unchanged.
	 */
	private void checkOrientation() {
		Locale locale = Workbench.getLocalizer().getLocale();
		ComponentOrientation localeOrientation = ComponentOrientation.getOrientation(locale);

		this.applyComponentOrientation(localeOrientation);
			if (!localeOrientation.isLeftToRight()){
				editor.setWordWrap(true);
			}
	}
}
