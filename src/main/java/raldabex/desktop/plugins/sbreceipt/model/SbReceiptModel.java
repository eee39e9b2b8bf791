/*
 * Bundles the application Model with a single SbReceiptRepository built on it, so the plugin's GUI
 * classes reach both through one object.
 */
package raldabex.desktop.plugins.sbreceipt.model;

import raldabex.desktop.model.repository.Model;

public class SbReceiptModel {
    private final Model model;
    private final SbReceiptRepository sbReceiptRepository;

    public SbReceiptModel(Model model) {
        this.model = model;
        this.sbReceiptRepository = new SbReceiptRepository(model);
    }

    public Model getModel() {
        return model;
    }

    public SbReceiptRepository getSbReceiptRepository() {
        return sbReceiptRepository;
    }
}
