package raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunicationException;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalPrinterException;

/**
 * Whole frame: STX, header, FS, data, a four-character checksum, ETX. The checksum is the sum of
 * the bytes from the header to the end of the data, modulo 0x10000, as four uppercase hex digits,
 * so it never holds ETX. StxData.parse drops those four bytes.
 */
public class StxFrame extends Stx {
	private final StxHeader header;
	private final StxData data;
	
	public StxFrame(StxHeader header, StxData data) {
		this.header=header;
		this.data=data;
	}
	
	public StxData getData() {
		return this.data;
	}

	@Override
	public byte[] getBytes(String charset) throws FiscalPrinterException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(STX);
		out.writeBytes(this.header.getBytes(charset));
		out.write(FS);
		out.writeBytes(this.data.getBytes(charset));
		byte[] body = out.toByteArray();
		out.writeBytes(checksum(body, 1, body.length));
		out.write(ETX);
		return out.toByteArray();
	}

	@Override
	public String toString() {
		return "StxFrame [header=" + header + ", data=" + data + "]";
	}
	
	private static byte[] checksum(byte[] bytes, int from, int to) {
		int sum=0;
		for(int i=from; i<to; i++) sum += bytes[i] & 0xFF;
		return String.format("%04X", sum & 0xFFFF).getBytes(StandardCharsets.US_ASCII);
	}
	
	/**
	 * Takes the bytes between STX and ETX: header, FS, data and checksum.
	 */
	public static StxFrame parse(byte[] bytes, String charset) throws FiscalCommunicationException {
		int fs=0;
		while(fs < bytes.length && bytes[fs] != FS) fs++;
		int end = bytes.length-4;
		if(end <= fs) {
			throw new FiscalCommunicationException("Błędna ramka odpowiedzi!");
		}
		if(!Arrays.equals(checksum(bytes, 0, end), Arrays.copyOfRange(bytes, end, bytes.length))) {
			throw new FiscalCommunicationException("Błędna suma kontrolna ramki!");
		}
		return new StxFrame(StxHeader.parse(Arrays.copyOfRange(bytes, 0, fs), charset),
				StxData.parse(Arrays.copyOfRange(bytes, fs+1, bytes.length), charset));
	}
}
