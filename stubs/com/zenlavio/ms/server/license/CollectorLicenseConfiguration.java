// Stand-in for the management server's class (the host is not rebuilt): the licence entries of the collectors.
package com.zenlavio.ms.server.license;

import java.util.List;

public class CollectorLicenseConfiguration {
	private final List<LicenseEntry> licenseEntries;

	public CollectorLicenseConfiguration(List<LicenseEntry> licenseEntries) {
		this.licenseEntries = licenseEntries;
	}

	public List<LicenseEntry> getLicenseEntries() {
		return licenseEntries;
	}

	public static class LicenseEntry {
		private final MachineIdentityPolicy machineIdentityPolicy;
		private final String operatingSystemVersion;
		private final String collectorVersion;
		private final String collectorRevision;
		private boolean fullVolume;

		public LicenseEntry(MachineIdentityPolicy machineIdentityPolicy, String operatingSystemVersion, String collectorVersion, String collectorRevision) {
			this.machineIdentityPolicy = machineIdentityPolicy;
			this.operatingSystemVersion = operatingSystemVersion;
			this.collectorVersion = collectorVersion;
			this.collectorRevision = collectorRevision;
		}

		public MachineIdentityPolicy getMachineIdentityPolicy() {
			return machineIdentityPolicy;
		}

		public boolean isFullVolume() {
			return fullVolume;
		}

		public void setFullVolume(boolean fullVolume) {
			this.fullVolume = fullVolume;
		}

		public String getCollectorVersion() {
			return collectorVersion;
		}

		public String getCollectorRevision() {
			return collectorRevision;
		}

		public String getOperatingSystemVersion() {
			return operatingSystemVersion;
		}
	}
}
