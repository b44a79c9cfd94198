/*
 * Evaluates template expressions into Value objects for a reporting session, choosing a resolver
 * by the expression's class in evaluate. Variables, document properties, environment variables and
 * entity data each have their own lookup. Script expressions bind those same resolved values as
 * JavaScript globals in a fresh Rhino scope and then run the code. Styled text is parsed into a
 * nested tag tree, and typed data is reformatted through the locale tools. The setters store
 * shared state that later evaluate calls read, and handleResultType then converts the result when
 * the expression asks for a date, currency or number.
 */
package com.ibm.rational.rpe.engine.evaluator;

import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.ValueBuilder;
import com.ibm.rational.rpe.common.data.expression.ConstantExpression;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.data.expression.DocumentPropertyExpression;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.data.expression.ResultType;
import com.ibm.rational.rpe.common.data.expression.ScriptExpression;
import com.ibm.rational.rpe.common.data.expression.ScriptExpressionPart;
import com.ibm.rational.rpe.common.data.expression.StyledTextExpression;
import com.ibm.rational.rpe.common.data.expression.SystemPropertyExpression;
import com.ibm.rational.rpe.common.data.expression.VariableExpression;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.TemplateVariable;
import com.ibm.rational.rpe.common.utils.DataExpressionUtils;
import com.ibm.rational.rpe.common.utils.ICU4JUtils;
import com.ibm.rational.rpe.common.utils.Pair;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.core.executor.ext.TraceUtil;
import com.ibm.rational.rpe.engine.data.model.Entity;
import com.ibm.rational.rpe.engine.output.render.value.IValueRenderer;
import com.ibm.rational.rpe.engine.output.render.value.ValueRendererManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class SessionEvaluator implements IEvaluator {

	/**
	 * Starts as an empty list so solveVariable can loop before setVariables is called;
	 * setVariables replaces the reference.
	 */
	private List<TemplateVariable> variables = new ArrayList<TemplateVariable>();
	/**
	 * Stays null until setDocumentProperties is called. solveDocumentProperty iterates it
	 * directly, so it must be set before any document property is evaluated.
	 */
	private List<Property> documentProperties = null;
	private ValueRendererManager valueRendererMgr = null;
	/**
	 * When null, missing data properties fall back to the localized "engine.evaluator.not_found"
	 * message.
	 */
	private String missingDataText = null;
	/**
	 * A non-null tracer is what turns on debug mode in isDebugMode.
	 */
	private TraceUtil trace = null;
	/**
	 * Built with the default locale and no patterns, so every output formatter uses its default
	 * pattern until configureLocaleSettings is called.
	 */
	private LocaleTools localeTools = new LocaleTools(ULocale.getDefault(), null);

	/**
	 * Holds the number formatters and date formatters for one locale configuration. df_dateTime is
	 * an ordered list of (input parser, output formatter) pairs that processValueType tries in
	 * turn.
	 */
	private class LocaleTools {

		private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd"; //$NON-NLS-1$

		private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss"; //$NON-NLS-1$

		private static final String DEFAULT_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss"; //$NON-NLS-1$

		public ULocale locale = ULocale.getDefault();

		public NumberFormat nr_integer = null;

		public NumberFormat nr_double = null;

		public List<Pair<SimpleDateFormat, SimpleDateFormat>> df_dateTime = new ArrayList<Pair<SimpleDateFormat, SimpleDateFormat>>();

		/**
		 * Each output pattern is used only when the array has exactly three entries and that entry
		 * is non-empty; otherwise the default is used. For example, {"dd/MM/yyyy", null, ""} gives
		 * a custom date output and default time and date-time outputs.
		 */
		public LocaleTools(ULocale locale, String[] outDatePatterns) {
			// initialize the locale info
			this.locale = locale;
			SimpleDateFormat dateout = null;
			SimpleDateFormat timeout = null;
			SimpleDateFormat datetimeout = null;
			if ((outDatePatterns != null) && (outDatePatterns.length == 3) && (outDatePatterns[0] != null)
					&& (outDatePatterns[0].length() != 0)) {
				// An invalid pattern makes the SimpleDateFormat constructor throw; the catch logs
				// the bad pattern together with the default that replaces it.
				try {
					dateout = new SimpleDateFormat(outDatePatterns[0], this.locale);
				} catch (Exception e) {
					dateout = null;
					RPELog.getInstance().logMessage("3023", new String[] { outDatePatterns[0], DEFAULT_DATE_PATTERN }, //$NON-NLS-1$
							e, Messages.getInstance());
				}
			}
			if (dateout == null) {
				dateout = new SimpleDateFormat(DEFAULT_DATE_PATTERN, this.locale);
			}
			if ((outDatePatterns != null) && (outDatePatterns.length == 3) && (outDatePatterns[1] != null)
					&& (outDatePatterns[1].length() != 0)) {
				try {
					timeout = new SimpleDateFormat(outDatePatterns[1], this.locale);
				} catch (Exception e) {
					timeout = null;
					RPELog.getInstance().logMessage("3024", //$NON-NLS-1$
							new String[] { outDatePatterns[1], DEFAULT_TIME_PATTERN }, e, Messages.getInstance());
				}
			}
			if (timeout == null) {
				timeout = new SimpleDateFormat(DEFAULT_TIME_PATTERN, this.locale);
			}
			if ((outDatePatterns != null) && (outDatePatterns.length == 3) && (outDatePatterns[2] != null)
					&& (outDatePatterns[2].length() != 0)) {
				try {
					datetimeout = new SimpleDateFormat(outDatePatterns[2], this.locale);
				} catch (Exception e) {
					datetimeout = null;
					RPELog.getInstance().logMessage("3025", //$NON-NLS-1$
							new String[] { outDatePatterns[2], DEFAULT_DATETIME_PATTERN }, e, Messages.getInstance());
				}
			}
			if (datetimeout == null) {
				datetimeout = new SimpleDateFormat(DEFAULT_DATETIME_PATTERN, this.locale);
			}
			// Grouping is off, so 1234567 renders as "1234567" rather than with separators.
			nr_integer = NumberFormat.getIntegerInstance(locale);
			nr_integer.setGroupingUsed(false);
			// Decimals keep up to 10 fraction digits without grouping, but the decimal separator
			// follows the locale.
			nr_double = NumberFormat.getInstance(locale);
			nr_double.setMaximumFractionDigits(10);
			nr_double.setGroupingUsed(false);

			Locale enUsLocale = new Locale("en-US"); //$NON-NLS-1$

			// Order matters. A parse succeeds on the first matching prefix of the input, so the
			// longer date-time patterns must come before the date-only ones, or date-time strings
			// would be read as bare dates.
			df_dateTime.clear();
			// The first two parsers accept strings ending in a literal 'Z', with and without
			// milliseconds, and read them in a fixed time zone rather than the default one.
			SimpleDateFormat sdfGMT1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", enUsLocale); //$NON-NLS-1$
			sdfGMT1.setTimeZone(TimeZone.getTimeZone("GMT_ID")); //$NON-NLS-1$
			df_dateTime.add(new Pair<SimpleDateFormat, SimpleDateFormat>(sdfGMT1, datetimeout));

			SimpleDateFormat sdfGMT2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", enUsLocale); //$NON-NLS-1$
			sdfGMT2.setTimeZone(TimeZone.getTimeZone("GMT_ID")); //$NON-NLS-1$
			df_dateTime.add(new Pair<SimpleDateFormat, SimpleDateFormat>(sdfGMT2, datetimeout));

			// The pattern letter z lets these parsers read a trailing zone name or offset.
			df_dateTime.add(new Pair<SimpleDateFormat, SimpleDateFormat>(
					new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", enUsLocale), datetimeout)); //$NON-NLS-1$
			df_dateTime.add(new Pair<SimpleDateFormat, SimpleDateFormat>(
					new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", enUsLocale), datetimeout)); //$NON-NLS-1$
			df_dateTime.add(new Pair<SimpleDateFormat, SimpleDateFormat>(
					new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", enUsLocale), datetimeout)); //$NON-NLS-1$
			// Date-only inputs are paired with the date output formatter, time-only inputs with
			// the time output formatter, and all others with the date-time output formatter.
			df_dateTime.add(new Pair<SimpleDateFormat, SimpleDateFormat>(new SimpleDateFormat("yyyy-MM-dd", enUsLocale), //$NON-NLS-1$
					dateout));
			df_dateTime.add(new Pair<SimpleDateFormat, SimpleDateFormat>(new SimpleDateFormat("yyyy.MM.dd", enUsLocale), //$NON-NLS-1$
					dateout));
			df_dateTime.add(new Pair<SimpleDateFormat, SimpleDateFormat>(new SimpleDateFormat("HH:mm:ss", enUsLocale), //$NON-NLS-1$
					timeout));
		}
	}

	/**
	 * Returns a fresh evaluator with default locale tools and an empty variable list.
	 */
	public static SessionEvaluator createEngine(String script) {
		return new SessionEvaluator();

	}

	@Override
	public void configureLocaleSettings(ULocale locale, String[] patterns) {
		localeTools = new LocaleTools(locale, patterns);
	}

	@Override
	public void setMissingDataText(String missingDataText) {
		this.missingDataText = missingDataText;
	}

	@Override
	public void setVariables(List<TemplateVariable> variables) {
		// Stores the caller's list reference, so later changes the caller makes to that list are
		// seen here.
		this.variables = variables;
	}

	@Override
	public void setDocumentProperties(List<Property> documentProperties) {
		this.documentProperties = documentProperties;
	}

	public Value evaluate(IExpression expression, EvaluationContext context) throws RPEException {
		// Defaults to using assignments and to having no format info.
		return evaluate(expression, context, true, null);
	}

	public Value evaluate(IExpression expression, EvaluationContext context, boolean useAssignments)
			throws RPEException {
		return evaluate(expression, context, useAssignments, null);
	}

	/**
	 * Exactly one branch runs for each known expression kind. An expression of any other kind
	 * leaves the result null, and that null is still passed to handleResultType. The format info
	 * reaches only the data expression resolvers, where it can supply a date pattern.
	 */
	public Value evaluate(IExpression expression, EvaluationContext reportContext, boolean useAssignments,
			FormatInfo fi) throws RPEException {
		Value result = null;
		// if it is a variable, then lookup the variable from the variables
		if (expression instanceof VariableExpression) {
			VariableExpression varExp = (VariableExpression) expression;
			result = this.solveVariable(varExp.getName(), reportContext, useAssignments);
		}
		// if it is a StyledTextExpression then convert to style text Value
		else if (expression instanceof StyledTextExpression) {
			StyledTextExpression styledExpr = (StyledTextExpression) expression;
			result = this.solveStyledText(styledExpr);
		}
		// if it is a constant then just return the value
		else if (expression instanceof ConstantExpression) {
			ConstantExpression constExp = (ConstantExpression) expression;
			// A constant is wrapped in an untagged value with no further conversion.
			result = new Value("", constExp.getValue()); //$NON-NLS-1$
		}
		// if it is a document property, then lookup the property from the
		// document properties
		else if (expression instanceof DocumentPropertyExpression) {
			DocumentPropertyExpression docprop = (DocumentPropertyExpression) expression;
			result = this.solveDocumentProperty(docprop.getName());
		}
		// if it is a system property, then lookup system property from the
		// system environment
		else if (expression instanceof SystemPropertyExpression) {
			SystemPropertyExpression sysprop = (SystemPropertyExpression) expression;
			result = this.solveSystemProperty(sysprop.getName());
		}
		// if it is a data expression, then look up the data of the expression
		// in the report context
		else if (expression instanceof DataExpression) {
			DataExpression dataexp = (DataExpression) expression;
			// The DataExpression itself is passed along so its declared data type can drive the
			// formatting.
			result = this.solveDataExpression(dataexp.getQName(), dataexp.getContext(), reportContext, dataexp, fi);
		}
		// if it is a script expression, then execute the JavaScript and return
		// the result
		else if (expression instanceof ScriptExpression) {

			ScriptExpression scriptExp = (ScriptExpression) expression;
			List<DataExpression> datarefs = scriptExp.getDataReferences();
			// explicitly call enter to init Context object.
			Context cx = Context.enter();
			Scriptable scope = null;
			try {
				// Initialize the standard objects (Object, Function, etc.)
				// This must be done before scripts can be executed. Returns
				// a scope object that we use in later calls.
				scope = cx.initStandardObjects();
			} catch (RhinoException e) {
				RPELog.getInstance().logMessage("3022", null, e, Messages.getInstance()); //$NON-NLS-1$
				// If the scope cannot be initialized, an empty value is returned directly and the
				// result type is not applied.
				return new Value();
			}
			// parse through the parts of the expression and add corresponding
			// JavaScript variables
			// where static text of the expression are not added.

			for (ScriptExpressionPart part : scriptExp.getParts()) {
				Value value = null;

				if (part.isDocumentProperty()) {
					value = this.solveDocumentProperty(part.getName());
				} else if (part.isSystemProperty()) {
					value = this.solveSystemProperty(part.getName());
				} else if (part.isVariable()) {
					value = this.solveVariable(part.getName(), reportContext, useAssignments);
				} else if (part.isData()) {
					DataExpression dataexp = null;
					// Finds the data reference with the same context and qualified name so its
					// type is used. If none matches, dataexp stays null.
					for (DataExpression exp : datarefs) {
						if (part.getContext().equals(exp.getContext()) && part.getName().equals(exp.getQName())) {
							dataexp = exp;
							break;
						}
					}
					value = this.solveDataExpression(part.getName(), part.getContext(), reportContext, dataexp, fi);
				}

				if (value != null) {
					// use the alias as variable name if there is one, otherwise
					// the part name with spaces replaced by underscores
					String variableName = getVariableName(part.getName());
					if ((part.getAlias() != null) && (part.getAlias().trim().length() != 0)) {
						variableName = part.getAlias();
					}

					// Values are rendered to strings first, so the script always sees JavaScript
					// strings.
					String rawVal = renderValueForScript(value);
					Object wrappedOut = Context.javaToJS(rawVal, scope);
					ScriptableObject.putProperty(scope, variableName, wrappedOut);
				} else {
					// if it is null, insert <name> as the variable's value
					String val = "<" + part.getName() + ">"; //$NON-NLS-1$ //$NON-NLS-2$
					Object wrappedOut = Context.javaToJS(val, scope);
					ScriptableObject.putProperty(scope, part.getName(), wrappedOut);
				}
			}

			// execute script
			Object eval = null;
			try {
				Object evalres = cx.evaluateString(scope, scriptExp.getCode(), "src1", 1, null); //$NON-NLS-1$
				if (evalres != null && !evalres.equals(Context.getUndefinedValue())) {
					eval = Context.toString(evalres);
				}
			} catch (RhinoException e) {
				// A script error gives empty content, and the error is logged instead of thrown.
				eval = ""; //$NON-NLS-1$
				RPELog.getInstance().logMessage("3022", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
			// wrap the plain text from eval in a custom Value
			result = new Value();
			result.setContent(eval);
		}

		// Every branch except a failed scope setup goes through the result type conversion.
		return this.handleResultType(result, expression);
	}

	/**
	 * Without a renderer manager the raw value is used. Otherwise the renderer registered for the
	 * value's tag is used, or the default renderer if none is registered.
	 */
	private String renderValueForScript(Value value) {
		if (this.valueRendererMgr == null) {
			return value.getRawValue();
		}

		IValueRenderer renderer = this.valueRendererMgr.getValueRenderer(value.getTag());
		if (renderer == null) {
			renderer = this.valueRendererMgr.getDefaultRenderer();
		}
		return renderer.render(value, this.valueRendererMgr);
	}

	/**
	 * Auto and text results, null values and empty raw values are returned unchanged. A date
	 * conversion needs a pattern on the expression. Currency and number conversions fall back to
	 * the pattern and locale attributes carried on the value itself.
	 */
	private Value handleResultType(Value value, IExpression expression) {
		ResultType type = expression.getResultType();
		if (type == ResultType.auto || type == ResultType.text) {
			return value;
		}
		// do nothing, if the value content is already empty
		if (value != null && value.getRawValue().length() != 0) {
			Value result = null;
			if (type == ResultType.date) {
				String pattern = expression.getProperty("pattern"); //$NON-NLS-1$
				String locale = expression.getProperty("locale"); //$NON-NLS-1$
				if (pattern == null || pattern.length() == 0) {
					return value;
				}
				result = ValueBuilder.buildDateValue(value.getRawValue(), pattern, locale);
			} else if (type == ResultType.currency) {
				String pattern = expression.getProperty("pattern"); //$NON-NLS-1$
				String locale = expression.getProperty("locale"); //$NON-NLS-1$
				if (pattern == null || pattern.length() == 0) {
					// For example, a data value that carries a "pattern" attribute supplies it
					// when the expression leaves its pattern blank.
					Property prop = PropertyUtils.findProperty(value.getAttributes(), "pattern"); //$NON-NLS-1$
					if (prop != null) {
						pattern = prop.getValue().getRawValue();
					}
				}
				if (locale == null || locale.length() == 0) {
					Property prop = PropertyUtils.findProperty(value.getAttributes(), "locale"); //$NON-NLS-1$
					if (prop != null) {
						locale = prop.getValue().getRawValue();
					}
				}
				result = ValueBuilder.buildCurrencyValue(value.getRawValue(), pattern, locale);
			} else if (type == ResultType.number) {
				String pattern = expression.getProperty("pattern"); //$NON-NLS-1$
				String locale = expression.getProperty("locale"); //$NON-NLS-1$
				if (pattern == null || pattern.length() == 0) {
					Property prop = PropertyUtils.findProperty(value.getAttributes(), "pattern"); //$NON-NLS-1$
					if (prop != null) {
						pattern = prop.getValue().getRawValue();
					}
				}
				if (locale == null || locale.length() == 0) {
					Property prop = PropertyUtils.findProperty(value.getAttributes(), "locale"); //$NON-NLS-1$
					if (prop != null) {
						locale = prop.getValue().getRawValue();
					}
				}

				result = ValueBuilder.buildNumberValue(value.getRawValue(), pattern, locale);
			}

			return result;
		} else {
			return value;
		}
	}

	private String getVariableName(String variable) {
		// Only spaces are replaced; every other character is kept as it is.
		return variable.replace(' ', '_');
	}

	/**
	 * Reformats a non-empty raw value according to its declared data type. For example, an integer
	 * "0042" becomes "42", and a decimal "3.50" is parsed with a '.' separator and then printed in
	 * the locale's own style. Input that cannot be parsed is logged and the original value is
	 * returned.
	 */
	private Value processValueType(Value value, DataExpressionUtils.DataType type, FormatInfo fi) {
		if (value != null && value.getRawValue().length() != 0) {
			String rawValue = value.getRawValue();
			String newvalue = ""; //$NON-NLS-1$
			if (type == DataExpressionUtils.DataType.dt_integer) {
				try {
					long longval = Long.parseLong(rawValue);
					newvalue = this.localeTools.nr_integer.format(longval);
					return new Value("", newvalue); //$NON-NLS-1$
				} catch (NumberFormatException e) {
					RPELog.getInstance().logMessage("3026", null, e, Messages.getInstance()); //$NON-NLS-1$
					return value;
				}

			} else if (type == DataExpressionUtils.DataType.dt_decimal) {
				try {
					double doubleval = Double.parseDouble(rawValue);
					newvalue = this.localeTools.nr_double.format(doubleval);
					return new Value("", newvalue); //$NON-NLS-1$
				} catch (NumberFormatException e) {
					RPELog.getInstance().logMessage("3027", null, e, Messages.getInstance()); //$NON-NLS-1$
					return value;
				}

			} else if ((type == DataExpressionUtils.DataType.dt_date) || (type == DataExpressionUtils.DataType.dt_time)
					|| (type == DataExpressionUtils.DataType.dt_dateTime)) {
				// A "date pattern" found in the format info replaces the output formatter, but
				// input parsing still uses the pair list. This formatter is built without a locale
				// argument, so it uses the default locale.
				SimpleDateFormat specificDF = null;
				if (fi != null) {
					Property prop = PropertyUtils.findPropertyDeep(fi, "date pattern"); //$NON-NLS-1$
					if (prop != null && prop.getValue() != null) {
						String patternstr = prop.getValue().getRawValue();
						if (patternstr != null && patternstr.trim().length() > 0) {
							specificDF = new SimpleDateFormat(patternstr);
						}
					}
				}
				// The first parser that succeeds decides the output. A ParseException moves on to
				// the next pair, while an IllegalArgumentException logs and returns the original
				// value.
				for (Pair<SimpleDateFormat, SimpleDateFormat> dfpair : this.localeTools.df_dateTime) {
					try {
						Date date = dfpair.getFirst().parse(rawValue);

						if (specificDF != null) {
							newvalue = specificDF.format(date);
						} else {
							newvalue = dfpair.getSecond().format(date);
						}
						return new Value("", newvalue); //$NON-NLS-1$
					} catch (ParseException e) {
					} catch (IllegalArgumentException e) {
						RPELog.getInstance().logMessage("3501", new String[] { e.getLocalizedMessage() }, null, //$NON-NLS-1$
								Messages.getInstance());
						return value;
					}
				}
				// When no parser matches, the raw text is logged and the value is returned
				// unchanged.
				RPELog.getInstance().logMessage("3028", new String[] { rawValue }, null, Messages.getInstance()); //$NON-NLS-1$

			}

			return value;

		} else {
			return value;
		}
	}

	private Value solveDataExpression(String name, String context, EvaluationContext reportContext,
			DataExpression dataexp, FormatInfo fi) {
		// The context name selects an entity. A missing entity yields null, which the script
		// branch turns into a placeholder.
		Entity entity = reportContext.getEntity(context);
		if (entity == null) {
			return null;
		}
		DataExpressionUtils.DataType type = DataExpressionUtils.getExpressionType(dataexp);
		// The first property whose name matches exactly, case included, is used.
		for (Property prop : entity.getProperties()) {
			if (name.equals(prop.getName())) {
				Value origvalue = prop.getValue();
				return this.processValueType(origvalue, type, fi);
			}
		}
		if (isDebugMode()) {
			this.trace.trace("Could not find property <" + name + "> in context <" + context + ">");
		}
		// A missing property yields text rather than null, so scripts see this text instead of the
		// placeholder.
		if (this.missingDataText == null) {
			return new Value("", Messages.getInstance().getMessage("engine.evaluator.not_found")); //$NON-NLS-1$//$NON-NLS-2$
		}
		return new Value("", missingDataText); //$NON-NLS-1$
	}

	/**
	 * Lookup order is the current assignment, then template variables matched without regard to
	 * case, then session variables, then the prefixed-name fallback. The method never returns
	 * null; an unknown name gives an empty value.
	 */
	private Value solveVariable(String name, EvaluationContext context, boolean useAssignments) {
		// take into account the current assignment
		Value val = context.getAssignment(name);
		if (val != null) {
			// no content transformations
			return val;
		}
		// take into account template variables
		for (TemplateVariable variable : this.variables) {
			if (ICU4JUtils.equalsIgnoreCase(name, variable.getName())) {
				return variable.getValue();
			}
		}
		// take into account session level variables
		String internal = context.getVariable(name);
		if (internal != null) {
			return new Value("", internal); //$NON-NLS-1$
		}
		// Names with either of these prefixes are retried against session variables with their
		// first three characters removed.
		if (name.startsWith("tpe_") || name.startsWith("rpe_")) {
			String innerName = name.substring(3);
			if (innerName.length() != 0) {
				internal = context.getVariable(innerName);
				if (internal != null) {
					return new Value("", internal); //$NON-NLS-1$
				}

			}
		}
		return new Value("", ""); //$NON-NLS-1$

	}

	private Value solveDocumentProperty(String name) {
		// Matching is exact and case-sensitive. The raw value is rewrapped untagged, and null is
		// returned when no property matches.
		for (Property property : this.documentProperties) {
			if (property.getName().equals(name)) {
				return new Value("", property.getValue().getRawValue()); //$NON-NLS-1$
			}
		}
		return null;
	}

	private Value solveSystemProperty(String name) {
		// Reads an operating-system environment variable rather than a Java system property; an
		// unset variable gives null content.
		return new Value("", System.getenv(name)); //$NON-NLS-1$
	}

	/**
	 * Analyse the string which is the result of a styled text editor, and
	 * returning an HTML-like value tree.
	 * 
	 * @param expr the styled text expression
	 * @return HTML-like value tree from the styled text expression
	 */
	private Value solveStyledText(StyledTextExpression expr) {
		// The root is tagged "styled", and each range token adds one child chain of wrappers
		// ending in text.
		Value result = new Value("styled", null);//$NON-NLS-1$;
		Vector<String> tokens = tokenizeStyledText(expr.getValue());
		for (String token : tokens) {
			// The flags are detected anywhere in the token, so a style tag applies to the whole
			// range.
			boolean bold = token.contains("<strong>");//$NON-NLS-1$
			boolean italic = token.contains("<i>");//$NON-NLS-1$
			boolean strike = token.contains("<strike>");//$NON-NLS-1$
			boolean underline = token.contains("<u>");//$NON-NLS-1$
			String fontColor = "";//$NON-NLS-1$

			// <color="...">
			int colorIndex = token.indexOf("<color=\"");//$NON-NLS-1$
			if (colorIndex > -1) {
				int colorEnd = token.indexOf("\">", colorIndex);//$NON-NLS-1$
				fontColor = token.substring(colorIndex + 8, colorEnd);
				token = token.substring(0, colorIndex) + token.substring(colorEnd + 2, token.length());
			}
			token = token.replace("</color>", ""); //$NON-NLS-1$//$NON-NLS-2$
			// <style...>
			token = token.replace("<strong>", ""); //$NON-NLS-1$//$NON-NLS-2$
			token = token.replace("<i>", ""); //$NON-NLS-1$//$NON-NLS-2$
			token = token.replace("<u>", ""); //$NON-NLS-1$//$NON-NLS-2$
			token = token.replace("<strike>", ""); //$NON-NLS-1$//$NON-NLS-2$
			token = token.replace("</strong>", ""); //$NON-NLS-1$//$NON-NLS-2$
			token = token.replace("</i>", ""); //$NON-NLS-1$//$NON-NLS-2$
			token = token.replace("</u>", ""); //$NON-NLS-1$//$NON-NLS-2$
			token = token.replace("</strike>", ""); //$NON-NLS-1$//$NON-NLS-2$
			// generate corresponding value
			// Order of style:
			// <span style="color:xxx">
			// <strong>
			// <em>
			// <strike>
			// <u>
			Value curvalue = null;

			if (fontColor != null && fontColor.length() != 0) {
				Value val = new Value("span", null); //$NON-NLS-1$
				Property prop = new Property("style", new Value("", "color:" + fontColor)); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				val.addAttribute(prop);
				if (curvalue == null) {
					curvalue = val;
					result.addValue(curvalue);
				} else {
					curvalue.addValue(val);
					curvalue = val;
				}
			}
			if (bold) {
				Value val = new Value("strong", null); //$NON-NLS-1$
				if (curvalue == null) {
					curvalue = val;
					result.addValue(curvalue);
				} else {
					curvalue.addValue(val);
					curvalue = val;
				}
			}
			if (italic) {
				Value val = new Value("em", null); //$NON-NLS-1$
				if (curvalue == null) {
					curvalue = val;
					result.addValue(curvalue);
				} else {
					curvalue.addValue(val);
					curvalue = val;
				}
			}
			if (strike) {
				Value val = new Value("strike", null); //$NON-NLS-1$
				if (curvalue == null) {
					curvalue = val;
					result.addValue(curvalue);
				} else {
					curvalue.addValue(val);
					curvalue = val;
				}
			}
			if (underline) {
				Value val = new Value("u", null); //$NON-NLS-1$
				if (curvalue == null) {
					curvalue = val;
					result.addValue(curvalue);
				} else {
					curvalue.addValue(val);
					curvalue = val;
				}
			}
			// An unstyled token still gets a plain span, so its text always has a parent.
			if (curvalue == null) {
				curvalue = new Value("span", null); //$NON-NLS-1$
				result.addValue(curvalue);
			}
			int indexBR;
			// Splits the token at each <br>, adding the non-empty text before it and then a br
			// node. For example, "a<br><br>b" gives text a, br, br, text b.
			while (token.indexOf("<br>") != -1) { //$NON-NLS-1$
				indexBR = token.indexOf("<br>"); //$NON-NLS-1$
				if (indexBR > 0) {
					Value valText = new Value("text", //$NON-NLS-1$
							token.substring(0, indexBR));
					curvalue.addValue(valText);
				}
				Value valBR = new Value("br", //$NON-NLS-1$
						null);
				curvalue.addValue(valBR);
				token = token.substring(indexBR + 4, token.length());
			}

			if (token.length() > 0) {
				Value val = new Value("text", token); //$NON-NLS-1$
				curvalue.addValue(val);
			}
		}
		return result;
	}

	/**
	 * Collects, in order, the content between each <range> and the following </range>, with XML
	 * entities unescaped; text outside ranges is dropped. Here 7 and 8 are the tag lengths. For
	 * example, "<range>a &amp; b</range>x<range>c</range>" gives ["a & b", "c"]. An unterminated
	 * range ends the scan.
	 */
	public Vector<String> tokenizeStyledText(String inputString) {
		Vector<String> tokens = new Vector<String>();
		int rangeStart;
		int rangeEnd;
		String token;

		while (inputString.contains("<range>")) {//$NON-NLS-1$

			rangeStart = inputString.indexOf("<range>"); //$NON-NLS-1$
			if (rangeStart > -1) {
				rangeEnd = inputString.indexOf("</range>", rangeStart); //$NON-NLS-1$
				if (rangeEnd > rangeStart) {
					token = inputString.substring(rangeStart + 7, rangeEnd);
					token = StringEscapeUtils.unescapeXml(token);

					tokens.add(token);
					inputString = inputString.substring(rangeEnd + 8, inputString.length());
				} else {
					// unterminated range, nothing more to tokenize
					break;
				}

			}
		}
		return tokens;
	}

	@Override
	public void setValueRendererManager(ValueRendererManager valueMgr) {
		this.valueRendererMgr = valueMgr;
	}

	/**
	 * Setting a non-null tracer enables trace messages for data properties that are not found.
	 */
	public void setTrace(TraceUtil tracer) {
		this.trace = tracer;
	}

	/**
	 * Debug mode means only that a tracer has been set.
	 */
	private boolean isDebugMode() {
		if (this.trace != null) {
			return true;
		}
		return false;
	}
}
