/*
 * Looks up where the first selected file is used: it asks the content catalog for the file's
 * indexing data on a background worker and then shows the results. KPI definitions and
 * transactions also get their linked tags, each fetched by a separate Catalog service request and
 * added to the same list. Results go to a bottom panel or to a dialog, depending on the host
 * connection setting. A static running flag, shared by all instances, blocks a second search while
 * one is pending; it is set just before the worker starts and cleared in finish.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.IBottomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.IndexingResultsDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.SearchResultsPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.SearchResult;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>Description
 * X-tension Indexing action </p>
 *
 */
public class IndexingAction extends IWorkbenchAction {
    /**
     * Guarded by the class lock through the synchronized accessors below.
     */
    private static boolean threadRunning = false;


    public IndexingAction() {
    }


    @Override
    protected boolean doWork() throws Exception {
        WorkbenchFrame.getStatusBar().refreshLayout(true);

        // Uses only the first handle, so at least one must be set before doWork runs.
        IFileInfo      info     = (IFileInfo) workHandles[0];
        Workbench.getLocalizer();
        final String   classType = info.getClassType();
        if (isThreadRunning()) {
            // Thrown as an LHException, which execute turns into an error dialog and a status-bar
            // line.
            throw new LHException("THREAD_ALREADY_RUNNING");
        }
        ThreadCreator searcher = new ActionThreadCreator() {

            public Object construct() {
                try {
                    // Failures are returned, not thrown, so that finished can detect them with
                    // checkObjectForError.
                    return ClientCatalogUtilities.getFileIndexingData(HostConnection.getServiceConnection(), info.getFullName(), classType);
                }
                catch (Throwable ex) {
                    return ex;
                }
            }

            public void finished() {
                // Holds either the list of results or the Throwable returned by construct.
                Object ret = get();
                // On an error the hourglass is turned off and finish clears threadRunning before
                // returning.
                if (checkObjectForError(ret)) {
                    GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
                    IndexingAction.this.finish();
                    return;
                }

                List<SearchResult> results = (List<SearchResult>) ret;
                GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
                // With no results, browse paths are cleared before the empty list is shown.
                if (results == null || results.size() == 0)
                    FileBrowser.setBrowsePaths(null);
                if (results == null)
                    results = new ArrayList<SearchResult>();

                // Strips everything from the first ".cemd" onward in each object name. A null
                // result has been replaced by an empty list above.
                removedCEMDExtensionForSSCEDashboard(results);

                // The file's full name gets the type's suffix before the request; for example,
                // "A/B" becomes "A/B.kpib".
                if (info.getType() == IFileInfo.KPI_BASE_DEFINITION_TYPE) {
                    final String suffix = ".kpib";
                    addTagUsageToKPI(results, info.getFullName() + suffix);
                }

                if (info.getType() == IFileInfo.KPI_COMPOSITE_DEFINITION_TYPE) {
                    final String suffix = ".kpic";
                    addTagUsageToKPI(results, info.getFullName() + suffix);
                }

                // Transactions are looked up by their full name with no suffix added.
                if (info.getType() == IFileInfo.TRANSACTION_TYPE) {
                    addTransactionUsedInTag(results, info.getFullName());
                }

                // Opens a titled bottom panel when internal panels are enabled, and a separate
                // dialog otherwise.
                if (HostConnection.shouldUseInternalPanels()) {
                    IBottomPanel panel = new SearchResultsPanel(WorkbenchFrame.getInstance(), classType, results, false);
                    panel.setTitle("Usage - " + info.getFullName());
                    panel.setDisplay(true);
                    CentralDisplay.getInstance().addBottomPanel(panel);


                } else {
                    JDialog dialog = new IndexingResultsDialog(WorkbenchFrame.getInstance(), classType, results);
                    dialog.setVisible(true);
                }
                // The running flag is released here on the success path.
                IndexingAction.this.finish();
            }

            private List<SearchResult> removedCEMDExtensionForSSCEDashboard(List<SearchResult> results) {
                for (SearchResult result : results) {
                    // Only names that end in ".cemd" change; the cut is made at the first ".cemd",
                    // so "a.cemd" becomes "a".
                    if (result.getObjectName().endsWith(".cemd")) {
                        result.setObjectName(result.getObjectName().substring(0, result.getObjectName().indexOf(".cemd")));
                    }
                }

                return results;
            }
        };
        // Set only after every check has passed, just before the worker starts.
        setThreadRunning(true);
        GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
        searcher.start();
        // Returns before the search completes; the worker's completion code calls finish.
        return true;
    }


