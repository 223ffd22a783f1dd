/*
 * Stand-in for the outside WmJournalLogger, written from the project's calls only.
 */
package com.webmethods.sc.logging.log4j2.logger;

/**
 * A journal logger; the project calls nothing on it.
 */
public class WmJournalLogger {
}
