package com.ibm.rational.rpe.common.utils;

import com.ibm.rational.rpe.common.resources.Messages;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates the plug-in classes registered by name in the configuration
 * (drivers, validators, configurators and renderers).
 *
 * @param <T> the interface the created classes implement
 */
public class ClassFactory<T>
{
	/**
	 * creates an instance of a class through its public constructor without
	 * arguments. An unchecked exception of the constructor is passed on as is.
	 * 
	 * @param iface the interface the class must implement
	 * @param className the fully qualified name of the class
	 * @return the new instance
	 * @throws RPEException if the class is missing, does not implement the
	 *         interface or cannot be created
	 */
	public T createInterfaceInst(Class<T> iface, String className) throws RPEException
	{
		// Built once, so every failure gives the same text naming the class and the interface.
		String message = Messages.getInstance().getMessage("common.classfactory.error", //$NON-NLS-1$
				new String[] { className, iface.getName() });
		try
		{
			// Null becomes "", so Class.forName reports a missing class rather than throwing
			// NullPointerException. Trimming drops spaces around a configured name.
			Class<?> clazz = Class.forName(className == null ? "" : className.trim()); //$NON-NLS-1$
			// Checked before construction, so a class of the wrong type is never instantiated.
			if (!iface.isAssignableFrom(clazz))
			{
				throw new RPEException(message);
			}
			return iface.cast(clazz.getConstructor().newInstance());
		}
		catch (InvocationTargetException e)
		{
			// The wrapper is removed, so callers see the constructor's own unchecked exception or
			// error. Checked causes are wrapped with the message.
			if (e.getCause() instanceof RuntimeException)
			{
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error)
			{
				throw (Error) e.getCause();
			}
			throw new RPEException(message, e.getCause());
		}
		catch (ReflectiveOperationException e)
		{
			throw new RPEException(message, e);
		}
		catch (LinkageError e)
		{
			// LinkageError covers a class that is found but fails to link or initialize.
			throw new RPEException(message, e);
		}
	}
}
