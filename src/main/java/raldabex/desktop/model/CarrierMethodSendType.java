/*
 * Lists the three delivery targets a carrier method supports, each with a Polish label that
 * toString returns.
 */
package raldabex.desktop.model;

public enum CarrierMethodSendType {

	ONLY_ADDRESS("Tylko adres"), ONLY_PICKUP_POINT("Tylko punkt odbioru"),
	ADDRESS_AND_PICKUP_POINT("Adres lub punkt odbioru");

	private final String name;

	private CarrierMethodSendType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
