/*
 * Loads a named SVG item through a service connection and keeps both the raw loaded document and
 * an SVGDocument built from it. loadXML fetches the document and unwraps a Rowsets result into its
 * payload. processSimpleXML then rejects content carrying a FatalError element and converts the
 * rest. Any failure is caught: the SVG document becomes null, and a localized message is logged
 * and kept for getLastFatalError.
 */
package com.sap.xmii.xacute.animation;

import com.sap.lhcommon.imaging.ImageUtilities;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

public class SVGObject
{
    public static final String defaultNamespace = "http://localhost/Dummy.svg";
    
    protected static final Logger LOG = new Logger(SVGObject.class, LogCategory.XACUTE);
	private Document rawSVGDoc;
	private SVGDocument m_svgdoc;
	private String m_sLastError;

	public SVGObject()
	{
		super();
	}

	public SVGObject(ServiceConnection conn, String Name)
	{
		loadXML(conn, Name);
	}
	
	public SVGSVGElement getSvgElement()
	{
		// Null until a load succeeds, and null again after a failed one.
		if( m_svgdoc != null )
			return m_svgdoc.getRootElement();
		
		return null;
	}
	
	public SVGDocument getSvgDocument()
	{
		return m_svgdoc;
	}
	
	public void loadXML(ServiceConnection conn, String Name)
	{
		// A null or empty name leaves every field unchanged, so documents from an earlier load
		// stay in place.
		if( (Name != null) && !Name.equals("") )
		{
            try
            {                

                Document docSVG = ClientCatalogUtilities.GenericLoad(conn, AnimationConstants.SVGOBJECT_ATTRIBUTE_NAME, Name); 
                // Keeps the document as fetched, before any Rowsets unwrapping, and stays set even
                // if conversion later fails.
                this.rawSVGDoc = docSVG;
                if( docSVG.getDocumentElement().getNodeName().equals("Rowsets") )
                {
                    String sValue = UserContentInfo.getPayloadAsString(docSVG);
                    docSVG = XMLHandler.createDocument(sValue);
                }
		
                m_svgdoc = processSimpleXML(docSVG);
            }
            catch(Exception ex)
            {
                // m_sLastError is only written on failure, so after a successful load it can still
                // hold an older message.
                m_svgdoc = null;
            
                m_sLastError = Workbench.getLocalizer().getError("COULD_NOT_LOAD_FILE", ex.getLocalizedMessage());
                LOG.error(m_sLastError);
            }
		}
	}

	/**
	 * Converts a loaded SimpleXML document into an SVGDocument
	 * @param docSVG the loaded document
	 */
	private SVGDocument processSimpleXML(Document docSVG) throws Exception
	{
		SVGDocument doc = null;

		if( docSVG == null )
			throw new LHException("CONTENT_WAS_EMPTY");

		// Check for a FatalError element in the result document
		Element eError = XMLHandler.getElementByTagName( docSVG.getDocumentElement(), "FatalError" );

		if( eError == null )
		{
			// Create SVGDocument
			doc = ImageUtilities.CreateSVGDocument(defaultNamespace, docSVG);
		}
		else
		{
			// The FatalError text becomes the exception message, which loadXML catches and wraps
			// in its localized error.
			throw new Exception(XMLHandler.getNodeValue(eError));
		}

		return doc;
	}	

	public String getLastFatalError()
	{
		return m_sLastError;
	}

    /**
     * @return Returns the rawSVGDoc.
     */
    public Document getRawSVGDoc() 
    {
        return rawSVGDoc;
    }
}
