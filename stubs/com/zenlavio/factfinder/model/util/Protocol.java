// Stand-in for the management server's class (the host is not rebuilt): a protocol, known by its label.
package com.zenlavio.factfinder.model.util;

public class Protocol {
	private final String label;

	public Protocol(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
