/*
 * Registers the "Statistics" mode; request handling is inherited unchanged from Processor.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

public class StatisticsProcessor extends Processor {

	/*Constructor*/
	public StatisticsProcessor(CatalogConnector parent) {
		super(parent);
	}
	
	@Override
	public String getMode() {
		return "Statistics";
	}
}
