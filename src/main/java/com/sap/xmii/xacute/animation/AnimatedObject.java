/*
 * Holds an animated graphic: a vector image loaded by name, a list of named properties, a list of
 * calculated properties whose values are expressions, and animation entries that write expression
 * results into element attributes, styles or text. CreateFromNode and loadAnimatedObject build an
 * instance from stored XML, and AnimatedObjectToDocument and saveAnimatedObject write the same
 * layout back. On each refresh, updateContents optionally wraps the loaded image in a stretched
 * outer image, then calculated properties are evaluated into the regular property list, animations
 * are applied using those values, and the calculated copies are removed again. The element
 * accessors all act on the current working document, which is either the loaded document itself or
 * the stretched copy.
 */
package com.sap.xmii.xacute.animation;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.imaging.ImageUtilities;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.animation.components.SVGErrorHandler;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.batik.anim.dom.SVGStylableElement;
import org.apache.batik.transcoder.ErrorHandler;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGSVGElement;
import org.w3c.dom.svg.SVGStylable;
import org.w3c.dom.svg.SVGTextContentElement;

public class AnimatedObject 
{
	protected final static Logger LOG = new Logger(AnimatedObject.class, LogCategory.XACUTE);
	
	private String m_Description = "";
	private String m_SVGObjectName = "";
	private SVGObject m_SVGObject;
	/**
	 * Width and height start at 1 and are replaced by the image's own size when it loads, or by
	 * the stored values in CreateFromNode.
	 */
	private int m_Width = 1;
	private int m_Height = 1;
	private PropertyEntryList m_propertylist = new PropertyEntryList(Workbench.getLocalizer().getLabel("XMIT_PROPERTIES"));
	private PropertyEntryList m_calculatedpropertylist = new PropertyEntryList(Workbench.getLocalizer().getLabel("XMIT_CALC_PROPERTIES"));
	private AnimationEntryList m_animationlist = new AnimationEntryList();
	/**
	 * Every id attribute value found in the loaded image, refilled on each load.
	 */
	private ArrayList m_idlist = new ArrayList();																
	/**
	 * Working document that the accessors and animations change; it is either the same object as
	 * rawsvgdoc or a stretched copy made by updateContents.
	 */
	private SVGDocument svgdoc = null;
	/**
	 * Document as loaded, kept so each updateContents call starts from the unscaled image.
	 */
	private SVGDocument rawsvgdoc = null;
	private ServiceConnection serviceConnection = null;

	public AnimatedObject() {
		// Default Constructor.
	}	

	public AnimatedObject(ServiceConnection conn) {
		serviceConnection = conn;
	}	

	public String getDescription() { return m_Description;	}
	public void setDescription(String value) {	m_Description = value;	}
	public String getSVGObjectName() {	return m_SVGObjectName;	}
	
	/**
	 * A null name is stored as an empty string, and only a non-empty name triggers a load, which
	 * also resets the size and the id list.
	 */
	public void setSVGObjectName(String value) { 
		m_SVGObjectName = value;
		if (m_SVGObjectName == null) {
			m_SVGObjectName = "";
		}
		if (!m_SVGObjectName.equals("")) {
			loadSvgDocument();
		}
	}
	
	public SVGObject getSVGObject() {
		return m_SVGObject;
	}
	
	public int getWidth() {	return m_Width;	}
	public void setWidth(int value) {	m_Width = value; }
	public int getHeight() { return m_Height; }
	public void setHeight(int value) { m_Height = value; }
	public ArrayList getIDList() { return m_idlist; }

	// Properties.
	public PropertyEntryList getProperties() {	return m_propertylist;	}
	public void setProperties(PropertyEntryList value) { m_propertylist = value; }

	// Calculated Properties.
	public PropertyEntryList getCalculatedProperties() { return m_calculatedpropertylist; }
	public void setCalculatedProperties(PropertyEntryList value) { m_calculatedpropertylist = value; }
	
	// Animations.
	public AnimationEntryList getAnimations() 	{ return m_animationlist;	}
	public void setAnimations(AnimationEntryList value)	{ m_animationlist = value;	}

