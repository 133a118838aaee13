// Stand-in for the management server's class (the host is not rebuilt): a machine of the live model, as its collector reports it.
package com.zenlavio.factfinder.model;

import com.zenlavio.util.IPv4;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Machine {
	private final String name;
	private final Set<IPv4> ips;
	private final Set<String> flags;
	private final List<ProcessPool> pools = new ArrayList<ProcessPool>();

	/** @param flags any of connected, fullvolume, recentfullvolume, incomplete */
	public Machine(String name, Set<IPv4> ips, Set<String> flags) {
		this.name = name;
		this.ips = ips;
		this.flags = flags;
	}

	public String getName() {
		return name;
	}

	public Set<IPv4> getIPs() {
		return ips;
	}

	/** @return its first IP with its name */
	public Map.Entry<IPv4, String> getIPv4NameTuple() {
		return new AbstractMap.SimpleImmutableEntry<IPv4, String>(ips.isEmpty() ? null : ips.iterator().next(), name);
	}

	public boolean isAgentDefinitelyConnected() {
		return flags.contains("connected");
	}

	public boolean isAgentFullVolume() {
		return flags.contains("fullvolume");
	}

	public boolean hasAgentBeenFullVolumeInRecentMemory() {
		return flags.contains("recentfullvolume");
	}

	public boolean hasIncompleteInfo() {
		return flags.contains("incomplete");
	}

	public List<ProcessPool> getAllProcessPools() {
		return pools;
	}
}
