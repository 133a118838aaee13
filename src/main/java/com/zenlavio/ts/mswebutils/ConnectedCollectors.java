/*
 * Serves an HTML page listing every collector license entry with the live machine it was matched
 * to, and under each one the process pools that use protocols or look like web servers. doGet
 * compiles the optional processNameRegex parameter, then pairs license entries with live machines
 * on the Swing event thread through ManageCollectorsUtils and wraps each pair in a
 * CollectorInformation. It then writes one summary row per collector and one detail row per
 * selected pool. Model text goes through escapeHtml, and every line is written through println,
 * which logs I/O errors instead of throwing them.
 */
package com.zenlavio.ts.mswebutils;

import com.zenlavio.factfinder.model.BoundPort;
import com.zenlavio.factfinder.model.ClientCreatedLink;
import com.zenlavio.factfinder.model.CompositeLink;
import com.zenlavio.factfinder.model.Machine;
import com.zenlavio.factfinder.model.ProcessPool;
import com.zenlavio.factfinder.model.util.Protocol;
import com.zenlavio.factfinder.ui.admin.collectors.ManageCollectorsUtils;
import com.zenlavio.factfinder.ui.console.ConsoleMain;
import com.zenlavio.factfinder.ui.console.SwingRmiCall;
import com.zenlavio.ms.server.Globals;
import com.zenlavio.ms.server.MsMain;
import com.zenlavio.ms.server.license.CollectorLicenseConfiguration.LicenseEntry;
import com.zenlavio.util.IPv4;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.SwingUtilities;

public class ConnectedCollectors extends HttpServlet {
	
	private final int REVISION = 27986;
	
	private static final long serialVersionUID = 1L;

	/**
	 * Pairs one license entry with the live machine it was mapped to. The machine is null when no
	 * mapping was found, and that null case drives the connection, duplicate and notes logic
	 * below.
	 */
	private static class CollectorInformation {
		private final Machine machine;
		private final LicenseEntry licenseEntry;
		private final boolean possibleDuplicateEntry;

		public CollectorInformation(LicenseEntry licenseEntry, Machine machine) {
			this.licenseEntry = licenseEntry;
			this.machine = machine;

			// an unmapped entry that still matches a live machine may be a duplicate
			boolean possibleDuplicate = false;
			// Only unmapped entries are scanned, and they are checked against the console live
			// model rather than the server model used for the mapping; with no console model the
			// flag stays false.
			if (machine == null && ConsoleMain.getConsoleLiveModel() != null) {
				for (Machine aMachine : ConsoleMain.getConsoleLiveModel().getAllMachines()) {
					if (licenseEntry.getMachineIdentityPolicy().matches(aMachine)) {
						possibleDuplicate = true;
						break;
					}
				}
			}
			this.possibleDuplicateEntry = possibleDuplicate;
		}

		/**
		 * @return true if, as far as we know, this machine should be sending full volume data
		 */
		public boolean isFullVolume() {
			return (licenseEntry.isFullVolume());
		}

		/**
		 * @return true if the machine the collector is connected
		 */
		public boolean isConnected() {
			// An entry with no mapped machine always counts as disconnected.
			if ( machine != null && machine.isAgentDefinitelyConnected())
				return true;
			return false;
		}

		/**
		 * @return true if the collector has been full volume in recent memory
		 */
		public boolean isAppExplorerAvailable() {
			if ( machine != null && machine.hasAgentBeenFullVolumeInRecentMemory())
				return true;
			return false;
		}

		public String getCollectorVersion() {
			return licenseEntry.getCollectorVersion() + " " + licenseEntry.getCollectorRevision();
		}

		public String getOSVersion() {
			return licenseEntry.getOperatingSystemVersion();
		}

		public String getIPsToString() {
			Set<IPv4> ips = getIPs();
			if (ips == null || ips.isEmpty()){
				return "";
			} else {
				String list = "<html>";
				int index = 0;
				for (IPv4 ip : ips) {
					if (index++ > 0) list= list + "<br/>";
					list= list + ip.toString();
				}
				return list;
			}
		}

