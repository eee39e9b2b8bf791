/*
 * Invoice document type; it adds nothing to the base item list and totals.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.data;

public class FiscalInvoice extends FiscalDocument
{
}
