/*
 * Declares a source-only annotation for fields, with an enabled flag that defaults to true plus
 * optional name and hint strings, all dropped after compilation.
 */
package com.melnotia.maimai.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface FieldTag {
    boolean enabled() default true;
    String name() default "";
    String hint() default "";
}
