package raldabex.desktop.plugins.sbreceipt.model;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.List;
import org.junit.jupiter.api.Test;
import raldabex.desktop.AppPreferences;
import raldabex.desktop.model.repository.Model;
import stubs.backend.BackendServer;

/** The batch receipt call and its status text, against the backend stand-in. */
class SbReceiptRepositoryTest {

    @Test
    void issuesManyAndBuildsStatusText() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Model model = new Model("http://localhost:" + server.port() + "/api", 10000, new AppPreferences(() -> null));
            model.setToken(model.getAuthRepository().loginUser("admin", "admin123", false));
            SbReceiptRepository repo = new SbReceiptModel(model).getSbReceiptRepository();
            String y = "/" + LocalDate.now().getYear();

            // Trace: 1002 takes sequence number 2; 1001 already has a receipt and 1011 has no
            // items, so both fail without using a number; 1003 then gets 3; 999 is not stored and
            // lands in not-found.
            SbReceiptRepository.PrintSbReceiptManyResponse ret = repo.printReceiptMany(List.of(1002L, 1001L, 1003L, 1011L, 999L), true);
            assertEquals("# OK: \n1002 : Numer paragonu: PAR/2" + y + "\n1003 : Numer paragonu: PAR/3" + y + "\n\n\n\n"
                    + "# Błędy: \n1001: Zamówienie 1001 ma już paragon PAR/1/2026\n1011: Zamówienie 1011 nie ma pozycji\n\n\n\n"
                    + "# Nie znaleziono zamówień: \n999, \n\n\n", ret.toString());
            assertTrue(ret.getPdf().isEmpty());
        } finally {
            server.stop();
        }
    }
}
