package com.ibm.rational.rpe.common.utils;

import com.ibm.rational.rpe.common.data.expression.DataExpression;

import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDConstants;

/**
 * Schema type of the values data expressions refer to.
 */
public final class DataExpressionUtils
{
	/**
	 * kind of value, from its XSD type
	 */
	public enum DataType
	{
		dt_string, dt_integer, dt_decimal, dt_date, dt_time, dt_dateTime
	}

	private DataExpressionUtils()
	{
	}

	/**
	 * @param expression a data expression, may be null
	 * @return the kind of its value: the built-in XSD type its schema type
	 *         derives from (integer types, decimal/float/double, date, time,
	 *         dateTime), dt_string for any other or unknown type
	 */
	public static DataType getExpressionType(DataExpression expression)
	{
		// A null expression has no schema type, so it is treated like any other unknown type.
		if (expression == null)
		{
			return DataType.dt_string;
		}
		XSDTypeDefinition type = expression.getType();
		if (type instanceof XSDComplexTypeDefinition)
		{
			// A complex type is judged by its simple type. When that is not a simple type, the
			// loop is skipped and the result is dt_string.
			type = ((XSDComplexTypeDefinition) type).getSimpleType();
		}
		// This walks up the base types. A user type restricting xs:int passes through long to
		// integer, so it gives dt_integer.
		while (type instanceof XSDSimpleTypeDefinition)
		{
			if (XSDConstants.isSchemaForSchemaNamespace(type.getTargetNamespace()))
			{
				String name = type.getName();
				if ("integer".equals(name)) //$NON-NLS-1$
				{
					return DataType.dt_integer;
				}
				// float and double are primitive XSD types, not derived from decimal, so they are
				// matched by name.
				if ("decimal".equals(name) || "float".equals(name) || "double".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				{
					return DataType.dt_decimal;
				}
				if ("date".equals(name)) //$NON-NLS-1$
				{
					return DataType.dt_date;
				}
				if ("time".equals(name)) //$NON-NLS-1$
				{
					return DataType.dt_time;
				}
				if ("dateTime".equals(name)) //$NON-NLS-1$
				{
					return DataType.dt_dateTime;
				}
			}
			XSDTypeDefinition base = type.getBaseType();
			// A type that is its own base ends the walk. Without this check the loop would never
			// stop.
			if (base == type)
			{
				break;
			}
			type = base;
		}
		return DataType.dt_string;
	}
}
