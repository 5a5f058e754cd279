package com.bt.capabilities.logging.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileHelper {

	/**
	 * Returns the whole text of the file, line breaks included; the path is resolved against the
	 * working directory.
	 */
	public static String getStringFromFile(String fileName) throws IOException {
		// Bytes are decoded with the platform default charset, and the whole file is held in
		// memory.
		return new String(Files.readAllBytes(Paths.get(fileName)));
	}

}
