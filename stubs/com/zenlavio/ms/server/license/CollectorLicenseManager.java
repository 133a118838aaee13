// Stand-in for the management server's class (the host is not rebuilt): keeps the collector licence configuration.
package com.zenlavio.ms.server.license;

public class CollectorLicenseManager {
	private final CollectorLicenseConfiguration collectorLicenseConfiguration;

	public CollectorLicenseManager(CollectorLicenseConfiguration collectorLicenseConfiguration) {
		this.collectorLicenseConfiguration = collectorLicenseConfiguration;
	}

	public CollectorLicenseConfiguration getCollectorLicenseConfiguration() {
		return collectorLicenseConfiguration;
	}
}
