package wfr.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Joins files of a folder into one file of that folder (the scripts a page imports).
 */
public class MergeFiles {

	public static void merge(String dir, List<?> files, String out) throws IOException {
		FileOutputStream output = new FileOutputStream(new File(dir, out));
		try {
			for (Object file : files) {
				output.write(Files.readAllBytes(new File(dir, file.toString()).toPath()));
				output.write('\n');
			}
		} finally {
			output.close();
		}
	}
}
