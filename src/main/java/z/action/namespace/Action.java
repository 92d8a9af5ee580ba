package z.action.namespace;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 修饰一些通用的函数，比如认证、日志或异常问题中，负值可以作为通用的处理流程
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
