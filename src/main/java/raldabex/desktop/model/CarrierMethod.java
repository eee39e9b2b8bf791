/*
 * Describes one shipping method of a carrier. jsonParse reads the method's own fields from a JSON
 * object, but the owning Carrier comes from the caller, normally Carrier.jsonParse, rather than
 * from the JSON.
 */
package raldabex.desktop.model;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class CarrierMethod {

	private final int id;
	/**
	 * Back-reference fixed at construction, so a method cannot be moved to another carrier.
	 */
	private final Carrier carrier;
	private String name;
	private String subName;
	private String inPluginName;
	private CarrierMethodSendType sendType;
	private boolean availCod;

	CarrierMethod(int id, Carrier carrier) {
		this.id = id;
		this.carrier = carrier;
	}

	public int getId() {
		return id;
	}

	public Carrier getCarrier() {
		return carrier;
	}

	public String getName() {
		return name;
	}

	public String getSubName() {
		return subName;
	}

	public String getInPluginName() {
		return inPluginName;
	}

	public CarrierMethodSendType getSendType() {
		return sendType;
	}

	public boolean isAvailCod() {
		return availCod;
	}

	@Override
	public String toString() {
		// Combines both names for display, e.g. name "Kurier" and subName "Standard" give "Kurier
		// (Standard)".
		return name + " (" + subName + ")";
	}

	/* ======================== FABRYKI ======================== */

	public static CarrierMethod jsonParse(JsonObject json, Carrier carrier) throws JsonException {
		CarrierMethod cm = new CarrierMethod(json.getInt("id"), carrier);
		cm.name = json.getString("name");
		cm.subName = json.getString("subName");
		cm.inPluginName = json.getString("inPluginName");
		// Reads "sendType" through the JSON helper's enum accessor, which turns it into a
		// CarrierMethodSendType constant.
		cm.sendType = json.getEnum(CarrierMethodSendType.class, "sendType");
		cm.availCod = json.getBoolean("availCod");
		return cm;
	}

}
