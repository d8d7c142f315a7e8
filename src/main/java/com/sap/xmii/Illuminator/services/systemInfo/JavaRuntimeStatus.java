/*
 * Produces a one-row dataset describing the JVM. It holds a timestamp, max, total, free and used
 * memory divided by 1000, the processor count, and the active thread and thread-group counts of
 * the root thread group. processRequest computes a rounded ceiling from maxMemory, which
 * buildMetaData sets as the max range of all four memory columns. Any exception becomes a fatal
 * message with an empty query.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;

import java.sql.Types;
import java.util.Date;

public class JavaRuntimeStatus implements IRequestProcessor {

    public JavaRuntimeStatus() {
    	
    }
    
	public void processRequest(QueryData wrapper) {
		IDataConsumer builder = wrapper.getBuilder();
		try {

			Runtime rt = Runtime.getRuntime();
			int activeThreads = 0;
			int activeGroups = 0;
			
			Thread t = Thread.currentThread();
			if (t != null) {
				ThreadGroup group = t.getThreadGroup();
				if (group != null) {
					//find the top level group
					while (group.getParent() != null) {
						// Counting from the root group covers threads of every group, not only the
						// current thread's group.
						group = group.getParent();
					}
					activeThreads = group.activeCount();
					activeGroups = group.activeGroupCount();
					
				}
			}

			//generate a max range for MaxMemory visually appealing according to the jvm setting
	        double dEffectiveSpan = rt.maxMemory()/1000.0;
			// nMagnitude is one below the rounded base-10 order of the span: a maxMemory of
			// 1,000,000,000 bytes gives a span of 1,000,000, log10 6, so nMagnitude is 5.
			int nMagnitude = (int) Math.round(Math.log(dEffectiveSpan)/Math.log(10)) - 1;
			// Whole steps of 10^nMagnitude plus one, so the ceiling exceeds the span:
			// floor(1,000,000 / 100,000) + 1 = 11.
			int nMaxIncrements = (int) (Math.floor(dEffectiveSpan/Math.pow(10, nMagnitude)) + 1);
	        // Odd step counts are made even, so 11 becomes 12 and maxMem is 1,200,000.
	        if (nMaxIncrements % 2 == 1)
	        	nMaxIncrements++;
	        long maxMem = (long)(nMaxIncrements*Math.pow(10, nMagnitude));
			MetaData myMetaData[] = buildMetaData(maxMem);

			builder.QueryBegin();
			builder.DatasetStart();

			builder.ProcessMetaData(myMetaData);

			builder.DataBegin();
			Date dNow = new Date();
			builder.PrintTimestamp(dNow.getTime());
			// Cells follow the column order built by buildMetaData, so both must change together.
			builder.PrintLong(rt.maxMemory() / 1000);
			builder.PrintLong(rt.totalMemory() / 1000);
			builder.PrintLong(rt.freeMemory() / 1000);
			builder.PrintLong((rt.totalMemory() - rt.freeMemory()) / 1000);
			builder.PrintInteger(rt.availableProcessors());
			builder.PrintInteger(activeThreads);
			builder.PrintInteger(activeGroups);

			builder.DataEnd();
			builder.DatasetEnd();
			builder.QueryComplete();
		} catch (Exception e) {
			wrapper.getMessageStore().addFatalMessage(e.getLocalizedMessage());
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}
	
    /**
     * Builds the eight columns for the row written above; processors get a fixed range of 20 and
     * the thread counts 200.
     */
    private MetaData[] buildMetaData(long maxMem) {
		// Note: max is in kb
		MetaData[] metaData = new MetaData[8];
		metaData[0] = new MetaData("DateTime");
		metaData[0].setSQLDataType(Types.TIMESTAMP);
		metaData[0].setColumnDescription("DateTime");
		metaData[1] = new MetaData("MaxMemory");
		metaData[1].setSQLDataType(Types.INTEGER);
		metaData[1].setColumnDescription("Maximum amount of memory that the virtual machine will attempt to use in kb");
		metaData[1].setMaxRange(maxMem);
		metaData[2] = new MetaData("TotalMemory");
		metaData[2].setSQLDataType(Types.INTEGER);
		metaData[2].setColumnDescription("Total memory used by the vitual machine in kb");
		metaData[2].setMaxRange(maxMem);
		metaData[3] = new MetaData("FreeMemory");
		metaData[3].setSQLDataType(Types.INTEGER);
		metaData[3].setColumnDescription("Free memory in kb");
		metaData[3].setMaxRange(maxMem);
		metaData[4] = new MetaData("UsedMemory");
		metaData[4].setSQLDataType(Types.INTEGER);
		metaData[4].setColumnDescription("Used memory in kb");
		metaData[4].setMaxRange(maxMem);
		metaData[5] = new MetaData("Processors");
		metaData[5].setSQLDataType(Types.INTEGER);
		metaData[5].setColumnDescription("");
		metaData[5].setMaxRange(20);
		metaData[6] = new MetaData("ActiveThreads");
		metaData[6].setSQLDataType(Types.INTEGER);
		metaData[6].setColumnDescription("Number of active threads");
		metaData[6].setMaxRange(200);
		metaData[7] = new MetaData("ActiveGroups");
		metaData[7].setSQLDataType(Types.INTEGER);
		metaData[7].setColumnDescription("Number of active thread groups");
		metaData[7].setMaxRange(200);
		
		return metaData;
    }

}
