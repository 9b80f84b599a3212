/*
 * Runtime field annotation that maps a bean property to a sheet column, by position or by header
 * name with alternates, and carries header wrapping and column width.
 */
package com.solvotro.jxl.anomotion;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记表格列注解
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface CellColum {
	/**
	 * 表格列号
	 * 
	 * @return
	 */
	public int index() default -1;

	/**
	 * 表头名称
	 * 
	 * @return
	 */
	public String headerName() default "";

	public boolean wrap() default false;

	public int lenth() default 10;

	public String[] otherHeaderNames() default { "" };

}
