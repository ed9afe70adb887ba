/*
 * Labels a method parameter with a name, description, default value and allowed options, kept at
 * runtime so reflection can read them; every attribute may be omitted.
 */
package com.datastax.insight.core.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)

public @interface Arguement {
    String name() default "";//参数名

    String description() default "";//参数描述

    String defaultValue() default "";//默认值

    String options() default "";//可选值
}
