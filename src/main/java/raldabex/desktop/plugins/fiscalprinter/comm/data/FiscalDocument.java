/*
 * Base for printable documents: an ordered, mutable list of items plus one optional extra text
 * line, with totals summed over the items.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class FiscalDocument
{
  protected final List<DocumentItem> items = new ArrayList<>();
  /**
   * Null means no extra line; ElzabMera prints it only when it is set.
   */
  protected String additionalLine;

  public void setAdditionalLine(String additionalLine) { this.additionalLine = additionalLine; }

  public String getAdditionalLine() { return additionalLine; }

  public void addItem(DocumentItem item) {
    items.add(item);
  }

  public int itemsSize() {
    return items.size();
  }

  public List<DocumentItem> getItems() {
    // Returns the live list, so changes made through it affect the document.
    return items;
  }

  /**
   * Sums the unrounded per-item products; an empty document gives zero.
   */
  public BigDecimal getSumNet() {
    BigDecimal ret = BigDecimal.ZERO;
    for (DocumentItem item : items) {
      ret = ret.add(item.getSumNet());
    }
    return ret;
  }

  public BigDecimal getSumGross() {
    BigDecimal ret = BigDecimal.ZERO;
    for (DocumentItem item : items) {
      ret = ret.add(item.getSumGross());
    }
    return ret;
  }

  public BigDecimal getSumVatValue() {
    BigDecimal ret = BigDecimal.ZERO;
    for (DocumentItem item : items) {
      ret = ret.add(item.getSumVatValue());
    }
    return ret;
  }
}
