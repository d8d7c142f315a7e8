/*
 * Holds one join condition as a left operand, an operator and a right operand, and converts it to
 * and from a Condition XML element and a JSON object. Unlike Join, its setters store any value,
 * including null.
 */
package com.sap.xmii.Illuminator.templates;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.mdo.utils.MDOUtilities;

import java.io.Serializable;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JoinCondition implements Serializable
{
	private String leftCondition  	= "";	
	private String operator 		= "";
	private String rightCondition 	= "";
	
  

  public JoinCondition(){}
  
  public String getLeftCondition()
  {
    return leftCondition;
  }
  
  public void setLeftCondition(String leftCondition)
  {
	
    this.leftCondition = leftCondition;
  }

  public String getOperator()
  {
    return operator;
  }
  
  public void setOperator(String operator)
  {
    this.operator = operator;
  }

  public String getRightCondition()
  {
    return rightCondition;
  }
  
  public void setRightCondition(String rightCondition)
  {
	
    this.rightCondition = rightCondition;
  }

	public Element toXml(Document doc)
	{
		if(doc != null )
		  {
			  // Each field becomes an attribute of the same name; the method returns null only
			  // when no document is given.
			  Element eCondition = doc.createElement("Condition");
			  if(eCondition != null)
			  {
				  eCondition.setAttribute("LeftCondition", getLeftCondition());
				  eCondition.setAttribute("Operator", getOperator());
				  eCondition.setAttribute("RightCondition", getRightCondition());
			  }
			  return eCondition;
		  }
		  return null;
		 
	}
	
	
	public void fromXml(Element eCondition )
	 {
		 if(eCondition != null)
		 {
			 // Reads the three attributes. A key the map lacks yields null from get, and because
			 // these setters do not filter, that null replaces the empty-string default.
			 Map attributes = XMLUtil.namedNodeMapToMap(eCondition.getAttributes());
			 
			 if ((!attributes.isEmpty())||(attributes != null))
			 {
				 setLeftCondition((String)attributes.get("LeftCondition"));
				 setOperator((String)attributes.get("Operator"));
				 setRightCondition((String)attributes.get("RightCondition"));
			 }

		 }
	 }

	/**
	 * Builds { LeftCondition, Operator, RightCondition }, each pair produced by
	 * MDOUtilities.createNameValuePair; Join.toJSON places this object inside its Condition array.
	 */
	public String toJSON()
	 {
			StringBuffer jsonOutput = new StringBuffer();
			jsonOutput.append("{ ");
			jsonOutput.append(MDOUtilities.createNameValuePair("LeftCondition",getLeftCondition()));
			jsonOutput.append(", ");
			jsonOutput.append(MDOUtilities.createNameValuePair("Operator",getOperator()));
			jsonOutput.append(", ");
			jsonOutput.append(MDOUtilities.createNameValuePair("RightCondition",getRightCondition()));
	       
		    jsonOutput.append(" }");
		    
		    return jsonOutput.toString();
	  }
}
