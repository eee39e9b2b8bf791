package raldabex.desktop.model;

import raldabex.desktop.json.ApiException;

/**
 * Data the model needs is missing on the server, e.g. an option.
 */
public class ModelException extends ApiException {

	private static final long serialVersionUID = -2715096412279357331L;

	public ModelException(String message) {
		super(message);
	}
}
