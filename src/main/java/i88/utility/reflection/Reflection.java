/*
 * Creates an object from a fully qualified class name. It uses the public constructor whose
 * parameter types match p_ArgsClass exactly and passes p_Args to it. Any lookup, access or
 * constructor failure is thrown on to the caller.
 */
package i88.utility.reflection;

import java.lang.reflect.Constructor;

/**
 * Reflection Helper
 */
public class Reflection
{
	/**
	 * New Instance
	 * @param p_ClassName full class name
	 * @param p_Args constructor arguments
	 * @param p_ArgsClass constructor parameter types
	 * @return Instance
	 */
	public Object newInstance(String p_ClassName, Object[] p_Args, Class[] p_ArgsClass) throws Exception
	{
		Class<?> _Class = Class.forName(p_ClassName);
		Constructor<?> _Constructor = _Class.getConstructor(p_ArgsClass);
		return _Constructor.newInstance(p_Args);
	}
}
