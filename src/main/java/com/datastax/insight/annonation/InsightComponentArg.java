/*
 * Describes each argument of a component method: its name, description, default value and
 * candidate items, plus flags for external input, read-only, senior and request-time parameters,
 * all false unless set.
 */
package com.datastax.insight.annonation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface InsightComponentArg {
    /**
     * 当类型定义为"外部输入"，决定该参数是否为外部输入参数
     * @return
     */
    boolean externalInput() default false;

    /**
     * 当类型定义为"外部输入"，决定该参数是否为readonly
     * @return
     */
    boolean readOnly() default false;

    /**
     * 决定该参数是否为高级参数
     * @return
     */
    boolean senior() default false;

    /**
     * 设置参数名
     * @return
     */
    String name() default "";

    /**
     * 设置参数描述
     * @return
     */
    String description() default "";

    /**
     * 是否是请求时传递的参数
     * @return
     */
    boolean request() default false;

    /**
     * 设置默认值
     * @return
     */
    String defaultValue() default "";

    /**
     * 设置参数候选值，当该参数定义为External Input时
     * @return
     */
    String items() default "";
}
