/*
 * Searches and fetches products from the items endpoint. search turns an ItemSearchData into a
 * query string, sends it, and wraps one page of items with the count and page size in an
 * ItemSearchResponse. getById and getByCode share parseItem, which maps a 404 to an empty
 * Optional. SearchItemOrder supplies the sort key sent to the server and a label for display.
 */
package raldabex.desktop.model.repository;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.model.Item;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.utils.BigDecimalUtils;

/**
 * Repozytorium produktów
 */
public class ItemsRepository extends AbstractRepository {

	private static final String API_URL = "/items";

	ItemsRepository(Model model) {
		super(model);
	}

	/**
	 * Zwraca listę produktów z uwzględnieniem filtrowania zdefiniowanego w
	 * danym obiekcie
	 *
	 * @param data
	 * @return
	 * @throws NetworkException
	 * @throws ApiException
	 */
	public ItemSearchResponse search(ItemSearchData data) throws NetworkException, ApiException {
		// getParamsString always begins with "?", so it is appended straight to the path.
		var conn = model.createConnection(API_URL + data.getParamsString(), HttpMethod.GET);
		var resp = conn.request();
		var json = JSON.toJSON(resp.getResponse());
		try {
			var itemsArr = json.getJsonArray("items");
			var items = new Item[itemsArr.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = Item.jsonParse(itemsArr.getJsonObject(i));
			}
			// count and perPage come from the response and are what getPages divides. items holds
			// only the entries of this response.
			return new ItemSearchResponse(
					json.getLong("count"),
					json.getInt("perPage"),
					items);

		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	/**
	 * Zwraca wybrany obiekt Itam na postawie wybranego ID
	 *
	 * @param id
	 * @return
	 * @throws NetworkException
	 * @throws ApiException
	 */
	public Optional<Item> getById(long id) throws NetworkException, ApiException {
		var conn = model.createConnection(API_URL + "?id=" + id, HttpMethod.GET);
		var resp = conn.request();
		return parseItem(resp);
	}

	/**
	 * Zwraca wybrany obiekt Itam na podstawie wybranego kodu
	 *
	 * @param code
	 * @return
	 * @throws NetworkException
	 * @throws ApiException
	 */
	public Optional<Item> getByCode(String code) throws NetworkException, ApiException {
		// The code is URL-encoded, unlike the numeric id above, because it may hold characters not
		// allowed in a query.
		var conn = model.createConnection(API_URL + "?fullcode=" + URLEncoder.encode(code, StandardCharsets.UTF_8), HttpMethod.GET);
		var resp = conn.request();
		return parseItem(resp);
	}

	private Optional<Item> parseItem(HttpsConnection.HttpsResponse resp) throws NetworkException, ApiException {
		// A 404 means no such item. It is checked before parsing, so it is not treated as an
		// error, and any other code goes on to JSON.toJSON.
		if (resp.getCode() == 404) {
			return Optional.empty();
		}
		var json = JSON.toJSON(resp.getResponse());
		try {
			return Optional.of(Item.jsonParse(json));

		} catch (JsonException e) {
			throw NetworkException.notJson(e);
		}
	}

	/**
	 * Wynik przeprowadzenia wyszukiwania produktów
	 */
	public class ItemSearchResponse {

		private final long count;
		private final int perPage;
		private final Item[] items;

		public ItemSearchResponse(long count, int perPage, Item[] items) {
			this.count = count;
			this.perPage = perPage;
			this.items = items;
		}

		public long getCount() {
			return count;
		}

		public int getPerPage() {
			return perPage;
		}

		public Item[] getItems() {
			return items;
		}

		/**
		 * Rounds up: count 45 with perPage 20 gives 2 full pages plus 1 for the remainder, so 3,
		 * while count 40 gives exactly 2. perPage must be above zero, since both the division and
		 * the remainder use it.
		 */
		public int getPages() {
			int pages = (int) (count / perPage);
			if (count % perPage > 0) {
				pages++;
			}
			return pages;
		}

	}

	/**
	 * Opcje wyszukiwania produktów
	 */
	public static class ItemSearchData {

		private final int page;
		private final int perPage;
		private final SearchItemOrder order;
		/**
		 * Filters left null are not sent at all.
		 */
		private Integer catId;
		private Integer placeId;
		private Integer statusId;
		private Integer groupId;
		private String name;
		private String code;
		private String extCode;
		private String gtin;
		private BigDecimal priceFrom;
		private BigDecimal priceTo;

		public ItemSearchData(int page, int perPage, SearchItemOrder order) {
			this.page = page;
			this.perPage = perPage;
			this.order = order;
		}

		public void setCatId(Integer catId) {
			this.catId = catId;
		}

		public void setPlaceId(Integer placeId) {
			this.placeId = placeId;
		}

		public void setStatusId(Integer statusId) {
			this.statusId = statusId;
		}

		public void setGroupId(Integer groupId) {
			this.groupId = groupId;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setExtCode(String extCode) {
			this.extCode = extCode;
		}

		public void setGtin(String gtin) {
			this.gtin = gtin;
		}

		public void setPriceFrom(BigDecimal priceFrom) {
			this.priceFrom = priceFrom;
		}

		public void setPriceTo(BigDecimal priceTo) {
			this.priceTo = priceTo;
		}

		/**
		 * Builds the query from page, perPage and sort, which are always present, then adds each
		 * non-null filter. Text values are URL-encoded and prices go through
		 * BigDecimalUtils.getString. Example: page 2, perPage 20, order NAME and name "a b" give
		 * "?page=2&perPage=20&sort=NAME&name=a+b". order must not be null.
		 */
		String getParamsString() {
			StringBuilder sb = new StringBuilder("?");
			sb.append("page=").append(page).append('&');
			sb.append("perPage=").append(perPage).append('&');
			sb.append("sort=").append(order.name()).append('&');
			if (catId != null) {
				sb.append("catId=").append(catId).append('&');
			}
			if (placeId != null) {
				sb.append("placeId=").append(placeId).append('&');
			}
			if (statusId != null) {
				sb.append("statusId=").append(statusId).append('&');
			}
			if (groupId != null) {
				sb.append("groupId=").append(groupId).append('&');
			}
			if (name != null) {
				sb.append("name=").append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('&');
			}
			if (code != null) {
				sb.append("code=").append(URLEncoder.encode(code, StandardCharsets.UTF_8)).append('&');
			}
			if (extCode != null) {
				sb.append("extCode=").append(URLEncoder.encode(extCode, StandardCharsets.UTF_8)).append('&');
			}
			if (gtin != null) {
				sb.append("gtin=").append(URLEncoder.encode(gtin, StandardCharsets.UTF_8)).append('&');
			}
			if (priceFrom != null) {
				sb.append("priceFrom=").append(BigDecimalUtils.getString(priceFrom)).append('&');
			}
			if (priceTo != null) {
				sb.append("priceTo=").append(BigDecimalUtils.getString(priceTo)).append('&');
			}
			// Every part ends with '&', and the three fixed parts guarantee at least one, so this
			// removes the trailing separator.
			sb.replace(sb.length() - 1, sb.length(), "");
			return sb.toString();
		}

	}

	/**
	 * Zdefiniowane opcje sortowania wyników wyszukiwania produktów
	 */
	public enum SearchItemOrder {
		/**
		 * The constant name is what the query sends as sort, while the text in brackets is only
		 * the label shown to users.
		 */
		CODE("Kod wewnętrzny"), NAME("Nazwa"),
		PRICE_A("Cena (rosnąco)"), PRICE_D("Cena (malejąco)"),
		COUNT_A("Ilość (rosnąco)"), COUNT_D("Ilość (malejąco)");

		private final String name;

		SearchItemOrder(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Returning the label lets UI lists show it, while name() still gives the key used in
		 * queries.
		 */
		@Override
		public String toString() {
			return name;
		}

	}

}
