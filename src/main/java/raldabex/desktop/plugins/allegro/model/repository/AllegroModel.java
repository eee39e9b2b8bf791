/*
 * Holds the shared program Model and one instance of each Allegro repository. All five are created
 * once in the constructor and handed out by getters, so repeated calls to a getter return the same
 * repository object.
 */
package raldabex.desktop.plugins.allegro.model.repository;

import raldabex.desktop.model.repository.Model;

public class AllegroModel {
    private final Model model;
    
    private final AllegroAccountRepository allegroAccountRepository;
    private final AllegroItemImportLoadRepository allegroItemImportLoadRepository;
    private final AllegroItemsRepository allegroItemsRepository;
    private final AllegroMapCategoryRepository allegroMapCategoryRepository;
    private final AllegroImportRepository allegroImportRepository;

    /**
     * model must be assigned before the repositories are built, because each repository
     * constructor calls getModel() on this instance. Moving the assignment below them would pass
     * null to the base repository.
     */
    public AllegroModel(Model model) {
        this.model = model;
        this.allegroAccountRepository = new AllegroAccountRepository(this);
        this.allegroItemImportLoadRepository = new AllegroItemImportLoadRepository(this);
        this.allegroItemsRepository = new AllegroItemsRepository(this);
        this.allegroMapCategoryRepository = new AllegroMapCategoryRepository(this);
        this.allegroImportRepository = new AllegroImportRepository(this);
    }
    
    public Model getModel() {
        return model;
    }

    public AllegroAccountRepository getAllegroAccountRepository() {
        return allegroAccountRepository;
    }

    public AllegroItemImportLoadRepository getAllegroItemImportLoadRepository() {
        return allegroItemImportLoadRepository;
    }

    public AllegroItemsRepository getAllegroItemsRepository() {
        return allegroItemsRepository;
    }

    public AllegroMapCategoryRepository getAllegroMapCategoryRepository() {
        return allegroMapCategoryRepository;
    }

    public AllegroImportRepository getAllegroImportRepository() {
        return allegroImportRepository;
    }
    
}
