// Stand-in for the host's regex wrapper: hands on to java.util.regex.
package com.zoho.security.api.wrapper;

import java.util.regex.Pattern;

public class PatternMatcherWrapper {

	private final Pattern pattern;

	public PatternMatcherWrapper(String regex) {
		this.pattern = Pattern.compile(regex);
	}

	// True when the whole input matches.
	public boolean matches(String input) {
		return pattern.matcher(input).matches();
	}

	// True when the pattern occurs anywhere in the input.
	public boolean find(String input) {
		return pattern.matcher(input).find();
	}
}
