/*
 * Runtime-retained method annotation that marks a method as a flow component and carries its
 * display data, execution order and senior flag, so that it can be read through reflection.
 */
package com.datastax.insight.annonation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Insight相关注解
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface InsightComponent {
    /**
     * 用于控制流程中的各个组件，属性说明：
     * 1：name——》当前组件的名字
     * 2：type——》组件类型
     * 3：description——》其他说明
     * 4：shape——》组件形状，默认square-o
     * 5: icon——》组件图标，默认circle-o
     */
    String name() default "";
    // A component that sets no type falls into this default type.
    String type() default "com.datastax.insight.dataprprocess";
    String description() default "";
    String shape() default "square-o";
    String icon() default "circle-o";
    /**
     * 设置是否为高级组件
     */
    boolean senior() default false;

    /**
     * 设置该组件执行顺序，默认值为0
     */
    int order() default 0;
}
