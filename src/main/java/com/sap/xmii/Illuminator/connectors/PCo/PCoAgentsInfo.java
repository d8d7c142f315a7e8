package com.sap.xmii.Illuminator.connectors.PCo;

/**
 * A PCo agent instance as the PCo management service describes it: its name and description, the
 * host and port of its endpoint and the port of its web socket endpoint.
 */
public class PCoAgentsInfo {
	private String name;
	private String description;
	private String ip;
	private String port;
	private String webSocketPort;

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setWebSocketPort(String webSocketPort) {
		this.webSocketPort = webSocketPort;
	}
}
