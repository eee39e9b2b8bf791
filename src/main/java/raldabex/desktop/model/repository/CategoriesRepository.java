/*
 * Fetches categories and links them into a tree. getAll returns the flat array from the
 * "categories" field. getAllAsMap indexes that array by id, then sets each category's parent and
 * adds it to the parent's children.
 */
package raldabex.desktop.model.repository;

import java.util.LinkedHashMap;
import java.util.Map;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.model.Category;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.NetworkException;

public class CategoriesRepository extends AbstractRepository {

	private static final String API_URL = "/categories";

	CategoriesRepository(Model model) {
		super(model);
	}

	public Category[] getAll() throws NetworkException, ApiException {
		var conn = model.createConnection(API_URL, HttpMethod.GET);
		var resp = conn.request();
		var json = JSON.toJSON(resp.getResponse());
		try {
			var itemsArr = json.getJsonArray("categories");
			var items = new Category[itemsArr.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = Category.jsonParse(itemsArr.getJsonObject(i));
			}
			return items;

		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	public Map<Integer, Category> getAllAsMap() throws NetworkException, ApiException {
		var map = new LinkedHashMap<Integer, Category>();
		var all = getAll();
		for (Category c : all) {
			map.put(c.getId(), c);
		}
		// A second pass is needed because a child may come before its parent in the array, so
		// every id has to be in the map first. Each present parent id must name a category in this
		// same response, or parentCat is null here.
		for (Category c : all) {
			if (c.getParentId().isPresent()) {
				Category parentCat = map.get(c.getParentId().get());
				c.setParent(parentCat);
				parentCat.getChildren().add(c);
			}
		}
		return map;
	}

}
