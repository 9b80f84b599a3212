/*
 * Runtime field annotation marking a nested bean whose column fields fill the same row; excel()
 * enables it, and offset() shifts its columns when written.
 */
package com.solvotro.jxl.anomotion;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(value = { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface CellEntity {
	public boolean excel() default true;

	/**
	 * 起始偏移值
	 * 
	 * @return
	 */
	public int offset() default 0;

}
