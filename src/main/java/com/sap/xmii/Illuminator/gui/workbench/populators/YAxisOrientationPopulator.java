/*
 * Offers a fixed two-entry choice of Y axis side, ignoring the holder and every argument.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.applet.dialogs.DescribedItem;

import java.util.Map;

public class YAxisOrientationPopulator implements IPopulator {

    /**
     * Codes are the strings "0" for Left and "1" for Right; every call returns this same shared
     * array.
     */
    public static final DescribedItem[] orientationList =
    {
        new DescribedItem(String.valueOf(0), "Left"),
        new DescribedItem(String.valueOf(1), "Right")
    };

    public YAxisOrientationPopulator() {
    }

    public Object[] get(ValueHolder holder, Map populatorArgs,
                        boolean hasDescription) throws
            StatusCodeException {

        return orientationList;
    }
}
