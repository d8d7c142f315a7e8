/*
 * Static helpers for confirm, message, warning and error dialogs. Each overload fills in a default
 * localized title, message type or option set, then passes on to a fuller overload. All of them
 * end in CustomOptionPaneBuilder.showDialog with the workbench localizer and its locale, and
 * return that call's int result. The Throwable and Message error variants also write to the
 * console log before showing anything.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.Message;
import com.sap.xmii.applet.dialogs.CustomOptionPaneBuilder;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class WorkbenchOptionPane {
	public static int showConfirmDialog(Component parentComponent, String msg) {
		// The defaults are Yes/No/Cancel buttons with Yes preselected.
		return showConfirmDialog(parentComponent, msg, Workbench.getLocalizer().getLabel("XTIT_QUESTION_DIALOG"),
								 JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.YES_OPTION);
	}

	public static int showConfirmDialog(Component parentComponent, String msg, int option, int defaultOption) {
		// Unlike the title overloads, this one always uses the localized question title and the
		// question message type.
		return CustomOptionPaneBuilder.showDialog(parentComponent, msg,
												  Workbench.getLocalizer().getLabel("XTIT_QUESTION_DIALOG"),
												  JOptionPane.QUESTION_MESSAGE, option, defaultOption,
												  Workbench.getLocalizer().getLocale(), Workbench.getLocalizer());
	}

	public static int showConfirmDialog(Component parentComponent, String msg, String title) {
		return showConfirmDialog(parentComponent, msg, title, JOptionPane.QUESTION_MESSAGE,
								 JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.YES_OPTION);
	}

	public static int showConfirmDialog(Component parentComponent, String msg, String title, int option) {
		return showConfirmDialog(parentComponent, msg, title, JOptionPane.QUESTION_MESSAGE, option,
								 JOptionPane.YES_OPTION);
	}

	public static int showConfirmDialog(Component parentComponent, String msg, String title, int type, int option,
										int defaultOption) {
		return CustomOptionPaneBuilder.showDialog(parentComponent, msg, title, type, option, defaultOption,
												  Workbench.getLocalizer().getLocale(), Workbench.getLocalizer());
	}

	public static int showMessageDialog(Component parentComponent, String msg) {
		return showMessageDialog(parentComponent, msg, Workbench.getLocalizer().getLabel("XFLD_MESSAGE"),
								 JOptionPane.INFORMATION_MESSAGE);
	}

	public static int showWarningDialog(Component parentComponent, String msg) {
		return showMessageDialog(parentComponent, msg, Workbench.getLocalizer().getLabel("XTIT_WARNING"),
								 JOptionPane.WARNING_MESSAGE);
	}

	public static int showWarningDialog(Component parentComponent, ArrayList msgs) {
		// Each element is turned to text by concatenation and followed by a newline, so ["a","b"]
		// shows "a\nb\n", a null element shows "null", and an empty list shows an empty message.
		StringBuffer msgBuffer = new StringBuffer();
		int n = msgs.size();
		for (int i = 0; i < n; i++) {
			msgBuffer.append(msgs.get(i) + "\n");
		}
		return showMessageDialog(parentComponent, msgBuffer.toString(), Workbench.getLocalizer().getLabel("XTIT_WARNING"),
								 JOptionPane.WARNING_MESSAGE);
	}

	public static int showWarningDialog(Component parentComponent, String msg, String title) {
		return showMessageDialog(parentComponent, msg, title, JOptionPane.WARNING_MESSAGE);
	}

	public static int showMessageDialog(Component parentComponent, String msg, String title, int type) {
		return CustomOptionPaneBuilder.showDialog(parentComponent, msg, title, type, JOptionPane.DEFAULT_OPTION,
												  JOptionPane.OK_OPTION, Workbench.getLocalizer().getLocale(),
												  Workbench.getLocalizer());
	}

	public static int showErrorDialog(Component parentComponent, Throwable ex) {
		String errorMsg = null;
		// A null Throwable, or one with no message, is shown as the text "Null".
		if (ex != null) {
			errorMsg = ex.getLocalizedMessage();
		}
		if (errorMsg == null) {
			errorMsg = "Null";
		} else {
			// For "java.net.UnknownHostException: srv" the split gives msg[1] = " srv" and the
			// text becomes the localized error + ": " + " srv". If nothing follows the colon,
			// split drops the trailing empty part, msg[1] throws, and the raw message is kept.
			if (errorMsg.startsWith("java.net.UnknownHostException:")) {
				try {
					String[] msg = errorMsg.split(":");
					errorMsg = Workbench.getLocalizer().getError("UNKNOWN_HOST_ERROR") + ": " + msg[1];
				} catch (Exception e) {
					if (ConsoleLogger.isDebugEnabled()) {
						ConsoleLogger.logStackTrace(e);
					} else {
						ConsoleLogger.error(e.getMessage());
					}
				}
			}
		}
		if (ex != null) {
			// Debug mode logs the full stack trace; otherwise only the message is logged.
			if (ConsoleLogger.isDebugEnabled()) {
				ConsoleLogger.logStackTrace(ex);
			} else {
				ConsoleLogger.error(ex.getMessage());
			}
		}
		return showMessageDialog(parentComponent, errorMsg, Workbench.getLocalizer().getLabel("XFLD_ERROR"),
								 JOptionPane.ERROR_MESSAGE);
	}

	public static int showErrorDialog(Component parentComponent, Message msg) {
		// The detail message is written only to the log; the dialog shows just msg.message.
		ConsoleLogger.error(msg.message);
		ConsoleLogger.error("DETAIL:");
		ConsoleLogger.error(msg.detailMessage);
		return showMessageDialog(parentComponent, msg.message, Workbench.getLocalizer().getLabel("XFLD_ERROR"),
								 JOptionPane.ERROR_MESSAGE);
	}

	public static int showErrorDialog(Component parentComponent, String msg) {
		return showMessageDialog(parentComponent, msg, Workbench.getLocalizer().getLabel("XFLD_ERROR"),
								 JOptionPane.ERROR_MESSAGE);
	}

	public static int showErrorDialog(Component parentComponent, String msg, String title) {
		return showMessageDialog(parentComponent, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	public static int showErrorDialog(Component parentComponent, String msg, Exception ex) {
		// ex must be non-null; for example "Save failed" with an exception whose message is "disk
		// full" shows "Save failed: disk full".
		String finalMsg = msg + ": " + ex.getLocalizedMessage();
		return showMessageDialog(parentComponent, finalMsg, Workbench.getLocalizer().getLabel("XFLD_ERROR"),
								 JOptionPane.ERROR_MESSAGE);
	}
}