		/**
		 * @param makeFullVolume true to activate the collector, false to deactivate it
		 */
		public void setFullVolume(final boolean makeFullVolume) {
			// The collector is addressed by its identity policy id, so this call does not need a
			// mapped machine.
			new SwingRmiCall(makeFullVolume ? "Activating Collector" : "Deactivating Collector") {
				public void call() throws Exception {
					ConsoleMain.getServerConnection().setOneCollectorFullVolume(licenseEntry.getMachineIdentityPolicy().getId(), makeFullVolume);
				}
			}.start();
		}

		public Machine getMachine() {
			return machine;
		}

		public Set<IPv4> getIPs() {
			return (licenseEntry.getMachineIdentityPolicy().getIPs());
		}

		public String getPrimaryDNSName() {
			return (licenseEntry.getMachineIdentityPolicy().getLastKnownName());
		}

		/**
		 * Returns the message of the first test that passes. A duplicate flag wins even over
		 * disconnection, and because isConnected needs a machine, reaching the third test means
		 * one is present. Example: a connected machine that is not full volume gets the not-active
		 * message even if its info is also incomplete.
		 */
		public String getNotes() {
			if (possibleDuplicateEntry)
				return "Entry may be a duplicate";
			else if (!isConnected())
				return "Machine not currently detected";
			else if ( machine != null && !machine.isAgentFullVolume())
				return "ZenlaVio Collector is detected, but not active.";
			else if ( machine != null && machine.hasIncompleteInfo())
				return "Restarting machine would improve collector data.";
			else
				return "Active";
		}

