/*
 * Marks a method with a display name and a description that stay readable through reflection at
 * runtime; both attributes are optional.
 */
package com.datastax.insight.core.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Api {
    String name() default "";

    String description() default "";


}
