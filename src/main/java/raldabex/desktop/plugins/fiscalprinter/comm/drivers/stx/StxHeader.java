/*
 * Models the frame header: a numeric command id, an empty second field, and the frame number and
 * frame count, all joined with GS. getBytes writes these as decimal text, and parse reads them
 * back by field position.
 */
package raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import raldabex.desktop.plugins.fiscalprinter.comm.FiscalCommunicationException;
import raldabex.desktop.plugins.fiscalprinter.comm.FiscalPrinterException;

public class StxHeader extends Stx {
	private final int commandId;
	private final int frameNo;
	private final int maxFrameNo;

	/**
	 * Single-frame header: frame 1 of 1.
	 */
	public StxHeader(int commandId) {
		this(commandId, 1, 1);
	}
	
	public StxHeader(int commandId, int frameNo, int maxFrameNo) {
		this.commandId=commandId;
		this.frameNo=frameNo;
		this.maxFrameNo=maxFrameNo;
	}
	
	public int getCommandId() {
		return this.commandId;
	}
	
	public int getFrameNo() {
		return this.frameNo;
	}
	
	public int getMaxFrameNo() {
		return this.maxFrameNo;
	}

	@Override
	public byte[] getBytes(String charset) throws  FiscalPrinterException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Example: id 7 in frame 1 of 1 gives "7" GS GS "1" GS "1".
			out.write(Integer.toString(this.commandId).getBytes(charset));
			out.write(GS);
			out.write(GS); //pusty drugi parametr
			out.write(Integer.toString(this.frameNo).getBytes(charset));
			out.write(GS);
			out.write(Integer.toString(this.maxFrameNo).getBytes(charset));

			return out.toByteArray();
		} catch (IOException e) {
			throw new FiscalPrinterException("Brak wybranego kodowania znaków: "+charset);
		}
	}

	@Override
	public String toString() {
		return "StxHeader [commandId=" + commandId + ", frameNo=" + frameNo + ", maxFrameNo=" + maxFrameNo + "]";
	}
	
	static StxHeader parse(byte[] bytes, String charset) throws FiscalCommunicationException {
		List<byte[]> data = splitTab(bytes, GS);
		// Field 1 is skipped, a missing or empty field leaves its value at -1, and fields after
		// the fourth are ignored. Example: "7" GS GS "2" gives id 7, frame 2, count -1.
		int commandId=-1;
		int frameNo=-1;
		int maxFrameNo=-1;
		
		try {
			for(int i=0; i<data.size(); i++) {
				if(i==0 && data.get(i).length > 0) {
					commandId = Integer.parseInt(new String(data.get(i), charset));
				}
				if(i==2 && data.get(i).length > 0) {
					frameNo = Integer.parseInt(new String(data.get(i), charset));
				}
				if(i==3 && data.get(i).length > 0) {
					maxFrameNo = Integer.parseInt(new String(data.get(i), charset));
				}
			}			
		}
		catch(NumberFormatException e) {
			throw new FiscalCommunicationException("Dane przychodzące nie są liczbą!", e);
		} catch (UnsupportedEncodingException e) {
			throw new FiscalCommunicationException("Błędne kodowanie znaków!", e);
		}
		
		return new StxHeader(commandId, frameNo, maxFrameNo);
	}
}
