package z.action.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按 api 参数调用的函数，请求参数 api 等于这个注解的值时调用，不需要命名空间
 *
 * @see z.action.namespace.Action
 * @see z.action.namespace.Namespace
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Api {
    // Optional name, readable through reflection at runtime because of RUNTIME retention; only
    // methods may carry this annotation.
    String value() default "";
}
