/*
 * Runs a file search chosen in SearchDialog on a worker thread and shows the results in a bottom
 * panel of the central display or in a separate dialog, depending on
 * HostConnection.shouldUseInternalPanels. A static flag with synchronized accessors lets only one
 * search run at a time: doWork sets it before starting the thread and finish clears it. Results
 * come from the dialog's cache element when it supplies one, otherwise from the server, and new
 * server results are added to the FileBrowser search cache.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.IBottomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.SearchCacheElement;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.SearchDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.SearchResultsDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.SearchResultsPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.SearchResult;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.util.List;

import javax.swing.JDialog;

public class FindAction extends IWorkbenchAction {
    /**
     * Shared by all instances, so the single-search rule holds across separate FindAction objects.
     */
    private static boolean threadRunning = false;

    protected boolean doWork() throws Exception {
        WorkbenchFrame.getStatusBar().refreshLayout(true);
        Workbench.getLocalizer();
        // A second search requested while one is in progress fails here instead of starting
        // another thread.
        if (isThreadRunning()) {
            throw new LHException("THREAD_ALREADY_RUNNING");
        }
        final SearchDialog dialog = SearchDialog.getInstance("");

        dialog.show();

        // A cancelled dialog goes straight to finish, which clears the running flag.
        if (dialog.wasOKPressed()) {
            final String name = dialog.getFileName();
            final String classType = dialog.getClassType();
            final SearchCacheElement cacheElement = dialog.getSearchCacheElement();
            final String rootFolder = "";

            ThreadCreator searcher = new ActionThreadCreator() {
                public Object construct() {
                    // Throwables are returned rather than thrown so that finished can detect them
                    // with checkObjectForError.
                    try {
                        if(cacheElement == null) {
                            return ClientCatalogUtilities.GetSearchResults(classType, name, rootFolder);
                        } else {
                            return (cacheElement.getResults());
                        }
                    } catch( Throwable ex ) {
                        return ex;
                    }
                }

                public void finished() {
                    Object ret = get();
                    // On an error result, finish clears the flag and the method returns before the
                    // hourglass is switched off below.
                    if( checkObjectForError(ret) ) {
                        finish();
                        return;
                    }

                    List<SearchResult> results = (List) ret;
                    GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());


                    // An empty result clears the browse paths; only results fetched from the
                    // server are cached, so a search served from the cache is not stored again.
                    if (results == null || results.size() == 0) {
                        FileBrowser.setBrowsePaths(null);
                    } else if( cacheElement == null )
                    {
                        FileBrowser.addSearchCacheElement(classType, name, rootFolder, results);
                    }

                    if (HostConnection.shouldUseInternalPanels()) {
                        IBottomPanel panel = new SearchResultsPanel(WorkbenchFrame.getInstance(), classType, results, false);
                        panel.setTitle("Search Results - " + name);
                        panel.setDisplay(true);
                        CentralDisplay.getInstance().addBottomPanel(panel);
                    } else {
                        JDialog dialog = new SearchResultsDialog(WorkbenchFrame.getInstance(), classType, results);
                        dialog.setVisible(true);
                    }

                    finish();
                }
            };

            // The flag and hourglass are set before start, so a request arriving while the thread
            // runs is refused by the check above.
            setThreadRunning(true);
            GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
            searcher.start();
        } else {
            finish();
        }

        return true;
    }

    /**
     * Clears the running flag before the base finish; it is reached both when the dialog is
     * cancelled and when the search thread completes.
     */
    public void finish() {
        setThreadRunning(false);
        super.finish();
    }

    public String getDisplayClassName() {
        return Workbench.getLocalizer().getLabel("XMIT_FIND_FILE");
    }

    public static synchronized boolean isThreadRunning() {
        return threadRunning;
    }

    public static synchronized void setThreadRunning(boolean b) {
        threadRunning = b;
    }
}
