/*
 * Receipt document type; all of its behaviour comes from the base document.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.data;

public class FiscalReceipt extends FiscalDocument
{
}
