/*
 * Holds one node of a category tree read from JSON: jsonParse sets the id, name, full name and,
 * unless the JSON value is null, parentId, while parent and children stay empty until other code
 * links the nodes through setParent and the list that getChildren returns.
 */
package raldabex.desktop.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

/**
 * Node in a tree of categories, built like Place: jsonParse fills only parentId.
 */
public class Category {
	private final int id;
	private String name;
	private String fullName;
	private Integer parentId;
	private Category parent;
	private List<Category> children = new ArrayList<>();

	Category(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public Optional<Integer> getParentId() {
		return Optional.ofNullable(parentId);
	}

	public Optional<Category> getParent() {
		return Optional.ofNullable(parent);
	}

	public void setParent(Category parent) {
		this.parent = parent;
	}

	/**
	 * Returns the list object itself, not a copy, so a caller that adds to it changes this node's
	 * children.
	 */
	public List<Category> getChildren() {
		return children;
	}

	public static Category jsonParse(JsonObject json) throws JsonException {
		Category category = new Category(json.getInt("id"));
		category.name = json.getString("name");
		category.fullName = json.getString("fullName");
		if (!json.isNull("parentId")) {
			category.parentId = json.getInt("parentId");
		}
		return category;
	}
}
