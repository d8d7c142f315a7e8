package com.sap.lhcommon.expressioneval;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.core.Parser;
import com.sap.lhcommon.expressioneval.core.elements.ExpressionElement;
import com.sap.lhcommon.expressioneval.core.elements.FunctionBase;
import com.sap.lhcommon.expressioneval.core.elements.Reference;
import com.sap.lhcommon.expressioneval.functions.RandomFunction;
import com.sap.lhcommon.expressioneval.keywords.DateNowKeyword;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses expressions and holds the functions they can call. The built-in functions are
 * random(min, max) and the keyword datenow; others are added with {@link #addFunction}.
 * Parsed expressions are cached by their text.
 */
public class ExpressionLoader {

    /** The syntax version of the parser; there is one. */
    private static final int CURRENT_PARSER = 1;

    /** Bits of {@link #getPrototypes(int)}. */
    private static final int FUNCTIONS = 1;
    private static final int KEYWORDS = 2;

    private static final int CACHE_SIZE = 1000;

    /** The functions by lower-case name. */
    private static final Map<String, FunctionBase> FUNCTIONS_BY_NAME = new LinkedHashMap<String, FunctionBase>();

    /** Parsed expressions by text, the least recently used dropped first. */
    private static final Map<String, ExpressionElement> CACHE = new LinkedHashMap<String, ExpressionElement>(16,
            0.75f, true) {
        private static final long serialVersionUID = 1L;

        protected boolean removeEldestEntry(Map.Entry<String, ExpressionElement> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    static {
        addFunction(new RandomFunction());
        addFunction(new DateNowKeyword());
    }

    private ExpressionLoader() {
    }

    /**
     * Adds a function, or replaces the one of the same name. Cached expressions are dropped, as
     * the name may now parse differently.
     */
    public static void addFunction(FunctionBase function) {
        synchronized (FUNCTIONS_BY_NAME) {
            FUNCTIONS_BY_NAME.put(function.getName().toLowerCase(), function);
        }
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    /**
     * Returns the function or keyword of the given name (in any case), or null.
     */
    public static FunctionBase getFunction(String name) {
        synchronized (FUNCTIONS_BY_NAME) {
            return FUNCTIONS_BY_NAME.get(name.toLowerCase());
        }
    }

    /**
     * Returns the syntax version that {@link #load(String, int, boolean)} takes.
     */
    public static int getCurrentParser() {
        return CURRENT_PARSER;
    }

    /**
     * Returns how the functions are called, for the expression editors.
     *
     * @param kinds 1 for the functions, 2 for the keywords, or both added
     */
    public static List<String> getPrototypes(int kinds) {
        List<String> prototypes = new ArrayList<String>();
        synchronized (FUNCTIONS_BY_NAME) {
            for (FunctionBase f : FUNCTIONS_BY_NAME.values()) {
                if ((f.isKeyword() ? kinds & KEYWORDS : kinds & FUNCTIONS) != 0) {
                    prototypes.add(f.getPrototype());
                }
            }
        }
        return prototypes;
    }

    /**
     * Parses an expression, using the cache.
     *
     * @throws ExpressionException (a ParseException) if the text is not a valid expression
     */
    public static Expression load(String expression) throws ExpressionException {
        return load(expression, CURRENT_PARSER, true);
    }

    /**
     * Parses an expression.
     *
     * @param parser the syntax version; only one exists
     * @param cache true to take the parse from, and put it in, the cache
     */
    public static Expression load(String expression, int parser, boolean cache) throws ExpressionException {
        return new Expression(expression, parse(expression, cache), null);
    }

    /**
     * Parses an expression that evaluates with the given settings unless an evaluation names
     * its own.
     *
     * @param parser the syntax version; only one exists
     * @param options not used
     * @param cache true to take the parse from, and put it in, the cache
     * @param settings the settings, or null
     */
    public static Expression load(String expression, int parser, int options, boolean cache,
            NamedSet<NamedVariantData> settings) throws ExpressionException {
        return new Expression(expression, parse(expression, cache), settings);
    }

    private static ExpressionElement parse(String expression, boolean cache) throws ExpressionException {
        String key = expression == null ? "" : expression;
        if (cache) {
            synchronized (CACHE) {
                if (CACHE.containsKey(key)) {
                    return CACHE.get(key);
                }
            }
        }
        ExpressionElement root = Parser.parse(key);
        if (cache) {
            synchronized (CACHE) {
                CACHE.put(key, root);
            }
        }
        return root;
    }

    /**
     * Replaces each #expression# part of an XPath by the expression's value (see
     * {@link Reference#resolve}).
     */
    public static String resolveXPath(String xpath, ActionObjects variables, Map<String, VariantData> settings)
            throws ExpressionException, DataConversionException {
        NamedSet<NamedVariantData> named = null;
        if (settings != null) {
            named = new NamedSet<NamedVariantData>();
            for (Map.Entry<String, VariantData> e : settings.entrySet()) {
                if (e.getValue() != null) {
                    named.add(new NamedVariantData(e.getKey(), e.getValue()));
                }
            }
        }
        return Reference.resolve(xpath, variables, named);
    }
}
