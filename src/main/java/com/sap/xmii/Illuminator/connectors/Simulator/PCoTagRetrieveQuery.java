/*
 * Produces the current-value answer for a PCo tag retrieval. doQuery writes one dataset with a
 * column per selected tag plus one per recognised secondary, and one row per tag. If metadata
 * names were requested, it then writes a second dataset of tag names and metadata values.
 * getMetaData and the row loop both name columns by each tag's display name, falling back to its
 * name, and both drop secondaries that PCoSimulatorSecondary does not recognise, so the column
 * layout and the printed values stay aligned.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.simulator.DateTimeTag;
import com.sap.xmii.Illuminator.simulator.PCoSimulatorTag;
import com.sap.xmii.Illuminator.simulator.Tag;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PCoTagRetrieveQuery extends CurrentQuery {

	public PCoTagRetrieveQuery(Simulator sim) {
		super(sim);
	}

	public void doQuery(TagCollection tags, QueryData data) {
		// An empty selection yields a fatal message and no dataset at all.
		if (tags.getCount() == 0) {
			data.getMessageStore().addFatalMessage("NO_TAGS_SELECTED");
			return;
		}
		String selectedSecondary = data.getParameters().getParameter(
				"SelectedSecondaries");
		String selectedMetadata = data.getParameters().getParameter(
				"SelectedMetadata");

		// Both lists start empty, so a missing parameter means no secondary columns and no
		// metadata dataset; the lists from Arrays.asList are fixed-size views.
		List<String> secondaryList = new ArrayList<String>();
		List<String> metadataList = new ArrayList<String>();
		if (!StringUtil.isNullOrEmpty(selectedSecondary)) {
			String[] selSecondary = selectedSecondary.split(",");
			secondaryList = Arrays.asList(selSecondary);
		}

		if (!StringUtil.isNullOrEmpty(selectedMetadata)) {
			String[] selMetadata = selectedMetadata.split(",");
			metadataList = Arrays.asList(selMetadata);
		}

		IDataConsumer myBuilder = data.getBuilder();
		myBuilder.DatasetStart();

		MetaData[] metadataArray = addDateTime(getMetaData(tags, secondaryList));
		myBuilder.ProcessMetaData(metadataArray);

		// Each tag gets its own row, with its value in its own column and placeholders everywhere
		// else; with analog A and string B and no secondaries, A's row is the timestamp, A's
		// value, then "---" for B.
		for (Tag tag : tags.getTags()) {
			myBuilder.DataBegin();
			// Every row is stamped with the simulator's current end time, and non-writable tags
			// are evaluated at that same instant.
			DateTimeTag DTTag = sim.getDateTime();
			long stamp = DTTag.getEndTime();
			myBuilder.PrintTimestamp(stamp);
			PCoSimulatorTag t = (PCoSimulatorTag) tag;
			String name = null;
			if (!StringUtil.isNullOrEmpty(t.getDisplayName())) {
				name = t.getDisplayName();
			} else {
				name = t.getName();
			}
			MetaData metadata;
			// Starts at 1 because the first column is filled by the timestamp printed above.
			for (int index = 1; index < metadataArray.length; index++) {
				metadata = metadataArray[index];
				if (name.equals(metadata.getColumnName())) {
					if (t.getType() == Tag.ANALOG_TYPE) {
						double dValue = Double.MIN_VALUE;
						// Writable tags report the value last stored in them; the rest are
						// computed from the simulator at the row's timestamp.
						if (t.getWritable()) {
							dValue = t.getStoredDouble();
						} else {
							dValue = t.getDoubleValue(1, 1,
									stamp);
						}
						myBuilder.PrintDouble(dValue);
					} else if (t.getType() == Tag.DISCRETE_TYPE) {
						int iValue = Integer.MIN_VALUE;
						if (t.getWritable()) {
							double dValue = t.getStoredDouble();
							// Discrete values collapse to 0 or 1: a stored or computed 0.0 prints
							// 0, and anything else, such as 0.4 or -2, prints 1.
							if (dValue == 0.0) {
								iValue = 0;
							} else {
								iValue = 1;
							}
						} else {
							double dValue = t.getDoubleValue(1,
									1, stamp);
							if (dValue == 0.0) {
								iValue = 0;
							} else {
								iValue = 1;
							}
						}
						myBuilder.PrintInteger(iValue);
					} else if (t.getType() == Tag.STRING_TYPE) {
						if (t.getWritable()) {
							myBuilder.PrintString(t.getStoredString());
						} else {
							myBuilder.PrintString(t.getStringValue(1,
									1, stamp));
						}
					}
					if (secondaryList != null) {
						// Skipping ahead by one per recognised secondary leaves out this tag's
						// secondary columns, which are printed right after the value.
						for (String secondaryName : secondaryList) {
							PCoSimulatorSecondary secondary = PCoSimulatorSecondary
									.getEnumValue(secondaryName);
							if (secondary != null) {
								index++;
								myBuilder.PrintString(secondary.getValue());
							}
						}
					}
				} else {
					// Another tag's column gets a placeholder chosen by its SQL type: "NA" for
					// numeric and boolean columns, "TimeUnavailable" for date and time columns,
					// and "---" otherwise.
					switch (metadata.getSQLDataType()) {
					case java.sql.Types.DECIMAL:
					case java.sql.Types.NUMERIC:
					case java.sql.Types.REAL:
					case java.sql.Types.FLOAT:
					case java.sql.Types.DOUBLE:
					case java.sql.Types.INTEGER:
					case java.sql.Types.SMALLINT:
					case java.sql.Types.TINYINT:
					case java.sql.Types.BIGINT:
					case java.sql.Types.BIT:
					case java.sql.Types.BOOLEAN:
						myBuilder.PrintString("NA");
						break;

					case java.sql.Types.DATE:
					case java.sql.Types.TIME:
					case java.sql.Types.TIMESTAMP:
						myBuilder.PrintString("TimeUnavailable");
						break;

					case java.sql.Types.VARCHAR:
					case java.sql.Types.CHAR:
					case java.sql.Types.LONGVARCHAR:
					default:
						myBuilder.PrintString("---");
						break;

					}

				}
			}
			myBuilder.DataEnd();
		}

		myBuilder.DatasetEnd();
		// The metadata dataset is written only after the value dataset is closed, and only when at
		// least one metadata name was requested.
		if (metadataList != null && metadataList.size() > 0) {
			myBuilder.DatasetStart();
			MetaData[] metadataArrayForMetadata = getMetaDataForPCoMetadataRowset(metadataList);
			myBuilder.ProcessMetaData(metadataArrayForMetadata);
			for (Tag tag : tags.getTags()) {
				myBuilder.DataBegin();
				PCoSimulatorTag t = (PCoSimulatorTag) tag;
				String name = null;
				if (!StringUtil.isNullOrEmpty(t.getDisplayName())) {
					name = t.getDisplayName();
				} else {
					name = t.getName();
				}
				myBuilder.PrintString(name);
				// Values are looked up by metadata name alone, so each tag's row carries the same
				// value for a given name.
				for (String metadata : metadataList) {
					myBuilder
							.PrintString(PCoSimulatorMetadata.getValue(metadata));
				}
				myBuilder.DataEnd();
			}
			myBuilder.DatasetEnd();
		}
	}

	/**
	 * Column types follow the tag type: analog maps to DOUBLE, discrete to INTEGER, string to
	 * CHAR, and anything else to DOUBLE, with the tag's max and min as the range. A recognised
	 * secondary S after tag T1 adds column "T1_S", described as "T1 : S", typed INTEGER or CHAR
	 * from the secondary's type, with a 0 to 0 range. Any other secondary type leaves the SQL type
	 * unset.
	 */
	private MetaData[] getMetaData(TagCollection tags, List<String> secondaryList) {
		List<MetaData> metadataList = new ArrayList<MetaData>();

		Tag[] tagsArray = tags.getTags();

		PCoSimulatorTag t;
		String name;

		for (int index = 0; index < tagsArray.length; index++) {
			t = (PCoSimulatorTag) tagsArray[index];

			name = null;
			if (!StringUtil.isNullOrEmpty(t.getDisplayName())) {
				name = t.getDisplayName();
			} else {
				name = t.getName();
			}
			MetaData MD = new MetaData(name);
			MD.setColumnDescription(name);

			if (t.getType() == Tag.ANALOG_TYPE) {
				MD.setSQLDataType(Types.DOUBLE);
			} else if (t.getType() == Tag.DISCRETE_TYPE) {
				MD.setSQLDataType(Types.INTEGER);

			} else if (t.getType() == Tag.STRING_TYPE) {
				MD.setSQLDataType(Types.CHAR);
			} else {
				MD.setSQLDataType(Types.DOUBLE);
			}

			MD.setMaxRange(t.getMax());
			MD.setMinRange(t.getMin());
			MD.setSourceColumn(name);

			metadataList.add(MD);

			if (secondaryList != null) {
				PCoSimulatorSecondary secondary;
				MetaData MDForSecondary;
				for (String secondaryName : secondaryList) {
					secondary = PCoSimulatorSecondary
							.getEnumValue(secondaryName);
					if (secondary != null) {
						MDForSecondary = new MetaData(name + "_"
								+ secondaryName);
						MDForSecondary.setColumnDescription(name + " : "
								+ secondaryName);

						if (secondary.getType().equals("Integer")) {
							MDForSecondary.setSQLDataType(Types.INTEGER);
						} else if (secondary.getType().equals("LongVarChar")) {
							MDForSecondary.setSQLDataType(Types.CHAR);
						}
						MDForSecondary.setMaxRange(0.0);
						MDForSecondary.setMinRange(0.0);
						MDForSecondary.setSourceColumn(name);
						metadataList.add(MDForSecondary);
					}
				}
			}
		}
		// The array is sized to exactly the collected columns.
		MetaData[] metadata = new MetaData[metadataList.size()];
		return metadataList.toArray(metadata);
	}

	/**
	 * Builds a leading VARCHAR TagName column followed by one VARCHAR column per requested name,
	 * each with range 0 to 1; requesting "a,b" gives TagName, a, b. The result array is sized for
	 * that count, and doQuery only calls this with a non-empty list.
	 */
	private MetaData[] getMetaDataForPCoMetadataRowset(
			List<String> metadataNamesList) {
		List<MetaData> metadataList = new ArrayList<MetaData>();

		if (metadataNamesList != null && metadataNamesList.size() > 0) {
			MetaData MD = new MetaData("TagName");
			MD.setColumnDescription("TagName");

			MD.setSQLDataType(Types.VARCHAR);

			MD.setMaxRange(1.0);
			MD.setMinRange(0.0);
			MD.setSourceColumn("TagName");

			metadataList.add(MD);

			MetaData MDMetadata;

			for (String metadata : metadataNamesList) {

				MDMetadata = new MetaData(metadata);
				MDMetadata.setColumnDescription(metadata);

				MDMetadata.setSQLDataType(Types.VARCHAR);

				MDMetadata.setMaxRange(1.0);
				MDMetadata.setMinRange(0.0);
				MDMetadata.setSourceColumn(metadata);

				metadataList.add(MDMetadata);
			}
		}
		MetaData[] metadata = new MetaData[metadataNamesList.size() + 1];
		return metadataList.toArray(metadata);
	}

}
