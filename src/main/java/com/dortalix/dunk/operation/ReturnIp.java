package com.dortalix.dunk.operation;

public class ReturnIp {

	private String ip = "http://203.0.113.10";

	public String getIp() {
		return this.ip;
	}
}
