/*
 * Decides whether a workbench field is enabled by comparing template values against expected
 * values taken from the populator arguments. It returns the shared empty list when the field stays
 * enabled and null when it should be disabled. The optional "listenermatchmode" entry selects the
 * comparison. Every map entry, that key included, is looked up in the holder by its key.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Iterator;
import java.util.Map;

public class EnableListener implements IPopulator {

    private static final byte EQUALS = 0;
    private static final byte INDEX_OF = 1;
    private static final byte NOT_EQUALS = 2;

    public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {

        boolean enabled = true;

        // Without arguments there is nothing to test, so the field stays enabled.
        if (populatorArgs == null) {
            return WorkbenchUtils.emptyList;
        }

        String listenerMatchMode = (String) populatorArgs.get("listenermatchmode");
        // Any mode string other than "IndexOf" or "NotEquals" (case-insensitive), or a missing
        // one, keeps the exact-match mode.
        int matchMode = EQUALS; //default match mode is an exact match
        if (listenerMatchMode != null) {
            if (listenerMatchMode.equalsIgnoreCase("IndexOf")) {
                matchMode = INDEX_OF;
            } else if (listenerMatchMode.equalsIgnoreCase("NotEquals")) {
                matchMode = NOT_EQUALS;
            }
        }

        Iterator i = populatorArgs.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();

            String populatorArgKey = (String) entry.getKey();
            String populatorArgValue = (String) entry.getValue();
            Object val = holder.getRawValue(populatorArgKey);
            // A key the template does not hold sets enabled back to true and moves on to the next
            // entry.
            if (val == null) {
                //Don't disable if the listener is missing from the template
               enabled = true;
            } else {
                String[] matchValues = null;
                String sTemplateValue = String.valueOf(val);

                // Only the exact-match mode uses this split: "Line;Bar" becomes {"Line","Bar"}, so
                // a template value of "Bar" counts as a match.
                if (populatorArgValue.indexOf(";") > -1) {
                    matchValues = populatorArgValue.split(";");
                } else {
                    matchValues = new String[ ] { populatorArgValue };
                }

                switch (matchMode) {
                case EQUALS:
                    boolean matchFound = false;
                    for (int j = 0, n = matchValues.length; j < n; j++) {
                        if (!matchFound) {
                            matchFound = sTemplateValue.equals(matchValues[j]);
                        }

                        if (matchFound) {
                            break;
                        }
                    }

                    enabled = matchFound;
                    break;

                case INDEX_OF:
                    // Uses the unsplit argument value, so for "Line;Bar" the template value must
                    // contain that whole text.
                    enabled = sTemplateValue.indexOf(populatorArgValue) > -1;
                    break;

                case NOT_EQUALS:
                    // Also compares against the whole argument value, so a semicolon list is
                    // treated as one literal string here.
                    enabled = !(sTemplateValue.equals(populatorArgValue));
                    break;

                default:
                    ConsoleLogger.error("Invalid match mode");
                    break;
                }
            }

            // The first failing entry ends the loop, so the field is enabled only if every entry
            // that the template holds passes its test.
            if (!enabled) {
                break; //only one trigger value needs to be a match to disable the field ie or logic of trigger fields/values
            }
        }
        // Callers read a non-null result as enabled and null as disabled.
        return enabled ? WorkbenchUtils.emptyList : null;
    }
}
