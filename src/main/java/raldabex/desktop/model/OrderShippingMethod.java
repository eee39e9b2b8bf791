/*
 * Ways an order can reach the customer, each carrying the Polish display label that toString
 * returns.
 */
package raldabex.desktop.model;

public enum OrderShippingMethod {
    PERSONAL_PICKUP("Odbiór osobisty"),
    ADDRESS("Dostawa na adres"),
    PICKUP_POINT("Odbiór w punkcie");

    private final String name;

    OrderShippingMethod(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
