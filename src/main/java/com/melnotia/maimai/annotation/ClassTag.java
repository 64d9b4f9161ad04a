/*
 * Declares a source-only marker annotation for types with one optional string value, dropped after
 * compilation.
 */
package com.melnotia.maimai.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ClassTag {
    String value() default "";
}
