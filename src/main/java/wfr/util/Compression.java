package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Compressed files.
 */
public class Compression {

	/** Writes the uncompressed content of the gzip file in to the file out. */
	public static void gzipExtract(File in, File out) throws IOException {
		InputStream fileInput = new FileInputStream(in);
		InputStream input;
		try {
			input = new GZIPInputStream(fileInput);
		} catch (IOException | RuntimeException e) {
			fileInput.close();
			throw e;
		}
		try {
			OutputStream output = new FileOutputStream(out);
			try {
				input.transferTo(output);
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}
}
