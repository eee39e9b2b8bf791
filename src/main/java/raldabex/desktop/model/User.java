/*
 * An immutable account record that includes the account's organization. jsonParse flattens the
 * nested "organization" object (id, name and prefix) into plain fields of this class.
 */
package raldabex.desktop.model;

import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;

public class User {
    private final long id;
    private final long organizationId;
    private final String login;
    private final String email;
    private final String organizationName;
    private final String organizationPrefix;

    /**
     * The parameters run id, login, email and then the organization fields, which differs from the
     * field order, so positional arguments need care.
     */
    public User(long id, String login, String email, long organizationId, String organizationName, String organizationPrefix) {
        this.id = id;
        this.login = login;
        this.email = email;
        this.organizationId = organizationId;
        this.organizationName = organizationName;
        this.organizationPrefix = organizationPrefix;
    }

    public long getId() {
        return id;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getOrganizationPrefix() {
        return organizationPrefix;
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public static User jsonParse(JsonObject json) throws JsonException {
        long id = json.getLong("id");
        String login = json.getString("login");
        String email = json.getString("email");
        // The "organization" object is looked up again for each of its three values.
        long orgId = json.getJsonObject("organization").getLong("id");
        String orgName = json.getJsonObject("organization").getString("name");
        String orgPrefix = json.getJsonObject("organization").getString("prefix");
        return new User(id, login, email, orgId , orgName, orgPrefix);
    }
}
