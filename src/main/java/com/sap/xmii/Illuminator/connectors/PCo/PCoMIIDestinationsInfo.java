package com.sap.xmii.Illuminator.connectors.PCo;

import java.io.Serializable;

/**
 * A destination system of a PCo agent (a simulation, this server, web service, OData or ODBC
 * destination) with its name, description and type. It is sent to the notification editor as
 * JSON.
 */
public class PCoMIIDestinationsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String destinationType;

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDestinationType(String destinationType) {
		this.destinationType = destinationType;
	}
}
