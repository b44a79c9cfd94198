package com.ibm.rational.rpe.engine.output;

import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;

/**
 * One command queued by the output controller for the output executor:
 * "begin", "end" or "putContent" of a template element.
 * 
 */
public class OutputCommand {

	/** "begin", "end" or "putContent", kept as given */
	private String type = null;

	/** tag of the template element */
	private String tag = null;

	/** format information of the element */
	private FormatInfo format = null;

	/** content to evaluate (putContent only) */
	private IExpression content = null;

	/** evaluation context at the time the command was queued */
	private EvaluationContext context = null;

	public String getType() {
		return type;
	}

	/**
	 * Any string is kept; nothing checks it against begin, end or putContent.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public FormatInfo getFormat() {
		return format;
	}

	public void setFormat(FormatInfo format) {
		this.format = format;
	}

	public IExpression getContent() {
		return content;
	}

	public void setContent(IExpression content) {
		this.content = content;
	}

	public EvaluationContext getContext() {
		return context;
	}

	/**
	 * The reference is stored as given, not copied.
	 */
	public void setContext(EvaluationContext context) {
		this.context = context;
	}
}
