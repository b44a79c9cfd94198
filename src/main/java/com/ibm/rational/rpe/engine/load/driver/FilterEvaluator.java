package com.ibm.rational.rpe.engine.load.driver;

import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.evaluator.SessionEvaluator;

/**
 * A FilterEvaluator class is used for evaluating filter expressions of type
 * IExpression against EvaluationContext objects.
 *
 */
public class FilterEvaluator {
    /**
     * The Evaluator associated to this FilterEvaluator.
     */
    private SessionEvaluator sessionEvaluator = null;

    /**
     * A static factory method that creates the engine.
     *
     * @param script the script to be set at initialization of evaluator engine
     * @return the filter evaluator instance
     */
    public static FilterEvaluator createEngine(String script) {
        FilterEvaluator evaluator = new FilterEvaluator();
        // Each filter evaluator owns its own session evaluator, built from the given script.
        evaluator.sessionEvaluator = SessionEvaluator.createEngine(script);
        return evaluator;
    }

    /**
     * Add entity to context that can be used for evaluation. The context id is used
     * when retrieving the entity value.
     *
     * @param context the context to which the entity will be added
     * @param id the id of the context
     * @param entity the entity which is added to the evaluation context
     */
    public void setContext(EvaluationContext context, String id, Entity entity) {
        // A later call with the same id goes through the same setContext call on the context.
        context.setContext(id, entity);
    }

    /**
     * Evaluates the expression against the context and return a boolean.
     *
     * @param expression the expression to be evaluated
     * @param context the context to be used for evaluation
     * @return the boolean value resulted from the evaluation of the filter
     * @throws RPEException the RPE exception
     */
    public boolean evaluate(IExpression expression, EvaluationContext context) throws RPEException {
        // Sets variables from this context on every call, so each evaluation uses the template
        // variables of the context it is given.
        sessionEvaluator.setVariables(context.getTemplateVariables());
        Object result = sessionEvaluator.evaluate(expression, context);
        // A null result, a result that is not a Value, and a Value with null values all count as
        // false.
        if (result == null) {
            return false;
        }
        if ((result instanceof Value))
        {
            Value val = (Value)result;
            if (val.getValues() != null)
            {
                // Boolean(String) is true only for "true", ignoring case. Any other raw text, such
                // as "1", "yes" or null, gives false.
                return new Boolean(val.getRawValue());
            }
        }
        return false;
    }
}
