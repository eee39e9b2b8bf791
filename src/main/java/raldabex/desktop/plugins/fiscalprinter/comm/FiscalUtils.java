/*
 * BigDecimal helpers for VAT arithmetic, two-decimal half-even rounding and formatting amounts as
 * text.
 */
package raldabex.desktop.plugins.fiscalprinter.comm;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FiscalUtils
{
  public static final BigDecimal N_100 = new BigDecimal("100");

  public static BigDecimal divide(BigDecimal dzielna, BigDecimal dzielnik) {
    return dzielna.divide(dzielnik, 2, RoundingMode.HALF_EVEN);
  }

  public static BigDecimal round(BigDecimal num) {
    return num.setScale(2, RoundingMode.HALF_EVEN);
  }

  /**
   * vat is a percentage and the quotient already has scale 2: gross 123 at vat 23 gives 123 / 1.23
   * = 100.00.
   */
  public static BigDecimal getNet(BigDecimal gross, BigDecimal vat) {
    vat = vat.divide(N_100);
    return divide(gross, vat.add(BigDecimal.ONE));
  }

  public static BigDecimal getNetWithRound(BigDecimal gross, BigDecimal vat) {
    return round(getNet(gross, vat));
  }

  /**
   * The result is not rounded: net 10.00 at vat 23 gives 10.00 × 1.23 = 12.3000.
   */
  public static BigDecimal getGross(BigDecimal net, BigDecimal vat) {
    vat = vat.divide(N_100);
    return net.multiply(vat.add(BigDecimal.ONE));
  }

  public static BigDecimal getGrossWithRound(BigDecimal net, BigDecimal vat) {
    return round(getGross(net, vat));
  }

  public static String getString(BigDecimal value, Character separator, Integer scale) {
    // A null scale or separator leaves that part unchanged; 4.485 with separator ',' and scale 2
    // gives "4,48".
    if (scale != null)
      value = value.setScale(scale, RoundingMode.HALF_EVEN);
    String s = value.toString();
    if (separator != null)
      s = s.replace('.', separator);
    return s;
  }
}
