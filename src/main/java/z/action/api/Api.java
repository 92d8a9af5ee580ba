package z.action.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用该命名空间下的函数，需要使用这个注解来代替 {@link z.action.namespace.Action} 才能正常使用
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
