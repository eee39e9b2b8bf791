/*
 * Entry point of the fiscal printer plugin: wraps the host model in one FiscalPrinterModel that
 * both managers share, and each getter builds a fresh manager around it.
 */
package raldabex.desktop.plugins.fiscalprinter;

import java.util.Optional;

import raldabex.desktop.model.repository.Model;
import raldabex.desktop.plugin.Plugin;
import raldabex.desktop.plugin.PluginGuiManager;
import raldabex.desktop.plugin.PluginOrderManager;
import raldabex.desktop.plugins.fiscalprinter.model.FiscalPrinterModel;

public class FiscalPrinterPlugin implements Plugin {
  private final FiscalPrinterModel model;

  /**
   * Package-private, so code outside this package creates the plugin through
   * FiscalPrinterPluginFactory.
   */
  FiscalPrinterPlugin(Model model) {
    this.model = new FiscalPrinterModel(model);
  }

  @Override
  public Optional<PluginGuiManager> getGuiManager() {
    return Optional.of(new FiscalPrinterGuiManager(model));
  }

  @Override
  public Optional<PluginOrderManager> getOrderManager() {
    return Optional.of(new FiscalPrinterOrderManager(model));
  }
}
