package com.sap.lhcommon.expressioneval.core.elements;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.expressioneval.ActionObjects;

/**
 * A literal: a string, a number or true/false. Each evaluation returns a fresh value, so a
 * caller may change it.
 */
public class Constant extends ExpressionElement {

    /** The value as the parser read it: a String, a Long, a Double or a Boolean. */
    private final Object value;

    public Constant(Object value) {
        this.value = value;
    }

    public VariantData evaluate(ActionObjects variables, NamedSet<NamedVariantData> settings) {
        if (value instanceof Long) {
            long l = ((Long) value).longValue();
            return l == (int) l ? new VariantData((int) l) : new VariantData(l);
        }
        if (value instanceof Double) {
            return new VariantData(((Double) value).doubleValue());
        }
        if (value instanceof Boolean) {
            return new VariantData(((Boolean) value).booleanValue());
        }
        return new VariantData((String) value);
    }

    public void render(StringBuilder sb) {
        if (value instanceof String) {
            sb.append('"');
            String s = (String) value;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\');
                }
                sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(value);
        }
    }
}
