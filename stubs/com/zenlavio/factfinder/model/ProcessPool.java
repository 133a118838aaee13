// Stand-in for the management server's class (the host is not rebuilt): the processes of one program on a machine.
package com.zenlavio.factfinder.model;

import com.zenlavio.factfinder.model.util.Protocol;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ProcessPool {
	private final String name;
	private final Set<Protocol> serverProtocols;
	private final List<CompositeLink> outLinks;
	private final Set<BoundPort> boundPorts;

	public ProcessPool(String name, Set<Protocol> serverProtocols, Set<Protocol> clientProtocols, Set<BoundPort> boundPorts) {
		this.name = name;
		this.serverProtocols = serverProtocols;
		this.outLinks = Collections.<CompositeLink>singletonList(new ClientCreatedLink(clientProtocols));
		this.boundPorts = boundPorts;
	}

	public String getName() {
		return name;
	}

	public Set<Protocol> getAllServerProtocols() {
		return serverProtocols;
	}

	public List<CompositeLink> getOutCompositeLinks() {
		return outLinks;
	}

	public Set<BoundPort> getTransactionalBoundPorts() {
		return boundPorts;
	}
}
