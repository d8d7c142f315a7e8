package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.expressioneval.functions.RandomFunction;

/**
 * Catalogue of the secondary values a simulated PCo tag can report, each with a name and a type
 * text of Integer or LongVarChar. getEnumValue maps a requested name to its constant. getValue
 * produces the simulated reading that PCoTagRetrieveQuery prints in the matching secondary column.
 */
public enum PCoSimulatorSecondary {

	QUALITY("Quality", "LongVarChar"), QUALITYASNUMERIC("QualityAsNumeric",
			"Integer"), SUBSTITUED("Subtituted", "Integer"), ANNOTATED(
			"Annotated", "Integer");

	private final String name;
	private final String type;

	PCoSimulatorSecondary(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getType(String name) {
		for (PCoSimulatorSecondary metadata : PCoSimulatorSecondary.values()) {
			if (metadata.name.equals(name))
				return metadata.type;
		}
		return null;
	}

	/**
	 * Matching uses the name text, not the constant identifier, so SUBSTITUED is found by
	 * "Subtituted". Unknown names give null, which callers skip. The argument must not be null.
	 */
	public static PCoSimulatorSecondary getEnumValue(String name) {
		if (name.equals(QUALITY.getName())) {
			return QUALITY;
		} else if (name.equals(QUALITYASNUMERIC.getName())) {
			return QUALITYASNUMERIC;
		} else if (name.equals(SUBSTITUED.getName())) {
			return SUBSTITUED;
		} else if (name.equals(ANNOTATED.getName())) {
			return ANNOTATED;
		}
		return null;
	}

	/**
	 * Integer secondaries are evaluated anew through RandomFunction with arguments 1 and 5 on
	 * every call, while LongVarChar ones always give "Good". An evaluation or conversion failure
	 * yields null.
	 */
	public String getValue() {
		try {
			if (getType().equals("Integer")) {
				VariantData[] params = new VariantData[2];
				params[0] = new VariantData(1);
				params[1] = new VariantData(5);
				RandomFunction func = new RandomFunction();
				return func.evaluate(params, null, null).stringValue();

			} else if (getType().equals("LongVarChar")) {
				return "Good";
			}
		} catch (EvaluationException e) {
			return null;
		} catch (DataConversionException e) {
			return null;
		}
		return null;
	}

}
