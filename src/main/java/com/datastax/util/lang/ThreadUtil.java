package com.datastax.util.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Reads a child process's stream line by line into a list, handing each line to the handler when
 * there is one.
 */
public class ThreadUtil extends Thread {

	private final InputStream in;
	private final List<String> lines;
	private final ProcessStreamHandler handler;

	public ThreadUtil(InputStream in, List<String> lines, ProcessStreamHandler handler) {
		this.in = in;
		this.lines = lines;
		this.handler = handler;
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
				if (handler != null) {
					handler.handle(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
