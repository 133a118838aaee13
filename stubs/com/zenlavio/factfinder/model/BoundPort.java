// Stand-in for the management server's class (the host is not rebuilt): a port that a process pool listens on.
package com.zenlavio.factfinder.model;

public class BoundPort {
	private final String name;

	public BoundPort(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
