/*
 * Lists the JSON structural characters and the space that the converter compares against, each
 * paired with a fixed number.
 */
package com.sap.xmii.xacute.actions.xml;

public enum JsonToken {
	BEGIN_ARRAY(0,'['),END_ARRAY(1,']'),BEGIN_OBJECT(2,'{'),END_OBJECT(3,'}'),QUOTES(4,'"'),COMMA(5,','),WHITE_SPACE(6,' '),COLON(7 , ':');

	private final int number ;
	private final char value ;
JsonToken(int number , char value){
	this.value = value ;
	this.number = number;
}
	public char getValue(){
		return this.value ;
	}
	public int getNumericalValue(){
		return this.number ;
	}
}