	public PropertyEntry addProperty(String Name, String Description, String Type, String Value, boolean Locked)
	{
		PropertyEntry prop = new PropertyEntry(Name,Description,Type,Value,Locked);
		m_propertylist.add(prop);
		return prop;
	}

	public PropertyEntry addCalculatedProperty(String Name, String Description, String Type, String Value)
	{
		// Calculated properties are always created locked, so setPropertyValue cannot overwrite
		// them.
		PropertyEntry prop = new PropertyEntry(Name,Description,Type,Value, true);
		m_calculatedpropertylist.add(prop);
		return prop;
	}

	/**
	 * Unknown names and locked entries are ignored without any notice, so a caller cannot tell
	 * whether the value changed.
	 */
	public void setPropertyValue(String Name, String NewValue)
	{
		PropertyEntry prop = getProperty(Name);

		if(prop != null)
		{
			if(prop.isLocked() == false)
				prop.setValue(NewValue);
		}
	}

	public String getPropertyValue(String Name)
	{
		PropertyEntry prop = getProperty(Name);

		if(prop != null)
			return prop.getValue();
		else
			return "";
	}

	public String getPropertyType(String Name)
	{
		PropertyEntry prop = getProperty(Name);

		if(prop != null)
			return prop.getType();
		else
			return "";
	}

	/**
	 * Looks only in the regular property list; calculated properties are found through
	 * getCalculatedProperty.
	 */
	public PropertyEntry getProperty(String Name)
	{
		return getProperties().getPropertyEntry(Name);
	}

	public void removeProperty(String Name)
	{
		PropertyEntry entry = getProperty(Name);
		if(entry != null)
			m_propertylist.remove(entry);
	  }

	public void removeCalculatedProperty(String Name)
	{
     		PropertyEntry entry = getCalculatedProperties().getPropertyEntry(Name);
   		if(entry != null)
     		m_calculatedpropertylist.remove(entry);
	  }

	public PropertyEntry getCalculatedProperty(String Name)
	{
		return  m_calculatedpropertylist.getPropertyEntry(Name);
	}
	
	public void addAnimation(AnimationEntry entry)
	{
		m_animationlist.add(entry);
	}

	public AnimationEntry addAnimation(String ElementID, String Attribute, boolean IsStyle, String Expression)
	{
		AnimationEntry entry = new AnimationEntry(ElementID, Attribute, IsStyle, Expression);
		m_animationlist.add(entry);
		return entry; 
	}
	
	/**
	 * Failures from the list's remove are logged as a warning with the entry's element id and
	 * attribute, and are not passed on.
	 */
	public void removeAnimation(AnimationEntry entry)
	{
		try {
			m_animationlist.remove(entry);
		} catch (Exception ex) {
			LOG.systemWarning("AnimatedObject: Entry Was Not Found -> " + entry.getElementID() + "." + entry.getAttribute());
		}
	}

	public void removeAnimation(String ElementID, String Attribute)
	{
		AnimationEntry entry = getAnimations().getAnimationEntry(ElementID,Attribute);
		if(entry != null)
			m_animationlist.remove(entry);
	}
	
	public AnimationEntry getAnimation(String ElementID, String Attribute)
	{
		return getAnimations().getAnimationEntry(ElementID,Attribute);
	}

	/**
	 * True once an image has loaded; the element accessors do nothing and the getters return empty
	 * strings while this is false.
	 */
	public boolean isValid() {
		return (svgdoc != null);
	}
	
	public SVGDocument getSVGDocument() {
		return svgdoc;
	}
	
	// Render Methods.
	public String render(String imageFormat) {
		ErrorHandler svgErrorHandler = new SVGErrorHandler();
		return ImageUtilities.RenderSVGImage(svgdoc, imageFormat, svgErrorHandler);
	}
	
	public String render(Frame parentFrame, String imageFormat) {
		ErrorHandler svgErrorHandler = new SVGErrorHandler(parentFrame);
		return ImageUtilities.RenderSVGImage(svgdoc, imageFormat, svgErrorHandler);
	}
	

