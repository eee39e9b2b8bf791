/*
 * Fixed page sizes from 10 to 500; toString yields the bare number, so a combo box lists just the
 * counts.
 */
package raldabex.desktop.gui.controllers;

/**
 * Page sizes offered by the search tabs.
 */
public enum ShowPerPage {
	P10(10), P20(20), P50(50), P100(100), P200(200), P500(500);

	private final int perPage;

	ShowPerPage(int perPage) {
		this.perPage = perPage;
	}

	public int getPerPage() {
		return perPage;
	}

	@Override
	public String toString() {
		return Integer.toString(perPage);
	}
}
