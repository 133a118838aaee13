// Stand-in for the management server's class (the host is not rebuilt): the server's log.
package com.zenlavio.ms.server;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Globals {
	public static final Logger Log = LoggerFactory.getLogger("MsServer");
}
