/*
 * Money-style BigDecimal helpers: division to six places, rounding to two places with HALF_EVEN,
 * and conversion to and from text that uses a decimal comma.
 */
package raldabex.desktop.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalUtils {
	public static final BigDecimal N_100 = new BigDecimal("100");
	
	private static final int SCALE = 2;
	private static final int SCALE_DIVIDER = 6;
	
	public static BigDecimal divide(BigDecimal number, BigDecimal divider) {
		// For example, 1 / 3 gives 0.333333; a zero divider throws ArithmeticException.
		return number.divide(divider, SCALE_DIVIDER, RoundingMode.HALF_EVEN);
	}
	
	public static BigDecimal round(BigDecimal number) {
		// Values with scale 0 keep it, so 5 stays 5, while 1.5 becomes 1.50 and 1.005 becomes
		// 1.00.
		if ((number.scale() < SCALE && number.scale() != 0) || number.scale() > SCALE) {
			number = number.setScale(SCALE, RoundingMode.HALF_EVEN);
		}
		return number;
	}
	
	public static BigDecimal round2(BigDecimal number) {
		// Always forces scale 2, so 5 becomes 5.00.
		if (number.scale() < SCALE || number.scale() > SCALE) {
			number = number.setScale(SCALE, RoundingMode.HALF_EVEN);
		}
		return number;
	}
	
	public static BigDecimal fromString(String s) throws NumberFormatException {
		if (s.trim().isEmpty()) {
			return BigDecimal.ZERO;
		}
		
		// Turns "1,5" into "1.5", which round then makes 1.50.
		s = s.replace(',', '.');
		return round(new BigDecimal(s));
	}
	
	public static String getString(BigDecimal number) {
		// For example, 1.5 gives "1,50" and 5 gives "5".
		return round(number).toPlainString().replace('.', ',');
	}
}
