/*
 * Lists tags for PCo in four CHAR columns: TagName, Description, Source and NativeSource. It
 * passes the tag names and descriptions, together with that column layout, to
 * TagListProcessor.processPCoData.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.server.TagListProcessor;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;

public class PCoTagQuery extends TagQuery{

	public PCoTagQuery(Simulator sim) {
		super(sim);
	}
	
	@Override
	protected MetaData[] processMetaData() {
		MetaData[] myMetaData = MetaDataGenerator.generate(
				new String[] {"TagName", "Description", "Source", "NativeSource"},
				new int[] {Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR});	
		return myMetaData;
	}

	@Override
	protected void processData(String[] strTags, String[] strDesc, MetaData[] mdata, TagListProcessor TP) {
		TP.processPCoData(strTags, strDesc, mdata);	
	}

}
