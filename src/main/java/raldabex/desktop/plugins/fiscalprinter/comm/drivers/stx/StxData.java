/*
 * Models one command payload: a command code followed by elements, each preceded by GS. getBytes
 * builds the bytes to send, and parse rebuilds an instance from received bytes, handing each
 * element to StxElement.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunicationException;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalPrinterException;

public class StxData extends Stx {
	/**
	 * Trzyznakowy ciąg znaków do aplikacji fiskalnej
	 */
	private final String command;
	
	/**
	 * Created lazily, so an instance with no elements serializes as the bare command code.
	 */
	private List<StxElement> elements;
	
	public StxData(StxCommand command) {
		this(command.getCommand());
	}
	
	public StxData(String command) {
		this.command=command;
	}
	
	public String getCommandOrError() {
		return this.command;
	}
	
	public void addElement(StxElement elem) {
		if(this.elements==null) this.elements=new ArrayList<>(2);
		this.elements.add(elem);
	}
	
	public List<StxElement> getElements(){
		if(this.elements==null) this.elements=new ArrayList<>(2);
		return this.elements;
	}

	@Override
	public byte[] getBytes(String charset) throws FiscalPrinterException {
		// Example: command "LIT" with elements e1 and e2 gives "LIT" GS e1 GS e2; no separator
		// follows the last element.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] commandBytes = this.command.getBytes(charset);
			out.write(commandBytes, 0, commandBytes.length);
		} catch (UnsupportedEncodingException e) {
			throw new FiscalPrinterException("Brak wybranego kodowania znaków: "+charset);
		}
		if(this.elements != null) {
			for(int i=0; i<this.elements.size(); i++) {
				out.write(GS);
				byte[] b = this.elements.get(i).getBytes(charset);
				out.write(b, 0, b.length);
			}
		}
		
		return out.toByteArray();
	}

	@Override
	public String toString() {
		return "StxData [command=" + command + ", elements=" + elements + " ]";
	}
	
	/**
	 * Expects at least four bytes, since the last four are cut off before splitting on GS. The
	 * first piece is the command and each later piece becomes an element. An empty remainder
	 * leaves the command as an empty string with no elements.
	 */
	static StxData parse(byte[] bytes, String charset) throws FiscalCommunicationException {
		//usuń z bytes ostatnie 4 bajty
		byte[] b = new byte[bytes.length-4];
		System.arraycopy(bytes, 0, b, 0, bytes.length-4);
		List<byte[]> data = splitTab(b, StxData.GS);
		String command="";
		List<StxElement> elements = new ArrayList<>();

		for(int i=0; i<data.size(); i++) {
			if(i==0) {
				try {
					command = new String(data.get(i), charset);
				} catch (UnsupportedEncodingException e) {
					throw new FiscalCommunicationException("Błędne kodowanie znaków!", e);
				}
			}
			else {
				StxElement elem = StxElement.parse(data.get(i), charset);
				elements.add(elem);
			}
		}
		
		StxData d = new StxData(command);
		// Assigned directly so the result's list is non-null even when it is empty.
		d.elements = elements;
		return d;
	}
}
