/*
 * Lists the three-letter command codes for the fiscal application; getCommand returns the code
 * that StxData writes first in its payload bytes.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx;

public enum StxCommand {
	SALE_POSIBILITY_CHECK("LPC"),
	SALE_OPEN_RECEIPT("LOR"),
	SALE_OPEN_INVOICE("LOI"),
	SALE_TEXT_DATA("LTD"),
	SALE_ITEM("LIT"),
	SALE_CLOSE("LCL"),
	SALE_ADDITIONAL_LINE("LAL"),
	FISCAL_TAX_RATES("FTR"),
	READ_MAC_ADDR("XMR");
	
	private final String command;
	
	private StxCommand(String command) {
		this.command=command;
	}
	
	public String getCommand() {
		return this.command;
	}
}
