// Stand-in for the host's version record.
package com.drametia.atom.constants.application;

public class VersionInfo {

	private final String version;
	private final String guid;

	public VersionInfo(String version, String guid) {
		this.version = version;
		this.guid = guid;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * The first three parts of the version, e.g. 4.1.5 of 4.1.5.20260801.
	 */
	public String getSimpleVersion() {
		String[] parts = version.split("\\.");
		return String.join(".", java.util.Arrays.copyOf(parts, Math.min(3, parts.length)));
	}

	public String getGuid() {
		return guid;
	}
}
