/*
 * Expression function registered under the name localize that takes one key and returns its
 * translated text. It takes the project from the hidden path variable and the language from the
 * hidden lang variable. It tries the project's user-defined strings first, then the general
 * message catalog, and otherwise returns the key unchanged.
 */
package com.sap.xmii.bls.expressioneval.functions;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.ActionObjects;
import com.sap.lhcommon.expressioneval.core.elements.FunctionBase;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.localization.UserLocalizer;

import java.util.Locale;

public class LocalizeFunction extends FunctionBase {
    public static final String NAME = "localize";
    private static final String[] PARAMETERS = new String[] {"key"};

    public LocalizeFunction() {
        super(NAME, PARAMETERS, false);
    }

    public VariantData evaluate(VariantData[] params, ActionObjects variables,
                                NamedSet<NamedVariantData> settings)
            throws ExpressionException, DataConversionException {

        String key = params[0].stringValue();

        String projectName = (variables.lookupHiddenValue("path")).stringValue();
        if (projectName != null) {
            // Keeps only the text before the first slash, so a path of Proj/Folder/Tx yields
            // project Proj; a path without a slash is used whole.
            if (projectName.indexOf("/") > -1) {
                projectName = projectName.substring(0, projectName.indexOf("/"));
            }

            String language = (variables.lookupHiddenValue("lang")).stringValue();
            try {
                Localizer localizer = new Localizer(new Locale(language));
                UserLocalizer userLocalizer = new UserLocalizer(localizer.getLanguage());
                String value = userLocalizer.getLocalizedString(projectName, key);
                if (value == null){
                    value = localizer.getMessage(key);
                }
                return new VariantData(value);
            } catch (Throwable ignore) {
                return new VariantData(key);
            }
        } else {
            return new VariantData(key);
        }

    }
}
