/*
 * Lists the threads in the JVM as rows giving name, group, priority and the alive and daemon
 * flags. processRequest climbs from the current thread's group to the root group and enumerates
 * all threads under it recursively. It then writes one row per thread. On any exception it records
 * a fatal message and emits an empty query.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;

public class JavaThreadStatus implements IRequestProcessor {

	public void processRequest(QueryData wrapper) {
		IDataConsumer builder = wrapper.getBuilder();

		MetaData myMetaData[] = MetaDataGenerator.generate(new String[] { "Name", "Group", "Priority", "Alive", "Daemon" }, 
														   new int[] {  Types.CHAR, Types.CHAR, Types.INTEGER, Types.CHAR, Types.CHAR } );
		try {

			Thread[] list = null;
			Thread t = Thread.currentThread();
			if (t != null) {
				ThreadGroup group = t.getThreadGroup();
				if (group != null) {
					// find the top level group
					while (group.getParent() != null)
						group = group.getParent();
					// activeCount is only an estimate, so enumerate may fill fewer slots than the
					// array holds and leave the rest null; the row loop skips those.
					list = new Thread[group.activeCount()];
					
					group.enumerate(list, true);

				}
			}

			builder.QueryBegin();
			builder.DatasetStart();

			builder.ProcessMetaData(myMetaData);
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					if (list[i] != null) {
						builder.DataBegin();
						builder.PrintString(list[i].getName());
						builder.PrintString(list[i].getThreadGroup().getName());
						builder.PrintInteger(list[i].getPriority());
						// Booleans are written as the strings "true" or "false" to fit the CHAR
						// columns.
						builder.PrintString(String.valueOf(list[i].isAlive()));
						builder.PrintString(String.valueOf(list[i].isDaemon()));
						builder.DataEnd();
					}
				}
			}
			builder.DatasetEnd();
			builder.QueryComplete();
		} catch (Exception e) {
			wrapper.getMessageStore().addFatalMessage(e.getLocalizedMessage());
			builder.QueryBegin();
			builder.QueryComplete();
		}

	}

}
