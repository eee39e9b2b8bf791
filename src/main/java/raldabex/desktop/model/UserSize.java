/*
 * A named set of three size values, parsed from JSON, whose toString returns the name.
 */
package raldabex.desktop.model;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class UserSize {
    /**
     * Final. The no-arg constructor sets it to 0, and jsonParse uses the id from the JSON.
     */
    private final int id;
    private String name;
    private short sizeA;
    private short sizeB;
    private short sizeC;

    public UserSize() {
        this(0);
    }

    UserSize(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getSizeA() {
        return sizeA;
    }

    public void setSizeA(short sizeA) {
        this.sizeA = sizeA;
    }

    public short getSizeB() {
        return sizeB;
    }

    public void setSizeB(short sizeB) {
        this.sizeB = sizeB;
    }

    public short getSizeC() {
        return sizeC;
    }

    public void setSizeC(short sizeC) {
        this.sizeC = sizeC;
    }

    @Override
    public String toString() {
        return name;
    }

    public static UserSize jsonParse(JsonObject json) throws JsonException {
        UserSize us = new UserSize(json.getInt("id"));
        us.name = json.getString("name");
        // The cast keeps only the low 16 bits, so a value outside -32768..32767 wraps: 40000
        // becomes -25536.
        us.sizeA = (short)json.getInt("sizeA");
        us.sizeB = (short)json.getInt("sizeB");
        us.sizeC = (short)json.getInt("sizeC");
        return us;
    }
}
