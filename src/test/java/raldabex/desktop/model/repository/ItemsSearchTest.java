/*
 * Runs item searches through ItemsRepository the way the items tab does: first with filters, then
 * page by page. A name, group and status filter sorted by code must return exactly A1 and A2. With
 * five items per page, the page count must equal the total divided by five, rounded up, and
 * walking every page must reach every item.
 */
package raldabex.desktop.model.repository;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import raldabex.desktop.AppPreferences;
import raldabex.desktop.model.Item;
import raldabex.desktop.model.repository.ItemsRepository.ItemSearchData;
import raldabex.desktop.model.repository.ItemsRepository.SearchItemOrder;
import stubs.backend.BackendServer;

/** Item search as the items tab runs it, against the backend stand-in (stubs/). */
class ItemsSearchTest {

    @Test
    void searchesWithFiltersAndPages() throws Exception {
        BackendServer server = BackendServer.start(0);
        // try/finally stops the server even when an assertion fails.
        try {
            Model model = new Model("http://localhost:" + server.port() + "/api", 10000, new AppPreferences(() -> null));
            model.setToken(model.getAuthRepository().loginUser("admin", "admin123", false));
            ItemsRepository repo = model.getItemsRepository();

            ItemSearchData sd = new ItemSearchData(1, 100, SearchItemOrder.CODE);
            sd.setName("kabel usb");
            sd.setGroupId(1);
            sd.setStatusId(1);
            List<String> codes = new ArrayList<>();
            for (Item i : repo.search(sd).getItems()) codes.add(i.getCode());
            assertEquals(List.of("A1", "A2"), codes);

            long count = repo.search(new ItemSearchData(1, 100, SearchItemOrder.CODE)).getCount();
            var first = repo.search(new ItemSearchData(1, 5, SearchItemOrder.NAME));
            // Ceiling division: for example, 23 items give (23 + 4) / 5 = 5 pages.
            assertEquals((count + 4) / 5, first.getPages());
            List<Long> seen = new ArrayList<>();
            for (int p = 1; p <= first.getPages(); p++)
                for (Item i : repo.search(new ItemSearchData(p, 5, SearchItemOrder.NAME)).getItems()) seen.add(i.getId());
            // Only distinct ids are counted, so the total is reached only if every item appears on
            // some page.
            assertEquals(count, seen.stream().distinct().count());
        } finally {
            server.stop();
        }
    }
}
