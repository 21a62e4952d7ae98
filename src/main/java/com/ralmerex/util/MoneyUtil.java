/*
 * Adds, subtracts and multiplies doubles through BigDecimals built from Double.toString, so
 * add(0.1, 0.2) gives 0.3 rather than 0.30000000000000004, then converts back.
 */
package com.ralmerex.util;

import java.math.BigDecimal;

/**
 * 金额计算，用BigDecimal避免double的精度误差
 */
public class MoneyUtil {

	/**
	 * NaN or infinite input throws NumberFormatException.
	 */
	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double subtract(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double multiply(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
