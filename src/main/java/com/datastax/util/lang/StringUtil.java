package com.datastax.util.lang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class StringUtil {

	/**
	 * The text between the first open and the next close after it, e.g. "${output}._2[1]" gives "2"
	 * between "${output}._" and "[", and "1" between "[" and "]".
	 */
	public static String substringIndent(String text, String open, String close) {
		int start = text.indexOf(open) + open.length();
		return text.substring(start, text.indexOf(close, start));
	}

	/**
	 * The text between the last open and the last close.
	 */
	public static String substringIndentLast(String text, String open, String close) {
		return text.substring(text.lastIndexOf(open) + open.length(), text.lastIndexOf(close));
	}

	/**
	 * Reads the stream to its end as UTF-8; a null stream gives null.
	 */
	public static String streamToString(InputStream in) {
		if (in == null) {
			return null;
		}
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
