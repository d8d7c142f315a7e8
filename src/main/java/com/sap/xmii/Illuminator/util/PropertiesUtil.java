package com.sap.xmii.Illuminator.util;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.StringResources;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesUtil {

	public PropertiesUtil() {
	}

	public static boolean isContainedIn(String sKey, Map map) {
		return isContainedIn(sKey, map.keySet());
	}

	public static boolean isContainedIn(String sKey, Collection collection) {
		return contains(sKey, (String[]) collection.toArray(new String[0]));
	}

	private static boolean contains(String sKey, String[] items) {
		boolean isContained = false;
		if (items == null)
			return false;
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null)
				continue;
			if (!items[i].equalsIgnoreCase(sKey))
				continue;
			isContained = true;
			break;
		}
		return isContained;
	}

	public static boolean isContainedIn(String sKey, StringResources resources) {
		return contains(sKey, resources.getKeys());
	}

	public static Properties mergeProperties(Properties props, StringResources resource) {
		Properties htnewTable = new Properties();
		if (props != null && resource != null) {
			Set keys = props.keySet();
			for (Iterator MinorKeyEnum = keys.iterator(); MinorKeyEnum.hasNext();) {
				String curMinorKey = (String) MinorKeyEnum.next();
				// if minor key isn't found in the prime table copy over the
				// entry
				if (!isContainedIn(curMinorKey, resource))
					htnewTable.put(curMinorKey, props.get(curMinorKey));
			}
		}
		if (resource != null) {
			String[] names = resource.getKeys();
			String name = null;
			for (int i = 0; i < names.length; i++) {
				name = names[i];
				// We add all resource properties even if they have no value on
				// the properties list
				htnewTable.put(name, resource.getProperty(name));
			}
		}
		return htnewTable;
	}

	public static Properties mergeProperties(Properties htMinor, Properties htPrime) {
		Properties htnewTable = new Properties();
		if (htMinor != null && htPrime != null) {
			Set keys = htMinor.keySet();
			for (Iterator MinorKeyEnum = keys.iterator(); MinorKeyEnum.hasNext();) {
				String curMinorKey = (String) MinorKeyEnum.next();
				// if minor key isn't found in the prime table copy over the
				// entry
				if (!isContainedIn(curMinorKey, htPrime))
					htnewTable.put(curMinorKey, htMinor.get(curMinorKey));
			}
		}
		if (htPrime != null) {
			Set keys = htPrime.keySet();
			for (Iterator primeKeyEnum = keys.iterator(); primeKeyEnum.hasNext();) {
				String curPrimeKey = (String) primeKeyEnum.next();
				htnewTable.put(curPrimeKey, htPrime.get(curPrimeKey));
			}
		}
		return htnewTable;
	}

	public static HashMap mergeProperties(Map htMinor, Map htPrime) {
		HashMap htnewTable = new HashMap();
		if (htMinor != null) {
			Set keys = htMinor.keySet();
			for (Iterator MinorKeyEnum = keys.iterator(); MinorKeyEnum.hasNext();) {
				String curMinorKey = (String) MinorKeyEnum.next();
				htnewTable.put(curMinorKey.toUpperCase(Locale.ENGLISH), htMinor.get(curMinorKey));
			}
		}
		if (htPrime != null) {
			Set keys = htPrime.keySet();
			for (Iterator primeKeyEnum = keys.iterator(); primeKeyEnum.hasNext();) {
				String curPrimeKey = (String) primeKeyEnum.next();
				htnewTable.put(curPrimeKey.toUpperCase(Locale.ENGLISH), htPrime.get(curPrimeKey));
			}
		}
		return htnewTable;
	}

	/**
	 * Returns the first property value that matches the name parameter
	 */
	public static String getPropertyValue(Map props, String name) {
		String value = null;
		if (props != null && name != null) {
			Set keys = props.keySet();
			String key = null;
			for (Iterator i = keys.iterator(); i.hasNext();) {
				key = (String) i.next();
				if (key.equalsIgnoreCase(name)) {
					value = (String) props.get(key);
					break;
				}
			}
		}
		return value;
	}

	/**
	 * Removes and returns the first property value that matches the name
	 * parameter
	 */
	public static String removePropertyValue(Properties props, String name) {
		String value = null;
		if (props != null && name != null) {
			Enumeration en = props.propertyNames();
			String key = null;
			while (en.hasMoreElements()) {
				key = (String) en.nextElement();
				if (key.equalsIgnoreCase(name)) {
					value = props.getProperty(key);
					props.remove(key);
					break;
				}
			}
		}
		return value;
	}

	public static Properties getProperties(Map props, String name) {
		Properties value = null;
		if (props != null && name != null) {
			Set keys = props.keySet();
			Iterator keyIt = keys.iterator();
			String key = null;
			while (keyIt.hasNext()) {
				key = (String) keyIt.next();
				if (key.equalsIgnoreCase(name)) {
					value = (Properties) props.get(key);
					break;
				}
			}
		}
		return value;
	}

	public static void outputProperties(Map props, IDataConsumer builder) {
		if (props == null)
			props = new Properties();
		MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Key", "Value" }, new int[] {
				Types.CHAR, Types.CHAR });
		builder.QueryBegin();
		builder.DatasetStart();
		builder.ProcessMetaData(myMetaData);
		Set keys = props.keySet();
		Iterator keyIt = keys.iterator();
		String key = null;
		String value = null;
		while (keyIt.hasNext()) {
			builder.DataBegin();
			key = (String) keyIt.next();
			value = (String) props.get(key);
			builder.PrintString(key);
			builder.PrintString(value);
			builder.DataEnd();
		}
		builder.DatasetEnd();
		builder.QueryComplete();
	}

	public static String PropertiesToString(Map props) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		if (props != null && props.size() > 0) {
			Set keys = props.keySet();
			Iterator keyIt = keys.iterator();
			String key = null;
			String value = null;
			while (keyIt.hasNext()) {
				key = (String) keyIt.next();
				value = (String) props.get(key);
				sb.append(" Property: " + key + "=" + value);
			}
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Looks up the key of the entry in the 1st property list and then in the
	 * 2nd one. A return value of true from this method means that the key is in
	 * the exclusion list or that a matching value (ignoring case) was found.
	 */
	public static boolean findProperty(Map.Entry<String, String> entry, Map map1, Map map2, Collection exclusionList) {
		if (entry == null)
			return false;
		if (isContainedIn(entry.getKey(), exclusionList))
			return true;
		String value = null;
		if (map1 != null) {
			value = getPropertyValue(map1, entry.getKey());
			if (value != null && value.equalsIgnoreCase(entry.getValue()))
				return true;
		}
		if (map2 != null) {
			value = getPropertyValue(map2, entry.getKey());
			if (value != null && value.equalsIgnoreCase(entry.getValue()))
				return true;
		}
		return false;
	}

	/**
	 * We compare the properties in one property list against the properties in
	 * another property list. We look at the properties(both key and value) in
	 * one list and try to match them with properties(key and value) in another
	 * list. We look at all the properties in one list first and then another
	 * list to match them. We do this because if a set of property(key/value)
	 * pairs in two lists are completely different, we still end up with 1 true
	 * match if we just join properties by their keys from two lists. Properties
	 * whose key is contained in the blackKeyList are ignored.
	 */
	public static boolean matchProperties(Map propsA, Map propsB, ArrayList blackKeyList) {
		if (propsA == null || propsB == null || blackKeyList == null)
			return true;
		try {
			if (propsA == propsB)
				return true;
			String key;
			String value;
			// We look in one list
			Iterator itA = propsA.entrySet().iterator();
			while (itA.hasNext()) {
				Map.Entry e = (Map.Entry) itA.next();
				key = (String) e.getKey();
				value = (String) e.getValue();
				if (isContainedIn(key, blackKeyList))
					continue;
				if (value == null) {
					if (getPropertyValue(propsB, key) == null && isContainedIn(key, propsB))
						continue;
					else
						return false;
				} else if (!value.equalsIgnoreCase(getPropertyValue(propsB, key)))
					return false;
			}
			// We look into the second list
			Iterator itB = propsB.entrySet().iterator();
			while (itB.hasNext()) {
				Map.Entry e = (Map.Entry) itB.next();
				key = (String) e.getKey();
				value = (String) e.getValue();
				if (isContainedIn(key, blackKeyList))
					continue;
				if (value == null) {
					if (getPropertyValue(propsA, key) == null && isContainedIn(key, propsA))
						continue;
					else
						return false;
				} else if (!value.equalsIgnoreCase(getPropertyValue(propsA, key)))
					return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

}
