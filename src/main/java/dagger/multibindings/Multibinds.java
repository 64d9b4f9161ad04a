/*
 * A marker annotation kept at runtime and placed on methods. In Dagger it declares a set or map
 * multibinding that may have no contributions.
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
public @interface Multibinds {
}
