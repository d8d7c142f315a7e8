package com.sap.xmii.xacute.editors.transaction;

import com.sap.lhcommon.gui.ExceptionDialog;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction;
import com.sap.xmii.Illuminator.gui.workbench.core.Message;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.xacute.editors.shared.components.GenericProgressBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The status bar at the bottom of the workbench frame. It keeps the messages of the current
 * session in a drop-down (newest selected, errors in red), offers the detail of the selected
 * message, shows a busy indicator with a cancel button while an action runs, and names the host.
 */
public class LayoutStatusBar extends JPanel {

    /** Older messages are dropped once the box holds this many. */
    private static final int MAX_MESSAGES = 200;

    private DefaultComboBoxModel messageModel = new DefaultComboBoxModel();
    private JComboBox messageBox = new JComboBox(messageModel);
    private JButton detailButton = new TinyButton("...");
    private JButton cancelButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CANCEL"));
    private GenericProgressBar progressBar = new GenericProgressBar();
    private JLabel hostLabel = new JLabel();

    public LayoutStatusBar() {
        messageBox.setRenderer(new MessageRenderer());
        messageBox.getAccessibleContext().setAccessibleName("Status Messages");
        messageBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateDetailButton();
            }
        });
        detailButton.setToolTipText(Workbench.getLocalizer().getLabel("XBUT_DETAILS"));
        detailButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Message msg = (Message) messageBox.getSelectedItem();
                if (msg != null) {
                    ExceptionDialog.showExceptionDialog(Workbench.getLocalizer().getLabel("XTIT_DETAILS"),
                            msg.message, msg.detailMessage);
                }
            }
        });
        progressBar.setPreferredSize(new Dimension(80, 16));
        hostLabel.setBorder(BorderFactory.createEtchedBorder());

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = new Insets(1, 2, 1, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        add(messageBox, c);
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        add(detailButton, c);
        add(progressBar, c);
        add(cancelButton, c);
        add(hostLabel, c);

        refreshLayout(false);
        updateDetailButton();
    }

    /**
     * Builds a status message; the detail is what the details button shows.
     */
    public static Message createMessage(String message, String detail, boolean isError) {
        return new Message(message, detail, isError);
    }

    /**
     * Adds a message to the box and selects it; callable from any thread.
     */
    public void appendText(final Message message) {
        if (message == null) {
            return;
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    appendText(message);
                }
            });
            return;
        }
        if (messageModel.getSize() >= MAX_MESSAGES) {
            messageModel.removeElementAt(0);
        }
        messageModel.addElement(message);
        messageModel.setSelectedItem(message);
        messageBox.setToolTipText(message.message);
        updateDetailButton();
    }

    public void appendText(String text) {
        appendText(createMessage(text, "", false));
    }

    /**
     * Adds an error message whose detail is the stack trace of the throwable.
     */
    public void appendText(String text, Throwable t) {
        appendText(createMessage(text, t == null ? "" : StringUtil.getStackAsString(t), true));
    }

    public void addErrorMessage(String text, Exception e) {
        appendText(text, e);
    }

    /**
     * Replaces everything in the box by this one message; an empty text just clears it.
     * Callable from any thread.
     */
    public void setSingleMessage(final String text) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setSingleMessage(text);
                }
            });
            return;
        }
        messageModel.removeAllElements();
        if (!StringUtil.isNullOrEmpty(text)) {
            appendText(text);
        } else {
            messageBox.setToolTipText(null);
            updateDetailButton();
        }
    }

    /**
     * Opens a session for the given action: the messages of earlier actions are cleared and the
     * cancel button is wired to the action, which finishes as cancelled when it is pressed.
     */
    public void readySession(IWorkbenchAction action) {
        setSingleMessage(null);
        cancelButton.removeActionListener(action);
        cancelButton.addActionListener(action);
    }

    /**
     * Ends the session of the given action; the cancel button no longer reaches it.
     */
    public void endSession(IWorkbenchAction action) {
        cancelButton.removeActionListener(action);
    }

    /**
     * Shows the busy indicator and the cancel button while an action runs (true) and hides them
     * afterwards (false).
     */
    public void refreshLayout(final boolean busy) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refreshLayout(busy);
                }
            });
            return;
        }
        progressBar.setOn(busy);
        progressBar.setVisible(busy);
        cancelButton.setVisible(busy);
        cancelButton.setEnabled(busy);
        revalidate();
        repaint();
    }

    public void setHost(String host) {
        hostLabel.setText(host);
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    public Component getMessageBox() {
        return messageBox;
    }

    private void updateDetailButton() {
        Message msg = (Message) messageBox.getSelectedItem();
        detailButton.setEnabled(msg != null && !StringUtil.isNullOrEmpty(msg.detailMessage));
    }

    /**
     * Draws error messages in red.
     */
    private static class MessageRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof Message && ((Message) value).isError && !isSelected) {
                setForeground(Color.red);
            }
            return this;
        }
    }
}
