/*
 * Generates, prints and saves PDF output for form-based actions. The Catalog-backed methods post a
 * query string to the "Catalog" service through HostConnection, parse the XML reply and read a tag
 * under /Rowsets/Rowset/Row, treating /Rowsets/FatalError as a failure. printPDF sends a byte
 * stream to the local print service whose name matches. If no name matches, it clears the cached
 * print service lookup with refreshSystemPrinterList and searches once more. saveAsPDF writes a
 * stream either through DbFileUtils or to the file system after an access check. The constants
 * name request parameters, reply tags and the PDF extension.
 */
package com.sap.xmii.bls.executables.actions.file;

import com.sap.lhcommon.common.BinaryData;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.FileSystemAccessFactory;
import com.sap.lhcommon.util.IFileSystemAccess;
import com.sap.lhcommon.util.NumberUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sun.awt.AppContext;

public class ADSPrintingUtils
{
    private static final Logger        ADSLogger                    = new Logger(ADSPrintingUtils.class, LogCategory.ADS_PRINTING);

    public static final String         PARAM_XML_DATA               = "Input";
    public static final String         PARAM_XDP_TEMPLATE           = "XDPFilePath";
    public static final String         PARAM_TO_BE_SAVED            = "Save";
    public static final String         PARAM_PDF_PATH_FILENAME      = "PDFFilePath";
    public static final String         PARAM_TO_BE_PRINTED          = "Print";
    public static final String         PARAM_PRINTER_NAME           = "PrinterName";
    public static final String         PARAM_PRINTING_FORMAT        = "PrintingFormat";
    public static final String         PARAM_XDC_FILENAME           = "XDCFilePath";
    public static final String         PARAM_PRINTING_COPIES        = "PrintingCopies";
    public static final String         PARAM_TO_BE_OUTPUT           = "Output";
    public static final String         TAG_TEMP_FILENAME            = "TempFilename";
    public static final String         TAG_SYSTEM_PROPERTY          = "SystemProperty";
    public static final String         TAG_PRINTER_NAME             = "PrinterName";
    public static final String         PARAM_IS_SAVED               = "isSaved";
    public static final String         PARAM_IS_PRINTED             = "isPrinted";
    public static final String         PARAM_ENCODED_PDF            = "EncodedPDF";
    public static final String         PARAM_IS_SUCCESSFUL          = "ActionSuccess";

    public static final String         PDF_FILE_EXTENSION           = ".pdf";

    public static final String         OUTPUT_CHARSET_NAME          = "UTF-8";

    /**
     * Maps each supported print format name to the XDC file name returned by getValue, for example
     * zpl to "zpl300.xdc".
     */
    public enum PrintFormat
    {
        ps("ps_plain.xdc"), pcl("hppcl5e.xdc"), zpl("zpl300.xdc"), ipl("ipl203.xdc"),
        dpl("dpl300.xdc"), tpcl("tpcl305.xdc");

        private String xdcFileName;
        
        private PrintFormat(String xdcFileName)
        {
            this.xdcFileName = xdcFileName;
        }
        public String getValue()
        {
            return xdcFileName;
        }

        /**
         * Compares the argument with each constant's name ignoring case, so "PCL" and "pcl" both
         * return true. A null argument returns false because equalsIgnoreCase(null) is false.
         */
        public static boolean contains(String printFormat)
        {
            for (PrintFormat printFormatIterator : PrintFormat.values())
            {
                if (printFormatIterator != null && printFormatIterator.toString().equalsIgnoreCase(printFormat))
                {
                    return true;
                }
            }

            return false;

        }
    }

