package z.action.namespace;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 命名空间下的函数，按 /命名空间/action 的 URI 调用，只在 {@link z.action.namespace.Namespace} 修饰的类中有效
 *
 * @see z.action.api.Api
 * @see z.action.namespace.Namespace
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Action {

    // Optional name, kept at runtime for reflective lookup; the target restricts this annotation
    // to methods only.
    String value() default "";
}
