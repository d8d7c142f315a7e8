package com.sap.lhcommon.expressioneval.functions;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.expressioneval.ActionObjects;
import com.sap.lhcommon.expressioneval.core.elements.FunctionBase;

import java.util.Random;

/**
 * random(min, max): a random number between min and max. When both arguments are whole
 * numbers the result is a whole number from min to max inclusive; otherwise a double from min
 * up to (not including) max.
 */
public class RandomFunction extends FunctionBase {

    private static final Random RANDOM = new Random();

    public RandomFunction() {
        super("random", new String[] {"min", "max"}, false);
    }

    /**
     * @throws EvaluationException if max is less than min
     * @throws DataConversionException if an argument is not a number
     */
    public VariantData evaluate(VariantData[] params, ActionObjects variables, NamedSet<NamedVariantData> settings)
            throws EvaluationException, DataConversionException {
        if (isWhole(params[0]) && isWhole(params[1])) {
            long min = params[0].longValue().longValue();
            long max = params[1].longValue().longValue();
            if (max < min) {
                throw new EvaluationException("random: max " + max + " is less than min " + min);
            }
            long value = min + (long) (RANDOM.nextDouble() * (max - min + 1));
            return value == (int) value ? new VariantData((int) value) : new VariantData(value);
        }
        double min = params[0].doubleValue().doubleValue();
        double max = params[1].doubleValue().doubleValue();
        if (max < min) {
            throw new EvaluationException("random: max " + max + " is less than min " + min);
        }
        return new VariantData(min + RANDOM.nextDouble() * (max - min));
    }

    private static boolean isWhole(VariantData v) {
        VariantDataTypes type = v.getType();
        return type == VariantDataTypes.INTEGER || type == VariantDataTypes.LONG || type == VariantDataTypes.SHORT
                || type == VariantDataTypes.BYTE;
    }
}
