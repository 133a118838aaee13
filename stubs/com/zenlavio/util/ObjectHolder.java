// Stand-in for the management server's class (the host is not rebuilt): holds one object.
package com.zenlavio.util;

public class ObjectHolder {
	private Object value;

	public void set(Object value) {
		this.value = value;
	}

	public Object get() {
		return value;
	}
}
