/*
 * An immutable login token with its expiry time and the user it belongs to. jsonParse reads the
 * token string, parses "validTo" with DateUtils.parseAnyDateOrDateTime and builds the User from
 * the nested "user" object.
 */
package raldabex.desktop.model;

import java.util.Date;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.utils.DateUtils;

public class Token {
    private final String token;
    private final Date validTo;
    private final User user;

    public Token(String token, Date validTo, User user) {
        this.token = token;
        this.validTo = validTo;
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public Date getValidTo() {
        return validTo;
    }

    public User getUser() {
        return user;
    }

    public static Token jsonParse(JsonObject json) throws JsonException {
        String token = json.getString("token");
        // "validTo" may hold either a date or a date-time; both forms go through the same
        // DateUtils call.
        Date validTo = DateUtils.parseAnyDateOrDateTime(json.getString("validTo"));
        User user = User.jsonParse(json.getJsonObject("user"));
        return new Token(token, validTo, user);
    }
}
