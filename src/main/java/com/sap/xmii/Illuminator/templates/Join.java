/*
 * Holds one table join (left table, join type, right table, a minimized flag and an ordered list
 * of JoinCondition objects) and converts it to and from JSON text and an XML Join element. toJSON
 * and toXml write the scalar fields and then hand each condition to its own toJSON or toXml.
 * fromXml reads attributes through the guarded setters and builds conditions from child elements.
 * Because those setters skip null or empty input, reading into an existing instance keeps any
 * field whose attribute is absent.
 */
package com.sap.xmii.Illuminator.templates;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.mdo.utils.MDOUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Join implements Serializable
{
	/**
	 * Fields start as empty strings, not null, so toJSON and toXml write empty values until a
	 * setter supplies one.
	 */
	private String leftTable  				= "";	
	private String joinType 				= "";//can be INNER JOIN or LEFT OUTER JOIN
	private String rightTable 				= "";	
	private boolean isMinimized				= true;
	
	
  /**
   * Shared by reference: the getter returns this list itself and the setter stores the caller's
   * list, so changes made outside show up here.
   */
  private List<JoinCondition> joinConditions 	= new ArrayList<JoinCondition>();

  

  public Join(){}
  
  public String getLeftTable()
  {
    return leftTable;
  }
  
  public void setLeftTable(String leftTable)
  {
	// A null or empty name leaves the current value unchanged.
	if(!StringUtil.isNullOrEmpty(leftTable))  
    this.leftTable = leftTable;
  }

  public String getJoinType()
  {
    return joinType;
  }

  public void setJoinType(String joinType)
  {
	// Only the exact strings "INNER JOIN" and "LEFT OUTER JOIN" are stored; any other value,
	// including null, keeps the current type.
	if(!StringUtil.isNullOrEmpty(joinType) && "INNER JOIN".equals(joinType) || "LEFT OUTER JOIN".equals(joinType))  
	    this.joinType = joinType;
  }

  public String getRightTable()
  {
    return rightTable;
  }
  
  public void setRightTable(String rightTable)
  {
	if(!StringUtil.isNullOrEmpty(rightTable))  
    this.rightTable = rightTable;
  }

  public List<JoinCondition> getJoinConditions()
  {
    return joinConditions;
  }

  public void setJoinConditions(List<JoinCondition> joinConditions)
  {
	// A null or empty list is ignored, so this setter can replace conditions but never clear them.
	if(joinConditions!=null && !joinConditions.isEmpty())  
    this.joinConditions = joinConditions;
  }

  public String toJSON(){
		
		StringBuffer jsonOutput = new StringBuffer();
		jsonOutput.append("{ ");
		jsonOutput.append(MDOUtilities.createNameValuePair("LeftTable",getLeftTable()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("JoinType",getJoinType()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("RightTable",getRightTable()));
	    jsonOutput.append(", ");
	    jsonOutput.append(MDOUtilities.createNameValuePair("IsMinimized",Boolean.valueOf(isMinimized()).toString()));
	    // The Condition array is written only when there are conditions; with two, the text ends
	    // in "Condition" : [ c1, c2 ] }.
	    if(getJoinConditions().size()>0)
	    {
	    	jsonOutput.append(", ");
	    	jsonOutput.append("\"Condition\"");
	    	jsonOutput.append(" : ");
	    	jsonOutput.append("[ ");
	    	for(int indexCondition =0;indexCondition<getJoinConditions().size();indexCondition++)
	    	{
	    		JoinCondition condition = getJoinConditions().get(indexCondition);
	    		jsonOutput.append(condition.toJSON());
	    		// The separator follows every entry except the last, so no trailing comma is
	    		// written.
	    		if(indexCondition!=getJoinConditions().size()-1){
			    	  jsonOutput.append(", ");
			        }
	    	}
	    	jsonOutput.append(" ]");
	    }
	    jsonOutput.append(" }");
	    
	    return jsonOutput.toString();
	  }
  
  /**
   * Returns null when doc is null; otherwise it returns a detached Join element with four
   * attributes and one child per condition, in list order.
   */
  public Element toXml(Document doc){
	  
	  
	  if(doc != null )
	  {
		  Element eJoin = doc.createElement("Join");
		  if(eJoin != null)
		    {
				eJoin.setAttribute("LeftTable", getLeftTable());
				eJoin.setAttribute("JoinType", getJoinType());
				eJoin.setAttribute("RightTable", getRightTable());
				eJoin.setAttribute("IsMinimized",  (isMinimized()+""));
				
				for(JoinCondition condition : getJoinConditions())
					eJoin.appendChild(condition.toXml(doc));
				
		    }
		  
		  return eJoin;
	  }
	  return null;
		
	  
  }
	
	 public void fromXml(Element documentElement)
	 {
		 if(documentElement != null)
		 {
			 Map attributes = XMLUtil.namedNodeMapToMap(documentElement.getAttributes());
			 
			 if ((!attributes.isEmpty())||(attributes != null))
			 {
				 setLeftTable((String)attributes.get("LeftTable"));
				 setJoinType((String)attributes.get("JoinType"));
				 setRightTable((String)attributes.get("RightTable"));
				 // Boolean.parseBoolean gives false for a missing attribute or any text other than
				 // "true" (ignoring case), so an absent IsMinimized clears the flag even though it
				 // defaults to true.
				 setMinimized(Boolean.parseBoolean((String)attributes.get("IsMinimized")));
				 List<JoinCondition> conditionsList = new ArrayList<JoinCondition>();
				 
				 Element eCondition= null;
				 NodeList eConditions = documentElement.getChildNodes();
			       for (int i = 0, n = eConditions.getLength(); i < n; i++)
			        {
			        	 // Text and comment nodes are skipped; every child element, whatever its
			        	 // tag, is read as a condition.
			        	 if (!(eConditions.item(i) instanceof Element))
			        		 continue;
			        	 eCondition = (Element)eConditions.item(i);
			        	 JoinCondition condition = new JoinCondition();
			        	 try {
							condition .fromXml(eCondition);
						} catch (Exception e) {
							ConsoleLogger.error(e);
						}
			        	 conditionsList.add(condition);
			        }
			       
			       // With no child elements the new list is empty, so the setter keeps the
			       // existing conditions.
			       setJoinConditions(conditionsList);
			 }

		 }
	 }
 public boolean isMinimized() {
		return isMinimized;
	}

public void setMinimized(boolean isMinimized) {
		this.isMinimized = isMinimized;
	}
	
}
