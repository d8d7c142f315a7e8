package com.sap.xmii.Illuminator.services.admin.dependency;

import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.system.VersionInfo;

/**
 * One finding of the dependency check: a component at its installed version, the note from the
 * XMII_DEPENDENCIES table it concerns (null when none does), a message and the level at which the
 * finding is logged.
 */
public class Conflict {
	private final String component;
	private final VersionInfo currentVersion;
	private final Dependency dependency;
	private final String message;
	private final LogLevel level;

	public Conflict(String component, VersionInfo currentVersion, Dependency dependency, String message, LogLevel level) {
		this.component = component;
		this.currentVersion = currentVersion;
		this.dependency = dependency;
		this.message = message;
		this.level = level;
	}

	public String getComponent() {
		return component;
	}

	public VersionInfo getCurrentVersion() {
		return currentVersion;
	}

	public Dependency getDependency() {
		return dependency;
	}

	public String getMessage() {
		return message;
	}

	public LogLevel getLevel() {
		return level;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Component ").append(component);
		sb.append(" (").append(currentVersion).append("): ").append(message);
		if (dependency != null) {
			sb.append(" [").append(dependency).append("]");
		}
		return sb.toString();
	}
}
