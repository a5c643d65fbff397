/*
 * Checks ReceiveDataParser's framing against its shared static buffer. setUp empties the buffer
 * before each test, so bytes left over from another test cannot complete a frame. Each init(buf,
 * len) call appends only the first len bytes of buf.
 */
package com.yf.tvclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

	@Before
	public void setUp() {
		Helper.ReceiveDataParser.init();
	}

	@Test
	public void frameSplitOverReadsIsJoined() {
		// A 4-byte length of 3 followed by the 3-byte payload 0x70 '1' '0'; the first read
		// delivers only 2 bytes of the length.
		byte[] frame = {0, 0, 0, 3, 0x70, '1', '0'};
		Helper.ReceiveDataParser.init(frame, 2);
		assertNull(Helper.ReceiveDataParser.parseReceiveData());
		byte[] rest = {0, 3, 0x70, '1', '0'};
		// These 4 bytes complete the length (3) but bring only 2 of the 3 payload bytes: 6
		// buffered minus 4 is 2, which is less than 3, so the result is still null.
		Helper.ReceiveDataParser.init(rest, 4);
		assertNull(Helper.ReceiveDataParser.parseReceiveData());
		Helper.ReceiveDataParser.init(new byte[] {'0'}, 1);
		assertArrayEquals(new byte[] {0x70, '1', '0'}, Helper.ReceiveDataParser.parseReceiveData());
		assertNull(Helper.ReceiveDataParser.parseReceiveData());
	}

	@Test
	public void severalFramesInOneReadComeOutInOrder() {
		// Two whole frames, then the first two bytes of a third length, which stay buffered.
		byte[] read = {0, 0, 0, 1, 0x01, 0, 0, 0, 2, 0x41, 'a', 0, 0};
		Helper.ReceiveDataParser.init(read, read.length);
		assertArrayEquals(new byte[] {0x01}, Helper.ReceiveDataParser.parseReceiveData());
		assertArrayEquals(new byte[] {0x41, 'a'}, Helper.ReceiveDataParser.parseReceiveData());
		assertNull(Helper.ReceiveDataParser.parseReceiveData());
		// The buffered 0,0 joined with 0,1 read as a length of 1, followed by the payload 0x40.
		Helper.ReceiveDataParser.init(new byte[] {0, 1, 0x40}, 3);
		assertArrayEquals(new byte[] {0x40}, Helper.ReceiveDataParser.parseReceiveData());
	}
}
