/*
 * Wraps the application Model and builds one FiscalPrinterRepository over it at construction, so
 * the settings tab and the repository reach the same Model and its preferences.
 */
package raldabex.desktop.plugins.fiscalprinter.model;

import raldabex.desktop.model.repository.Model;

public class FiscalPrinterModel {

    private final Model model;
    private final FiscalPrinterRepository fiscalPrinterRepository;

    public FiscalPrinterModel(Model model) {
        this.model = model;
        this.fiscalPrinterRepository = new FiscalPrinterRepository(model);
    }

    public Model getModel() {
        return model;
    }

    public FiscalPrinterRepository getFiscalPrinterRepository() {
        return fiscalPrinterRepository;
    }
}
