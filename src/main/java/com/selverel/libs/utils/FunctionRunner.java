/*
 * Implements a Runnable that, each time it runs, looks up a public no-argument method by name on
 * the target object via reflection and calls it.
 */
package com.selverel.libs.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FunctionRunner implements Runnable {
	public String functionName;
	public Object object;
	Method method;
	
	public FunctionRunner() {}
	public FunctionRunner(Object obj, String name) {
		this.object = obj;
		this.functionName = name;
	}
	
	void update() {
		try {
			method = object.getClass().getMethod(functionName);
		}
		catch(NoSuchMethodException e) {
			throw new RuntimeException("method not found " + functionName, e);
		}
	}
	
	/**
	 * getMethod(String) with no parameter types finds only public methods, including inherited
	 * ones, that take no arguments.
	 */
	public Method getMethod() throws NoSuchMethodException {
		Method method = object.getClass().getMethod(functionName);
		return method;
	}
	
	@Override
	public void run() {
		// Every lookup or invocation failure is swallowed, including exceptions thrown inside the
		// called method, which arrive wrapped in InvocationTargetException. A misspelled name or a
		// failing method therefore goes unreported.
		try {
			Method method = getMethod();
			method.invoke(object);
		}
		catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			// invocation failures are ignored
		}
	}
}
