// Stand-in for the management server's class (the host is not rebuilt): how a licence entry knows its machine.
package com.zenlavio.ms.server.license;

import com.zenlavio.factfinder.model.Machine;
import com.zenlavio.util.IPv4;

import java.util.Collections;
import java.util.Set;

public class MachineIdentityPolicy {
	private final String id;
	private final String lastKnownName;
	private final Set<IPv4> ips;

	public MachineIdentityPolicy(String id, String lastKnownName, Set<IPv4> ips) {
		this.id = id;
		this.lastKnownName = lastKnownName;
		this.ips = ips;
	}

	public String getId() {
		return id;
	}

	public Set<IPv4> getIPs() {
		return ips;
	}

	public String getLastKnownName() {
		return lastKnownName;
	}

	/** @return true when the machine has the same name, ignoring case, or an IP in common */
	public boolean matches(Machine machine) {
		return lastKnownName.equalsIgnoreCase(machine.getName()) || !Collections.disjoint(ips, machine.getIPs());
	}
}
