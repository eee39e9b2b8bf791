/*
 * Pairs a core Item with its optional Allegro export record, parsed from JSON by jsonParse. When
 * the "allegroItem" object is absent, only item is set: allegroId stays null, so hasAllegroData
 * returns false, the ids stay zero, and the dates and status stay null.
 */
package raldabex.desktop.plugins.allegro.model;

import java.util.Date;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.Item;
import raldabex.desktop.utils.DateUtils;

public class AllegroItem {
    private Item item;
    private int clientId;
    private Date firstExport;
    private long firstExportUserId;
    private Date lastExport;
    private long lastExportUserId;
    private Date lastExportPhotos;
    private String allegroId;
    private String productId;
    private AllegroOfferExportStatus status;

    public Item getItem() {
        return item;
    }

    /**
     * Whether the Allegro record is present is judged by allegroId alone; when this returns false,
     * the other Allegro getters return default values.
     */
    public boolean hasAllegroData() {
        return allegroId != null;
    }

    public int getClientId() {
        return clientId;
    }

    public Date getFirstExport() {
        return firstExport;
    }

    public long getFirstExportUserId() {
        return firstExportUserId;
    }

    public Date getLastExport() {
        return lastExport;
    }

    public long getLastExportUserId() {
        return lastExportUserId;
    }

    public Date getLastExportPhotos() {
        return lastExportPhotos;
    }

    public String getAllegroId() {
        return allegroId;
    }

    public String getProductId() {
        return productId;
    }

    public AllegroOfferExportStatus getStatus() {
        return status;
    }

    public static AllegroItem jsonParse(JsonObject json) throws JsonException {
        AllegroItem ai = new AllegroItem();
        ai.item = Item.jsonParse(json.getJsonObject("item"));
        // optJsonObject with a null default makes a missing Allegro record skip the branch instead
        // of raising an exception.
        JsonObject jsonAllg = json.optJsonObject("allegroItem", null);
        if (jsonAllg != null) {
            ai.lastExportPhotos = DateUtils.parseAnyDateTime(jsonAllg.getString("lastExportPhotos"));
            ai.clientId = jsonAllg.getInt("clientId");
            ai.allegroId = jsonAllg.getString("allegroId");
            ai.firstExport = DateUtils.parseAnyDateTime(jsonAllg.getString("firstExport"));
            // Only productId is optional inside the record; every other field, including the three
            // dates parsed by DateUtils.parseAnyDateTime, is read with a get* call.
            ai.productId = jsonAllg.optString("productId", null);
            ai.lastExportUserId = jsonAllg.getLong("lastExportUserId");
            ai.lastExport = DateUtils.parseAnyDateTime(jsonAllg.getString("lastExport"));
            ai.firstExportUserId = jsonAllg.getLong("firstExportUserId");
            ai.status = jsonAllg.getEnum(AllegroOfferExportStatus.class, "status");
        }
        return ai;
    }

    /**
     * Export state of an offer; toString returns the Polish label for display, so code that needs
     * the constant's name should call name().
     */
    public enum AllegroOfferExportStatus {
        NONE("Brak"),
        ONLY_DRAFT("Tylko szkic"),
        ACTIVE("Aktywna"),
        ENDED("Zakończona"),
        DELETED("Usunięta z Allegro"),
        ERROR_PUB("Błąd publikacji"),
        ERORR_TIMEOUT("Przekroczono czas publikacji");

        private final String text;

        private AllegroOfferExportStatus(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
