// Stand-in for the management server's class (the host is not rebuilt): a link out of a process pool.
package com.zenlavio.factfinder.model;

public class CompositeLink {
}
