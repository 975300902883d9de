package com.ralvator.tool;

import java.math.BigDecimal;

/*
 * 精确的四舍五入
 */
public class Arith {

	/**
	 * Rounds half up from the decimal string form of v, so rounding 2.675 to 2 places gives 2.68
	 * and not the binary-rounded 2.67.
	 */
	public static double round(double v, int scale) {
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
