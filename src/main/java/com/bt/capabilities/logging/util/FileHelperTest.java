/*
 * Checks that FileHelper can be constructed, that it reads a non-empty build.xml from the working
 * directory, and that it throws for a file that does not exist.
 */
package com.bt.capabilities.logging.util;

import junit.framework.TestCase;

public class FileHelperTest extends TestCase {

	public void testInstantiate() throws Exception {
		assertNotNull(new FileHelper());
	}

	public void testReadFile() throws Exception {
		assertTrue(FileHelper.getStringFromFile("build.xml").length() > 0);
	}

	public void testFileNotFound() throws Exception {
		try {
			FileHelper.getStringFromFile("IdontExist.xml");
			fail();
		} catch (Exception e) {
			// We expect an exception
		}
	}

}
