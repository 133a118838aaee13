// Stand-in for the management server's class (the host is not rebuilt): a dotted IPv4 address.
package com.zenlavio.util;

public class IPv4 {
	private final String address;

	public IPv4(String address) {
		this.address = address;
	}

	public boolean equals(Object o) {
		return o instanceof IPv4 && address.equals(o.toString());
	}

	public int hashCode() {
		return address.hashCode();
	}

	public String toString() {
		return address;
	}
}