		public LicenseEntry getLicenseEntry() {
			return licenseEntry;
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {

		final String ms_host_name = request.getServerName();
		Pattern processNameRegex;
		try {
			// A caller-supplied pattern replaces the default; either way it must match the whole
			// pool name, because matches() is used below.
			if (request.getParameter("processNameRegex") != null)
				processNameRegex = Pattern.compile(request.getParameter("processNameRegex"));
			else processNameRegex = Pattern.compile(".*(?:Apache|httpd|IIS|Sun ONE|WebLogic|WebSphere).*");
		} catch (PatternSyntaxException e) {
			// Sends 400 with the parse error before any page output is written, while the response
			// can still be changed.
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			return;
		}

		response.setContentType("text/html");

		println(response,"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n");
		println(response,"<html><head><link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"base.css\" /></head><body class=\"default\">");

		// Filled inside run and read only after invokeAndWait returns, so the two threads never
		// use it at the same time.
		final ArrayList<CollectorInformation> collectors = new ArrayList<CollectorInformation>();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Null when the server has no live model yet; it is passed to the mapping
					// unchanged.
					Set<Machine> liveMachines = (MsMain.getServer().getLiveModel() == null ? null
							: MsMain.getServer().getLiveModel().getModelGraph().getAllMachines());
					Collection<LicenseEntry> licenseEntries = MsMain.getServer()
					.getCollectorLicenseManager().getCollectorLicenseConfiguration()
					.getLicenseEntries();
					Map<LicenseEntry, Machine> mapping = ManageCollectorsUtils
					.findLicenseEntryToMachineMapping(licenseEntries, liveMachines);

					for (LicenseEntry licenseEntry : licenseEntries) {
						// Entries the mapping left out get a null machine, so every license entry
						// still produces a row.
						collectors.add(new CollectorInformation(licenseEntry, mapping.get(licenseEntry)));
					}

				}
			});
		} catch (InterruptedException e1) {
			// Restores the interrupt flag that the exception cleared, then fails the request.
			Thread.currentThread().interrupt();
			throw new ServletException(e1);
		} catch (InvocationTargetException e1) {
			throw new ServletException(e1);
		}

		println(response,"<div class=\"section\"><h2 class=\"lvl2\">" + escapeHtml(ms_host_name) + " (" + escapeHtml(request.getLocalAddr()) + ") - Collector Information</h2>");

		println(response,"<table cellspacing=3>");
		// Nine columns: five collector columns, then process, server protocols, client protocols
		// and bound ports, which only pool rows fill.
		println(response,"<tr align=\"left\"><th>IP Address</th><th>Primary DNS Name</th><th>OS</th><th>Collector Version</th><th>Status</th><th>Process</th><th>Server TX Protocols</th><th>Client TX Protocols</th><th>Bound Ports</th></tr>");

		for (CollectorInformation collector : collectors) {

			println(response,"<tr class=\"new\">");

			println(response,
					"<td valign=\"top\">" + collector.getIPsToString() + "</td>" +
					"<td wrap valign=\"top\">" + escapeHtml(collector.getPrimaryDNSName()) + "</td>" +
					"<td valign=\"top\">" + escapeHtml(collector.getOSVersion()) + "</td>" +
					"<td nowrap valign=\"top\">" + escapeHtml(collector.getCollectorVersion()) + "</td>" +
					"<td valign=\"top\">" + collector.getNotes() + "</td><td class=\"blank\"></td><td class=\"blank\"></td><td class=\"blank\"></td></td><td class=\"blank\"></td>" );

			println(response,"</tr>");

			Machine machine = collector.getMachine();
			// Unmapped entries and machines with no pool data get no pool rows.
			if (machine != null && machine.getAllProcessPools() != null)
				for (ProcessPool pool : machine.getAllProcessPools())
				{

					// A match here is enough on its own to print the pool's row, even with no
					// protocols.
					boolean isWebServer = processNameRegex.matcher(pool.getName()).matches();

					Set<BoundPort> transPorts = pool.getTransactionalBoundPorts();
					// Names containing Launcher, or Plugin followed by any character and then pl,
					// are never web server candidates; the dot in this pattern matches any
					// character.
					if (pool.getName().matches(".*(Plugin.pl).*") || pool.getName().contains("Launcher")) {isWebServer = false;}

					// These checks only clear the flag, so pools with the excluded prefixes still
					// appear when they have protocols.
					if (pool.getName().startsWith("dmgr") || pool.getName().startsWith("nodeagent") || pool.getName().startsWith("NodeManager")) {isWebServer = false;}
					int clientProtocolCount = 0;
					int serverProtocolCount = 0;
					int boundportCount = 0;

					// The first five cells stay empty so pool rows line up under their collector
					// row.
					StringBuffer sb = new StringBuffer("<tr><td></td><td></td><td></td><td></td><td></td>" +
							"<td nowrap valign=\"top\">" + escapeHtml(pool.getName()) + "</td>" +
							"<td valign=\"top\">");

					// Sorts protocols by label, and because the comparator is the only equality
					// test, protocols with the same label collapse into one; the set is cleared
					// and reused for client protocols.
					TreeSet<Protocol> protocolSet = new TreeSet<Protocol>(new Comparator<Protocol>(){
						public int compare(Protocol o1, Protocol o2) {
							return (o1.getLabel().compareTo(o2.getLabel()));
						}
					}); 

					protocolSet.addAll(pool.getAllServerProtocols());
					for (Protocol server : protocolSet) {
						if (serverProtocolCount++ > 0) sb.append(", ");
						sb.append(escapeHtml(server.getLabel().toUpperCase()));
					}
					sb.append("</td><td>");

					protocolSet.clear();

					// Client protocols come only from outgoing links of type ClientCreatedLink;
					// other link types add nothing.
					for (CompositeLink link : pool.getOutCompositeLinks()) {
						if (link instanceof ClientCreatedLink) {
							protocolSet.addAll(((ClientCreatedLink)link).getClientProtocols());
						}
					}
					for (Protocol client : protocolSet) {
						if (clientProtocolCount++ > 0) sb.append(", ");
						sb.append(escapeHtml(client.getLabel().toUpperCase()));
					}

					sb.append("</td><td>");
					// Bound ports fill the last cell but do not count toward printing the row.
					if (transPorts.size() > 0) {
						for (BoundPort port : transPorts) {
							if (boundportCount++ > 0) sb.append(", ");
							sb.append(escapeHtml(port.getName()));
						}
					}

					sb.append("</td></tr>");

					// Example: a pool with no protocols that does not match the regex is dropped
					// and its buffer discarded.
					if (clientProtocolCount > 0 || serverProtocolCount > 0 || isWebServer)
						println(response,sb.toString());
				}
		}
		println(response,"</table></div>");

		println(response,"</body></html>");

	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	}

	/**
	 * Writes one line to the response, logging any I/O error.
	 */
	protected void println(HttpServletResponse response, String s) {
		// Uses the response writer, so this servlet must not also call getOutputStream on the same
		// response.
		try {
			response.getWriter().println(s);
		} catch (IOException e) {
			Globals.Log.error(e.toString());
		}
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities, and String.valueOf turns null
	 * into the text "null". Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String s) {
		String text = String.valueOf(s);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

}
