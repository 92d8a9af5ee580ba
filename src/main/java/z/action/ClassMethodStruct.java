package z.action;

import java.lang.reflect.Method;

/**
 * 缓存的action类与方法
 */
public class ClassMethodStruct {
	/**
	 * Both fields are final and set only by the constructor, so a cached instance never changes.
	 */
	private final Class<?> clazz;
	private final Method method;
	/**
	 * ClassMethodStruct
	 * @param clazz
	 * @param method
	 */
	public ClassMethodStruct(Class<?> clazz, Method method) {
		this.clazz = clazz;
		this.method = method;
	}
	/**
	 * getClazz
	 * @return Class
	 */
	public Class<?> getClazz() {
		return clazz;
	}
	/**
	 * getMethod
	 * @return Method
	 */
	public Method getMethod() {
		return method;
	}
}
