package com.ibm.rational.rpe.engine.output.utils;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.evaluator.IEvaluator;

import java.util.List;

/**
 * The Class FormatInfoEvaluator.
 */
public class FormatInfoEvaluator {

    /**
     * Need evaluation.
     *
     * @param feature the feature
     * @return true, if successful
     */
    private boolean needsEvaluation(Feature feature) {
        // A feature needs evaluation if it or any descendant has a property of type "expression".
        List<Property> propToEval = PropertyUtils.findPropertiesByType(feature, "expression");
        if (propToEval.size() > 0) {
            return true;
        }

        // no need to iterate on children properties
        // visit child features
        for (Feature childFeature : feature.getFeatures()) {
            if (needsEvaluation(childFeature)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Evaluate feature.
     *
     * @param feature the feature
     * @param evaluator the evaluator
     * @param context the context
     * @return the feature
     * @throws RPEException the RPE exception
     */
    private Feature evaluateFeature(Feature feature, IEvaluator evaluator, EvaluationContext context) throws RPEException {

        // Expression-free subtrees are returned as they are, so the result can share instances
        // with the input.
        if (!needsEvaluation(feature)) {
            return feature;
        }

        // create a copy of the current feature
        Feature evaluatedFeature = new Feature();
        // Only the tag, properties and child features are carried over to the copy.
        evaluatedFeature.setTag(feature.getTag());

        // copy and evaluate properties
        for (Property property : feature.getProperties()) {
            // evaluate if required
            if (property.getType() != null && property.getType().equals("expression")) {
                // Every "expression" property must hold an IExpression; any other content throws
                // ClassCastException here.
                IExpression expToEval = (IExpression) property.getValue().getContent();
                // The evaluated value replaces the expression under the same name; an evaluator
                // exception leaves the input feature unchanged.
                Property evaluatedProperty = new Property();
                evaluatedProperty.setName(property.getName());

                // evaluate
                Value val = evaluator.evaluate(expToEval, context);

                // add new property
                evaluatedProperty.setValue(val);
                evaluatedFeature.addProperty(evaluatedProperty);
            } else {
                // property does not need evaluation
                // re-use previous instance
                evaluatedFeature.addProperty(property);
            }
        }

        // visit child features
        for (Feature childFeature : feature.getFeatures()) {
            Feature evaluatedChildFeature = evaluateFeature(childFeature, evaluator, context);
            evaluatedFeature.addFeature(evaluatedChildFeature);
        }

        return evaluatedFeature;

    }

    /**
     * Evaluate format info.
     *
     * @param format the format
     * @param evaluator the evaluator
     * @param context the context
     * @return the format info
     * @throws RPEException the RPE exception
     */
    public FormatInfo evaluateFormatInfo(FormatInfo format, IEvaluator evaluator, EvaluationContext context) throws RPEException {

        // check if a null object is passed
        if (format == null) {
            return null;
        }

        // iterate to check if processing is needed
        boolean needEval = false;
        for (Feature feature : format.getFeatures()) {
            // Stops at the first feature whose subtree holds an "expression" property; an empty
            // feature list leaves needEval false.
            needEval = needsEvaluation(feature);
            if (needEval) {
                break;
            }
        }

        // no processing is needed
        if (!needEval) {
            // The same instance is returned, so callers cannot assume they get a copy when no
            // expression is present.
            return format;
        }

        // Processing is needed
        // Visit all features and create a new instance
        FormatInfo fi = new FormatInfo();
        for (Feature feature : format.getFeatures()) {
            Feature evaluatedFeature = evaluateFeature(feature, evaluator, context);
            fi.addFeature(evaluatedFeature);
        }

        return fi;

    }

}
