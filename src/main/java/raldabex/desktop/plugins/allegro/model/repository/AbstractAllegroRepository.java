/*
 * Base for the Allegro plugin repositories: passes the wrapped program Model to the base
 * repository and keeps the Allegro model for subclasses.
 */
package raldabex.desktop.plugins.allegro.model.repository;

import raldabex.desktop.model.repository.AbstractRepository;

public class AbstractAllegroRepository extends AbstractRepository {
    
    protected final AllegroModel allgModel;

    protected AbstractAllegroRepository(AllegroModel model) {
        super(model.getModel());
        this.allgModel = model;
    }
    
}