	/**
	 * Rebuilds the working document from the raw one, then applies calculated properties and
	 * animations. The returned rectangle always has the unscaled size at origin 0,0, whatever
	 * scale is asked for.
	 */
	public Rectangle updateContents(int nScaledWidth, int nScaledHeight, boolean onServer) throws Throwable {
		Rectangle		rSize = new Rectangle(0,0,m_Width,m_Height);
		// Resetting to the raw document means a zero or negative scale edits the loaded document
		// directly, while a positive scale works on a fresh copy each call.
		svgdoc = rawsvgdoc;
		
		// Example: an object of 100 by 50 scaled to 200 by 200 gets viewBox "0 0 100 50" with
		// width 200 and height 200. With preserveAspectRatio none, x is stretched by 2 and y by 4.
		if(nScaledWidth > 0 && nScaledHeight > 0) {
			// Merge the two documents. The Raw SVG doc is wrapped inside a stretched SVG document.
			// Create merged document.
			Document		docWrapper;	
			docWrapper = XMLHandler.createDocument();

			// Serialize the raw SVG and parse it back into a plain document.
			String sSource =  XMLHandler.outputXMLDoc(svgdoc);
			StringReader sr = new StringReader(sSource);	
			Document docSource = XMLHandler.getDocument(sr);

			// Copy SVG Doc Element into the new document.
			Element elemSvg = (Element) docWrapper.importNode(docSource.getDocumentElement(), true);
			Element elemWrapper = docWrapper.createElementNS("http://www.w3.org/2000/svg", "svg");
			elemWrapper.setAttribute("width",Integer.toString(nScaledWidth));
			elemWrapper.setAttribute("height",Integer.toString(nScaledHeight));
			elemWrapper.setAttribute("preserveAspectRatio","none");
			elemWrapper.setAttribute("viewBox", "0 0 " + Integer.toString(m_Width) + " " + Integer.toString(m_Height));

			// Stitch the nodes together.
			docWrapper.appendChild(elemWrapper);
			elemWrapper.appendChild(elemSvg);

			// Copy to svg doc.
			svgdoc = ImageUtilities.CreateSVGDocument("http://localhost/Dummy.svg", docWrapper);
		}

		//// Update Attributes.
		updateAnimatedObjectAttributes(onServer);

		return rSize;
	}
	
	/**
	 * Problems in single entries are written to the server log when onServer is true and to the
	 * console otherwise; the entries stay in place. The call order matters, because animations
	 * read the calculated values that updateCalculatedProperties has just put into the regular
	 * property list.
	 */
	public void updateAnimatedObjectAttributes(boolean onServer) throws Exception {
		//Update Calculated Properties.
		List<PropertyEntry> propErrorMap = this.updateCalculatedProperties();
		if (propErrorMap != null) {
			for (PropertyEntry entry : propErrorMap) {
				String msg = "Error With Property Entry: " + entry.getName() + ", " + entry.getError().getMessage();
				if(onServer) {
					LOG.warn(msg);
				} else {
					/* NO_NLS */
					ConsoleLogger.error(msg);
				}
			}
		}

		// Update Animations.
		List<AnimationEntry> animErrorMap = this.updateAnimations();
		if (animErrorMap != null) {
			for (AnimationEntry entry : animErrorMap) {
				String msg = "Error With Animation Entry: " + entry.toString();
				if(onServer) {
					LOG.warn(msg);
				} else {
					/* NO_NLS */
					ConsoleLogger.error(msg);
				}
			}
		}
	}

	// ELEMENT ACCESSOR FUNCTIONS
	public void setStyleAttribute(String sID, String sName, String sValue) {
		// Works only on stylable elements. Example: with style "fill:red;stroke:blue" and name
		// fill set to green, "fill:" is found at 0 and the semicolon at 8, which gives
		// "fill:green;stroke:blue".
		SVGElement elem = getElementByID(sID);
		if(elem!=null && elem instanceof SVGStylableElement) {
			String	sStyle = elem.getAttribute("style");
			boolean bSet = false;

			if(sStyle != null && sStyle.length() > 0) {
				String	sSearch = sName + ":";

				// Takes the last place where name plus colon appears as plain text, and replaces
				// the text from there up to the next semicolon, or to the end when there is none.
				int nPos = sStyle.lastIndexOf(sSearch);
				if(nPos >= 0) {		//.Found
					String sNewStyle = sStyle.substring(0,nPos+sSearch.length());
					int nSemiPos = sStyle.indexOf(';',nPos);	//.Semicolon Found
					if(nSemiPos >= 0) {
						sNewStyle += sValue + sStyle.substring(nSemiPos);
					} else {
						sNewStyle += sValue;
					}

					elem.setAttribute("style",sNewStyle);
					bSet = true;
				}
			}
			
			// When the style has no such entry, the value is written as a plain attribute of that
			// name rather than being added to the style.
			if(bSet == false) {
				elem.setAttribute(sName, sValue);
			}
		}
	}

