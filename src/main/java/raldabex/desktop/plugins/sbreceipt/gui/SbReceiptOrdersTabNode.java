/*
 * Adds a receipts menu button to the orders table that issues, prints, saves or emails receipts
 * for the selected orders. Each action disables the parent tab and runs a repository call through
 * WorkerUtils.simpleWork. Both the success and the failure callback re-enable the tab, and on
 * success the results are shown and orders are reloaded through Platform.runLater. A listener on
 * the table selection keeps each menu item enabled only for the selection counts its action can
 * handle. The parent must be an OrdersTabController, because the constructor casts it.
 */
package raldabex.desktop.plugins.sbreceipt.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableView;

import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.WorkerUtils;
import raldabex.desktop.gui.controllers.AbstractController;
import raldabex.desktop.gui.controllers.TextStatusWindowController;
import raldabex.desktop.gui.controllers.orders.OrdersTabController;
import raldabex.desktop.gui.controllers.settings.SettingsPrintController;
import raldabex.desktop.model.OrderView;
import raldabex.desktop.plugins.sbreceipt.model.SbReceiptModel;
import raldabex.desktop.utils.DownloadUtils;
import raldabex.desktop.utils.PrintUtils;

public class SbReceiptOrdersTabNode {
    /**
     * Cast from the constructor argument, so passing any other AbstractController subclass fails
     * with a ClassCastException.
     */
    private final OrdersTabController parent;
    private final SbReceiptModel model;
    private final TableView<OrderView> table;
    private MenuItem menuCreate;
    private MenuItem menuPrint;
    private MenuItem menuDownload;
    private MenuItem menuEmail;
    private MenuButton gui;

    public SbReceiptOrdersTabNode(AbstractController parent, SbReceiptModel model,
            TableView<OrderView> table) {
        this.parent = (OrdersTabController)parent;
        this.model = model;
        this.table = table;
        // Builds the menu and attaches the selection listener, so getGui returns a ready node
        // right after construction.
        createGui();
    }

    public Node getGui() {
        return gui;
    }

    private void createGui() {
        menuCreate = new MenuItem("Wystaw paragony");
        menuPrint = new MenuItem("Drukuj paragony");
        menuDownload = new MenuItem("Pobierz paragony");
        menuEmail = new MenuItem("Wyślij paragon na e-mail klienta");
        gui = new MenuButton("Paragony RaldaBex");
        // The separator sets the single-order email action apart from the three batch actions.
        gui.getItems().setAll(menuCreate, menuPrint, menuDownload, new SeparatorMenuItem(), menuEmail);

        // The two flags choose what happens to the returned PDF: (false,false) only issues
        // receipts, (true,false) prints them and (false,true) saves them to a file.
        menuCreate.setOnAction(event -> printReceiptClick(false, false));
        menuPrint.setOnAction(event -> printReceiptClick(true, false));
        menuDownload.setOnAction(event -> printReceiptClick(false, true));
        menuEmail.setOnAction(event -> emailReceiptClick());

        // Sets the initial state, because the listener below fires only on later selection
        // changes.
        enableOrDisable();
        table.getSelectionModel().getSelectedItems().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                enableOrDisable();
            }
        });
    }

    /**
     * Disables every item first, then re-enables them by selection count. With 0 rows selected all
     * stay off, with 1 all four are on, and with 3 the batch items are on while email stays off.
     */
    private void enableOrDisable() {
        int size = table.getSelectionModel().getSelectedItems().size();

        menuCreate.setDisable(true);
        menuPrint.setDisable(true);
        menuDownload.setDisable(true);
        menuEmail.setDisable(true);

        if (size == 1)
            menuEmail.setDisable(false);

        if (size > 0) {
            menuCreate.setDisable(false);
            menuPrint.setDisable(false);
            menuDownload.setDisable(false);
        }
    }

    private void emailReceiptClick() {
        // getSelectedItem is enough here because the email item is enabled only when exactly one
        // row is selected.
        OrderView ov = table.getSelectionModel().getSelectedItem();
        if (!DialogUtils.yesno("Czy wysłać paragon na e-mail klienta dla zamówienia " + ov.getId(),
                "Wysyłka e-mail paragonu - zamówienie " + ov.getId()))
            return;

        parent.setDisable(true);
        WorkerUtils.simpleWork(
            () -> model.getSbReceiptRepository().printReceipt(ov.getId(), true, true),
            ret -> {
                parent.setDisable(false);
                parent.setStatusLabel("Wysłano paragon na e-mail do zamówienia: " + ov.getId() +
                    ", numer paragonu: " + ret.getReceiptNumber());
                // Only this one order is reloaded, unlike the batch path, which reloads the whole
                // list.
                Platform.runLater(() -> parent.refreshSingleOrder(ov.getId()));
            }, e -> {
                parent.setDisable(false);
                e.printStackTrace();
                DialogUtils.error(e.getMessage(), "Błąd");
            });
    }

    private void printReceiptClick(boolean print, boolean download) {
        // noPrint is true only for the issue-only item; printing and saving both need the server
        // to return a PDF.
        boolean noPrint = !print && !download;
        parent.setDisable(true);
        WorkerUtils.simpleWork(
            () -> model.getSbReceiptRepository().printReceiptMany(getSelectedOrderIds(), noPrint),
            ret -> {
                parent.setDisable(false);
                showTextStatusWindow("Status nadawania paragonów", ret.toString());

                // If the reply carries no PDF, nothing is printed or saved, but the status window
                // is still shown and the list is still reloaded.
                if (ret.getPdf().isPresent() && print)
                    PrintUtils.printPdfFromBase64(ret.getPdf().get(), null,
                        SettingsPrintController.PrintFormatSettings.A4, 
                            e -> DialogUtils.error(e.getMessage(), "Błąd drukowania paragonów"));
                else if (ret.getPdf().isPresent() && download) {
                    // Passed to DownloadUtils as the suggested file name, together with the save
                    // dialog title.
                    String fname = "receipts_{DATE}.pdf";
                    DownloadUtils.downloadBase64(ret.getPdf().get(),
                        fname,
                        "Zapisz paragony",
                        e -> DialogUtils.error(e.getMessage(), "Błąd zapisu pliku"));
                }

                // Reloads the whole order list, since any of the selected orders may have changed.
                Platform.runLater(() -> parent.load());
            }, e -> {
                parent.setDisable(false);
                e.printStackTrace();
                DialogUtils.error(e.getMessage(), "Błąd");
            });
    }

    /**
     * Keeps the selection order; the list is empty when nothing is selected, which the disabled
     * menu items prevent.
     */
    private List<Long> getSelectedOrderIds() {
        ObservableList<OrderView> selectedItems =
                table.getSelectionModel().getSelectedItems();
        List<Long> list = new ArrayList<>();
        for (OrderView e : selectedItems)
            list.add(e.getId());
        return list;
    }

    private void showTextStatusWindow(String title, String content) {
        try {
            // Constructing the controller is the whole call, and the instance is not kept. An
            // IOException from it is reported in an error dialog instead of being propagated.
            new TextStatusWindowController(parent, model.getModel(), title, content);
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtils.error(e.getMessage(), "Błąd otwierania okna ze statusem");
        }

    }
}
