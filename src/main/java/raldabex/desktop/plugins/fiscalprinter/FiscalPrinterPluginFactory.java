/*
 * Creates a FiscalPrinterPlugin around the given host model each time the host asks this factory
 * for a plugin.
 */
package raldabex.desktop.plugins.fiscalprinter;

import java.util.ResourceBundle;

import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugin.Plugin;
import raldabex.desktop.plugin.PluginFactory;

public class FiscalPrinterPluginFactory implements PluginFactory {

  @Override
  public Plugin createPlugin(Model model, ResourceBundle bundle) {
    return new FiscalPrinterPlugin(model);
  }
}
