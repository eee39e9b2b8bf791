/*
 * Each createPlugin call builds a new SbReceiptPlugin over the given application Model.
 */
package raldabex.desktop.plugins.sbreceipt;

import java.util.ResourceBundle;

import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugin.Plugin;
import raldabex.desktop.plugin.PluginFactory;

public class SbReceiptPluginFactory implements PluginFactory {

    @Override
    public Plugin createPlugin(Model model, ResourceBundle bundle) {
        return new SbReceiptPlugin(model);
    }
    
}
