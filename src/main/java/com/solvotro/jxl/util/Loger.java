package com.solvotro.jxl.util;

/**
 * Console logging for the reader. error always writes to standard error; log writes only when
 * print is true.
 */
public class Loger {
	public static void error(String msg) {
		System.err.println(msg);
	}

	public static void error(Exception e) {
		e.printStackTrace();
	}

	public static void log(String msg, boolean print) {
		if (print) {
			System.out.println(msg);
		}
	}

	public static void log(Exception e, boolean print) {
		if (print) {
			e.printStackTrace();
		}
	}
}
