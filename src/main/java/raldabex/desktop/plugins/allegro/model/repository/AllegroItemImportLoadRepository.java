/*
 * Loads one page of Allegro offers for import for an account, optionally filtered by Allegro
 * status. It wraps the parsed offers with the paging numbers that the server reports, so callers
 * can work out how many pages to request.
 */
package raldabex.desktop.plugins.allegro.model.repository;

import java.util.Optional;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugins.allegro.model.AllegroImportLoadedOffer;

public class AllegroItemImportLoadRepository  extends AbstractAllegroRepository {
    
    private static final String API_URL = "/plugin/allegro/items/import/load";

    protected AllegroItemImportLoadRepository(AllegroModel model) {
        super(model);
    }

    public AllegroImportLoadOfferResponse loadPage(int accountId, int page, Optional<AllegroOfferInAllegroStatus> status) throws NetworkException, ApiException {
        // The request always asks for 1000 per page, but the perPage value used for paging is read
        // back from the reply.
        String url = API_URL+"?accountId="+accountId+"&perPage=1000&page="+page;
        // The filter is sent as the enum constant name, for example ACTIVE, not as the label that
        // toString returns.
        if (status.isPresent()) url += "&allegroStatus="+status.get().name();
        HttpsConnection conn = model.createConnection(url, HttpMethod.GET);
        HttpsConnection.HttpsResponse resp = conn.request();
        JsonObject json = JSON.toJSON(resp.getResponse());
        try {
            JsonArray itemsArr = json.getJsonArray("items");
            AllegroImportLoadedOffer[] items = new AllegroImportLoadedOffer[itemsArr.length()];
            for (int i=0; i<items.length; ++i) {
                items[i] = AllegroImportLoadedOffer.jsonParse(itemsArr.getJsonObject(i));
            }
            
            // Both paging numbers come from the reply's "perPage" and "totalCount" keys.
            return new AllegroImportLoadOfferResponse(json.getInt("perPage"), json.getInt("totalCount"), items);
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }
    
    public static class AllegroImportLoadOfferResponse {
        private final int perPage;
        private final int totalCount;
        private final AllegroImportLoadedOffer[] offers;

        public AllegroImportLoadOfferResponse(int perPage, int totalCount, AllegroImportLoadedOffer[] offers) {
            this.perPage = perPage;
            this.totalCount = totalCount;
            this.offers = offers;
        }

        public int getPerPage() {
            return perPage;
        }

        public int getTotalCount() {
            return totalCount;
        }
        
        /**
         * Rounds up: totalCount 2500 with perPage 1000 gives 2.5, so 3 pages, and totalCount 0
         * gives 0. Because of the float division, a perPage of 0 yields 0 when totalCount is 0 and
         * Integer.MAX_VALUE otherwise.
         */
        public int getPages() {
            return (int) Math.ceil((float)totalCount / perPage);
        }

        /**
         * Returns the array held by the response, not a copy.
         */
        public AllegroImportLoadedOffer[] getOffers() {
            return offers;
        }
    }
    
    /**
     * Statuses usable as the load filter. name() is what goes to the server, while toString gives
     * the label text.
     */
    public static enum AllegroOfferInAllegroStatus {
       INACTIVE("Szkic"), ACTIVE("Aktywna"), ACTIVATING("Trwa aktywowanie"), ENDED("Zako\u0144czona");
       
       private final String text;

        private AllegroOfferInAllegroStatus(String text) {
            this.text = text;
        }

        @Override
        public String toString () {
            return text;
        }
    }

}