    public static PrintService[] getPrintServices()
    {
        // The only filter is support for auto-sensed input streams with an empty attribute set, so
        // each service that can take an AUTOSENSE stream is returned.
        return PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.AUTOSENSE, new HashPrintRequestAttributeSet());
    }

    /**
     * Invoke service method: Catalog?Mode=GenerateTempPDF&Input=<Input Data /> to get the generated pdf.
     * @param xmlData
     * @param xdpFilePath
     * @return name of the temporary PDF file, or null if the response contains none.
     * @throws Exception
     */
    public static String generateTempPDF(String xmlData, String xdpFilePath) throws Exception
    {
        // The private appendQueryParam leaves out any parameter whose value is null or empty, so a
        // missing template path simply drops that parameter from the request.
        StringBuffer sParams = new StringBuffer();

        appendQueryParam(sParams, "Mode", "GenerateTempPDF");
        appendQueryParam(sParams, ADSPrintingUtils.PARAM_XML_DATA, WebUtil.encode(xmlData));
        appendQueryParam(sParams, ADSPrintingUtils.PARAM_XDP_TEMPLATE, WebUtil.encode(xdpFilePath));

        String result = ClientCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sParams.toString());

        String tempFilename = null;
        Document doc = XMLHandler.createDocument(result.trim());
        if (doc != null)
        {
            XMLDataType xml = new XMLDataType(doc);
            // Only the first matching TempFilename node is read. A reply with several rows still
            // yields a single name.
            Node node = xml.selectSingleNode("/Rowsets/Rowset/Row/" + ADSPrintingUtils.TAG_TEMP_FILENAME);

            if (node != null)
            {
                tempFilename = XMLHandler.getTextContent(node);
            }
            else
            {
                // basic functions return documents have both Rowset errors" and FatalError
                // the form for a FatalError is: <FatalError name="exception name">errormessage</FatalError>
                node = xml.selectSingleNode("/Rowsets/FatalError");
                // A FatalError with a non-empty name attribute becomes LHException
                // "ADS_NOT_REACHABLE". One without a name throws its text as a plain Exception. A
                // reply with neither tag falls through and returns null.
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element element = (Element) node;
                    // check if there is a fatal error exception name, this indicates an Illuminator error
                    if (element.getAttribute("name") != null && element.getAttribute("name").length() > 0)
                        throw new LHException("ADS_NOT_REACHABLE");
                    else
                        throw new Exception(XMLHandler.getTextContent(node));
                }
            }
        }
        return tempFilename;
    }

    public static List<String> getPrinterList()
    {
        // Each exception below is caught and wrapped in a new LHException, including the one built
        // from a FatalError. Callers therefore only ever receive LHException.
        List<String> printerList = new ArrayList<String>();
        Document doc = null;
        try
        {
            StringBuffer sbURL = new StringBuffer();
            sbURL.append("Mode");
            sbURL.append('=');
            sbURL.append("GetPrinterList");
            sbURL.append('&');

            sbURL.append("&Content-Type=text/xml");
            String sDoc = ClientCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Catalog",
                            sbURL.toString());

            doc = XMLHandler.createDocument(sDoc);

            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);

            if (eError != null)
            {
                throw new LHException(XMLHandler.getNodeValue(eError));
            }

            // Names are added in document order, one per Row/PrinterName element. An empty Rowset
            // yields an empty list rather than null.
            NodeList nlObjects = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row/" + ADSPrintingUtils.TAG_PRINTER_NAME);
            int nObjects = nlObjects.getLength();

            for (int i = 0; i < nObjects; i++)
            {
                Element tran = (Element) (nlObjects.item(i));
                printerList.add(XMLHandler.getNodeValue(tran));
            }
        }
        catch (Exception ex)
        {
            throw new LHException(ex);
        }

        return printerList;
    }

    public static String getDefaultFilePath() throws LHException
    {
        StringBuffer sParams = new StringBuffer();

        appendQueryParam(sParams, "Mode", "GetSystemProperty");
        appendQueryParam(sParams, "PropertyName", "DefaultFilePath");
        // This call sits outside the try block, so service connection errors propagate unchanged.
        // Parse problems and FatalError replies are rethrown as "XML_INVALID_DOCUMENT".
        String result = ClientCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sParams.toString());
        String defaultFilePath = null;

        try
        {
            Document doc = XMLHandler.createDocument(result.trim());
            if (doc != null)
            {
                XMLDataType xml = new XMLDataType(doc);
                Node node = xml.selectSingleNode("/Rowsets/Rowset/Row/" + TAG_SYSTEM_PROPERTY);
                if (node != null)
                {
                    defaultFilePath = XMLHandler.getTextContent(node);
                    // A trailing slash is appended so that a file name can be concatenated
                    // directly, for example "C:/out" becomes "C:/out/". A null or empty value is
                    // returned as is.
                    if (!StringUtil.isNullOrEmpty(defaultFilePath) && !defaultFilePath.endsWith("/"))
                        defaultFilePath += "/";
                }
                else
                {
                    // basic functions return documents have both Rowset errors" and FatalError
                    // the form for a FatalError is: <FatalError name="exception name">errormessage</FatalError>
                    node = xml.selectSingleNode("/Rowsets/FatalError");
                    if (node != null)
                        throw new Exception(XMLHandler.getTextContent(node));
                }
            }
        }
        catch (Exception e)
        {
            throw new LHException("XML_INVALID_DOCUMENT", e);
        }
        return defaultFilePath;
    }

    /**
     * AppContext.getAppContext().remove() method will remove client print printer services. So when refresh
     * printer list, call this method to get correct(new) printer list.
     */
    public static void refreshSystemPrinterList()
    {
        try
        {
            // The nested Services class is found by its binary name through reflection and used as
            // the key removed from the current AppContext. Any exception is logged and swallowed,
            // so the old printer list stays in use and the caller continues.
            Class<?>[] classes = PrintServiceLookup.class.getDeclaredClasses();
            for (Class<?> clazz : classes)
            {
                if ("javax.print.PrintServiceLookup$Services".equals(clazz.getName()))
                {
                    AppContext.getAppContext().remove(clazz);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            ADSLogger.error("Refresh printer list error", e);
        }
    }

    public static String getXDCFileName(String printFormat)
    {
        // Unknown or null format names return null before valueOf is reached, so valueOf cannot
        // throw IllegalArgumentException here.
        if (!PrintFormat.contains(printFormat))
        {
            return null;
        }

        // Lowercasing with Locale.ENGLISH matches the lowercase constant names regardless of the
        // default locale; for example, "IPL" becomes "ipl" and returns "ipl203.xdc".
        switch (PrintFormat.valueOf(printFormat.toLowerCase(Locale.ENGLISH)))
        {
            case pcl:
                return PrintFormat.pcl.getValue();
            case ps:
                return PrintFormat.ps.getValue();
            case zpl:
                return PrintFormat.zpl.getValue();
            case dpl:
                return PrintFormat.dpl.getValue();
            case ipl:
                return PrintFormat.ipl.getValue();
            case tpcl:
                return PrintFormat.tpcl.getValue();
            default:
                return PrintFormat.ps.getValue();                
        }

    }

    /**
     * <p>
     * Print the given print data stream on the printer with the given name.
     * </p>
     * 
     * @param pdlStream
     *            : stream with the data to be printed.
     * @param printingCopies
     * @param printerName
     * @param refresh
     *            : a little different on refresh which decide whether refresh client printer list one more time or not, if
     *            can't find the printer in the first search.
     * @throws Exception
     */
    protected static void printPDF(IActionInstance action, InputStream pdlStream, int printingCopies, String printerName, boolean refresh)
                    throws Exception
    {
        // The checks run in this order: printer name, then stream, then copy count. Each failure
        // throws its own LHException key before any printer lookup happens.
        if (StringUtil.isNullOrEmpty(printerName))
        {
            throw new LHException("MISSING_PRINTER_NAME");
        }

        if (pdlStream == null)
        {
            throw new LHException("GET_PDL_STREAM_FAILED");
        }

        if (!NumberUtils.isValid(printingCopies))
        {
            throw new LHException("MISSING_PRINTING_COPIES");
        }

        // avoid printer not found issue
        if (refresh)
        {
            ADSPrintingUtils.refreshSystemPrinterList();
        }

        // Called first with refresh false, this uses the cached service list. Only the retry at
        // the end refreshes it.
        PrintService[] printServices = ADSPrintingUtils.getPrintServices();

        if (printServices != null)
        {
            for (PrintService printService : printServices)
            {
                if (printService != null)
                {
                    String printServiceName = printService.getName();
                    // The name match ignores case, and the first matching service wins. Later
                    // services with the same name are never used.
                    if ((printServiceName != null) && printServiceName.equalsIgnoreCase(printerName))
                    {
                        DocAttributeSet docAttributes = new HashDocAttributeSet();
                        PrintRequestAttributeSet printAttributes = new HashPrintRequestAttributeSet();

                        // The stream is read to its end only after a printer matches, so the
                        // unread stream is still available for the retry. Buffering it once lets
                        // each copy get a fresh ByteArrayInputStream; reading pdlStream directly
                        // would leave copies after the first one empty.
                        byte[] pdlByteArray = getBytesFromStream(pdlStream);

                        // Each copy is a separate print job with the same bytes, so 3 copies
                        // submit three jobs. The same attribute sets are reused for every job.
                        for (int i = 0; i < printingCopies; i++)
                        {
                            DocPrintJob printJob;
                            printJob = printService.createPrintJob();

                            Doc doc = new SimpleDoc(new ByteArrayInputStream(pdlByteArray), DocFlavor.INPUT_STREAM.AUTOSENSE,
                                            docAttributes);
                            printJob.print(doc, printAttributes);
                        }

                        if (action != null)
                            action.log(LogLevel.INFO, Workbench.getLocalizer().getMessage("PRINTING_SUCCEED"));
                        ADSLogger.info("ADS printing succeed.");

                        return;
                    }
                }
            }
        }
        // Without a match, the first call recurses once with refresh true. The second call does
        // not recurse; it only logs PRINTER_NOT_FOUND and returns without throwing.
        if (!refresh)
        {
            printPDF(action, pdlStream, printingCopies, printerName, true);
        }
        else
        {
            if (action != null)
            {
                action.log(LogLevel.ERROR, Workbench.getLocalizer().getError("PRINTER_NOT_FOUND"));
            }
            ADSLogger.info("print service not found.");
        }

    }
    
    /**
     * Reads 1024-byte chunks until end of stream and returns everything read from the current
     * position. The stream is left open, and closing it stays with the caller.
     */
    private static byte[] getBytesFromStream(InputStream pdlStream) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int r = -1;

        while ((r = pdlStream.read(buffer)) != -1) {
            out.write(buffer, 0, r);
        }
        out.flush();

        return out.toByteArray();
    }

    /**
     * transform InputStream to BinaryData
     * @param pdlStream
     * @return
     * @throws IOException
     */
    public static BinaryData inputStreamToBinary(InputStream pdlStream) throws IOException
    {
        // reset stream
        pdlStream.reset();

        // Rewinding before reading means the whole stream is copied even after an earlier read.
        // The stream must support mark/reset; InputStream's default reset throws IOException.
        byte[] data = getBytesFromStream(pdlStream);
        return new BinaryData(data);
    }

    /**
     * <p>
     * Save PDF content stream to a pdf file, either in the database or on the file system.
     * </p>
     * 
     * @param pdfStream
     * @param pdfFilePath
     * @throws Exception
     */
    protected static void saveAsPDF(IActionInstance action, InputStream pdfStream, String pdfFilePath) throws Exception
    {
        // The stream check comes before the path check. Both run before the database and
        // file-system branches split.
        if (pdfStream == null)
        {
            throw new LHException("GET_PDL_STREAM_FAILED");
        }

        if (StringUtil.isNullOrEmpty(pdfFilePath))
        {
            throw new LHException("MISSING_PDF_PATH_NAME");
        }

        // The database branch passes action.getUser(), so a non-null action is needed for database
        // paths, unlike the file-system branch.
        if(DbFileUtils.isDBFileURL(pdfFilePath))
        {
            // save to DB
            DbFileUtils.saveBytes(pdfFilePath, getBytesFromStream(pdfStream), null, action.getUser());
        }
        else
        {
            DataInputStream dis = null;
            FileOutputStream fos = null;
            
            IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
            // The path is corrected before the access check so that the split below uses the same
            // path that was approved.
            pdfFilePath = fileSystemAccess.checkAndCorrectFilePath(pdfFilePath);
            if (!fileSystemAccess.isFilePathAccessAllowed(pdfFilePath))
                throw new LHException("FILE_ACCESS_DENIED", pdfFilePath);

            // The path is split at its last "/". For example, "/data/out/report.pdf" gives
            // fileName "report.pdf" and filePath "/data/out".
            int indexOfLastSlash = pdfFilePath.lastIndexOf("/");
            String fileName = pdfFilePath.substring(indexOfLastSlash + 1, pdfFilePath.length());
            String filePath = pdfFilePath.substring(0, indexOfLastSlash);
            
            // The extension check ignores case, so "Report.PDF" is accepted while "report.txt" is
            // rejected before any file is created.
            if (!fileName.toLowerCase(Locale.ENGLISH).endsWith(PDF_FILE_EXTENSION))
                throw new LHException("PDF_FILE_NAME_NOT_END_WITH_PDF");
            
            try
            {
                // buffer the stream
                dis = new DataInputStream(new BufferedInputStream(pdfStream));
                
                // Missing parent folders are created first, because FileOutputStream cannot create
                // a file in a directory that does not exist.
                File folder = new File(filePath);
                if (!folder.exists())
                    folder.mkdirs();
                
                File pdfFile = new File(pdfFilePath);
                fos = new FileOutputStream(pdfFile);
                
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = dis.read(buf)) > 0)
                {
                    fos.write(buf, 0, len);
                }
            }
            catch (Exception e) 
            {
                // Failures are logged to the action and the system logger and then rethrown, so
                // the caller still sees the original exception.
                if (action != null)
                {
                    action.log(LogLevel.ERROR, Workbench.getLocalizer().getError("SAVE_PDF_FAILED"));
                    action.log(LogLevel.DEBUG, e.getMessage());                
                }
                ADSLogger.error("generate pdf failed: " + e.getLocalizedMessage());
                throw e;
            } 
            finally 
            {
                // Closing dis also closes the wrapped pdfStream, so the caller's stream cannot be
                // reused after saving to the file system.
                StringUtil.closeStream(dis);
                StringUtil.closeStream(fos);
            }
        }
    }
    
    /**
     * The parameter is only appended when the value is non-empty, so no "name=" pairs with empty
     * values reach the service.
     */
    private static void appendQueryParam(StringBuffer sParams, String sName, String sValue)
    {
        if (!StringUtil.isNullOrEmpty(sValue))
            LHUtilFunctions.appendQueryParam(sParams, sName, sValue);
    }
}
