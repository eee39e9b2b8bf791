/*
 * Sends import requests for Allegro offers to the server, all on one path and told apart by HTTP
 * method and query parameters. POST imports one offer under the chosen settings and returns the
 * parsed item. The two DELETE variants differ only in their flags: one removes the import and the
 * other only the relation.
 */
package raldabex.desktop.plugins.allegro.model.repository;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.json.JsonWritable;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;
import raldabex.desktop.plugins.allegro.model.AllegroItem;

public class AllegroImportRepository extends AbstractAllegroRepository {

    private static final String  API_PATH_IMPORT_ITEM     = "/plugin/allegro/items/import";
    
    protected AllegroImportRepository(AllegroModel model) {
        super(model);
    }
    
    public void deleteImportItem(int accountId, String allegroId, boolean isDraftDelete) throws NetworkException, ApiException {
        // All three parameters travel in the query string, and isDraftDelete is written as the
        // text true or false.
        String url = API_PATH_IMPORT_ITEM+"?accountId="+accountId+"&allegroId="+allegroId+"&isDraftDelete="+isDraftDelete;
        HttpsConnection conn = model.createConnection(url, HttpMethod.DELETE);
        HttpsConnection.HttpsResponse resp = conn.request();
        // The reply is parsed as JSON, but its content is not used.
        JSON.toJSON(resp.getResponse());
    }
    
    public void deleteAllegroRelation(int accountId, String allegroId) throws NetworkException, ApiException {
        // Uses the same path and method as deleteImportItem, but the query carries
        // onlyDeleteRelation=true in place of isDraftDelete.
        String url = API_PATH_IMPORT_ITEM+"?accountId="+accountId+"&allegroId="+allegroId+"&onlyDeleteRelation=true";
        HttpsConnection conn = model.createConnection(url, HttpMethod.DELETE);
        HttpsConnection.HttpsResponse resp = conn.request();
        JSON.toJSON(resp.getResponse());
    }
    
    /**
     * accountId goes in the query, while allegroId and the serialized settings go in the JSON body
     * as {"allegroId": ..., "settings": {...}}.
     */
    public AllegroItem importItem(int accountId, String allegroId, AllegroItemImportSettings importSettings) throws NetworkException, ApiException {
        String url = API_PATH_IMPORT_ITEM+"?accountId="+accountId;
        try {
            JsonObject data = new JsonObject();
            data.put("allegroId", allegroId);
            // importSettings must not be null, because toJson is called on it directly.
            data.put("settings", importSettings.toJson());
            HttpsConnection conn = model.createConnection(url, HttpMethod.POST);
            conn.setData(data.toString());
            HttpsConnection.HttpsResponse resp = conn.request();
            JsonObject respJson = JSON.toJSON(resp.getResponse());
            return AllegroItem.jsonParse(respJson);
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }
    
    /**
     * Flags sent with an import request. Every flag defaults to false, so a new instance sends all
     * ten flags as false unless the caller sets them.
     */
    public static class AllegroItemImportSettings implements JsonWritable {
        public boolean onlyConnect          = false;
        public boolean importAllegroStatus  = false;
        public boolean importName           = false;
        public boolean importDesc           = false;
        public boolean importPrice          = false;
        public boolean importCountAsWare    = false;
        public boolean importCountAsOffer   = false;
        public boolean importCategory       = false;
        public boolean importParams         = false;
        public boolean importPhotos         = false;
        
        /**
         * Writes each of the ten flags under a key equal to its field name, which makes the keys
         * match the field names exactly.
         */
        @Override
        public JsonObject toJson() throws JsonException {
            JsonObject json = new JsonObject();
            json.put("onlyConnect",         onlyConnect);
            json.put("importAllegroStatus", importAllegroStatus);
            json.put("importName",          importName);
            json.put("importDesc",          importDesc);
            json.put("importPrice",         importPrice);
            json.put("importCountAsWare",   importCountAsWare);
            json.put("importCountAsOffer",  importCountAsOffer);
            json.put("importCategory",      importCategory);
            json.put("importParams",        importParams);
            json.put("importPhotos",        importPhotos);
            return json;
        }
        
    }

}
