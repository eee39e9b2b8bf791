/*
 * Converts between field text and BigDecimal values through BigDecimalUtils. Unparsable input
 * becomes zero and an error dialog is shown, instead of an exception being thrown.
 */
package raldabex.desktop.gui;

import java.math.BigDecimal;

import javafx.util.StringConverter;

import raldabex.desktop.utils.BigDecimalUtils;

public class BigDecimalConverter extends StringConverter<BigDecimal> {

    @Override
    public BigDecimal fromString(String value) {
        if (value == null)
            return null;
        value = value.trim();
        BigDecimal ret = null;
        try {
            ret = BigDecimalUtils.fromString(value);
        } catch (NumberFormatException e) {
            // Text that BigDecimalUtils rejects becomes zero, so the bound value always gets a
            // number. Null input still returns null.
            ret = BigDecimal.ZERO;
            DialogUtils.error("Błędna liczba!", null);
        }
        return ret;
    }

    @Override
    public String toString(BigDecimal value) {
        if (value == null)
            return "";
        return BigDecimalUtils.getString(value);
    }
}
