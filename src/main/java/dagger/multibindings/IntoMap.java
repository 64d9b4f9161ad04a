/*
 * A marker annotation kept at runtime and placed on methods. In Dagger it adds the method's return
 * value to a map multibinding.
 */
package dagger.multibindings;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IntoMap {
}
