package raldabex.desktop.plugins.fiscalprinter.comm.drivers.stx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StxFrameTest {
	@Test
	void roundTripsAFrame() throws Exception {
		assertArrayEquals("\u00023\u001d\u001d1\u001d1\u001cXMR01FF\u0003".getBytes("CP1250"),
				new StxFrame(new StxHeader(3), new StxData(StxCommand.READ_MAC_ADDR)).getBytes("CP1250"));
		
		StxElement item = new StxElement('G', Stx.RS);
		item.addInnerElement(new StxElement('A', "Koszulka żółta"));
		item.addInnerElement(new StxElement('B', "A"));
		StxData data = new StxData(StxCommand.SALE_ITEM);
		data.addElement(item);
		StxFrame frame = new StxFrame(new StxHeader(42), data);
		byte[] bytes = frame.getBytes("CP1250");
		
		StxFrame parsed = StxFrame.parse(Arrays.copyOfRange(bytes, 1, bytes.length-1), "CP1250");
		assertEquals(frame.toString(), parsed.toString());
	}
}
