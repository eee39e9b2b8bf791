/*
 * Holds the control bytes of the STX framing and the byte helpers shared by its subclasses. Each
 * subclass turns a header, a command payload or one payload element into bytes through getBytes.
 * Their parse methods cut incoming bytes into fields with splitTab.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import raldabex.desktop.plugins.fiscalprinter.comm.FiscalPrinterException;

public abstract class Stx {
	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;
	
	public static final byte FS = 0x1C;
	public static final byte GS = 0x1D;
	public static final byte RS = 0x1E;
	public static final byte US = 0x1F;
	
	public static final char NUM_SEPARATOR = ',';
	
	public abstract byte[] getBytes(String charset) throws FiscalPrinterException;
	
	/**
	 * Splits at every delimiter byte and keeps empty pieces. For example, {'a',GS,'b'} gives "a"
	 * and "b", while {'a',GS} gives "a" and an empty piece. An empty array gives an empty list.
	 */
	protected static List<byte[]> splitTab(byte[] tab, byte delimiter) {
		List<byte[]> ret = new ArrayList<>();
		
		int lastIndex = 0;
		
		for(int i=0; i<tab.length; i++) {
			if(tab[i] == delimiter) {
				ret.add(Arrays.copyOfRange(tab, lastIndex, i));
				lastIndex = i+1;
			}
			if(i == (tab.length - 1)) {
				ret.add(Arrays.copyOfRange(tab, lastIndex, i+1));
			}
		}
		
		return ret;
	}
	
	/**
	 * Prints bytes outside 0x20..0x7E as hex and printable bytes as characters, putting a space
	 * between a hex run and the text after it, and ends the line after each ETX.
	 */
	public static void printTab(byte[] bytes) {
		boolean wasHex=false;
		
		for(byte b : bytes) {
			if((b < 0x20) || (b > 0x7E)) {				
				int bb = b & 0xFF;
				System.out.print(" 0x"+Integer.toHexString(bb));
				wasHex=true;
			}
			else {
				if(wasHex) {
					wasHex=false;
					System.out.print(' ');
				}
				char bb = (char)b;				
				System.out.print(bb);
			}
			if(b == ETX) {
				System.out.println();
			}
		}
	}
}
