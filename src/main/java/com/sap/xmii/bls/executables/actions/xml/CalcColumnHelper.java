/*
 * Keeps a set of named expressions and evaluates one of them on demand against the supplied
 * ActionObjects. add wraps each expression in a node that carries fixed evaluation settings, and
 * getValue and getName look that node up by the same id.
 */
package com.sap.xmii.bls.executables.actions.xml;

import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.expressioneval.ActionObjects;
import com.sap.lhcommon.expressioneval.Expression;

public class CalcColumnHelper
{
  /**
   * Pairs a name with its expression and a settings set that is owned by this node and passed to
   * every evaluation.
   */
  private class CalcColumnHelperNode implements Named {
    private String     name;
    private Expression expression;
    private NamedSet<NamedVariantData> settings;

    @Override
    public String getName() {
      return name;
    }

    public VariantData getValue(ActionObjects values) throws EvaluationException, DataConversionException {
      return expression.evaluate(values, settings);
    }

    public CalcColumnHelperNode(String name, Expression expression) {
      this.name = name;
      this.expression = expression;
      this.settings = new NamedSet<NamedVariantData>();

      try {
        // Every node tells the evaluator to force dynamic expressions without quotes; if adding
        // this setting throws, the exception is ignored and the node is still created.
        settings.add(new NamedVariantData("ForceDynamicExpressionWithoutQuotes", new VariantData(true)));
      }
      catch (Exception e) {
      }
    }

    @Override
    public Named cloneNamed() {
      // The copy shares the same expression object but gets a fresh settings set built by the
      // constructor.
      return new CalcColumnHelperNode(name, expression);
    }
  }

  NamedSet<CalcColumnHelperNode> nodes = new NamedSet<CalcColumnHelperNode>();

  public void add(String name, Expression e) {
    nodes.add(new CalcColumnHelperNode(name, e));
  }

  public VariantData getValue(int id, ActionObjects values) throws EvaluationException, DataConversionException {
    return nodes.get(id).getValue(values);
  }

  public String getName(int id) {
    return nodes.get(id).getName();
  }
}
