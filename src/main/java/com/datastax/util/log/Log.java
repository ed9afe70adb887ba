/*
 * Runtime-retained annotation for methods or parameters, carrying an OperationTypeEnum operation
 * type that defaults to 查询 and a description that defaults to empty.
 */
package com.datastax.util.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.PARAMETER, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Log {

	// 操作类型
	OperationTypeEnum operationType() default OperationTypeEnum.查询;

	// 操作描述
	String operationDescription() default "";

}
