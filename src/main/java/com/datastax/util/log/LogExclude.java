/*
 * Runtime-retained marker for parameters or methods with an optional name, empty by default; its
 * effect depends on whatever reads annotations at run time.
 */
package com.datastax.util.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 排除参数，在方法参数声明上使用，比如不希望身份证号或者其他敏感信息被记录到日志中
 * 
 */
@Target({ ElementType.PARAMETER, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface LogExclude {

	String name() default "";

}
