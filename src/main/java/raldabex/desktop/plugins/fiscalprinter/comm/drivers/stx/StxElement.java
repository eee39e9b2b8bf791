/*
 * Represents one payload field: a symbol character followed either by text or by nested elements
 * joined with RS or US. getBytes writes that layout and parse reads it back recursively, so
 * nesting can go more than one level deep.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunicationException;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalPrinterException;

public class StxElement extends Stx {
	private final char symbol;
	/**
	 * Jaki jest separator elementów wewnętrznych (RS lub US)
	 */
	private final byte separator;
	
	/**
	 * Dane zwarte w elemencie - jeśli podany - ignorowane są dane wewnętrzne w innerElements
	 */
	private final String data;
	
	/**
	 * Jeśli podane to jest to element z elementami wewnętrznymi,
	 * rozdzielanymi separatorem
	 */
	private final List<StxElement> innerElements;

	/**
	 * Builds a text element; separator stays 0 and innerElements stays null, so addInnerElement
	 * must not be called on it.
	 */
	public StxElement(char symbol, String data) {
		this.separator=0;
		this.symbol=symbol;
		this.data=data;
		this.innerElements=null;
	}

	public StxElement(char symbol, byte separator) {
		this.separator=separator;
		this.symbol=symbol;
		this.innerElements=new ArrayList<>();
		this.data=null;
	}

	/**
	 * Text elements get a fresh empty list, so anything added to it is not kept by the element.
	 */
	public List<StxElement> getInnerElements() {
		if(this.innerElements == null) return new ArrayList<>(1);
		return this.innerElements;
	}

	public String getData() {
		return this.data;
	}

	public char getSymbol() {
		return this.symbol;
	}
	
	public void addInnerElement(StxElement elem) {
		this.innerElements.add(elem);
	}

	@Override
	public byte[] getBytes(String charset) throws FiscalPrinterException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		if(this.data != null) {
			// write(int) keeps only the low byte of the symbol char.
			bout.write(this.symbol);
			try {
				byte[] b = this.data.getBytes(charset);
				bout.write(b, 0, b.length);
			} catch (UnsupportedEncodingException e) {
				throw new FiscalPrinterException("Brak wybranego kodowania znaków: "+charset);
			}			
		}
		else {
			bout.write(this.symbol);
			// Example: symbol 'a', separator US, and inner elements ('b',"1") and ('c',"2") give a
			// b 1 US c 2; the separator goes only between inner elements.
			for(int i=0; i<this.innerElements.size(); i++) {
				byte[] b = this.innerElements.get(i).getBytes(charset);
				bout.write(b, 0, b.length);
				if((this.innerElements.size()-i) > 1) {
					bout.write(separator);
				}
			}
		}

		return bout.toByteArray();
	}

	@Override
	public String toString() {
		return "StxElement [symbol=" + symbol + ", separator=" + separator+ ", data=" + data
				+ ", innerElements=" + innerElements + "]";
	}
	
	public static StxElement parse(byte[] bytes, String charset) throws FiscalCommunicationException {
		StxElement ret;
		// The first byte is the symbol, so bytes must not be empty. Every inner piece is parsed
		// the same way and needs its own symbol byte.
		char symbol = (char)bytes[0];
		byte[] data=new byte[bytes.length-1];
		System.arraycopy(bytes, 1, data, 0, data.length);
		
		//sprawdz czy RS
		List<byte[]> tabs = splitTab(data, RS);

		// RS is tried before US, so a field containing both splits on RS, and its pieces are split
		// on US in the recursion. If nothing follows the symbol, splitTab returns no pieces, the
		// size is 0 rather than 1, and the result is an RS container with no inner elements.
		if(tabs.size() == 1) {
			//sprawdz czy US
			tabs=splitTab(data, US);
			if(tabs.size() == 1) {
				//bez podziału
				try {
					String s = new String(data, charset);
					ret = new StxElement(symbol, s);
				} catch (UnsupportedEncodingException e) {
					throw new FiscalCommunicationException("Błędne kodowanie znaków w StxElement!", e);
				}
			}
			else {
				//podział na US
				ret = new StxElement(symbol, US);
				for(byte[] subBytes : tabs) {
					ret.addInnerElement(parse(subBytes, charset));
				}
			}			
		}
		else {
			//Podział na RS
			ret = new StxElement(symbol, RS);
			for(byte[] subBytes : tabs) {
				ret.addInnerElement(parse(subBytes, charset));
			}
		}

		return ret;
	}
}
