/*
 * Holds a source client and plant plus a target client and plant as a serializable value object.
 * Setters change each field after construction. Equality and hash code are both built from all
 * four fields, so two instances match only when every field matches.
 */
package com.sap.xmii.common;

import com.sap.lhcommon.util.StringUtil;

import java.io.Serializable;

public class SourceAndTargetClientPlant implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String sourceClient;
	private String sourcePlant;
	private String targetClient;
	private String targetPlant;
	
	/**
	 * Sets only the source pair. The target fields stay null until their setters are called.
	 */
	public SourceAndTargetClientPlant(String client, String plant) {
		this.sourceClient = client;
		this.sourcePlant = plant;
	}
	
	/**
	 * Leaves all four fields null.
	 */
	public SourceAndTargetClientPlant() {
		//No argument constructor
	}

	public String getSourceClient() {
		return sourceClient;	
	}
	
	public void setSourceClient(String sourceClient) {
		this.sourceClient = sourceClient;	
	}
	
	public String getSourcePlant() {
		return sourcePlant;
	}
	
	public void setSourcePlant(String sourcePlant) {
		this.sourcePlant = sourcePlant;
	}

	public String getTargetClient() {
		return targetClient;	
	}
	
	public void setTargetClient(String targetClient) {
		this.targetClient = targetClient;	
	}
	
	public String getTargetPlant() {
		return targetPlant;
	}
	
	public void setTargetPlant(String targetPlant) {
		this.targetPlant = targetPlant;
	}

	/**
	 * Starts at 17, then for each field in turn multiplies by 31 and adds that field's hash, with
	 * null adding 0. For example, with all four fields null the result is 17 × 31^4 = 15699857. A
	 * setter call changes the result, so an instance already stored in a hash-based collection
	 * should not be changed.
	 */
	@Override
    public int hashCode() {
        final int prime = 31;
        int hash = 17;
        hash = (hash * prime) + (sourceClient == null ? 0 : sourceClient.hashCode());
        hash = (hash * prime) + (sourcePlant == null ? 0 : sourcePlant.hashCode());
        hash = (hash * prime) + (targetClient == null ? 0 : targetClient.hashCode());
        hash = (hash * prime) + (targetPlant == null ? 0 : targetPlant.hashCode());
         
        return hash;
    }

	/**
	 * Returns true for the same reference, or for any SourceAndTargetClientPlant (subclasses
	 * included) whose four fields each compare equal through StringUtil.equals. Any other argument
	 * returns false.
	 */
	@Override
    public boolean equals(final Object anotherObj) {
        if (this == anotherObj) {
            return true;
        }

        if (anotherObj instanceof SourceAndTargetClientPlant) {
        	SourceAndTargetClientPlant anotherInputClientPlantObj = (SourceAndTargetClientPlant) anotherObj;
            if ((StringUtil.equals(this.sourceClient, anotherInputClientPlantObj.sourceClient)) 
            && (StringUtil.equals(this.sourcePlant, anotherInputClientPlantObj.sourcePlant))
            && (StringUtil.equals(this.targetClient, anotherInputClientPlantObj.targetClient))
            && (StringUtil.equals(this.targetPlant, anotherInputClientPlantObj.targetPlant))){
                return true;
            } else {
            	return false;
            }
        } else {
        	return false;
        }
    }
	
}
