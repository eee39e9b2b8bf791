/*
 * Acts as the receipt plugin's entry object. It wraps the application Model in one SbReceiptModel
 * at construction, and each getGuiManager or getOrderManager call creates a new manager sharing
 * that model.
 */
package raldabex.desktop.plugins.sbreceipt;

import java.util.Optional;

import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugin.Plugin;
import raldabex.desktop.plugin.PluginGuiManager;
import raldabex.desktop.plugin.PluginOrderManager;
import raldabex.desktop.plugins.sbreceipt.model.SbReceiptModel;

public class SbReceiptPlugin implements Plugin {
    
    private final SbReceiptModel model;
    
    SbReceiptPlugin(Model model) {
        this.model = new SbReceiptModel(model);
    }
    
    @Override
    public Optional<PluginGuiManager> getGuiManager() {
        return Optional.of(new SbReceiptGuiManager(model));
    }
    
    @Override
    public Optional<PluginOrderManager> getOrderManager() {
        return Optional.of(new SbReceiptOrderManager(model));
    }

}
