/*
 * Declares a Dagger map key annotation. It is kept at runtime and placed on methods, so a method's
 * map entry is keyed by a long.
 */
package dagger.multibindings;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@dagger.MapKey
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LongKey {

    long value();
}
