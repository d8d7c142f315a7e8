/*
 * Configures the tag type for string-valued tags, pointing reads at the StringHistory and
 * StringLive tables and leaving all three cyclic commands null.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

/** 
 * String Tag Type definition. 
 */
public class StringTagType extends TagType implements ITagType{

		public StringTagType(){
                setMembers();
        }

        private void setMembers(){
                setType("String");
                setHISTORY_TABLE("StringHistory");
                setLIVE_TABLE("StringLive");                
                setCYCLIC(null);
                setCYCLIC_OFF(null);
                setCYCLIC_ON(null);
        }
}