	public String getStyleAttribute(String sID,String sName) {
		SVGElement elem = getElementByID(sID);
		if(elem != null) {
			if(elem instanceof SVGStylable) {
				// A missing style attribute or an entry with no colon throws here; it is logged
				// and the method returns an empty string.
				try {
					Attr styleAttribute = elem.getAttributeNode("style");
					// Entries are split on semicolons and then on colons, with both sides trimmed,
					// so "fill : red" still matches fill and returns red.
					String[] styles = styleAttribute.getValue().split(";");
					int n = styles.length;

					for(int i=0;i<n;i++) {
						String[] stylePairs = styles[i].split(":");
						if(stylePairs[0].trim().equals(sName)) {
							return stylePairs[1].trim();
						}
					}				
				} catch(Exception exStyling) {
					LOG.debug("AnimatedObject getStyleAttribute Error: " + sID + ", " + sName);
	        		ConsoleLogger.error(exStyling);				
				}
			}
		}

		return "";
	}

	public void setAttribute(String sID,String sName,String sValue) {
		SVGElement	elem = getElementByID(sID);
		if(elem != null) {
			elem.setAttribute(sName, sValue);
		}
	}

	public String getAttribute(String sID,String sName) {
		SVGElement	elem = getElementByID(sID);
		if(elem != null) {
			return elem.getAttribute(sName);
		}

		return "";
	}

	public void setText(String sID, String sValue) {
		SVGElement elem = getElementByID(sID);
		if(elem != null) {
			// Only text content elements are changed; for any other element the value is dropped
			// without notice.
			if(elem instanceof SVGTextContentElement) {
				XMLHandler.setNodeValue(elem, sValue);
			}
		}
	}
	
