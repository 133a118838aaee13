// Stand-in for the management server's class (the host is not rebuilt): the graph of the live model.
package com.zenlavio.factfinder.model;

import java.util.Set;

public class ModelGraph {
	private final Set<Machine> machines;

	public ModelGraph(Set<Machine> machines) {
		this.machines = machines;
	}

	public Set<Machine> getAllMachines() {
		return machines;
	}
}
