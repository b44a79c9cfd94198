package com.ibm.rational.rpe.engine.evaluator;

import java.util.List;

import com.ibm.icu.util.ULocale;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.TemplateVariable;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.output.render.value.ValueRendererManager;

/**
 * Evaluates expressions against an EvaluationContext. The setters hold the settings used during
 * evaluation.
 */
public interface IEvaluator {
	public Value evaluate(IExpression expression, EvaluationContext context) throws RPEException;
	/**
	 * Like the two-argument form, but with a formatted flag and FormatInfo that control how the
	 * result is formatted.
	 */
	public Value evaluate(IExpression expression, EvaluationContext context,
			boolean formatted, FormatInfo formatInfo) throws RPEException;

	/**
	 * Sets the locale and the parse patterns used when formatting values.
	 */
	public void configureLocaleSettings(ULocale locale, String[] patterns);

	/**
	 * Sets the text shown for data that is missing.
	 */
	public void setMissingDataText(String missingDataText);

	/**
	 * Sets the template variables.
	 */
	public void setVariables(List<TemplateVariable> variables);

	/**
	 * Sets the document properties.
	 */
	public void setDocumentProperties(List<Property> documentProperties);

	/**
	 * Sets the value renderer manager.
	 */
	public void setValueRendererManager(ValueRendererManager valueMgr);
	
}
