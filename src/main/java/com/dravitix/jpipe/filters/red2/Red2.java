package com.dravitix.jpipe.filters.red2;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.awk.Awk;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.js.Engine;

/**
 * The record editor: the awk script cycle over whole records, with no splitter; the record is
 * <tt>input</tt>.
 */
public class Red2 extends Awk {

	private Red2Config config;

	public Red2(Red2Config config) {
		super(null);
		setConfig(config);
	}

	/**
	 * Hands the statements on to the awk cycle.
	 */
	public void setConfig(Red2Config config) {
		this.config = config;
		AwkConfig awkConfig = new AwkConfig(config.getFilterId());
		awkConfig.setBeginStatement(config.getBeginStatement());
		awkConfig.setEndStatement(config.getEndStatement());
		awkConfig.setEOFStatement(config.getEOFStatement());
		awkConfig.setDefaultStatement(config.getDefaultStatement());
		for (int i=0; i<config.size(); i++) {
			awkConfig.addAction(config.getPattern(i), config.getAction(i));
		}
		super.setConfig(awkConfig);
	}

	public FilterConfig getConfig() {
		return config;
	}

	protected void defineInput(Engine engine, String record) {
		engine.scope.put("input", engine.scope, record);
	}
}