    protected void addTagUsageToKPI(List<SearchResult> results , String kpiPath) {

      StringBuffer sbContent = new StringBuffer();

      // Builds the form body "Mode=GetKpiLinkedTags&FullPath=" followed by the path, appended as
      // is.
      sbContent.append("Mode");
      sbContent.append('=');
      sbContent.append("GetKpiLinkedTags");
      sbContent.append('&');
      sbContent.append("FullPath");
      sbContent.append('=');
      sbContent.append(kpiPath);

      // The request is made before the try, so its exceptions pass to the caller.
      String result =
       ContentCatalogUtilities.
           postServiceConnection(HostConnection.getServiceConnection(),
                                 "Catalog",
                                 sbContent.toString());


        try{

            Document doc = XMLHandler.createDocument(result);

            // check if error.
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);

            // A fatal error reply is logged at debug level only, and the results stay as they
            // were.
            if(eError != null){
                throw new LHException(XMLHandler.getNodeValue(eError));
            }

            NodeList nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
            for(int i = 0, n = nlParams.getLength(); i < n; i++){

                Element row = (Element)nlParams.item(i);

                // Each Row element's Tag child supplies one result.
                String tag = XMLHandler.getChildElementValueByTagName
                                 (row, "Tag");
                //remove prefix
                tag = tag.substring(5, tag.length());
                // Linked tags are added with the fixed location "Root" and the type "Tag".
                results.add(new SearchResult(tag,"Root","Tag"));

            }

        }catch(LHException ex){
            ConsoleLogger.debug(ex);
        }catch(Exception e){
            ConsoleLogger.warn(e.getLocalizedMessage());
        }


    }


    /**
     * Adds the tags linked to the given transaction to the results.
     * @param results List of SearchResult
     * @param trnsactionPath String
     */
    protected void addTransactionUsedInTag(List<SearchResult> results, String trnsactionPath) {

      StringBuffer sbContent = new StringBuffer();

      // Same request and parsing as addTagUsageToKPI, with the mode "GetTrxLinkedTags".
      sbContent.append("Mode");
      sbContent.append('=');
      sbContent.append("GetTrxLinkedTags");
      sbContent.append('&');
      sbContent.append("FullPath");
      sbContent.append('=');
      sbContent.append(trnsactionPath);

      String result =
       ContentCatalogUtilities.
           postServiceConnection(HostConnection.getServiceConnection(),
                                 "Catalog",
                                 sbContent.toString());


        try{

            Document doc = XMLHandler.createDocument(result);

            // check if error.
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);

            if(eError != null){
                throw new LHException(XMLHandler.getNodeValue(eError));
            }

            NodeList nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
            for(int i = 0, n = nlParams.getLength(); i < n; i++){

                Element row = (Element)nlParams.item(i);

                String tag = XMLHandler.getChildElementValueByTagName
                                 (row, "Tag");
                //remove prefix
                tag = tag.substring(5, tag.length());
                results.add(new SearchResult(tag,"Root","Tag"));

            }
        }catch(LHException ex){
            ConsoleLogger.debug(ex);
        }catch(Exception e){
            ConsoleLogger.warn(e.getLocalizedMessage());
        }

    }

    public void finish() {
        // Releases the running flag before the base class closes the session, so a new search can
        // start afterwards.
        setThreadRunning(false);
        super.finish();
    }



    /**
     * Always uses the indexing label, never the action's NAME.
     */
    public String getDisplayClassName() {
        return Workbench.getLocalizer().getLabel("XMIT_INDEXING");
    }

    public static synchronized boolean isThreadRunning()
    {
        return threadRunning;
    }

    public static synchronized void setThreadRunning(boolean b)
    {
        threadRunning = b;
    }

}
