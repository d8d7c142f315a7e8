/*
 * Parses a WHERE-clause fragment into a tree of components and tests values against it. Top-level
 * parenthesized groups are parsed recursively into child nodes, and simple comparisons become
 * elements. Each node joins its children either all by OR or all by AND, and may be negated. The
 * first children added give the node its table alias and column name. isXMIIParameter and
 * getXMIIParamterElements use that column to collect the parameter comparisons.
 */
package com.sap.xmii.bobj.crystal.sql;

import com.sap.xmii.bobj.crystal.util.Tracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectWhereStatement implements SelectWhereStatementComponent {
	/**
	 * Each factory call fills only one of the two lists, because one joining word is chosen per
	 * node.
	 */
	private ArrayList<SelectWhereStatementComponent> andJoinedElements;
	private ArrayList<SelectWhereStatementComponent> orJoinedElements;
	private boolean negated;
	/**
	 * The first non-null table alias reported by a child; the column name below is kept separately
	 * in the same way.
	 */
	private String tableAlias;
	private String columnName;
	
	private Tracer tracerInst = Tracer.getInstance();
	private String errorMsgForException="";
	
	public static SelectWhereStatement getSelectStatementComponents(String subsql,String catalogName){
		
		SelectWhereStatement comp = new SelectWhereStatement();
		String internalSQL = subsql.trim();
		// The negation word is searched anywhere in the fragment and every occurrence is removed,
		// so the flag applies to the whole node.
		boolean inverted = (internalSQL.indexOf(SQLLanguageProcessor.NOT)!=-1);
		comp.setNegationFlag(inverted);
		if(inverted)
			internalSQL=internalSQL.replaceAll(SQLLanguageProcessor.NOT, "");
		// A single enclosing pair is stripped, so "(A = 1)" becomes "A = 1". "(A = 1) OR (B = 2)"
		// also starts and ends with parentheses, but it yields two groups and is kept. An empty
		// fragment throws StringIndexOutOfBoundsException here.
		if(internalSQL.charAt(0)=='(' && internalSQL.charAt(internalSQL.length()-1)==')' && getParenthesisStrings(internalSQL).length==1)
			internalSQL = internalSQL.substring(1,internalSQL.length()-1);

		String[]  pare = getParenthesisStrings(internalSQL);
		if (pare.length > 0){
			//Trennung von And und Or verknuepfen durch Klammern zwischen diesen
			boolean andConcatenated = true;
			// OR joining applies if the first joining word outside the groups is OR, as in
			// "(A = 1) OR (B = 2)", "A = 1 OR (B = 2)" or "(A = 1) OR B = 2"; otherwise all groups
			// are AND joined.
			String rest = internalSQL;
			// Each group is replaced by a space so that the words on either side of it stay
			// separated.
			for(int i=0;i<pare.length;i++)
				rest = rest.replace(pare[i], " ");
			// The joining words are matched only as whole words.
			Matcher joiner = Pattern.compile("\\b("+SQLLanguageProcessor.OR+"|"+SQLLanguageProcessor.UND+")\\b").matcher(rest);
			if(joiner.find() && joiner.group(1).equals(SQLLanguageProcessor.OR))
				andConcatenated = false;

			for(int i=0;i<pare.length;i++)
			{
				// Each group becomes its own node with its own negation flag and joining.
				SelectWhereStatementComponent childComp = getSelectStatementComponents(pare[i],catalogName);
				if (andConcatenated)
					comp.addAndComponent(childComp);
				else
					comp.addOrComponent(childComp);
			}
			//Comparisons outside the parentheses; a rest without an operator, such as the column
			//before an IN list, is skipped
			String[] restFields = rest.split("\\b"+(andConcatenated ? SQLLanguageProcessor.UND : SQLLanguageProcessor.OR)+"\\b");
			// The rest is split on the joining word chosen above.
			ArrayList<SelectWhereStatementElement> restComps = getBasicOperatorComponents(restFields, catalogName);
			for(int i=0;i<restComps.size();i++)
			{
				if(restComps.get(i).getOperator() == null)
					continue;
				if (andConcatenated)
					comp.addAndComponent(restComps.get(i));
				else
					comp.addOrComponent(restComps.get(i));
			}
		}
		else{
			//No parentheses: split into OR joined elements, otherwise AND joined elements
			boolean andConcatenated = true;
			// OR takes priority, and the AND split is tried only when OR does not split the
			// fragment.
			String[] innerFields = internalSQL.split(SQLLanguageProcessor.OR);
			if(innerFields.length > 1)
				andConcatenated = false;
			else
				innerFields = internalSQL.split(SQLLanguageProcessor.UND);
				
			//Each Element is a basic operation, like = , >= and so on
			ArrayList<SelectWhereStatementElement> basicComps = getBasicOperatorComponents(innerFields, catalogName);

			for(int i=0;i<basicComps.size();i++)
			{
				if (andConcatenated)
					comp.addAndComponent(basicComps.get(i));
				else
					comp.addOrComponent(basicComps.get(i));
			}				
		}	
		return comp;
	}
	
	/**
	 * Instances are built only through getSelectStatementComponents.
	 */
	private SelectWhereStatement(){
		andJoinedElements= new ArrayList<SelectWhereStatementComponent>();
		orJoinedElements = new ArrayList<SelectWhereStatementComponent>();
	}
	private void setNegationFlag(boolean negationFlag) {
		negated=negationFlag;
	}
	private void addAndComponent(SelectWhereStatementComponent comp){
		andJoinedElements.add(comp);
		setAlias(comp);
	}
	/**
	 * Only null fields are filled, so the first child reporting a value decides it.
	 */
	private void setAlias(SelectWhereStatementComponent comp){
		if(tableAlias==null)
			tableAlias=comp.getTableAlias();
		if(columnName==null)
			columnName=comp.getColumnName();
	}
	public String getTableAlias(){
		return tableAlias;
	}
	public String getColumnName(){
		return columnName;
	}
	public boolean isXMIIParameter(){
		// False when no child supplied a column name.
		return columnName!=null && columnName.indexOf("PARAM")>=0;
	}
	private void addOrComponent(SelectWhereStatementComponent comp){
		orJoinedElements.add(comp);
		setAlias(comp);	
	}
	/**
	 * A node with no children counts as AND joined. It then matches every value, or none when it
	 * is negated.
	 */
	private boolean isOrJoined(){
		return orJoinedElements.size()>0;
	}
	public boolean matches(String tableAlias, String columnName, String value){
		// A missing alias or column returns false before negation is applied, so a negated node
		// also returns false.
		if(tableAlias==null || columnName==null)
			return false;
		boolean match;
		//OR joined: any child has to match; AND joined: all children have to match
		if(isOrJoined()){
			match=false;
			for(SelectWhereStatementComponent childComp : orJoinedElements){
				if(childComp.matches(tableAlias, columnName, value))
				{
					match=true;
					break;
				}
			}
		}
		else{
			match=true;
			for(SelectWhereStatementComponent childComp : andJoinedElements){
				if(!childComp.matches(tableAlias, columnName, value))
				{
					match=false;
					break;
				}
			}
		}

		if(negated){
			tracerInst.traceDebug("SelectWhereStatement:Matches():negated returning::"+!match);
			return !match;	
		}
		else{ 
			Tracer.getInstance().traceDebug("SelectWhereStatement:Matches():returning:"+match);

			return match;
		}
	}

	/**
	 * Elements are collected only when this node's own column contains PARAM. Nested statements
	 * contribute recursively under the same rule.
	 */
	public SelectWhereStatementElement[] getXMIIParamterElements(){
		ArrayList<SelectWhereStatementComponent> resu = new ArrayList<SelectWhereStatementComponent>();
		if(isXMIIParameter()){
			ArrayList<SelectWhereStatementComponent> list;
			if(isOrJoined())
				list=orJoinedElements;
			else
				list = andJoinedElements;
			
			for(SelectWhereStatementComponent childComp : list){
				if(childComp instanceof  SelectWhereStatementElement)
					resu.add(childComp);
				else if(childComp instanceof SelectWhereStatement)
					resu.addAll(Arrays.asList(((SelectWhereStatement) childComp).getXMIIParamterElements()));
			}
		}
		return resu.toArray(new SelectWhereStatementElement[resu.size()]);
	}

	private static ArrayList<SelectWhereStatementElement> getBasicOperatorComponents(String[] basicComponentStrings,String catalogName){
		ArrayList<SelectWhereStatementElement> comps = new ArrayList<SelectWhereStatementElement>();
		for(int i=0;i<basicComponentStrings.length;i++)
		{
			// The pattern captures the name, the operator and the value, so "T.PARAM1 = 'x'" gives
			// "T.PARAM1", "=" and "'x'". Text that does not match is skipped.
			Pattern pattern = Pattern.compile("^\\s*(\\S+)\\s*(\\S+)\\s*(.+)");
			Matcher matcher = pattern.matcher(basicComponentStrings[i].trim());
			if(matcher.find() && matcher.groupCount()>2){
				// Index 0 is prefixed with the catalog name and an underscore, so catalog C and
				// alias T give "C_T". Index 1 is passed as the column.
				String[] splittedName = SelectStatement.canonicalTableAliasAndColumn(matcher.group(1));
				SelectWhereOperator op = WhereOperatorFactory.buildOperator(matcher.group(2), matcher.group(3));
				// A parameter column is kept only with an equals operator. Other columns are kept
				// with any operator.
				if(splittedName[1].indexOf("PARAM")>=0)
				{
					if(op instanceof SelectWhereOperator.SelectWhereEqualsOperator)
						comps.add(new SelectWhereStatementElement(catalogName+"_"+splittedName[0], splittedName[1], op));
				}
				else
					comps.add(new SelectWhereStatementElement(catalogName+"_"+splittedName[0], splittedName[1], op));
			}
		}
		return comps;
	}
	
	/**
	 * Only top-level groups are returned, with their parentheses and any nested groups inside. For
	 * example, "(A = 1 OR (B = 2)) AND (C = 3)" gives "(A = 1 OR (B = 2))" and "(C = 3)".
	 */
	private static String[] getParenthesisStrings(String subsql){
		ArrayList<String> pos = new ArrayList<String>();
		//collect the top level groups enclosed in parentheses (...)
		StringBuffer buf = new StringBuffer(subsql);
		int ilevel = 0;
		int istartpos=0;
		for(int i = 0; i<buf.length(); i++)
		{
			if(buf.charAt(i)=='(')
			{
				++ilevel; 
				if(ilevel==1)
					istartpos=i;
			}
			else if(buf.charAt(i)==')')
			{
				// A closing parenthesis ends a group only when it returns the depth from 1 to 0.
				if(ilevel==1)
					pos.add(buf.substring(istartpos, i+1));
				--ilevel;
			}
		}
		return pos.toArray(new String[pos.size()]);		
	}
}
