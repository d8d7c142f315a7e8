/*
 * A bottom panel that sends the editor's transaction to the server as a temporary run and shows
 * what comes back. The constructor builds a log tab, an output tab, a status line and a close
 * button, then calls execute. execute hands the server call to a ThreadCreator, whose construct
 * returns either the response document or a fatal error document built from any Throwable.
 * finished passes a Document to showResult, which lists the logged messages, prints the whole
 * document and sets the status. The close button disposes the window when the panel sits in a
 * Dialog and otherwise closes the central display's pane.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.JATabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.AbstractBottomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Bottom panel that runs the transaction being edited on the server, as a temporary copy with the
 * given log type and parameters, and shows the messages the run logged and the document it
 * returned.
 */
public class ExecutionLogger extends AbstractBottomPanel
{
    /**
     * Tab 0 is the log and tab 1 is the output; showResult selects a tab by these indexes.
     */
    private JTabbedPane tabbedPane = new JATabbedPane();
    private JTextArea logArea = new CustomTextArea();
    private JTextArea outputArea = new CustomTextArea();
    private JLabel statusLabel = new JLabel();
    private JButton closeButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLOSE"));

    /**
     * Starts the run at once.
     *
     * @param transactionPath the path the transaction runs under (its own or its folder's)
     * @param transaction the transaction as it is in the editor, saved or not
     * @param logType the log level of the run, e.g. DEBUG or TRACEDEBUG
     * @param parameters the input values, or null for the defaults of the transaction
     */
    public ExecutionLogger(String transactionPath, Transaction transaction, String logType,
                           Map<String, VariantData> parameters)
    {
        setTitle(Workbench.getLocalizer().getLabel("XTIT_EXECUTION_LOG"));
        setRemovable(true);
        setShareable(false);
        setDisplay(true);
        setPreferredSize(new Dimension(400, 300));
        layoutObjects();
        // The run starts last, once the areas and status label exist for finished to fill in.
        execute(transactionPath, transaction, logType, parameters);
    }

    private void layoutObjects()
    {
        logArea.setEditable(false);
        outputArea.setEditable(false);
        tabbedPane.addTab(Workbench.getLocalizer().getLabel("XTAB_LOG"), new WorkbenchScrollPane(logArea));
        tabbedPane.addTab(Workbench.getLocalizer().getLabel("XTAB_OUTPUT"), new WorkbenchScrollPane(outputArea));

        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Window window = SwingUtilities.getWindowAncestor(ExecutionLogger.this);
                // Hosted in a Dialog (as ExecutionLoggerDialog does), closing disposes that
                // dialog; otherwise the panel lives in the central display and its pane is closed.
                if (window instanceof Dialog)
                {
                    window.dispose();
                }
                else
                {
                    CentralDisplay.getInstance().closePane();
                }
            }
        });

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1, 2, 1, 2);
        c.gridy = 0;
        c.weightx = 1.0;
        // The tabs take all the extra height; the status and button rows have weighty 0 and keep
        // their natural height.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        add(tabbedPane, c);
        c.gridy++;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(statusLabel, c);
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        add(closeButton, c);
    }

    private void execute(final String transactionPath, final Transaction transaction, final String logType,
                         final Map<String, VariantData> parameters)
    {
        // The processing status appears before the worker starts and stays until finished replaces
        // it.
        statusLabel.setText(Workbench.getLocalizer().getMessage("PROCESSING_STATUS"));
        ThreadCreator worker = new ThreadCreator()
        {
            public Object construct()
            {
                try
                {
                    // the run uses the timeout the connection has, so other requests keep theirs
                    int timeout = Integer.parseInt(HostConnection.getReadTimeout());
                    // A negative read timeout is sent as 0, e.g. "-1" becomes 0; a value that is
                    // not a number makes parseInt throw, which the catch below turns into an error
                    // document.
                    return ClientCatalogUtilities.executeTemporaryTransaction(HostConnection.getServiceConnection(),
                            transaction, transactionPath, logType, timeout < 0 ? 0 : timeout, parameters);
                }
                catch (Throwable e)
                {
                    // Any Throwable is logged and wrapped as a fatal error document with its
                    // message, so finished shows a local failure the same way as a server error.
                    ConsoleLogger.error(e);
                    return IllumXmlUtilities.createFatalErrorDocument(e.getMessage());
                }
            }

            public void finished()
            {
                Object result = get();
                // Anything but a Document, such as null, only sets an error status and leaves both
                // text areas empty.
                if (result instanceof Document)
                {
                    showResult((Document) result);
                }
                else
                {
                    statusLabel.setText(Workbench.getLocalizer().getError("COULD_NOT_LOAD_XML"));
                }
            }
        };
        worker.start();
    }

    /**
     * Lists the messages of the document, one per line, and shows the whole document.
     */
    private void showResult(Document doc)
    {
        StringBuffer log = new StringBuffer();
        NodeList messages = IllumXmlUtilities.getMessagesFromDocument(doc);
        // A null message list counts as zero messages; the length is read once, before the loop.
        for (int i = 0, n = (messages == null) ? 0 : messages.getLength(); i < n; i++)
        {
            log.append(XMLHandler.getNodeValue(messages.item(i))).append('\n');
        }
        logArea.setText(log.toString());
        // The caret goes back to 0 so each area shows the start of its text instead of the end.
        logArea.setCaretPosition(0);
        try
        {
            outputArea.setText(XMLUtil.format(doc));
        }
        catch (Exception e)
        {
            // If formatting fails, the document is shown unformatted rather than not at all.
            outputArea.setText(XMLHandler.outputXMLDoc(doc));
        }
        outputArea.setCaretPosition(0);

        Element error = IllumXmlUtilities.getFatalErrorFromDocument(doc);
        if (error != null)
        {
            statusLabel.setText("Error: " + XMLHandler.getNodeValue(error));
            // On a fatal error the log tab is chosen when any messages were logged, otherwise the
            // output tab that shows the error document; e.g. with no messages, index 1 is
            // selected.
            tabbedPane.setSelectedIndex(log.length() > 0 ? 0 : 1);
        }
        else
        {
            statusLabel.setText(Workbench.getLocalizer().getMessage("PROCESSING_COMPL_STATUS"));
        }
        revalidate();
        repaint();
    }

    public void setTargetComponent(JComponent comp)
    {
    }
}
