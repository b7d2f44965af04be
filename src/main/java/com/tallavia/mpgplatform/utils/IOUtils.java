/*
 * Converts between UTF-8 text and byte streams or files, closing the stream or file it was given
 * even when reading or writing throws.
 */
package com.tallavia.mpgplatform.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	/** Reads the stream to its end as UTF-8 and closes it. */
	public static String readStreamToString(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * FileOutputStream creates the file or truncates an existing one, so afterwards the file holds
	 * exactly the text's bytes.
	 */
	public static void writeStringToFile(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
