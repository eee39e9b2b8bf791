/*
 * Immutable sale line holding a name, quantity, VAT rate and both unit prices. The constructor
 * derives the missing unit price from the given one, rounded to two decimals. Line totals multiply
 * these unit prices by quantity.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.data;

import java.math.BigDecimal;

import raldabex.desktop.plugins.fiscalprinter.comm.FiscalUtils;

public class DocumentItem
{
  private final String name;
  private final BigDecimal priceNet;
  private final BigDecimal priceGross;
  private final BigDecimal qty;
  private final BigDecimal vat;
  private final boolean isZw;

  /**
   * A null vat marks a VAT-exempt item: the rate is stored as zero and isZw is set, so both prices
   * come out equal.
   */
  public DocumentItem(String name, BigDecimal price, BigDecimal qty, BigDecimal vat, boolean isPriceGross) {
    this.name = name;
    this.qty = qty;
    if (vat == null) {
      this.vat = BigDecimal.ZERO;
      this.isZw = true;
    } else {
      this.vat = vat;
      this.isZw = false;
    }
    if (isPriceGross) {
      this.priceNet = FiscalUtils.getNetWithRound(price, this.vat);
      this.priceGross = price;
    } else {
      this.priceNet = price;
      this.priceGross = FiscalUtils.getGrossWithRound(price, this.vat);
    }
  }

  public String getName() {
    return name;
  }

  public BigDecimal getPriceNet() {
    return priceNet;
  }

  public BigDecimal getPriceGross() {
    return priceGross;
  }

  public BigDecimal getQty() {
    return qty;
  }

  public BigDecimal getVat() {
    return vat;
  }

  public boolean isZw() {
    return isZw;
  }

  /**
   * Returns null for exempt items, which ElzabMera maps to its exempt rate instead of a 0% rate.
   */
  public BigDecimal getVatOrZw() {
    if (isZw)
      return null;
    else
      return vat;
  }

  public BigDecimal getVatValue() {
    return priceGross.subtract(priceNet);
  }

  /**
   * The total is not rounded: qty 1.5 × net 2.43 gives 3.645.
   */
  public BigDecimal getSumNet() {
    return qty.multiply(priceNet);
  }

  public BigDecimal getSumGross() {
    return qty.multiply(priceGross);
  }

  public BigDecimal getSumVatValue() {
    return getSumGross().subtract(getSumNet());
  }


}
