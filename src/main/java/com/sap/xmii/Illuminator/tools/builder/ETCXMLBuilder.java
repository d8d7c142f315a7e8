package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class ETCXMLBuilder extends XMLBuilder {
    private static final Logger LOG = new Logger(ETCXMLBuilder.class);

    /**
     * The default constructor.
     *
     * @param qd An instance of the <code>QueryData</code> class, representing the current query.
     * @param os When the final result document is created, it will be written into this stream.
     * @throws LHException
     */
    public ETCXMLBuilder(QueryData qd, OutputStream os) throws LHException {
        super(qd, os);
    }

    /**
     * Returns the inline transformer, which is used to transform the inline querys result.
     *
     * @return The inline transformer.
     */
    public Transformer getInlineTransformer() {
        return inlineTransformer;
    }

    /**
     * Returns the calculations transformer, which is used to perform columnar calculations.
     *
     * @return The calculations transformer.
     */
    public Transformer getCalculationTransformer() {
        return calculationTransformer;
    }

    /**
     * Returns the final transformer, which is used to transform the final result document.
     *
     * @return The final transformer.
     */
    public Transformer getFinalTransformer() {
        return finalTransformer;
    }

    /**
     * Sets the inline transformer.
     *
     * @param t The new inline transformer.
     */
    public void setInlineTransformer(Transformer t) {
        inlineTransformer = t;
    }

    /**
     * Sets the calculation transformer.
     *
     * @param t The new calculations transformer.
     */
    public void setCalculationTransformer(Transformer t) {
        calculationTransformer = t;
    }

    /**
     * Sets the final transformer.
     *
     * @param t The new final transformer.
     */
    public void setFinalTransformer(Transformer t) {
        finalTransformer = t;
    }

    /**
     * The <code>QueryBegin</code> method overrides the base implementation. It resets the stream closed flag.
     */
    @Override
    public void QueryBegin() {
        // Clearing the flag first lets a builder reused for a new query run QueryComplete again;
        // otherwise the second query would never close its Rowsets or be wrapped up.
        bStreamClosed = false;
        super.QueryBegin();
    }

    /**
     * The <code>QueryComplete</code> method overrides the base implementation. It closes the <code>Rowsets</code> element
     * and then wraps up the XML.
     */
    @Override
    public void QueryComplete() {
        // Guards against a second QueryComplete call, which would run the transformer chain twice
        // and write the final output to rawout a second time.
        if (bStreamClosed) return;
        xreader.endRowsets();
        wrapUpXML();
        bStreamClosed = true;
    }

    /**
     * The reset method wraps up the XML again.
     */
    public void reset() {
        // Runs the whole transformer chain again on the reader's current document, so in the
        // non-binary modes with a final transformer the output is written to rawout once more.
        wrapUpXML();
    }

    /**
     * The <code>wrapUpXML</code> method that is overiding the base implementation needs to perform
     * the final transform and write it to the raw out stream. In the binary modes the final transform
     * is only applied to the document.
     */
    @Override
    protected void wrapUpXML() {
        Document docSource = xreader.getDocument();
        try {
            docSource = this.transformDocument(inlineTransformer, docSource);
            docSource = this.transformDocument(calculationTransformer, docSource);
            BuilderMode currentMode = data.getBuilderMode();
            // In the binary and protocol modes the final transform only replaces the document kept
            // in finalDocument and nothing is written here; in the other modes the final
            // transformer streams straight to rawout.
            if (currentMode.equals(BuilderMode.BINARY_FORMAT) ||
                    currentMode.equals(BuilderMode.XMII_PROTOCOL_FORMAT)) {
                docSource = this.transformDocument(finalTransformer, docSource);
            } else {
                if (finalTransformer != null) {
                    // The result goes to rawout and is not kept, so in these modes finalDocument
                    // holds only the inline and calculation output.
                    finalTransformer.transform(docSource, strContentType, rawout);
                }
            }
        } catch (Exception e) {
            // Any failure in the chain is logged and swallowed; finalDocument then holds whatever
            // stage last succeeded, or the untransformed reader document.
            LOG.error(e);
        }
        finalDocument = docSource;
    }

    /**
     * The <code>writeFinalDocument</code> method writes the final document to the stream. All the transformers are
     * applied in the order inline, calculation and final transformers. For the final transformed documents we write
     * the resulting documents to the out stream.
     */
    public void writeFinalDocument() {
        Document docSource = xreader.getDocument();
        try {
            // The order inline, then calculation, then final matters, because each transformer
            // takes the previous stage's output as its input.
            docSource = transformDocument(inlineTransformer, docSource);
            docSource = transformDocument(calculationTransformer, docSource);
            BuilderMode currentMode = data.getBuilderMode();
            if (currentMode.equals(BuilderMode.BINARY_FORMAT) ||
                    currentMode.equals(BuilderMode.XMII_PROTOCOL_FORMAT)) {
                docSource = transformDocument(finalTransformer, docSource);
                outputBinary(docSource);
            } else {
                if (finalTransformer != null) {
                    finalTransformer.transform(docSource, strContentType, rawout);
                } else {
                    // With no final transformer the untransformed XML is written to out rather
                    // than rawout.
                    XMLHandler.outputXMLDoc(docSource, out);
                }
                out.flush();
            }
        } catch (Exception e) {
            LOG.error(e);
        } finally {
            try {
                // The out stream is always closed, even after a failed transform, so this method
                // can run only once per builder.
                out.close();
            } catch (Exception ignore) {
            }
        }
        finalDocument = docSource;
    }

    /**
     * The <code>createFinalDocument</code> method creates a new document that is an empty rowsets.
     *
     * @return Document which is empty rowsets
     */
    public Document createFinalDocument() {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe and
        // must not be shared.
        DateFormat xmlDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Document doc = XMLHandler.createDocument();
        String[] strAttribNames = new String[5];
        String[] strAttribValues = new String[5];
        strAttribNames[0] = "DateCreated";
        strAttribNames[1] = "Version";
        strAttribNames[2] = "StartDate";
        strAttribNames[3] = "EndDate";
        strAttribNames[4] = "CachedTime";
        // For example, a creation time of 14:30:05 on 3 March 2021 gives "2021-03-03T14:30:05",
        // with no zone offset.
        strAttribValues[0] = TimeUtil.timeToFormattedString(new Date().getTime(), xmlDateFormat);
        strAttribValues[1] = VersionInfo.getFullVersion();
        if (data.getQueryTimes() != null) {
            strAttribValues[2] = TimeUtil.timeToFormattedString(data.getQueryTimes().getStartTime(), xmlDateFormat);
            strAttribValues[3] = TimeUtil.timeToFormattedString(data.getQueryTimes().getEndTime(), xmlDateFormat);
        } else {
            // Without query times, the start and end dates both fall back to the current time and
            // may differ by a millisecond.
            strAttribValues[2] = TimeUtil.timeToFormattedString(System.currentTimeMillis(), xmlDateFormat);
            strAttribValues[3] = TimeUtil.timeToFormattedString(System.currentTimeMillis(), xmlDateFormat);
        }
        // The else belongs to the inner if. When the query is not cached, CachedTime stays null,
        // and the loop below passes that null to setAttribute.
        if (data.isCached())
            if (data.getCachedTime() > 0)
                strAttribValues[4] = TimeUtil.timeToFormattedString(data.getCachedTime(), "yyyy-MM-dd'T'HH:mm:ss");
            else
                strAttribValues[4] = "The query was not cached";
        Element eRowsets = doc.createElement("Rowsets");
        for (int i = 0; i < strAttribNames.length; i++)
            eRowsets.setAttribute(strAttribNames[i], strAttribValues[i]);
        doc.appendChild(eRowsets);
        return doc;
    }

    /**
     * The <code>createErrorElements</code> method appends the error elements like Fatal error, Warning, Error under Rowsets element
     */
    public void createErrorElements() {
        Document document = getReader().getDocument();
        Node rowsets = document.getElementsByTagName("Rowsets").item(0);
        // If the reader has no Rowsets, a fresh empty one is installed in the reader, and any
        // content the old document held is dropped.
        if (rowsets == null) {
            // create the document if not present
            document = createFinalDocument();
            rowsets = document.getElementsByTagName("Rowsets").item(0);
            getReader().setDocument(document);
        }
        if (rowsets != null) {
            if (data.getMessageStore().getAllMessages() != null) {
                // An existing Messages element is reused, so new messages are added after the old
                // ones. appendChild then moves it to the end of Rowsets.
                Element eMessages = (Element) document.getElementsByTagName("Messages").item(0);
                if (eMessages == null)
                    eMessages = document.createElement("Messages");
                for (String message : data.getMessageStore().getAllMessages()) {
                    Element eMessage = document.createElement("Message");
                    Text te = document.createTextNode(message);
                    eMessage.appendChild(te);
                    eMessages.appendChild(eMessage);
                }
                rowsets.appendChild(eMessages);
            }
            if (!StringUtil.isNullOrEmpty(data.getMessageStore().getFatalMessage())) {
                Element eFatalError = document.createElement("FatalError");
                Text te = document.createTextNode(data.getMessageStore().getFatalMessage());
                eFatalError.appendChild(te);
                rowsets.appendChild(eFatalError);
            }
            // The store is cleared so that the same messages are not appended again by a later
            // call.
            data.getMessageStore().clear();
        }
    }

    /**
     * The <code>createErrorElements</code> method appends the error elements like Fatal error, Warning, Error under Rowsets element in the particular document passed as parameter
     *
     * @param document Document in which the error nodes need to be appended
     */
    public void createErrorElements(Document document) {
        // Unlike the no-argument overload, a replacement document made here is never handed back
        // or stored, so the messages then stay in the store for a later call.
        boolean bKeepMessages = (null == document);
        if (null == document)
            document = createFinalDocument();//create empty Document if null is passed
        Node rowsets = document.getElementsByTagName("Rowsets").item(0);
        if (rowsets == null) {
            //create empty Document if the document passed does not contain the Rowsets element
            bKeepMessages = true;
            document = createFinalDocument();
            rowsets = document.getElementsByTagName("Rowsets").item(0);
        }
        if (rowsets != null) {
            if (data.getMessageStore().getAllMessages() != null) {
                Element eMessages = (Element) document.getElementsByTagName("Messages").item(0);
                if (eMessages == null)
                    eMessages = document.createElement("Messages");
                for (String message : data.getMessageStore().getAllMessages()) {
                    Element eMessage = document.createElement("Message");
                    Text te = document.createTextNode(message);
                    eMessage.appendChild(te);
                    eMessages.appendChild(eMessage);
                }
                rowsets.appendChild(eMessages);
            }
            if (!StringUtil.isNullOrEmpty(data.getMessageStore().getFatalMessage())) {
                Element eFatalError = document.createElement("FatalError");
                Text te = document.createTextNode(data.getMessageStore().getFatalMessage());
                eFatalError.appendChild(te);
                rowsets.appendChild(eFatalError);
            }
            if (!bKeepMessages)
                data.getMessageStore().clear();
        }
    }

    /**
     * The <code>writeJSONToStream</code> writes to the stream if the builder formatting is JSON
     *
     * @param jsonString JSON Response which has to be written to stream
     */
    public void writeJSONToStream(String jsonString) {
        try {
            // The JSON is written to out, which is closed afterwards, so only one write per
            // builder can succeed. IO errors are printed and not thrown.
            out.write(jsonString);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
