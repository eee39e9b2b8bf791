/*
 * Base for the repositories below, holding the shared Model they use to create API connections.
 */
package raldabex.desktop.model.repository;

public class AbstractRepository {

	protected final Model model;

	protected AbstractRepository(Model model) {
		this.model = model;
	}

}
