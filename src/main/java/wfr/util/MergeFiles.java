package wfr.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Joins files of a folder into one file of that folder (the scripts a page imports).
 */
public class MergeFiles {

	/** Reads all the files before it writes the joined one, which may be one of them. */
	public static void merge(String dir, List<?> files, String out) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		for (Object file : files) {
			output.write(Files.readAllBytes(new File(dir, file.toString()).toPath()));
			output.write('\n');
		}
		Files.write(new File(dir, out).toPath(), output.toByteArray());
	}
}
