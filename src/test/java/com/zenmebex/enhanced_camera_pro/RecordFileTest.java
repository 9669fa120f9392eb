/*
 * Pins RecordFile ordering by the timestamp at the start of the name. A suffix after the timestamp
 * compares equal, timestamped names give exactly -1, 0 or 1, and shorter or non-digit names are
 * checked only by sign.
 */
package com.zenmebex.enhanced_camera_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordFileTest {

	@Test
	public void comparesByTimestampPrefix() {
		RecordFile record = new RecordFile("20240201120000.mp4");
		assertEquals(-1, record.compareTo(new RecordFile("20240201120001.mp4")));
		assertEquals(0, record.compareTo(new RecordFile("20240201120000-b.mp4")));
		assertEquals(1, record.compareTo(new RecordFile("20240101120000.mp4")));
		assertTrue(record.compareTo(new RecordFile("2024.mp4")) > 0);
		assertTrue(record.compareTo(new RecordFile("clip-2024020112.mp4")) < 0);
	}
}
