package z.action.namespace;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** API 命名空间，一般分区逻辑模块，比如 article，comment，user 等
 *
 * @see z.action.api.Api
 * @see z.action.namespace.Action
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Namespace {
    // Optional namespace name, readable at runtime; applies only to types such as classes or
    // interfaces.
    String value() default "";
}
