// Stand-in for the management server (the host is not rebuilt): it loads its live model and licence
// entries from a model file (format in README.md) and serves the three servlets in Jetty.
package com.zenlavio.ms.server;

import com.zenlavio.factfinder.model.BoundPort;
import com.zenlavio.factfinder.model.LiveModel;
import com.zenlavio.factfinder.model.Machine;
import com.zenlavio.factfinder.model.ModelGraph;
import com.zenlavio.factfinder.model.ProcessPool;
import com.zenlavio.factfinder.model.util.Protocol;
import com.zenlavio.ms.server.license.CollectorLicenseConfiguration;
import com.zenlavio.ms.server.license.CollectorLicenseConfiguration.LicenseEntry;
import com.zenlavio.ms.server.license.CollectorLicenseManager;
import com.zenlavio.ms.server.license.MachineIdentityPolicy;
import com.zenlavio.ts.mswebutils.ConnectedCollectors;
import com.zenlavio.ts.mswebutils.DelimitedPluginReport;
import com.zenlavio.ts.mswebutils.GetClientInfo;
import com.zenlavio.util.IPv4;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class MsMain {
	private static MsMain server;
	private final LiveModel liveModel;
	private final CollectorLicenseManager collectorLicenseManager;

	private MsMain(LiveModel liveModel, CollectorLicenseManager collectorLicenseManager) {
		this.liveModel = liveModel;
		this.collectorLicenseManager = collectorLicenseManager;
	}

	public static MsMain getServer() {
		return server;
	}

	public LiveModel getLiveModel() {
		return liveModel;
	}

	public CollectorLicenseManager getCollectorLicenseManager() {
		return collectorLicenseManager;
	}

	public void setOneCollectorFullVolume(String id, boolean fullVolume) {
		for (LicenseEntry entry : collectorLicenseManager.getCollectorLicenseConfiguration().getLicenseEntries()) {
			if (entry.getMachineIdentityPolicy().getId().equals(id))
				entry.setFullVolume(fullVolume);
		}
	}

	/**
	 * Loads the model file, then serves the servlets and src/main/webapp on the port (0 picks a free one).
	 */
	public static Server start(String modelFile, int port) throws Exception {
		Map<String, Machine> machines = new LinkedHashMap<String, Machine>();
		List<LicenseEntry> entries = new ArrayList<LicenseEntry>();
		for (String line : Files.readAllLines(Paths.get(modelFile))) {
			String[] f = line.split("\\|", -1);
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			} else if (f[0].equals("machine") && f.length == 4) {
				machines.put(f[1], new Machine(f[1], set(f[2], IPv4::new), set(f[3], String::valueOf)));
			} else if (f[0].equals("pool") && f.length == 6 && machines.containsKey(f[1])) {
				machines.get(f[1]).getAllProcessPools().add(new ProcessPool(f[2], set(f[3], Protocol::new), set(f[4], Protocol::new), set(f[5], BoundPort::new)));
			} else if (f[0].equals("license") && f.length == 7) {
				entries.add(new LicenseEntry(new MachineIdentityPolicy(f[1], f[2], set(f[3], IPv4::new)), f[4], f[5], f[6]));
			} else {
				throw new IOException(modelFile + ": bad line: " + line);
			}
		}
		server = new MsMain(new LiveModel(new ModelGraph(new LinkedHashSet<Machine>(machines.values()))),
				new CollectorLicenseManager(new CollectorLicenseConfiguration(entries)));

		ServletContextHandler context = new ServletContextHandler();
		context.setResourceBase("src/main/webapp");
		context.addServlet(ConnectedCollectors.class, "/ConnectedCollectors");
		context.addServlet(DelimitedPluginReport.class, "/DelimitedPluginReport");
		context.addServlet(GetClientInfo.class, "/GetClientInfo");
		context.addServlet(DefaultServlet.class, "/");
		Server jetty = new Server(port);
		jetty.setHandler(context);
		jetty.start();
		return jetty;
	}

	private static <T> Set<T> set(String field, Function<String, T> make) {
		Set<T> set = new LinkedHashSet<T>();
		for (String item : field.split(","))
			if (!item.trim().isEmpty())
				set.add(make.apply(item.trim()));
		return set;
	}

	public static void main(String[] args) throws Exception {
		start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080).join();
	}
}
