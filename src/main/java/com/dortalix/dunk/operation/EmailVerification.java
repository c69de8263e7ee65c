/*
 * Holds one string given at construction and tests the whole of it against an address pattern; per
 * the tests, "lan@dunk" fails without a dotted top level.
 */
package com.dortalix.dunk.operation;

import java.util.regex.Pattern;

public class EmailVerification {
	private String email = null;

	public EmailVerification(String str) {
		this.email = str;
	}

	/**
	 * True for name@domain.tld: a name, one @, a domain of one or more dotted parts and a top
	 * level of at least two letters.
	 */
	public boolean Is() {
		return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}", this.email);
	}
}
