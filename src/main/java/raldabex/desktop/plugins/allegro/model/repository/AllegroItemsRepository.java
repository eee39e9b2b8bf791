/*
 * Loads one page of the program's items as exported to an Allegro account, requested with
 * countType=COUNT_WARE and sorted by CODE. It returns the parsed items together with the paging
 * numbers from the server.
 */
package raldabex.desktop.plugins.allegro.model.repository;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugins.allegro.model.AllegroItem;

public class AllegroItemsRepository extends AbstractAllegroRepository {
    
    private static final String API_URL = "/plugin/allegro/items/export/get";

    protected AllegroItemsRepository(AllegroModel model) {
        super(model);
    }
    
    public AllegroExportGetResponse loadPage(int accountId, int page) throws NetworkException, ApiException {
        // Count type, sort and a page size of 1000 are fixed here, so only page and accountId vary
        // between calls.
        String url = API_URL+"?page="+page+"&countType=COUNT_WARE&sort=CODE&perPage=1000&accountId="+accountId;
        HttpsConnection conn = model.createConnection(url, HttpMethod.GET);
        HttpsConnection.HttpsResponse resp = conn.request();
        JsonObject json = JSON.toJSON(resp.getResponse());
        try {
            JsonArray itemsArr = json.getJsonArray("items");
            AllegroItem[] items = new AllegroItem[itemsArr.length()];
            for (int i=0; i<items.length; ++i) {
                items[i] = AllegroItem.jsonParse(itemsArr.getJsonObject(i));
            }
            
            // The total comes from the reply's "count" key, unlike the import load reply, which
            // uses "totalCount".
            return new AllegroExportGetResponse(json.getInt("perPage"), json.getInt("count"), items);
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }
    
    public static class AllegroExportGetResponse {
        private final int perPage;
        private final int totalCount;
        private final AllegroItem[] items;

        public AllegroExportGetResponse(int perPage, int totalCount, AllegroItem[] items) {
            this.perPage = perPage;
            this.totalCount = totalCount;
            this.items = items;
        }

        public int getPerPage() {
            return perPage;
        }

        public int getTotalCount() {
            return totalCount;
        }
        
        /**
         * Rounds up the same way as the import load response: 1001 items at 1000 per page give 2
         * pages.
         */
        public int getPages() {
            return (int) Math.ceil((float)totalCount / perPage);
        }

        public AllegroItem[] getItems() {
            return items;
        }
    }

}
