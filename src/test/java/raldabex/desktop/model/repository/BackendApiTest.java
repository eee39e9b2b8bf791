/*
 * Exercises Model's repositories over HTTP against a BackendServer that is started on a free port
 * before each test and stopped after it, so data changes never carry over between tests. Most
 * tests first log in through login(), which sets the token on the model; the others cover a failed
 * login and token checks. The checks cover order search filters, saving and reading back orders,
 * mass edits, invoice PDFs, missing options and lookups of unknown ids.
 */
package raldabex.desktop.model.repository;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import raldabex.desktop.AppPreferences;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.model.ModelException;
import raldabex.desktop.model.Order;
import raldabex.desktop.model.OrderItem;
import raldabex.desktop.model.OrderShippingMethod;
import raldabex.desktop.model.OrderView;
import raldabex.desktop.model.Token;
import stubs.backend.BackendServer;

/** The client's repositories against the backend stand-in (stubs/), started fresh for each test. */
class BackendApiTest {

    private BackendServer server;
    private Model model;

    @BeforeEach
    void start() throws Exception {
        server = BackendServer.start(0);
        model = new Model("http://localhost:" + server.port() + "/api", 10000, new AppPreferences(() -> null));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Logs in as admin and sets the token on the model for the calls that follow, then returns the
     * token for tests that inspect it.
     */
    private Token login() throws Exception {
        Token t = model.getAuthRepository().loginUser("admin", "admin123", false);
        model.setToken(t);
        return t;
    }

    @Test
    void logsInAndOut() throws Exception {
        Token t = login();
        assertEquals("admin", t.getUser().getLogin());
        model.getAuthRepository().removeToken(t.getToken());
        // Once removed, the token fails the server's check, which surfaces as ApiException.
        assertThrows(ApiException.class, () -> model.getAuthRepository().checkToken(t.getToken()));
    }

    @Test
    void checksToken() throws Exception {
        Token t = login();
        // The token is cleared from the model first, so the check relies only on the token string
        // passed in.
        model.clearToken();
        assertEquals(t.getToken(), model.getAuthRepository().checkToken(t.getToken()).getToken());
    }

    @Test
    void badPasswordGivesServerMessage() {
        ApiException e = assertThrows(ApiException.class, () -> model.getAuthRepository().loginUser("admin", "wrong", false));
        // The message comes from the server's error reply, not from the client.
        assertEquals("Nieprawidłowy login lub hasło", e.getMessage());
    }

    @Test
    void searchesOrdersByCity() throws Exception {
        login();
        var sd = new OrdersRepository.OrderSearchData(1, 100, OrdersRepository.SearchOrderOrder.DATE);
        sd.setCity("Kraków");
        var res = model.getOrdersRepository().search(sd);
        assertTrue(res.getCount() > 0);
        // Every returned row must carry the city; a positive count alone would not prove the
        // filter.
        for (OrderView o : res.getOrders()) assertEquals("Kraków", o.getClientData().getCity());
    }

    @Test
    void savesAndReadsBackOrder() throws Exception {
        login();
        Order o = new Order();
        o.setOrderStatusId(1);
        o.setIncomeSourceId(1);
        o.setShippingMethod(OrderShippingMethod.PERSONAL_PICKUP);
        o.setComment("test zapisu");
        o.getClientData().setNameSurname("Jan Test");
        OrderItem it = new OrderItem();
        it.setCode("A1");
        it.setQuantity(2);
        it.setPrice(new BigDecimal("19.99"));
        it.setCurrency("PLN");
        o.getItems().add(it);
        // Flags the item list as changed so that this first save sends the item.
        o.setChangedItems();
        long id = model.getOrdersRepository().save(o).getId();
        Order back = model.getOrdersRepository().getById(id).orElseThrow();
        assertEquals("test zapisu", back.getComment());
        assertEquals(2, back.getItems().get(0).getQuantity());
        back.setOrderStatusId(2); // saved without items: the server keeps them
        model.getOrdersRepository().save(back);
        Order again = model.getOrdersRepository().getById(id).orElseThrow();
        assertEquals(2, again.getOrderStatusId());
        assertEquals(1, again.getItems().size());
    }

    @Test
    void massEditsOrders() throws Exception {
        login();
        JsonObject data = new JsonObject();
        data.put("orderStatusId", 5);
        var res = model.getOrdersRepository().massEditOrders(List.of(1001L, 999999L), data);
        // The result splits the requested ids into those the server found and those it did not.
        assertEquals(List.of(1001L), res.getOk());
        assertEquals(List.of(999999L), res.getNotFound());
        assertEquals(5, model.getOrdersRepository().getById(1001).orElseThrow().getOrderStatusId());
    }

    @Test
    void printsInvoicesAsPdf() throws Exception {
        login();
        var res = model.getOrderPrintRepository().printInvoiceMany(List.of(1010L), false);
        String number = res.getOk().get(0).getVal2();
        // The PDF arrives as Base64. Once decoded and parsed with PDFBox, its text must contain
        // the invoice number reported for the order.
        try (PDDocument pdf = PDDocument.load(Base64.getDecoder().decode(res.getPdf().orElseThrow()))) {
            assertTrue(new PDFTextStripper().getText(pdf).contains(number));
        }
    }

    @Test
    void missingVatOrCurrencyListIsAModelError() throws Exception {
        login();
        // Removing the option lists from the server's data while it runs makes both lookups fail
        // on the client side with ModelException.
        server.data.getJSONObject("options").remove("vat.values");
        server.data.getJSONObject("options").remove("currency.values");
        assertEquals("Nie znaleziono opcji: vat.values",
                assertThrows(ModelException.class, () -> model.getOptionsRepository().getVatValuesAsString()).getMessage());
        assertThrows(ModelException.class, () -> model.getOptionsRepository().getCurrencies());
    }

    @Test
    void unknownIdIsEmpty() throws Exception {
        login();
        // An unknown id or code gives an empty Optional rather than an exception.
        assertTrue(model.getOrdersRepository().getById(424242).isEmpty());
        assertTrue(model.getItemsRepository().getByCode("NOPE").isEmpty());
    }
}
