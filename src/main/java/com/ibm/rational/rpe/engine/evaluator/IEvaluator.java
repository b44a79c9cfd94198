package com.ibm.rational.rpe.engine.evaluator;

import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.RPEException;

public interface IEvaluator {
	public Value evaluate(IExpression expression, EvaluationContext context) throws RPEException;
	public Value evaluate(IExpression expression, EvaluationContext context,
			boolean formatted, FormatInfo formatInfo) throws RPEException;
	
}
