package raldabex.desktop.utils;

public final class NumberUtils {

	private NumberUtils() {
	}
	
	/**
	 * @param num Liczba w formacie tekstowym.
	 * @return Liczba całkowita lub {@code null}, gdy proces parsowania się nie powiódł.
	 */
	public static Integer getIntOrNull(String num) {
		// Input is not trimmed, so " 12" gives null. Values outside the int range also give null.
		if (num != null) {
			try {
				return Integer.parseInt(num);
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}

	/**
	 * @param num Liczba całkowita w formacie tekstowym.
	 * @return Liczba całkowita.
	 * @throws NumberFormatException Gdy proces parsowania zakończył się niepowodzeniem.
	 */
	public static int getIntOrThrow(String num) {
		// Null input also ends in NumberFormatException.
		Integer ret = getIntOrNull(num);
		if (ret == null) {
			throw new NumberFormatException("Błędne dane - nie są liczbą!");
		}
		return ret;
	}
	
	/**
	 * @param num Liczba całkowita w formacie tekstowym.
	 * @return Liczba całkowita lub {@code null}, gdy proces parsowania się nie powiódł.
	 */
	public static Long getLongOrNull(String num) {
		if (num != null) {
			try {
				return Long.parseLong(num);
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}

	/**
	 * @param num Liczba całkowita w formacie tekstowym.
	 * @return Liczba całkowita.
	 * @throws NumberFormatException Gdy proces parsowania dał niepowodnienie.
	 */
	public static long getLongOrThrow(String num) {
		Long ret = getLongOrNull(num);
		if (ret == null) {
			throw new NumberFormatException("Błędne dane - nie są liczbą!");
		}
		return ret;
	}
	
	/**
	 * @param bool Wartość jest traktowana jak {@code Boolean} i parsowana. Numer {@code 1} jest traktowany jako {@code true}.
	 * @return Wartość {@code Boolean} lub {@code null}.
	 */
	public static Boolean getBooleanOrNull(String bool) {
		// Only null input gives null. "1" and "on" are checked after trimming, and "on" in any
		// case. Everything else goes untrimmed to Boolean.parseBoolean, so " true" and unknown
		// text give false.
		if (bool != null) {
			if (bool.trim().equals("1")) {
				return true;
			}
			
			if (bool.trim().equalsIgnoreCase("on")) {
				return true;
			}

			return Boolean.parseBoolean(bool);
		}
		return null;
	}

	/**
	 * @param bool Wartość jest traktowana jak {@code boolean} i parsowana. Numer {@code 1} jest traktowany jako {@code true}.
	 * @return Wartość {@code boolean}.
	 */
	public static boolean getBoolean(String bool) {
		Boolean b = getBooleanOrNull(bool);
		
		// Null input counts as false.
		if (b == null) {
			return false;
		}
		return b;
	}
	
	/**
	 * @param num Liczba rzeczywista w formacie tekstowym.
	 * @return Liczba rzeczywista lub {@code null}, gdy proces parsowania się nie powiódł.
	 */
	public static Double getDoubleOrNull(String num) {
		// Double.parseDouble ignores surrounding whitespace and accepts "NaN" and "Infinity". A
		// comma decimal such as "1,5" gives null.
		if (num != null) {
			try {
				return Double.parseDouble(num);
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}

	/**
	 * @param num Liczba rzeczywista w formacie tekstowym.
	 * @return Liczba rzeczywista.
	 * @throws NumberFormatException Gdy proces parsowania zakończył się niepowodzeniem.
	 */
	public static double getDoubleOrThrow(String num) {
		Double ret = getDoubleOrNull(num);
		if (ret == null) {
			throw new NumberFormatException("Błędne dane - nie są liczbą!");
		}
		return ret;
	}
	
	/**
	 * @param num Liczba rzeczywista w formacie tekstowym.
	 * @return Liczba rzeczywista lub {@code null}, gdy proces parsowania się nie powiódł.
	 */
	public static Float getFloatOrNull(String num) {
		if (num != null) {
			try {
				// Values beyond the float range become Infinity rather than null.
				return Float.parseFloat(num);
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}

	/**
	 * @param num Liczba rzeczywista w formacie tekstowym.
	 * @return Liczba rzeczywista.
	 * @throws NumberFormatException Gdy proces parsowania zakończył się niepowodzeniem.
	 */
	public static float getFloatOrThrow(String num) {
		Float ret = getFloatOrNull(num);
		if (ret == null) {
			throw new NumberFormatException("Błędne dane - nie są liczbą!");
		}
		return ret;
	}
}
