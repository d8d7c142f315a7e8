/*
 * Holds one set of specification limits with the time from which it applies, and sets the limits
 * to upper-only, lower-only or two-sided depending on where the target sits.
 */
package com.sap.xmii.Illuminator.spc;

import com.sap.spc.common.SpecTypes;
import com.sap.spc.common.Specification;

public class SPCSpecificationLimit extends Specification {
    private long startDate;

    public SPCSpecificationLimit(double usl, double target, double lsl) {
        // Long.MIN_VALUE stands for limits with no start date, so no other start date is earlier.
        this.startDate = Long.MIN_VALUE;
        this.init(usl, target, lsl);
    }

    public SPCSpecificationLimit(long startDate, double usl, double target, double lsl) {
        this.startDate = startDate;
        this.init(usl, target, lsl);
    }

    private void init(double usl, double target, double lsl) {
        this.setLSL(lsl);
        this.setTarget(target);
        this.setUSL(usl);
        // A target equal to LSL means upper-only (for example 10/5/5); this check wins when all
        // three values are equal.
        if (lsl == target) {
            this.setSpecType(SpecTypes.UpperOnly);
        } else if (usl == target) {
            this.setSpecType(SpecTypes.LowerOnly);
        } else {
            this.setSpecType(SpecTypes.Both);
        }

    }

    public long getStartDate() {
        return this.startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }
}
