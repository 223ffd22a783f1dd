/*
 * Stand-in for the outside WmLoggerFactory, written from the project's calls only.
 */
package com.webmethods.sc.logging.log4j2.logger;

/**
 * Creates journal loggers.
 */
public class WmLoggerFactory {

	private static final WmLoggerFactory INSTANCE = new WmLoggerFactory();

	/**
	 * @return the factory
	 */
	public static WmLoggerFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @return a logger for the component and facility
	 */
	public WmJournalLogger create(String bundleBaseName, ClassLoader loader, String component, String facility) {
		return new WmJournalLogger();
	}
}
