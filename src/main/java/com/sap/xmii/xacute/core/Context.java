/*
 * Context is an ordered, optionally named list of context items that also serves as a mappable
 * property source for transactions. Get, Set, Inputs, Outputs and GetTypeInfo all resolve items by
 * exact name through indexOf. Set converts incoming values to the type of the stored value and,
 * when the item carries an XSD URL, validates changed XML before storing it. Items are added from
 * XML child elements and written back with saveToNode. Change listeners are notified only after
 * enableListeners has been called.
 */
package com.sap.xmii.xacute.core;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.util.XMLValidator;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;
import com.sap.xmii.xacute.components.ComponentCatalogManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Context extends ArrayList implements IMappable
{
  private String name;

  public Context() {
    
  }
  public Context(final String name) {
    this.name = name;
  }
  public ContextItem getContextItem(int index)
  {
    // Out-of-range indexes return null instead of throwing.
    if(index >= 0 && index < size())
      return (ContextItem) get(index);
    else
      return null;
  }
  public void setContextItem(int index, ContextItem value)
  {
    // An out-of-range index is ignored and fires no change event.
    if(index >= 0 && index < size())
    {
      set(index, value);
      fireChangeEvent();
    }
  }
  public int indexOf(String name)
  {
	  int count = size();
    // Name matching is exact and case-sensitive, and the first match wins if names repeat;
    // containsIgnoreCase is the case-insensitive variant.
    for(int index = 0; index < count; index++)
      if(name.equals(((ContextItem) get(index)).getName()))
        return index;
    return -1;
  }
  public boolean contains(String name)
  {
    return (indexOf(name) != -1);
  }
  public boolean contains(ContextItem item)
  {
    // Compares by name only, so a different item object with the same name counts as contained.
    return (indexOf(item.getName()) != -1);
  }
  public ContextItem getContextItem(String name)
  {
    int index = indexOf(name);
    if(index < 0)
      return null;
    else
      return (ContextItem) get(index);
  }
  /**
   * @see com.sap.xmii.xacute.core.IMappable#Get(Transaction, String)
   */
  public Object Get(Transaction tr, String Name)
  {
    // An unknown name yields null rather than an exception.
    ContextItem ctxitem = getContextItem(Name);
    if(ctxitem == null){
      return null;
    }
    else{
    	return ctxitem.getValue();
    }
  }
  /*
   * (non-Javadoc)
   * @see com.sap.xmii.xacute.core.IMappable#Set(com.sap.xmii.xacute.core.Transaction, java.lang.String, java.lang.Object)
   */
  public void Set(Transaction tr, String name, Object obj)
  {
    ContextItem ctxitem = getContextItem(name);
    String msg = null;
    // An unknown name is ignored: nothing is stored and no event is fired.
    if(ctxitem != null)
    {
      // The value is converted to the class of the item's current value, so the item's type is
      // decided by what it already holds.
      Object oValue = DataTypes.convert(obj, ctxitem.getValue().getClass());
      try {
        
        /*
         * Validation of an XML against XSD is performed
         * if an xsd file is specified for the given context item.
         * If validation fails then the value for context
         * item is not set
         */
        if(StringUtil.isNullOrEmpty(ctxitem.getXsdURL()) == false 
            && ((VariantData)ctxitem.getValue()).stringValue().equals(oValue.toString()) == false) {
          // Validation runs only when an XSD URL is set and the new text differs from the current
          // value's text; setting the same text skips validation and stores it directly.
          msg = validateXSD(ctxitem.getXsdURL(),oValue.toString());
          // A null or empty message means the XML passed; any text, including an error description
          // from validateXSD, blocks the update.
          if(StringUtil.isNullOrEmpty(msg)){
            ctxitem.setValue(oValue);
          
          }
          else{
            ConsoleLogger.error("XSD validation failed for the XML value specified for the transaction property");
          }
        }
        else {
          ctxitem.setValue(oValue);
        }

      } catch (DataConversionException ex) {
        ConsoleLogger.error("Error Setting XML Value", ex);
      }
      // Fired once the item is found, whether or not the value was stored.
      fireChangeEvent();
    }

  }
   /**
    * Validate the XML Message against the XSD at the given URL
    * 
    * @param sXsdURL - URL of the XSD file
    * @param xmlContent - XML to validate
    * @return the validation messages, or a description of the error if the validation could not be run
    */
   private String validateXSD(String sXsdURL, String xmlContent) {
     XMLValidator validator = new XMLValidator();    
     InputSource xsdSource = null;
     String msg = null;
       try {
         // The XSD text is loaded from the URL-decoded path, while the undecoded URL is kept as
         // the schema's system id.
         String xsdContent = DBFileActionHandler.loadString(WebUtil.decode(sXsdURL));    
    
         xsdSource = 
           new InputSource(new StringReader(xsdContent));    
         // The system id gives the parser a base against which relative references inside the
         // schema are resolved.
         xsdSource.setSystemId(sXsdURL);
         InputSource xmlSource = 
           new InputSource(new StringReader(xmlContent));    
         validator.validate(xsdSource,xmlSource);     
         msg =   validator.getMessagesAsString();     
         
       }catch(SAXException exe) {
         ConsoleLogger.error("Validate XSD", exe);
         msg = exe.toString();
       } 
       catch(ParserConfigurationException exe) {
         ConsoleLogger.error("Validate XSD", exe);
         msg = exe.toString();
       }
       catch(IOException exe) {
         ConsoleLogger.error("Validate XSD", exe);
         msg = exe.toString();
       }
       catch(Exception exe) {
         ConsoleLogger.error("Validate XSD", exe);
         msg = exe.toString();
       }
       return msg;
   }
  /**
   * @see com.sap.xmii.xacute.core.IMappable#Inputs(Transaction)
   */
  public String[] Inputs(Transaction tr)
  {
    ArrayList alInputs = new ArrayList();
    int count = size();
    for(int index = 0; index < count; index++)
    {
      ContextItem ctxItem = getContextItem(index);
      // Read-only items are left out of Inputs but still appear in Outputs; for items "b"
      // (read-only) and "a", Inputs gives ["a"] and Outputs gives ["a", "b"].
      if(!ctxItem.isReadOnly())
        alInputs.add(ctxItem.getName());
    }
    // Names are sorted alphabetically, not kept in list order.
    Collections.sort(alInputs);
    return (String[]) alInputs.toArray(new String[0]);
  }
  /**
   * @see com.sap.xmii.xacute.core.IMappable#Outputs(Transaction)
   */
  public String[] Outputs(Transaction tr)
  {
    ArrayList alOutputs = new ArrayList();
    int count = size();
    for(int index = 0; index < count; index++)
    {
      ContextItem ctxItem = getContextItem(index);
      alOutputs.add(ctxItem.getName());
    }
    Collections.sort(alOutputs);
    return (String[]) alOutputs.toArray(new String[0]);
  }
  /**
   * @see com.sap.xmii.xacute.core.IMappable#GetTypeInfo(Transaction, String)
   */
  public TypeInfo GetTypeInfo(Transaction tr, String Name)
  {
    // The context item itself serves as the type information for its name; an unknown name gives
    // null.
    return getContextItem(Name);
  }

  public Element saveToNode(Document doc, String name)
  {
    // Writes each item's element, in list order, under one element with the given tag.
    Element eContext = doc.createElement(name);
    int nItems = this.size();
    for(int i = 0; i < nItems; i++)
    {
      Element eContextItem = getContextItem(i).saveToNode(doc);
      eContext.appendChild(eContextItem);
    }
    return eContext;
  }

  public void LoadFromNode(ComponentCatalogManager catalog, Element eNode)
  {
    // Only direct children named ContextItem are read, and they are appended to any items already
    // in the list.
    for(Node nItem = eNode.getFirstChild(); nItem != null; nItem = nItem.getNextSibling())
    {
      if(nItem.getNodeName().equals("ContextItem"))
      {
        this.add(ContextItem.CreateFromNode(catalog, (Element) nItem));
      }
    }
  }

  public void LoadFromNode(ComponentCatalogManager catalog, Element eParent, String name)
  {
    // Looks up the named child element first; if it is absent, nothing is added.
    Element eNode = XMLHandler.getElementByTagName(eParent, name);
    if(eNode != null)
    {
      for(Node nItem = eNode.getFirstChild(); nItem != null; nItem = nItem.getNextSibling())
      {
        if(nItem.getNodeName().equals("ContextItem"))
        {
          this.add(ContextItem.CreateFromNode(catalog, (Element) nItem));
        }
      }
    }
  }
  public Context copy()
  {
    // The copy copies each item but has no name, no listeners and listening turned off.
    Context newContext = new Context();
    
    int n = size();
    for (int i = 0; i < n; i++)
    {
      ContextItem ctxItem = ContextItem.copy(getContextItem(i));
      newContext.add(ctxItem);
    }
    
    return newContext;
  }
  
  public String toString(){
	  // Without a name, the list's default text form is returned.
	  if(StringUtil.isNull(name))
          return super.toString();
      
	  return this.name;
  }
  public String getName() {
	  return name;
  }
  public void setName(String name) {
	  this.name = name;
  }
  
  public boolean containsIgnoreCase(String name)
  {
	  int count = size();
    for(int index = 0; index < count; index++)
      if(name.equalsIgnoreCase(((ContextItem) get(index)).getName()))
        return true;
    return false;
  } 
  
  /**
   * Listening starts off, so changes fire no events until enableListeners is called.
   */
  private boolean listening = false;
  
  public void disableListeners() {
    listening = false;
  }
  
  public void enableListeners() {
    listening = true;
  }
  
  private List<ContextListener> contextListeners = null;
  /**
   * Only setContextItem and Set call this, so adding or removing items through the list methods
   * notifies no one.
   */
  private void fireChangeEvent() {
    if(!listening) {
      return;
    }
    
    if(contextListeners != null) {
      Iterator<ContextListener> i = contextListeners.iterator();
      while(i.hasNext()) {
        // A new event object is created for each listener, each carrying this context.
        i.next().handleChangeEvent(new ContextChangeEvent(this));
      }
    }
  }
  
  public void addChangeListener(ContextListener l) {
    if(contextListeners == null) {
      contextListeners = new ArrayList<ContextListener>();
    }
    // A listener that is already registered is not added again, so it is notified once per change.
    if(!contextListeners.contains(l)) {
      contextListeners.add(l);
    }
  }
  
  public void removeChangeListener(ContextListener l) {
    if(contextListeners != null) {
      contextListeners.remove(l);
    }
  }
  

}
