/*
 * Prints PDFs or other Pageable content through Java printing. Base64 PDF data is loaded with
 * PDFBox, and a document with no pages is not printed. The print job runs later on the Swing event
 * thread, so both public methods return before printing. Errors raised inside that job go to
 * onError on that thread. A named printer prints directly; without one, the user picks through the
 * print dialog.
 */
package raldabex.desktop.utils;

import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.Base64;
import java.util.function.Consumer;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

import raldabex.desktop.gui.controllers.settings.SettingsPrintController;

public class PrintUtils {
	
	public static void printPdfFromBase64(String b64, String printer, 
			SettingsPrintController.PrintFormatSettings format, Consumer<? super Exception> onError) {
		try {
			byte[] pdfBytes = Base64.getDecoder().decode(b64);
			PDDocument pdf = PDDocument.load(pdfBytes);
			
			// A document with no pages is skipped without any call to onError.
			if (pdf.getNumberOfPages() > 0) {
				print(new PDFPageable(pdf), printer, format, onError);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (onError != null) {
				onError.accept(e);
			}
		}
	}
	
	public static void print(Pageable pageable, String printer,
			SettingsPrintController.PrintFormatSettings format, Consumer<? super Exception> onError) {
		// Printing waits for the Swing event thread, so a PrinterException is reported there
		// rather than to the caller.
		SwingUtilities.invokeLater(() -> {
			try {
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPageable(pageable);
				PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
				// Any format other than A6, including null, prints on A4.
				if (format == SettingsPrintController.PrintFormatSettings.A6) {
					aset.add(MediaSizeName.ISO_A6);
				} else {
					aset.add(MediaSizeName.ISO_A4);
				}
				boolean print;
				if (printer != null) {
					PrintService printService = findPrintService(printer);
					if (printService == null) {
						// Thrown here so that an unknown printer name reaches onError through the
						// same catch.
						throw new PrinterException("Nie znaleziono drukarki: " + printer);
					}
					job.setPrintService(printService);
					print = true;
				} else {
					// Returns false when the user cancels the dialog, and then nothing prints.
					print = job.printDialog(aset);
				}
				if (print) {
					job.print(aset);
				}
			} catch (PrinterException e) {
				e.printStackTrace();
				if (onError != null) {
					onError.accept(e);
				}
			}		
		});
	}
	
	private static PrintService findPrintService(String printerName) {
		printerName = printerName.toLowerCase();

		PrintService service = null;

		PrintService[] services = PrinterJob.lookupPrintServices();
		// Takes the first service, in lookup order, whose name contains the requested text
		// case-insensitively; for example, "lab" matches "Office-Lab-2".
		for (int index = 0; service == null && index < services.length; index++) {
			if (services[index].getName().toLowerCase().indexOf(printerName) >= 0) {
				service = services[index];
			}
		}

		return service;
	}
}
