/*
 * Converts text to numbers and back for integer fields. Unparsable text becomes zero and an error
 * dialog is shown.
 */
package raldabex.desktop.gui;

import javafx.util.StringConverter;

public class IntegerConverter extends StringConverter<Number> {

    @Override
    public Number fromString(String value) {
        if (value == null)
            return null;
        value = value.trim();

        Integer ret = null;
        try {
            ret = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            // Text outside the int range or with decimals, such as 2.5, also fails here and
            // becomes 0.
            ret = 0;
            DialogUtils.error("Błędna liczba!", null);
        }
        return ret;
    }

    @Override
    public String toString(Number value) {
        if (value == null)
            return "";
        // Other Number types are truncated to int, so 2.9 is shown as 2.
        return Integer.toString(value.intValue());
    }
}
