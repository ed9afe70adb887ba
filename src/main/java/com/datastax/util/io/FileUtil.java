/*
 * Reads whole files into UTF-8 strings and writes strings to files as UTF-8, rethrowing I/O
 * failures as UncheckedIOException so callers need no checked handling.
 */
package com.datastax.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {

	public static String readFileString(String path) {
		return readFile(Paths.get(path).toFile());
	}

	public static String readFile(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void writeFile(File file, String content, boolean append) {
		// With append false the file is truncated first; the stream is closed even when the write
		// fails.
		try (OutputStream out = new FileOutputStream(file, append)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
