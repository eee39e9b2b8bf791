/*
 * Holds the connection settings shared by the repositories and one instance of each repository,
 * each built with this model. A repository asks createConnection for an HttpsConnection, which
 * joins apiUrl with the repository's path and adds the timeout, the language code from preferences
 * and the current token string. The token is the only mutable state here. setToken and clearToken
 * change what connections created after the call carry. A connection already created keeps the
 * token string it was given. Callers reach each repository through its getter.
 */
package raldabex.desktop.model.repository;

import raldabex.desktop.AppPreferences;
import raldabex.desktop.gui.Translations;
import raldabex.desktop.model.Token;
import raldabex.desktop.network.HttpMethod;
import raldabex.desktop.network.HttpsConnection;
import raldabex.desktop.network.NetworkException;

public class Model {

    /**
     * Base address that createConnection puts in front of every request path; getParentApiUrl also
     * derives its result from it.
     */
    private final String apiUrl;
    private final int timeout;
    private final AppPreferences preferences;
    private final Translations translations;
    /**
     * Current token; null until setToken is called and null again after clearToken, in which case
     * createConnection passes a null token string.
     */
    private Token token;

    private final GetterRespository getterRespository;
    private final AuthRepository authRepository;
    private final OptionsRepository optionsRepository;
    private final PluginsRepository pluginsRepository;
    private final ItemStatusesRepository itemStatusesRepository;
    private final ItemGroupsRepository itemGroupsRepository;
    private final CategoriesRepository categoriesRepository;
    private final PlacesRepository placesRepository;
    private final ItemsRepository itemsRepository;
    private final CarriersRepository carriersRepository;
    private final IncomeSourcesRepository incomeSourcesRepository;
    private final OrderStatusesRepository orderStatusesRepository;
    private final OrdersRepository ordersRepository;
    private final OrderPrintRepository orderPrintRepository;
    private final OrderBarcodeRepository orderBarcodeRepository;
    private final UserSizesRepository userSizesRepository;

    public Model(String apiUrl, int timeout, AppPreferences preferences) {
        this.apiUrl = apiUrl;
        this.timeout = timeout;
        this.preferences = preferences;

        // Translations is built before the repositories, so it is already assigned when they
        // receive this model. While an earlier repository is being constructed, the repository
        // fields assigned later in this constructor are still null.
        translations = new Translations(preferences);

        getterRespository = new GetterRespository(this);
        authRepository = new AuthRepository(this);
        optionsRepository = new OptionsRepository(this);
        pluginsRepository = new PluginsRepository(this);
        itemStatusesRepository = new ItemStatusesRepository(this);
        itemGroupsRepository = new ItemGroupsRepository(this);
        categoriesRepository = new CategoriesRepository(this);
        placesRepository = new PlacesRepository(this);
        itemsRepository = new ItemsRepository(this);
        carriersRepository = new CarriersRepository(this);
        incomeSourcesRepository = new IncomeSourcesRepository(this);
        orderStatusesRepository = new OrderStatusesRepository(this);
        ordersRepository = new OrdersRepository(this);
        orderPrintRepository = new OrderPrintRepository(this);
        orderBarcodeRepository = new OrderBarcodeRepository(this);
        userSizesRepository = new UserSizesRepository(this);
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getParentApiUrl() {
        String apiUrl = getApiUrl();
        int lastSlash = apiUrl.lastIndexOf("/");

        return apiUrl.substring(0, lastSlash);
    }

    public Token getToken() {
        return token;
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    public Translations getTranslations() {
        return translations;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public void clearToken() {
        token = null;
    }

    /**
     * uri is appended to apiUrl with no separator added, so a path such as "/options" yields
     * apiUrl followed by "/options". The token is read at call time, so each connection carries
     * whatever token was set when it was created.
     */
    public HttpsConnection createConnection(String uri, HttpMethod method) throws NetworkException {
        String tokenStr = null;
        if (token != null) {
            tokenStr = token.getToken();
        }
        return new HttpsConnection(apiUrl + uri, method, timeout, preferences.getLanguageCode(), tokenStr);
    }

    public GetterRespository getGetterRespository() {
        return getterRespository;
    }

    public AuthRepository getAuthRepository() {
        return authRepository;
    }

    public OptionsRepository getOptionsRepository() {
        return optionsRepository;
    }

    public PluginsRepository getPluginsRepository() {
        return pluginsRepository;
    }

    public ItemGroupsRepository getItemGroupsRepository() {
        return itemGroupsRepository;
    }

    public ItemStatusesRepository getItemStatusesRepository() {
        return itemStatusesRepository;
    }

    public CategoriesRepository getCategoriesRepository() {
        return categoriesRepository;
    }

    public PlacesRepository getPlacesRepository() {
        return placesRepository;
    }

    public ItemsRepository getItemsRepository() {
        return itemsRepository;
    }

    public CarriersRepository getCarriersRepository() {
        return carriersRepository;
    }

    public IncomeSourcesRepository getIncomeSourcesRepository() {
        return incomeSourcesRepository;
    }

    public OrderStatusesRepository getOrderStatusesRepository() {
        return orderStatusesRepository;
    }

    public OrdersRepository getOrdersRepository() {
        return ordersRepository;
    }

    public OrderPrintRepository getOrderPrintRepository() {
        return orderPrintRepository;
    }

    public OrderBarcodeRepository getOrderBarcodeRepository() {
        return orderBarcodeRepository;
    }

    public UserSizesRepository getUserSizesRepository() {
        return userSizesRepository;
    }
}
