/*
 * Queries /plugin_info for plugin descriptions and parses each one into an ApiPluginInfo holding
 * id, name, description, installed flag and dependency ids. getInstalledPlugins is a shortcut for
 * getAllPlugins(true).
 */
package raldabex.desktop.model.repository;

import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JSON;
import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;

public class PluginsRepository extends AbstractRepository {

    private static final String API_PLUGIN_INFO = "/plugin_info";

    PluginsRepository(Model model) {
        super(model);
    }

    public ApiPluginInfo[] getInstalledPlugins() throws NetworkException, ApiException {
        return getAllPlugins(true);
    }

    public ApiPluginInfo[] getAllPlugins(boolean onlyInstalled) throws NetworkException, ApiException {
        String url = API_PLUGIN_INFO;
        // With true, the query adds onlyInstalled=true. With false, no filter parameter is sent at
        // all, rather than onlyInstalled=false.
        if (onlyInstalled) {
            url += "?onlyInstalled=true";
        }

        HttpsConnection conn = model.createConnection(url, HttpMethod.GET);
        HttpsConnection.HttpsResponse resp = conn.request();
        JsonObject json = JSON.toJSON(resp.getResponse());

        try {
            // A missing field or a wrong type in plugins or in one of its entries becomes a
            // JsonException, which callers receive as a NetworkException.
            JsonArray itemsArr = json.getJsonArray("plugins");
            ApiPluginInfo[] items = new ApiPluginInfo[itemsArr.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = ApiPluginInfo.jsonParse(itemsArr.getJsonObject(i));
            }
            return items;
        } catch (JsonException e) {
            throw NetworkException.notJson(e);
        }
    }

    /**
     * The fields are final and set once from jsonParse. getDependsOn returns the internal array
     * itself, so writes to it change this object.
     */
    public static class ApiPluginInfo {

        private final String id;
        private final String name;
        private final String desc;
        private final boolean installed;
        private final String[] dependsOn;

        ApiPluginInfo(String id, String name, String desc, boolean installed, String[] dependsOn) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.installed = installed;
            this.dependsOn = dependsOn;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public boolean isInstalled() {
            return installed;
        }

        public String[] getDependsOn() {
            return dependsOn;
        }

        /**
         * Reads five keys. dependsOn is read as an array whose elements are taken as strings and
         * copied into a String array of the same length, so an empty array yields no dependencies.
         */
        static ApiPluginInfo jsonParse(JsonObject json) throws JsonException {
            String id = json.getString("id");
            String name = json.getString("name");
            String desc = json.getString("desc");
            boolean installed = json.getBoolean("installed");

            JsonArray arrDependsOn = json.getJsonArray("dependsOn");
            String[] dependsOn = new String[arrDependsOn.length()];
            for (int i = 0; i < dependsOn.length; i++) {
                dependsOn[i] = arrDependsOn.getString(i);
            }

            return new ApiPluginInfo(id, name, desc, installed, dependsOn);
        }
    }
}
