package raldabex.desktop.json;

/**
 * Interfejs oznaczający, że dany obiekt można przekształcić do formatu JSON-a
 * 
 */
public interface JsonWritable {

	/**
	 * Przekształcenie obiektu do formatu JSON
	 * 
	 * @return Obiekt JSON-a
	 */
	JsonObject toJson() throws JsonException;

}
