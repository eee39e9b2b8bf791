/*
 * A node in a hierarchy of places, with a short number and name and their full forms. jsonParse
 * fills only the node's own fields and parentId. It leaves parent and children unset, so linking
 * nodes into a tree has to be done through setParent and getChildren after parsing.
 */
package raldabex.desktop.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class Place {
    /**
     * Final. The public no-arg constructor sets it to 0, and jsonParse uses the id from the JSON.
     */
    private final int id;
    private String number;
    private String name;
    private String fullName;
    private String fullNumber;
    /**
     * Null when the JSON value is null; getParentId then returns an empty Optional.
     */
    private Integer parentId;
    private Place parent;
    /**
     * Starts empty and is never filled by jsonParse.
     */
    private List<Place> children = new ArrayList<>();

    public Place() {
        this(0);
    }

    Place(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullNumber() {
        return fullNumber;
    }

    public void setFullNumber(String fullNumber) {
        this.fullNumber = fullNumber;
    }

    public Optional<Integer> getParentId() {
        return Optional.ofNullable(parentId);
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Optional<Place> getParent() {
        return Optional.ofNullable(parent);
    }

    public void setParent(Place parent) {
        this.parent = parent;
    }

    /**
     * Returns the list itself, so children are added by changing this list.
     */
    public List<Place> getChildren() {
        return children;
    }

    public static Place jsonParse(JsonObject json) throws JsonException {
        Place place = new Place(json.getInt("id"));
        place.name = json.getString("name");
        place.number = json.getString("number");
        place.fullNumber = json.getString("fullNumber");
        place.fullName = json.getString("fullName");
        // parentId is read only when not null, because a null value must leave the field null
        // rather than go through getInt.
        if (!json.isNull("parentId")) {
            place.parentId = json.getInt("parentId");
        }
        return place;
    }

}
