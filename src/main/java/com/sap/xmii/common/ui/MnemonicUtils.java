package com.sap.xmii.common.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;

/**
 * Gives the buttons, bound labels, tabs and menu items of a container keyboard mnemonics.
 * Each one gets the first character of its text that is still free in the container, word
 * starts first, so no two controls of a window share a key. The items of a menu form their
 * own group.
 */
public class MnemonicUtils {

	private MnemonicUtils() {
	}

	/**
	 * Assigns mnemonics afresh to every control in the container.
	 */
	public static void setupMnemonics(CommonLocalizer localizer, Container container) {
		setupMnemonics(localizer, container, true);
	}

	/**
	 * Assigns mnemonics to the controls in the container.
	 *
	 * @param overwrite true to replace mnemonics already set; false to keep them, reserve their
	 *                  keys and only fill in the controls that have none
	 */
	public static void setupMnemonics(CommonLocalizer localizer, Container container, boolean overwrite) {
		if (container == null) {
			return;
		}
		Locale locale = (localizer != null && localizer.getLocale() != null) ? localizer.getLocale() : Locale.getDefault();
		Set<Character> used = new HashSet<Character>();
		if (!overwrite) {
			collectUsed(container, used, locale);
		}
		assign(container, used, locale, overwrite);
	}

	/**
	 * Removes the mnemonics of every control in the container.
	 */
	public static void clearMnemonics(Container container) {
		if (container == null) {
			return;
		}
		Component[] children = getChildren(container);
		for (int i = 0; i < children.length; i++) {
			Component comp = children[i];
			if (comp instanceof AbstractButton) {
				((AbstractButton) comp).setMnemonic(0);
			} else if (comp instanceof JLabel) {
				((JLabel) comp).setDisplayedMnemonic(0);
			} else if (comp instanceof JTabbedPane) {
				JTabbedPane tabs = (JTabbedPane) comp;
				for (int t = 0; t < tabs.getTabCount(); t++) {
					tabs.setMnemonicAt(t, -1);
				}
			}
			if (comp instanceof Container && !(comp instanceof JMenu)) {
				clearMnemonics((Container) comp);
			}
		}
		if (container instanceof JMenu) {
			Component[] items = ((JMenu) container).getMenuComponents();
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof AbstractButton) {
					((AbstractButton) items[i]).setMnemonic(0);
				}
			}
		}
	}

	/**
	 * The character a mnemonic key code stands for; modifier bits above the key code are
	 * ignored.
	 */
	public static char getCharForMnemonic(int mnemonic) {
		int keyCode = mnemonic & 0xFFFF;
		if ((keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) || (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z)) {
			return (char) keyCode;
		}
		String text = KeyEvent.getKeyText(keyCode);
		if (text != null && text.length() == 1) {
			return text.charAt(0);
		}
		return (char) keyCode;
	}

	private static Component[] getChildren(Container container) {
		if (container instanceof JMenu) {
			return ((JMenu) container).getMenuComponents();
		}
		return container.getComponents();
	}

	private static void collectUsed(Container container, Set<Character> used, Locale locale) {
		Component[] children = getChildren(container);
		for (int i = 0; i < children.length; i++) {
			Component comp = children[i];
			int key = 0;
			if (comp instanceof AbstractButton) {
				key = ((AbstractButton) comp).getMnemonic();
			} else if (comp instanceof JLabel) {
				key = ((JLabel) comp).getDisplayedMnemonic();
			} else if (comp instanceof JTabbedPane) {
				JTabbedPane tabs = (JTabbedPane) comp;
				for (int t = 0; t < tabs.getTabCount(); t++) {
					if (tabs.getMnemonicAt(t) > 0) {
						used.add(Character.valueOf(String.valueOf(getCharForMnemonic(tabs.getMnemonicAt(t))).toUpperCase(locale).charAt(0)));
					}
				}
			}
			if (key > 0) {
				used.add(Character.valueOf(String.valueOf(getCharForMnemonic(key)).toUpperCase(locale).charAt(0)));
			}
			if (comp instanceof Container && !(comp instanceof JMenu)) {
				collectUsed((Container) comp, used, locale);
			}
		}
	}

	private static void assign(Container container, Set<Character> used, Locale locale, boolean overwrite) {
		Component[] children = getChildren(container);
		for (int i = 0; i < children.length; i++) {
			Component comp = children[i];
			if (comp instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) comp;
				if (overwrite || button.getMnemonic() <= 0) {
					int index = pick(button.getText(), used, locale);
					if (index >= 0) {
						button.setMnemonic(KeyEvent.getExtendedKeyCodeForChar(button.getText().charAt(index)));
						button.setDisplayedMnemonicIndex(index);
					} else if (overwrite) {
						button.setMnemonic(0);
					}
				}
				if (comp instanceof JMenu) {
					// The items of a menu are a group of their own.
					Set<Character> menuUsed = new HashSet<Character>();
					if (!overwrite) {
						collectUsed((JMenu) comp, menuUsed, locale);
					}
					assign((JMenu) comp, menuUsed, locale, overwrite);
				}
			} else if (comp instanceof JLabel) {
				JLabel label = (JLabel) comp;
				// Only a label bound to a control can pass the focus on.
				if (label.getLabelFor() != null && (overwrite || label.getDisplayedMnemonic() <= 0)) {
					int index = pick(label.getText(), used, locale);
					if (index >= 0) {
						label.setDisplayedMnemonic(KeyEvent.getExtendedKeyCodeForChar(label.getText().charAt(index)));
						label.setDisplayedMnemonicIndex(index);
					}
				}
			} else if (comp instanceof JTabbedPane) {
				JTabbedPane tabs = (JTabbedPane) comp;
				for (int t = 0; t < tabs.getTabCount(); t++) {
					if (!overwrite && tabs.getMnemonicAt(t) > 0) {
						continue;
					}
					int index = pick(tabs.getTitleAt(t), used, locale);
					if (index >= 0) {
						tabs.setMnemonicAt(t, KeyEvent.getExtendedKeyCodeForChar(tabs.getTitleAt(t).charAt(index)));
						tabs.setDisplayedMnemonicIndexAt(t, index);
					}
				}
			}
			if (comp instanceof Container && !(comp instanceof JMenu)) {
				assign((Container) comp, used, locale, overwrite);
			}
		}
	}

	/**
	 * Index of the first free letter or digit of the text, trying the starts of words before
	 * the other characters, or -1 if none is free. HTML texts are skipped. The chosen character
	 * is marked as used.
	 */
	private static int pick(String text, Set<Character> used, Locale locale) {
		if (text == null || text.length() == 0 || text.regionMatches(true, 0, "<html>", 0, 6)) {
			return -1;
		}
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				if (!Character.isLetterOrDigit(ch)) {
					continue;
				}
				boolean wordStart = (i == 0) || !Character.isLetterOrDigit(text.charAt(i - 1));
				if (pass == 0 && !wordStart) {
					continue;
				}
				if (KeyEvent.getExtendedKeyCodeForChar(ch) == KeyEvent.VK_UNDEFINED) {
					continue;
				}
				Character key = Character.valueOf(String.valueOf(ch).toUpperCase(locale).charAt(0));
				if (!used.contains(key)) {
					used.add(key);
					return i;
				}
			}
		}
		return -1;
	}
}
