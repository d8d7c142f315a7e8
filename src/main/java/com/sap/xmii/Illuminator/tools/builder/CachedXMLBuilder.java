package com.sap.xmii.Illuminator.tools.builder;

import com.sap.xmii.Illuminator.logging.HyperLink;
import com.sap.xmii.Illuminator.system.QueryData;

import org.w3c.dom.Document;

/**
 * This class is the implementation of an xML/Etc Builder. This class can be
 * used to build the xml in the etc format.
 */

 public class CachedXMLBuilder extends XMLBuilder {

    private Document docSource = null;

	/**
	 * Default constructor for the CachedXMLBuilder class
	 * @param DATA QueryData. QueryData Object
     * @exception Exception  various exceptions
	 */
    public CachedXMLBuilder(QueryData DATA) throws Exception {
        // The output goes straight to the response stream of the request.
        super(DATA, DATA.getResponse().getOutputStream());
    }

	/**
	 * This method performs the processing at the end of a query.
	 * Any messages or hyperlinks that were generated during the
	 * processing are output at this time, and the </Rowsets> tag
	 * is added as well.
	 */
     public void QueryComplete() {
        // A fatal message replaces the ordinary messages rather than adding to them.
        String[] msgs = data.getMessageStore().getAllMessages();
        if (data.getMessageStore().getFatalMessage() != null) {
            xreader.outputFatalError(data.getMessageStore().getFatalMessage());
        }
        else if (msgs != null) {
            xreader.outputMessages(msgs);
        }

        HyperLink[] links = data.getHyperLinkStore().getAllLinks();
        if (links != null) {
            xreader.outputHyperlinks(links);
        }

        xreader.endRowsets();
        // The document can only be read after QueryComplete; until then getDocument returns null.
        docSource = xreader.getDocument();
    }

    public Document getDocument() {
        return docSource;
    }

}
