/*
 * Supplies the server base URL that callers prefix to request paths, such as "/home/loading" in
 * Loading.
 */
package com.dortalix.dunk.operation;

public class ReturnIp {

	// The system property dunk.server points runs and tests at another server.
	private String ip = System.getProperty("dunk.server", "http://203.0.113.10");

	public String getIp() {
		return this.ip;
	}
}
