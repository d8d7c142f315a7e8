/*
 * Wraps one Collator per comparator, built once for the given or default locale and shared by
 * every compare call.
 */
package com.sap.lhcommon.localization;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders named objects by name in the collation order of a locale, ignoring case.
 */
public class NamedObjectComparator implements Comparator<NamedObject>
{
    private final Collator collator;

    public NamedObjectComparator(Locale locale)
    {
        this.collator = Collator.getInstance(locale == null ? Locale.getDefault() : locale);
        // SECONDARY strength treats case differences as equal ("apple" vs "Apple" gives 0) while
        // accents still order names.
        this.collator.setStrength(Collator.SECONDARY);
    }

    public int compare(NamedObject o1, NamedObject o2)
    {
        // A null object or null name compares as the empty name, so it never throws and sorts
        // alongside empty names.
        String n1 = (o1 == null || o1.getName() == null) ? "" : o1.getName();
        String n2 = (o2 == null || o2.getName() == null) ? "" : o2.getName();
        return this.collator.compare(n1, n2);
    }
}
