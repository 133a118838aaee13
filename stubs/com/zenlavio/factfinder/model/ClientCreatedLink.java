// Stand-in for the management server's class (the host is not rebuilt): a link that the pool opened as a client.
package com.zenlavio.factfinder.model;

import com.zenlavio.factfinder.model.util.Protocol;

import java.util.Set;

public class ClientCreatedLink extends CompositeLink {
	private final Set<Protocol> clientProtocols;

	public ClientCreatedLink(Set<Protocol> clientProtocols) {
		this.clientProtocols = clientProtocols;
	}

	public Set<Protocol> getClientProtocols() {
		return clientProtocols;
	}
}