	public String getText(String sID) {
		SVGElement elem = getElementByID(sID);
		if(elem != null) {
			return XMLHandler.getTextContent(elem);	
		}
		return "";
	}
	
	
	/**
	 * Searches the working document, not the raw one; any exception, such as the found node not
	 * being an SVGElement, gives null.
	 */
	public SVGElement getElementByID(String sID) {
		if(svgdoc != null) {
			try {
					return (SVGElement) svgdoc.getElementById(sID);
			} catch(Exception ex) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Unlike getElementByID, this searches the raw document and does not catch exceptions from the
	 * cast.
	 */
	public SVGElement getRawElementByID(String sID) {
		if(rawsvgdoc!=null) {
			return (SVGElement) rawsvgdoc.getElementById(sID);
		}
		return null;	
	}

	// Private Methods.
	private List<AnimationEntry> updateAnimations() throws Exception {

		List<AnimationEntry> errorList = null;

		try {
			int nEntries = m_animationlist.size();
			for(int i=0;i<nEntries;i++) {		
				AnimationEntry entry = m_animationlist.getAnimationEntry(i);

				try {
					// LegacyMode is passed to the expression loader as a setting for every
					// expression.
					NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
					settings.add(new NamedVariantData("LegacyMode", true));

					// Pass in the settings as the last parameter
					Expression expr = ExpressionLoader.load(entry.getExpression(), 0, 0, true, settings);
					NamedValues values = new NamedValues();

					// Add the variables from the properties
					for (PropertyEntry prop : m_propertylist) {
						String varName = prop.getName();
						if (prop != null) {
							// Only properties of type Color, Number or String become variables,
							// and all three are passed as string data; properties of any other
							// type cannot be named in an expression.
							if(prop.getType().equals("Color")) {
								values.addVariable(varName, new VariantData(prop.getValue()));
							} else if(prop.getType().equals("Number")) {
								values.addVariable(varName, new VariantData(prop.getValue()));
							} else if (prop.getType().equals("String")) {
								values.addVariable(varName, new VariantData(prop.getValue()));
							}
						} 
					}

					String value = null;
					try {
						VariantData result = expr.evaluate(values);
						// A null result leaves value null, while an ExpressionException gives an
						// empty string, so the two cases reach the element as different values.
						if (!result.isNull()) {
							value = result.stringValue();
						} 
					} catch (ExpressionException e) {
						value = "";
					}

					// Update Attribute.
					if(entry.getAttribute().equals("text")) {
						setText(entry.getElementID(), value);
					} else {
						if(entry.isStyle()) {
							setStyleAttribute(entry.getElementID(), entry.getAttribute(),value);
						} else {
							setAttribute(entry.getElementID(), entry.getAttribute(), value);
						}
					}
				} catch (Exception ex) {
					if (errorList == null) {
						errorList = new ArrayList<AnimationEntry>();
					}
					entry.setError(ex);
					errorList.add(entry);
				}
			}
		} finally {
			// Remove all Calculated Properties from the regular Properties list
			int nEntries = m_calculatedpropertylist.size();
			for (int i = 0; i < nEntries ; i++ ) {
				PropertyEntry entry = m_calculatedpropertylist.getPropertyEntry(i);
				PropertyEntry entryClone = this.getProperties().getPropertyEntry(entry.getName());
				if (entryClone != null) {
					this.getProperties().remove(entryClone);
				}
			}
		}

		return errorList;
	}
	
	/**
	 * Each calculated property's stored value is its expression. The result goes into a new entry
	 * that is added to the regular property list, and the calculated entry itself keeps its
	 * expression. Because additions happen in list order, a calculated property can use one that
	 * comes before it.
	 */
	private List<PropertyEntry> updateCalculatedProperties() throws Exception {
		List<PropertyEntry> errorList = null;

		try {
			int nEntries = m_calculatedpropertylist.size();
			for(int i=0;i<nEntries;i++) {		
				PropertyEntry entry = m_calculatedpropertylist.getPropertyEntry(i);
				// A copy is built so the expression in the calculated list is never overwritten by
				// its result.
				PropertyEntry entryNew = new PropertyEntry(entry.getName(), entry.getDescription(), 
						entry.getType(), entry.getValue(), entry.isLocked());

				try {
					NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
					settings.add(new NamedVariantData("LegacyMode", true));

					// Pass in the settings as the last parameter
					Expression expr = ExpressionLoader.load(entry.getValue(), 0, 0, true, settings);
					NamedValues values = new NamedValues();

					// Add the variables from the properties
					for (PropertyEntry prop : m_propertylist) {
						String varName = prop.getName();
						if (prop != null) {
							if(prop.getType().equals("Color")) {
								values.addVariable(varName, new VariantData(prop.getValue()));
							} else if(prop.getType().equals("Number")) {
								values.addVariable(varName, new VariantData(prop.getValue()));
							} else if (prop.getType().equals("String")) {
								values.addVariable(varName, new VariantData(prop.getValue()));
							}
						} 
					}

					String value = null;
					try {
						VariantData result = expr.evaluate(values);
						if (!result.isNull()) {
							value = result.stringValue();
						} 
					} catch (ExpressionException e) {
						value = "";
					}

					// Update Property.
					entryNew.setValue(value);
					// An existing regular property with the same name is replaced, so the
					// calculated value wins while animations run.
					PropertyEntry propEntry = this.getProperties().getPropertyEntry(entryNew.getName());
					if (propEntry != null) // already exists, remove and add again
					{
						this.getProperties().remove(propEntry);
					}
					this.getProperties().add(entryNew);
				} catch (Exception ex) {
					if (errorList == null) {
						errorList = new ArrayList<PropertyEntry>();
					}
					entry.setError(ex);
					errorList.add(entry);
				}
			}
		} catch (Exception ex) {
			throw ex;
		} 

		return errorList;
	}

	/**
	 * Fetches the image through SVGObject using the current connection. When no document comes
	 * back, the previous documents, size and id list stay as they were.
	 */
	private void loadSvgDocument() {
		m_SVGObject = new SVGObject(serviceConnection, m_SVGObjectName);
			
		svgdoc = m_SVGObject.getSvgDocument();
		
		if(svgdoc != null) {
			rawsvgdoc = svgdoc; // Store for resize tracking.

            SVGSVGElement svgElem = svgdoc.getRootElement();

            try{
                // The root's width and height are cast to int, so fractional sizes are cut off;
                // for example 120.7 becomes 120.
                m_Width = (int) svgElem.getWidth().getBaseVal().getValue();
                m_Height = (int) svgElem.getHeight().getBaseVal().getValue();
            }catch (Exception e){
            	// Keep the current size when the SVG has no usable width/height.
            }

            m_idlist.clear();
			// The XPath "//@id" collects id attributes from the whole document in document order;
			// duplicate values are kept.
			NodeList idnodes = XMLHandler.selectNodes((Node)svgdoc.getRootElement(), "//@id"); //$NON-NLS-1$
			int nNodes = idnodes.getLength();
			for(int i=0; i<nNodes; i++) {
				Node nodeid = idnodes.item(i);
				m_idlist.add(nodeid.getNodeValue());
			}

		}
	}

	/**
	 * Reads the layout written by AnimatedObjectToDocument: Description, SVGObject, Width and
	 * Height attributes, then PropertyEntry children under Properties and CalculatedProperties,
	 * and AnimationEntry children under Animations.
	 */
	public static AnimatedObject CreateFromNode(ServiceConnection conn, Element eNode) {
		AnimatedObject	oAnimatedObject;

		// Create the Animation Object.
		oAnimatedObject = new AnimatedObject(conn);

		// Animated Object Attributes.
		String	sDescription = eNode.getAttribute("Description"); //$NON-NLS-1$
		String	sSVGObject = eNode.getAttribute("SVGObject"); //$NON-NLS-1$
		int		nWidth = DataTypes.parseInteger(eNode.getAttribute("Width")); //$NON-NLS-1$
		int		nHeight = DataTypes.parseInteger(eNode.getAttribute("Height")); //$NON-NLS-1$

		// Apply Values.
		oAnimatedObject.setDescription(sDescription);
		oAnimatedObject.setSVGObjectName(sSVGObject);
		// These calls must come after setSVGObjectName, because loading the image replaces the
		// size, and the stored Width and Height have to be the values that remain.
		oAnimatedObject.setWidth(nWidth);
		oAnimatedObject.setHeight(nHeight);

		// Properties.
		NodeList	nlProperties = XMLHandler.selectNodes(eNode,"Properties/PropertyEntry"); //$NON-NLS-1$
		int nProperties = nlProperties.getLength();
		for(int i=0;i<nProperties;i++) {
			Element	eItem = (Element)nlProperties.item(i);

			oAnimatedObject.getProperties().add(PropertyEntry.CreateFromNode(eItem));
		}			

		// Calculated Properties.
		NodeList	nlCalculatedProperties = XMLHandler.selectNodes(eNode,"CalculatedProperties/PropertyEntry"); //$NON-NLS-1$
		int nCalculatedProperties = nlCalculatedProperties.getLength();
		for(int i=0;i<nCalculatedProperties;i++) {
			Element	eItem = (Element)nlCalculatedProperties.item(i);

			oAnimatedObject.getCalculatedProperties().add(PropertyEntry.CreateFromNode(eItem));
		}			

		// Animations.
		NodeList	nlAnimations = XMLHandler.selectNodes(eNode,"Animations/AnimationEntry"); //$NON-NLS-1$
		int nAnimations = nlAnimations.getLength();
		for(int i=0;i<nAnimations;i++) {
			Element	eItem = (Element)nlAnimations.item(i);

			oAnimatedObject.getAnimations().add(AnimationEntry.CreateFromNode(eItem));
		}			

		return oAnimatedObject;
	}

	/**
	 * Never returns null. When the load fails, a FatalError element is present or an exception
	 * occurs, the problem is logged and an empty object bound to the connection is returned, so
	 * callers should check isValid.
	 */
	public static AnimatedObject loadAnimatedObject(ServiceConnection conn, String Name, boolean isTemporary) {
		AnimatedObject oAnimatedObject = new AnimatedObject(conn);
		Document docAnim;
		
		try { 
			docAnim = ClientCatalogUtilities.GenericLoad(conn, "AnimatedObject", Name, isTemporary);
			
			if (docAnim!=null) {
				Element	eError = XMLHandler.getElementByTagName(docAnim.getDocumentElement(), "FatalError");	//.Error Tag Present. //$NON-NLS-1$
				if(eError != null) {
					// A FatalError element's text is turned into an exception so that it reaches
					// the same logging path as other failures.
					throw(new Exception(XMLHandler.getNodeValue(eError)));
				}
				
				oAnimatedObject = AnimatedObject.CreateFromNode(conn, docAnim.getDocumentElement());				
			} else {
				LOG.error("Unable to load document from server.");
			}
			
		} catch(Exception ex) {
			LOG.error("Unable To Load Animated Object [" + Name + "] : " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}		
		
		return oAnimatedObject;
	}	
		
	/**
	 * Builds a fresh document and does not change this object. The property section is written
	 * from the regular property list at the moment of the call.
	 */
	public Document AnimatedObjectToDocument()
	{
		Document	doc = XMLHandler.createDocument();
		Element	eAnimObject = doc.createElement("AnimatedObject"); //$NON-NLS-1$
		doc.appendChild(eAnimObject);

		// Attributes.
		eAnimObject.setAttribute("Description", this.getDescription()); //$NON-NLS-1$
		eAnimObject.setAttribute("SVGObject", this.getSVGObjectName()); //$NON-NLS-1$
		eAnimObject.setAttribute("Width", Integer.toString(this.getWidth()));	//$NON-NLS-1$
		eAnimObject.setAttribute("Height", Integer.toString(this.getHeight()));	//$NON-NLS-1$

		// Properties.
		Element	eProperties = doc.createElement("Properties");	//$NON-NLS-1$
		eAnimObject.appendChild(eProperties);

		int nProperties = this.getProperties().size();
		for(int i=0;i<nProperties;i++) {
			Element	eItem = this.getProperties().getPropertyEntry(i).saveToNode(doc);
			eProperties.appendChild(eItem);
		}


		// Calculated Properties.
		Element	eCalculatedProperties = doc.createElement("CalculatedProperties");	//$NON-NLS-1$
		eAnimObject.appendChild(eCalculatedProperties);

		int nCalculatedProperties = this.getCalculatedProperties().size();
		for(int i=0;i<nCalculatedProperties;i++) {
			Element	eItem = this.getCalculatedProperties().getPropertyEntry(i).saveToNode(doc);
			eCalculatedProperties.appendChild(eItem);
		}

		// Animations.
		Element	eAnimations = doc.createElement("Animations");	//$NON-NLS-1$
		eAnimObject.appendChild(eAnimations);

		int nAnimations = this.getAnimations().size();
		for(int i=0;i<nAnimations;i++) {
			Element	eItem = this.getAnimations().getAnimationEntry(i).saveToNode(doc);
			eAnimations.appendChild(eItem);
		}
		
		return doc;
	}
	
	/**
	 * Serializes the document from AnimatedObjectToDocument and stores it in the catalog under the
	 * given name through the given connection, which can differ from the one used for loading.
	 */
	public void saveAnimatedObject(ServiceConnection conn, String Name) throws Exception {

		ClientCatalogUtilities.GenericSave(conn, "AnimatedObject", Name, 
				XMLHandler.outputXMLDoc(this.AnimatedObjectToDocument()), false, false);
	}
	
	/**
	 * Runs the same steps as the overload that takes a flag, but drops both error lists, so
	 * entries that fail leave only their stored error behind.
	 */
	public void updateAnimatedObjectAttributes() throws Exception {
		//Update Calculated Properties. Returned errors are ignored.
		updateCalculatedProperties();
		// Update Animations.
		updateAnimations();

	}
}
