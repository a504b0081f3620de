/*
 * Runtime-kept field marker whose value is the view id that ViewInjector passes to findViewById to
 * fill that field.
 */
package multiple_account.dual.account.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * android findviewbyid自动注入工具类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InjectView {
    int value();
}
