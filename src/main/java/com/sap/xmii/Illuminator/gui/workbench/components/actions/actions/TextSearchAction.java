/*
 * Asks the user for a folder and a search text, runs the text search on the server in a background
 * thread, and shows the hits. doWork shows the dialog on the calling thread. If OK was pressed
 * with non-empty text, it sets the static running flag, turns on the hourglass and starts a
 * worker: construct() calls GetTextSearchResults, and finished() shows the results in a bottom
 * panel or a dialog. The flag is shared by all instances, so starting a search while one is
 * running throws THREAD_ALREADY_RUNNING. finish() clears the flag, and finished() calls it from a
 * finally block.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.components.TextSearchDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.IBottomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.SearchResultsDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.SearchResultsPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.SearchResult;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TextSearchAction extends IWorkbenchAction {
    /**
     * The <code>doWork</code> method should be overridden in each action
     * class. The actual work should be handled there.
     *
     * @throws Throwable If any exceptions occur.
     */
    protected boolean doWork() throws Throwable {
        String folder;
        // The full path of the first selected handle becomes the folder offered by the dialog;
        // with no selection the dialog gets null.
        if (this.workHandles != null && this.workHandles.length > 0) {
            folder = this.workHandles[0].getFullPath();
        } else {
            folder = null;
        }

        WorkbenchFrame.getStatusBar().refreshLayout(true);

        Workbench.getLocalizer();

        // This check runs before the dialog opens, so a second search cannot start while a
        // background search is still running.
        if (isThreadRunning()) {
            throw new LHException("THREAD_ALREADY_RUNNING");
        }
        TextSearchDialog dialog = new TextSearchDialog(WorkbenchFrame.getInstance(), folder, "");
        dialog.show();

        // These values are copied into final locals so that the anonymous worker can read them
        // after doWork has returned.
        final String assignedFolder = dialog.getFolder();
        final String search = dialog.getSearchString();
        // If the user cancels or leaves the search text empty, no thread is started and the method
        // still returns true.
        if (dialog.bWasOKPressed && search != null && search.length() > 0) {
            ThreadCreator searcher = new ActionThreadCreator() {
                public Object construct() {
                    // Any failure is returned as the result object instead of being thrown, so
                    // finished() can pass it to checkObjectForError.
                    try {
                        return GetTextSearchResults(assignedFolder, search);
                    }
                    catch (Throwable ex) {
                        return ex;
                    }
                }

                public void finished() {
                    try {
                        Object ret = get();
                        // When checkObjectForError returns true, the method returns early, and the
                        // finally block still calls finish().
                        if (checkObjectForError(ret)) {
                            return;
                        }
                        List results = (List) ret;
                        // A null or empty result clears the FileBrowser browse paths; the results
                        // view is then still shown.
                        if (results == null || results.size() == 0)
                            FileBrowser.setBrowsePaths(null);

                        // HostConnection decides whether the results appear as a panel docked in
                        // the central display or as a separate dialog.
                        if (HostConnection.shouldUseInternalPanels()) {
                            IBottomPanel panel = new SearchResultsPanel(WorkbenchFrame.getInstance(), search, results, false);
                            panel.setTitle("Text Search Results - " + search);
                            CentralDisplay.getInstance().addBottomPanel(panel);
                        }

                        else {
                            JDialog dialog = new SearchResultsDialog(WorkbenchFrame.getInstance(), search, results);
                            dialog.setVisible(true);
                        }
                    } finally {
                        TextSearchAction.this.finish();
                    }
                }
            };
            // The flag is set before start(), so isThreadRunning() reports true for the whole
            // background search.
            setThreadRunning(true);
            GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
            searcher.start();
        }
        return true;
    }

    public void finish() {
        // The static flag is cleared before the inherited finish runs, so a new search can start
        // afterwards.
        setThreadRunning(false);
        super.finish();
    }

    public String getDisplayClassName() {
        return Workbench.getLocalizer().getLabel("Text Search");
    }

    /**
     * Because this field is static, every TextSearchAction shares it; it is read and written only
     * through the synchronized accessors below.
     */
    private static boolean threadRunning = false;

    public static synchronized boolean isThreadRunning() {
        return threadRunning;
    }

    public static synchronized void setThreadRunning(boolean b) {
        threadRunning = b;
    }

    /**
     * Returns a list of <code>SearchResult</code> by calling the
     * URL.
     *
     * @param folder     The folder to search in.
     * @param searchText The search text.
     * @return The list of search results.
     * @throws Exception if any errors occured during the search
     *                   process.
     */
    public final static List GetTextSearchResults(String folder,
            String searchText)
            throws Exception {

        // Builds a form-style body that always begins with Mode=TextSearch. Folder and SearchText
        // are appended, encoded with WebUtil, only when they are non-empty. For example, a null
        // folder with the text "pump" gives Mode=TextSearch&SearchText= followed by the encoded
        // text.
        StringBuffer sbURL = new StringBuffer();
        sbURL.append("Mode");
        sbURL.append('=');
        sbURL.append("TextSearch");
        if (folder != null && folder.length() > 0) {
            sbURL.append('&');
            sbURL.append("Folder");
            sbURL.append('=');
            sbURL.append(WebUtil.encode(folder));
        }
        if (searchText != null && searchText.length() > 0) {
            sbURL.append('&');
            sbURL.append("SearchText");
            sbURL.append('=');
            sbURL.append(WebUtil.encode(searchText));
        }
        // The body is posted to the Catalog service of the current host connection.
        // checkFatalError runs on the parsed reply before any row is read.
        String content = ClientCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbURL.toString());

        Document doc = XMLHandler.createDocument(content);
        IllumXmlUtilities.checkFatalError(doc);

        List list = new ArrayList();

        // Each /Rowsets/Rowset/Row element becomes one SearchResult, built from its ObjectName,
        // FilePath and Type child values in document order. A reply with no rows gives an empty
        // list.
        NodeList searchResults = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
        int nFolders = searchResults.getLength();
        for (int i = 0; i < nFolders; i++) {
            Element eRow = (Element) searchResults.item(i);
            String sObjectName = XMLHandler.getChildElementValueByTagName(eRow, "ObjectName");
            String sPath = XMLHandler.getChildElementValueByTagName(eRow, "FilePath");
            String sType = XMLHandler.getChildElementValueByTagName(eRow, "Type");
            list.add(new SearchResult(sObjectName, sPath, sType));
        }
        return list;
    }
}
