/*
 * Picks an output builder for a query and builds it by reflection. The public createBuilder
 * resolves a mode in three steps: the request's Content-Type, then a switch to XML when a
 * transform is requested, then a switch to ETC XML for ETC servers. The mode's position in sModes
 * selects the class name at the same position in sClasses. That class is loaded and called through
 * its (QueryData, OutputStream) constructor. Every failure along the way yields null rather than
 * an exception, so callers must check the result.
 */
package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.ETCQueryEngine;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.OutputStream;
import java.lang.reflect.Constructor;

public class BuilderFactory {


    private static Logger LOG = new Logger(BuilderFactory.class);

    private BuilderFactory() {
    }

    /**
     * Prefix joined to the short names in sClasses to form a fully qualified class name for
     * Class.forName.
     */
    private static String BUILDER_PACKAGE = "com.sap.xmii.Illuminator.tools.builder.";

    private static String BINARY_BUILDER = "BinaryBuilder";

    private static String XML_BUILDER = "XMLBuilder";

    private static String CSV_BUILDER = "CSVBuilder";

    private static String XMII_PROTOCOL_BUILDER = "xMIIProtocolBuilder";

    private static String ETC_XML_BUILDER = "ETCXMLBuilder";

    private static String JSON_BUILDER = "JSONBuilder";

    private static BuilderMode[] sModes = {
            BuilderMode.BINARY_FORMAT
            , BuilderMode.HTML_FORMAT
            , BuilderMode.XML_FORMAT
            , BuilderMode.CSV_FORMAT
            , BuilderMode.WML_FORMAT
            , BuilderMode.XMII_PROTOCOL_FORMAT
            , BuilderMode.ETC_XML_FORMAT
            , BuilderMode.JSON_FORMAT
            // Add new builder modes to this array, they must be consecutive
            // with respect to index numbers
            // Always remember to add the coresponding mode class to the array
            // sClasses

    };

    /**
     * Parallel to sModes: entry i names the builder for sModes[i], so HTML and WML output are also
     * produced by XMLBuilder. Reordering either array without the other maps modes to the wrong
     * class.
     */
    private static String[] sClasses = {
            BuilderFactory.BINARY_BUILDER
            , BuilderFactory.XML_BUILDER
            , BuilderFactory.XML_BUILDER
            , BuilderFactory.CSV_BUILDER
            , BuilderFactory.XML_BUILDER
            , BuilderFactory.XMII_PROTOCOL_BUILDER
            , BuilderFactory.ETC_XML_BUILDER
            , BuilderFactory.JSON_BUILDER
    };


    /*
       * Get the BuilderMode from this InputParams.
       * Look for "Content-Type" in the request.
       */
    public static BuilderMode getModeType(InputParams input) {
        String contentType = null;
        BuilderMode mode = null;

        if (input != null) {
            contentType = input.getParameter("Content-Type");
        }

        // A Content-Type that matches no known mode gives a null mode here, and createBuilder then
        // returns null.
        if (contentType != null) {
            mode = getModeType(contentType);
        } else {
            // With no Content-Type the mode defaults to HTML, and it is stored as a system
            // parameter so later readers of the parameters see the same type.
            mode = BuilderMode.HTML_FORMAT;
            if (input != null) {
                input.addSystemParameter("Content-Type", mode.ModeString());
            }
        }

        return mode;
    }

    public static BuilderMode getModeType(String contentType) {
        BuilderMode mode = null;

        if (contentType != null) {
            for (int i = 0; i < sModes.length; ++i) {
                // The match ignores case and stops at the first match, so the order of sModes
                // decides between modes whose strings compare equal.
                if (contentType.equalsIgnoreCase(sModes[i].ModeString())) {
                    mode = sModes[i];
                    break;
                }
            }
        }

        return mode;
    }

    /**
     * Example: a binary Content-Type with a non-empty InlineTransform becomes XML_FORMAT, which is
     * index 2 and gives the XMLBuilder class in this package.
     */
    public static IBuilder createBuilder(QueryData data, OutputStream oStrm) {

        final BuilderMode inputMode = getModeType(data.getParameters());

        final BuilderMode interimMode = getTransformMode(data, inputMode);

        final BuilderMode finalMode = getFinalMode(data, interimMode);

        return createBuilder(data, finalMode, oStrm);
    }

    public static IBuilder createBuilder(QueryData data, BuilderMode mode, OutputStream stream) {
        String classname = getClass(mode);
        return createBuilder(data, classname, stream);
    }

