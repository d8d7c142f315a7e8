/*
 * Converts a ValueHelpModel to and from a JSON string with Gson's streaming JsonWriter and
 * JsonReader, and replaces placeholder labels with localized text. Serializing walks the
 * search-criteria rows in list order. For each row it looks up cascade value-help and dropdown
 * settings by the row's column name and nests them inside that row's object. Parsing rebuilds the
 * rows and puts any nested settings back into the model's maps, keyed by the column name read so
 * far. getLocalizedJSON chains parse, localize and serialize, and main checks that a round trip
 * reproduces the same JSON.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.localization.UserLocalizer;
import com.sap.xmii.Illuminator.security.User;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

public class ValueHelpModelJsonUtil {

	/**
	 * Returns null for a null model. Otherwise it builds one object holding a "SearchCriteria"
	 * array with one object per row, with properties in a fixed order, so the same model always
	 * yields the same string.
	 */
	public static String convert2Json(ValueHelpModel model) throws IOException {
		
		if (model == null) {
			return null;
		}
		
		StringWriter sw = new StringWriter(); 
		JsonWriter writer = new JsonWriter(sw);
		
		List<ValueHelpModel.SearchCriteriaRow> searchCriteriaList = model.getSearchCriteriaTableData();
		
		writer.beginObject();
		writer.name("SearchCriteria");
		writer.beginArray();
		for (ValueHelpModel.SearchCriteriaRow row : searchCriteriaList) {
			writer.beginObject();
			writer.name("ColumnName").value(row.getColumnName());
			writer.name("Label").value(row.getLabel());
			writer.name("Hidden").value(row.isHidden());
			writer.name("Required").value(row.isRequired());
			writer.name("Type").value(row.getType());
			
			//write Value Help settings
			writeCascadeValueHelp(model, writer, row.getColumnName());
			// Each helper writes nothing when the model has no entry for this column, so the
			// property is simply absent.
			writeDropdownList(model, writer, row.getColumnName());
			
			writer.endObject();
		}
		writer.endArray();

		writer.endObject();
		writer.close();
		
		return sw.toString();
		
	}
	
	
	
	/**
	 * A null or empty string gives null, not an empty model; "{}" gives a model with no rows.
	 */
	public static ValueHelpModel convert2Model(String jsonString) throws IOException {
		

		if (StringUtil.isNullOrEmpty(jsonString)) {
			return null;
		}
		
		ValueHelpModel model = new ValueHelpModel();
		
		JsonReader reader = new JsonReader(new StringReader(jsonString));
		
		
		try {
			reader.beginObject();
			// Only the first member of the top-level object is examined, and the array is read
			// only when that member is named SearchCriteria.
			if (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("SearchCriteria")) {
					reader.beginArray();
					while (reader.hasNext()) {
						ValueHelpModel.SearchCriteriaRow row = new ValueHelpModel.SearchCriteriaRow();
						reader.beginObject();
						while (reader.hasNext()) {
							String secondName = reader.nextName();
							if (secondName.equals("ColumnName")) {
								row.setColumnName(nextStringOrNull(reader));
							} else if (secondName.equals("Label")) {
								row.setLabel(nextStringOrNull(reader));
							} else if (secondName.equals("Hidden")) {
								// Unlike the string fields, Hidden and Required must be JSON
								// booleans; a null or string here makes nextBoolean throw.
								row.setHidden(reader.nextBoolean());
							} else if (secondName.equals("Required")) {
								row.setRequired(reader.nextBoolean());
							} else if (secondName.equals("Type")) {
								row.setType(nextStringOrNull(reader));
							} else if (secondName.equals("ValueHelpSettings")) {
								// The settings are stored under the column name set so far, so
								// ColumnName must come before ValueHelpSettings in the row object
								// or they are keyed by null.
								readCascadeValueHelp(model, reader, row.getColumnName());
							} else if (secondName.equals("DropdownSettings")) {
								readDropdownList(model, reader, row.getColumnName());
							}
							else {
								// Unknown properties are skipped whole, nested values included, so
								// extra fields in the input don't break parsing.
								reader.skipValue();
							}
						}
						reader.endObject();
						// The row is added only after its whole object has been read, so a parse
						// error leaves no half-filled row in the list.
						model.getSearchCriteriaTableData().add(row);
					}
					reader.endArray();
				}
			}
			reader.endObject();
		} finally {
			// Closing happens even when parsing throws; a failure while closing is only printed,
			// so it cannot replace the original exception.
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return model;
	}
	
	
	/**
	 * Empty or null input yields "" rather than null, unlike convert2Model and convert2Json.
	 */
	public static String getLocalizedJSON(String jsonString, User user, String project) throws IOException {
		if (StringUtil.isNullOrEmpty(jsonString)) {
			return "";
		}
		return convert2Json(getLocalizedValueHelpModel(convert2Model(jsonString), user, project));
	}
	
	/**
	 * Changes the labels of the given model in place and returns that same instance. user and
	 * project must be non-null, since getLocale and equals are called on them.
	 */
	public static ValueHelpModel getLocalizedValueHelpModel(ValueHelpModel model, User user, String project) throws IOException {
		if (model == null) {
			return null;
		}

		UserLocalizer userLocalizer = new UserLocalizer(user.getLocale());
		
		List<ValueHelpModel.SearchCriteriaRow> searchCriteriaList = model.getSearchCriteriaTableData();
		
		for (int i = 0; i < searchCriteriaList.size(); i++) {
			ValueHelpModel.SearchCriteriaRow row = searchCriteriaList.get(i);
			String labelString = row.getLabel();

			// Only labels beginning with "{##" are treated as keys; all other labels are written
			// back unchanged.
			if (!StringUtil.isNullOrEmpty(labelString) && labelString.startsWith("{##")) {
				// Drops the three-character prefix and the final character, whatever it is. For
				// example, "{##Title}" (length 9) gives substring(3, 8) = "Title".
				String keyName = labelString.substring(3, labelString.length() - 1);
				String translatedValue = new String();

				// An empty project name selects the lookup without a project; any other name is
				// passed to the project-specific lookup.
				if (project.equals("")) {
					translatedValue = userLocalizer.getLocalizedString(keyName);
				}
				else {
					translatedValue =  userLocalizer.getLocalizedString(project, keyName);
				}

				// When no translation is found, the bare key is shown instead of the raw "{##...}"
				// placeholder.
				if(!StringUtil.isNullOrEmpty(translatedValue)) {
					labelString = translatedValue;
				}
				else {
					labelString = keyName;
				}
			}
			row.setLabel(labelString);
		}

		return model;
	}

	/**
	 * Writes a "ValueHelpSettings" object with Path and a ValueHelpRows array. JsonWriter writes a
	 * null String as JSON null.
	 */
	private static void writeCascadeValueHelp(ValueHelpModel model, JsonWriter writer, String columnName) throws IOException {
		ValueHelpModel.CascadeValueHelp cascadeValueHelp = model.getCascadeValueHelp(columnName);
		if (cascadeValueHelp != null) {
			writer.name("ValueHelpSettings");
			writer.beginObject();
			writer.name("Path").value(cascadeValueHelp.getPath());
			writer.name("ValueHelpRows");
			writer.beginArray();
			List<ValueHelpModel.CascadeValueHelpRow> valueHelpRows = cascadeValueHelp.getCascadeValueHelpRows();
			for (ValueHelpModel.CascadeValueHelpRow row : valueHelpRows) {
				writer.beginObject();
				writer.name("Parameter").value(row.getParameter());
				writer.name("Label").value(row.getLabel());
				writer.name("Value").value(row.getValue());
				writer.name("ValueType").value(row.getValueType());
				writer.endObject();
			}
			writer.endArray();
			writer.endObject();
		}
	}
	
	/**
	 * SourceType is written as stored. StaticSource and DynamicSource are each written whenever
	 * their config is set, independent of SourceType, so both can appear together.
	 */
	private static void writeDropdownList(ValueHelpModel model, JsonWriter writer, String columnName) throws IOException {
		ValueHelpModel.DropdownList dropdownList = model.getDropdownList(columnName);
		if (dropdownList != null) {
			writer.name("DropdownSettings");
			writer.beginObject();
			writer.name("SourceType").value(dropdownList.getSourceType());
			
			if (dropdownList.getStaticConfig() != null) {
				writer.name("StaticSource");
				writer.beginObject();
				writer.name("KeyValuePairs");
				writer.beginArray();
				List<ValueHelpModel.DropdownListRow> dropdownListRows = dropdownList.getStaticConfig().getDropdownListRow();
				for (ValueHelpModel.DropdownListRow row : dropdownListRows) {
					writer.beginObject();
					writer.name("Key").value(row.getKey());
					writer.name("Value").value(row.getValue());
					writer.endObject();
				}
				writer.endArray();
				writer.endObject();
			}
			
			if (dropdownList.getDynamicConfig() != null) {
				writer.name("DynamicSource");
				writer.beginObject();
				writer.name("QueryPath").value(dropdownList.getDynamicConfig().getQueryPath());
				writer.name("Key").value(dropdownList.getDynamicConfig().getKey());
				writer.name("Value").value(dropdownList.getDynamicConfig().getValue());
				writer.endObject();
			}
			
			writer.endObject();
		}
	}
	
	/**
	 * Consumes a JSON null token and returns null, so fields serialized from null strings read
	 * back as null instead of making nextString throw.
	 */
	private static String nextStringOrNull(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		return reader.nextString();
	}
	
	/**
	 * Path and all row fields are read with plain nextString, so they must not be JSON null here.
	 */
	private static void readCascadeValueHelp(ValueHelpModel model, JsonReader reader, String columnName) throws IOException {
		ValueHelpModel.CascadeValueHelp cascadeValueHelp = new ValueHelpModel.CascadeValueHelp();
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("Path")) {
				cascadeValueHelp.setPath(reader.nextString());
			} else if (name.equals("ValueHelpRows")) {
				reader.beginArray();
				while (reader.hasNext()) {
					ValueHelpModel.CascadeValueHelpRow row = new ValueHelpModel.CascadeValueHelpRow();
					reader.beginObject();
					while (reader.hasNext()) {
						String secondName = reader.nextName();
						if (secondName.equals("Parameter")) {
							row.setParameter(reader.nextString());
						} else if (secondName.equals("Label")) {
							row.setLabel(reader.nextString());
						} else if (secondName.equals("Value")) {
							row.setValue(reader.nextString());
						} else if (secondName.equals("ValueType")) {
							row.setValueType(reader.nextString());
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					cascadeValueHelp.getCascadeValueHelpRows().add(row);
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		
		// put replaces any settings already stored for this column name, so with duplicate column
		// names the last occurrence wins.
		model.getCascadeValueHelpData().put(columnName, cascadeValueHelp);
	}
	
	/**
	 * Mirrors writeDropdownList. Only KeyValuePairs inside StaticSource is read, and other members
	 * of that object are skipped.
	 */
	private static void readDropdownList(ValueHelpModel model, JsonReader reader, String columnName) throws IOException {
		ValueHelpModel.DropdownList dropdownList = new ValueHelpModel.DropdownList();
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("SourceType")) {
				dropdownList.setSourceType(reader.nextString());
			} else if (name.equals("StaticSource")) {
				ValueHelpModel.StaticSourceConfig staticConfig = new ValueHelpModel.StaticSourceConfig();
				reader.beginObject();
				while (reader.hasNext()) {
					String keyValuePairs = reader.nextName();
					if (keyValuePairs.equals("KeyValuePairs")) {
						reader.beginArray();
						while (reader.hasNext()) {
							ValueHelpModel.DropdownListRow row = new ValueHelpModel.DropdownListRow();
							reader.beginObject();
							while (reader.hasNext()) {
								String secondName = reader.nextName();
								if (secondName.equals("Key")) {
									// Keys and values go through nextStringOrNull, so null entries
									// round-trip. The DynamicSource fields below must be strings.
									row.setKey(nextStringOrNull(reader));
								} else if (secondName.equals("Value")) {
									row.setValue(nextStringOrNull(reader));
								} else {
									reader.skipValue();
								}
							}
							reader.endObject();
							staticConfig.getDropdownListRow().add(row);
						}
						reader.endArray();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				// A repeated StaticSource or DynamicSource member replaces the earlier config,
				// because each one creates a new object.
				dropdownList.setStaticConfig(staticConfig);
			} else if (name.equals("DynamicSource")) {
				ValueHelpModel.DynamicSourceConfig dynamicConfig = new ValueHelpModel.DynamicSourceConfig();
				reader.beginObject();
				while (reader.hasNext()) {
					String secondName = reader.nextName();
					if (secondName.equals("QueryPath")) {
						dynamicConfig.setQueryPath(reader.nextString());
					} else if (secondName.equals("Key")) {
						dynamicConfig.setKey(reader.nextString());
					} else if (secondName.equals("Value")) {
						dynamicConfig.setValue(reader.nextString());
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				dropdownList.setDynamicConfig(dynamicConfig);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		
		// Like the cascade settings, this is keyed by the column name known when the
		// DropdownSettings property was reached.
		model.getDropdownListData().put(columnName, dropdownList);
	}
	
	
	/**
	 * Round-trip self-check: it builds a model, serializes it, parses it back, serializes again,
	 * and prints whether both strings match.
	 */
	public static void main(String[] args) {
		
		ValueHelpModel model1 = new ValueHelpModel();
		
		for (int i = 0; i < 3; i++) {
			ValueHelpModel.SearchCriteriaRow row = new ValueHelpModel.SearchCriteriaRow();
			row.setColumnName("Name" + i);
			// The label contains quotes, backslashes, brackets and separators to exercise JSON
			// escaping in both directions.
			row.setLabel(":L;a,b/e\\l{}[]\"" + i);
			row.setRequired(false);
			row.setHidden(true);
			row.setType("Type" + i);
			
			model1.getSearchCriteriaTableData().add(row);
		}
		
		// Map keys "Name0" to "Name2" match the row column names, so every row gets nested cascade
		// settings. A key with no matching row would never be written.
		Map<String, ValueHelpModel.CascadeValueHelp> map = model1.getCascadeValueHelpData();
		for (int i = 0; i < 3; i++) {
			ValueHelpModel.CascadeValueHelp cascadeValueHelp = new ValueHelpModel.CascadeValueHelp();
			cascadeValueHelp.setPath("Path" + i);
			for (int j = 0; j < 2; j++) {
				ValueHelpModel.CascadeValueHelpRow row = new ValueHelpModel.CascadeValueHelpRow("Parameter" + j, "Label" + j, "Value" + j, j % 2 == 0 ? "C" : "NC");
				cascadeValueHelp.getCascadeValueHelpRows().add(row);
			}
			map.put("Name" + i, cascadeValueHelp);
		}
		
		Map<String, ValueHelpModel.DropdownList> dropdownMap = model1.getDropdownListData();
		for (int i = 0; i < 3; i++) {
			ValueHelpModel.DropdownList dropdownList = new ValueHelpModel.DropdownList();
			// SourceType alternates between "Static" and "Dynamic", yet both configs are set on
			// every list, so both are serialized each time.
			dropdownList.setSourceType(i % 2 == 0 ? "Static" : "Dynamic");
			ValueHelpModel.StaticSourceConfig staticConfig = new ValueHelpModel.StaticSourceConfig();
			for (int j = 0; j < 2; j++) {
				ValueHelpModel.DropdownListRow row = new ValueHelpModel.DropdownListRow("key"+j, "value"+j);
				staticConfig.getDropdownListRow().add(row);
			}
			dropdownList.setStaticConfig(staticConfig);
			
			ValueHelpModel.DynamicSourceConfig dynamicConfig = new ValueHelpModel.DynamicSourceConfig();
			dynamicConfig.setQueryPath("QueryPath"+i);
			dynamicConfig.setKey("Key"+i);
			dynamicConfig.setValue("Value"+i);
			dropdownList.setDynamicConfig(dynamicConfig);
			
			dropdownMap.put("Name" + i, dropdownList);
		}
	

		try {
			String value1 = convert2Json(model1);
			System.out.println(value1);
			ValueHelpModel model2 = convert2Model(value1);
			String value2 = convert2Json(model2);
			// Prints true only if parsing restored every field that serialization wrote; the
			// comparison relies on the fixed property order of convert2Json.
			System.out.println(value1.equals(value2));
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
}
