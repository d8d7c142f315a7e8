/*
 * Maps runner names to node runner classes and their default log levels. getRunnerType resolves a
 * name case-insensitively and falls back to DEFAULT for null, empty or unmatched names, while
 * getRunner builds a new runner on each call.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.bls.engine.runners.AdvancedDebugRunner;
import com.sap.xmii.bls.engine.runners.BasicDebugRunner;
import com.sap.xmii.bls.engine.runners.ProductionRunner;

import java.util.ArrayList;
import java.util.List;

public enum RunnerType {
	DEFAULT(ProductionRunner.class, "DEFAULT", LogLevel.DISABLE),
	BASIC_DEBUG(BasicDebugRunner.class, TransactionConstants.LOG_TRACE, LogLevel.DEBUG),
	ADVANCED_DEBUG(AdvancedDebugRunner.class, "ADVANCED", LogLevel.DEBUG);
	
	private final Class<? extends INodeRunner> runner;
	private final String name;
	private final LogLevel level;
	
	RunnerType(Class<? extends INodeRunner> runner, String name, LogLevel level) {
		this.name = name;
		this.runner = runner;
		this.level = level;
	}
	
	public INodeRunner getRunner() {
		try {
			// newInstance needs an accessible no-argument constructor; any failure here yields a
			// ProductionRunner instead of an exception.
			return this.runner.newInstance();
		} catch (Exception e) {
			return new ProductionRunner();
		}
	}
	
	public LogLevel getDefaultLogLevel() {
		return this.level;
	}
	
	public static RunnerType getRunnerType(String name) {
		// Example: "tracedebug" matches BASIC_DEBUG because its name is TRACEDEBUG, "advanced"
		// matches ADVANCED_DEBUG, and null, "" or "x" all give DEFAULT.
		if (name == null || name.equals("")) {
			return RunnerType.DEFAULT;
		}
		for(RunnerType levels: values()) {
			if(name.equalsIgnoreCase(levels.name))
				return levels;
		}
		return RunnerType.DEFAULT;
	}
	
	/**
	 * Names come back in declaration order: DEFAULT, TRACEDEBUG, ADVANCED.
	 */
	public static final String[] getNames() {
		List<String> names = new ArrayList<String>();
		for(RunnerType level : values()) {
			names.add(level.name);
		}
		return names.toArray(new String[0]);
	}
}
