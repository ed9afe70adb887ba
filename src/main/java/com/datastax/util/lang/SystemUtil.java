package com.datastax.util.lang;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SystemUtil {

	/**
	 * This machine's host name, or "localhost" when it cannot be found.
	 */
	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}
}
