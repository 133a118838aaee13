// Stand-in for the management server's class (the host is not rebuilt): maps licence entries to live machines.
package com.zenlavio.factfinder.ui.admin.collectors;

import com.zenlavio.factfinder.model.Machine;
import com.zenlavio.ms.server.license.CollectorLicenseConfiguration.LicenseEntry;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ManageCollectorsUtils {

	/**
	 * @return each entry to the first live machine that it matches and that no earlier entry took
	 */
	public static Map<LicenseEntry, Machine> findLicenseEntryToMachineMapping(Collection<LicenseEntry> entries, Set<Machine> liveMachines) {
		Map<LicenseEntry, Machine> mapping = new HashMap<LicenseEntry, Machine>();
		if (liveMachines == null)
			return mapping;
		for (LicenseEntry entry : entries) {
			for (Machine machine : liveMachines) {
				if (!mapping.containsValue(machine) && entry.getMachineIdentityPolicy().matches(machine)) {
					mapping.put(entry, machine);
					break;
				}
			}
		}
		return mapping;
	}
}
