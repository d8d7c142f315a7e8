package com.sap.xmii.common;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Utility class that contains {@link Comparator} instances.
 * 
 */
public class ComparatorUtils {

	
	/**
	 * A defined {@link Comparator} to compare {@link Locale}. The Locale objects are compared by their language attribute.
	 */
	public static Comparator localeComparator = new Comparator() {
		
		/**
		 * {@inheritDoc}
		 * @see Comparator#compare(Object, Object)
		 */
		@Override
		public int compare(Object obj1, Object obj2) {
			// Both arguments must be Locale instances; anything else, including a mix of types,
			// throws ClassCastException. Locales that share a language but differ in country
			// compare as equal.
			Locale firstLocale = (Locale)obj1;
			Locale secondLocale = (Locale)obj2;
			return firstLocale.getLanguage().compareTo(secondLocale.getLanguage());
		}
		
	};
	
	/**
	 * A defined {@link Comparator} that compares strings with a tertiary-strength {@link Collator}.
	 */
	public static Comparator keysComparator = new Comparator() {
		
		/**
		 * {@inheritDoc}
		 * @see Comparator#compare(Object, Object)
		 */
		@Override
		public int compare(Object obj1, Object obj2) {
			// Both arguments must be non-null strings. A new Collator is obtained on every call,
			// so the order follows the default locale current at comparison time; tertiary
			// strength keeps case and accent differences significant.
			String tempFirstKey = (String)obj1;
			String tempSecondKey = (String)obj2;
			
			// Obtain a Collator for the default locale.
			Collator coll = Collator.getInstance();
			coll.setStrength(Collator.TERTIARY);
			return coll.compare(tempFirstKey, tempSecondKey);
		}
		
	};

}