    private static IBuilder createBuilder(QueryData data, String name, OutputStream stream) {
        IBuilder builder = null;
        if (name != null) {

            // Each builder class needs a public constructor taking exactly (QueryData,
            // OutputStream), because getConstructor finds only public constructors with this exact
            // parameter list.
            Class[] intArgsClass = new Class[]{QueryData.class, OutputStream.class};
            Object[] intArgs = new Object[]{data, stream};
            try {
                // Produces the same result as a call to "new interface type
                // (class name);"
                final Class builderDefinition = Class.forName(name);
                final Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
                builder = (IBuilder) createObject(intArgsConstructor, intArgs);
            } catch (Throwable e) {
                // Catching Throwable covers a missing class, a missing constructor and a failed
                // cast alike. Each is logged and the method returns null.
                LOG.warn("Unable to create builder", e);
            }
        }
        return builder;
    }

    /**
     * If the constructor throws or cannot be invoked, the error is logged and null is returned.
     */
    private static Object createObject(Constructor constructor, Object[] arguments) {
        Object object = null;
        try {
            object = constructor.newInstance(arguments);
        } catch (Throwable e) {
            LOG.error("Unable to create builder", e);
        }
        return object;
    }

    // Determine what the Builder mode would be.
    // Transformations and other relevant data can modify the end mode.
    private static BuilderMode getTransformMode(QueryData data, BuilderMode inputMode) {
        BuilderMode sEffectiveMode = inputMode;

        if (inputMode != null) {
            // Only binary and xMII protocol output are rerouted. The other modes pass through
            // unchanged even when a transform is set.
            if (inputMode.equals(BuilderMode.BINARY_FORMAT) || inputMode.equals(BuilderMode.XMII_PROTOCOL_FORMAT)) {
                //We need to transform the record if there is a transformation set.
                final String sInlineTransform = data.getParameters().getParameter("InlineTransform");
                final String sCalculationTransform = data.getParameters().getParameter("CalculationTransform");
                // An empty parameter counts as absent. Either transform parameter alone is enough
                // to force XML.
                if (sInlineTransform != null && !sInlineTransform.equals("")) {
                    sEffectiveMode = BuilderMode.XML_FORMAT;
                }

                if (sCalculationTransform != null && !sCalculationTransform.equals("")) {
                    sEffectiveMode = BuilderMode.XML_FORMAT;
                }
            }
        }

        return sEffectiveMode;
    }

    // getFinalMode could replace the end result builder
    // (eg: xml/html) with an etc xml render builder.
    private static BuilderMode getFinalMode(QueryData data, BuilderMode inputMode) {
        BuilderMode sEffectiveMode = inputMode;

        if (inputMode != null) {
            // The ETC switch needs all of these: a request, a non-empty Server parameter, an XML
            // or HTML mode, a logged-in user, a resolved server name, and that server being an ETC
            // source. If any one fails, the mode is kept.
            if (data.getRequest() != null) {
                User user = SessionHandler.getUser(data.getRequest());

                // If the query is an XML or HTML request - check against the ETC Server.
                if (!StringUtil.isNullOrEmpty(data.getParameters().getParameter("Server"))) {
                    if (inputMode.equals(BuilderMode.XML_FORMAT) || inputMode.equals(BuilderMode.HTML_FORMAT)) {
                        String serverName = QueryEngine.getServerName(data.getParameters());
                        if (user != null && !StringUtil.isNullOrEmpty(serverName)) {

                            //check etc source named resource
                            if (ETCQueryEngine.isETCQuery(serverName)) {
                                sEffectiveMode = BuilderMode.ETC_XML_FORMAT;
                            }
                        } // end nullserver.
                    } // end xml or html.
                }
            }
        }

        return sEffectiveMode;
    }

    /**
     * Linear search by equals. The result is an index into sModes, or -1 if the mode is not
     * listed.
     */
    private static int Index(BuilderMode mode) {
        // implicit init to invalid index
        int index = -1;

        for (int i = 0; i < sModes.length; i++) {
            if (mode.equals(sModes[i])) {
                index = i;
                break;
            }
        }

        return index;
    }

    private static String getClass(BuilderMode mode) {
        if (mode == null) {
            return null;
        }

        String className = null;
        int iMode = Index(mode);

        // The upper bound also covers an sModes entry that has no matching sClasses entry; such a
        // mode gives a null class name.
        if (iMode < sClasses.length && iMode >= 0) // valid index
        {
            className = BuilderFactory.BUILDER_PACKAGE + sClasses[iMode];
        }

        return className;
    }
}
