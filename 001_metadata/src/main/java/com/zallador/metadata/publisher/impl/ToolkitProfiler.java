/*
 * Times and counts named actions in static maps shared by every caller, with no per-instance
 * state. A timing must follow the order start, then stop, then getTimeInSeconds for the same
 * action name. Counters grow one at a time and are handed out once: reading a counter also clears
 * it.
 */
package com.zallador.metadata.publisher.impl;

import java.util.HashMap;
import java.util.Map;

public class ToolkitProfiler {
	// action names
	public static final String GET_STATEMENTS_WITH_OBJECT = "GetStatementsWithObject";
	public static final String GET_INDIVIDUAL = "GetIndividual";
	public static final String GET_CONCEPT = "GetConcept";
	public static final String GET_RELATION = "GetRelation";
	public static final String GET_STATEMENTS_WITH_SUBJECT = "GetStatementsWithSubject";
	public static final String CREATE_INDIVIDUAL = "CreateIndividual";
	public static final String REMOVE_INDIVIDUAL = "RemoveIndividual";
	public static final String ADD_STATEMENT = "AddStatement";
	public static final String REMOVE_STATEMENT = "RemoveStatement";
	public static final String ADD_INDIVDIUAL_CONCEPT = "AddIndividualConcept";
	public static final String REMOVE_INDIVIDUAL_CONCEPT = "RemoveIndividualConcept";
	
	
	/**
	 * Under one key this holds the start timestamp until stop runs, then the elapsed milliseconds.
	 */
	private static Map<String, Long> timers = new HashMap<String, Long>();
	private static Map<String, Integer> counters = new HashMap<String, Integer>();
	
	public static void start(String actionName) {
		Long start = System.currentTimeMillis();
		timers.put(actionName, start);
	}
	
	/**
	 * If start was never called for this name, the lookup gives null and unboxing it in the
	 * subtraction throws NullPointerException.
	 */
	public static Long stop(String actionName) {
		Long stop = System.currentTimeMillis();
		Long start = timers.get(actionName);
		timers.put(actionName, stop - start);
		return timers.get(actionName);
	}
	
	/**
	 * Start at 1000 and stop at 3500 store 2500, which this returns as 2.5.
	 */
	public static double getTimeInSeconds(String actionName) {
		return ((double)timers.get(actionName) / 1000d);
	}
	
	/**
	 * An unseen action begins at zero, so its first call stores 1.
	 */
	public static void increaseCount(String actionName) {
		Integer count = counters.get(actionName);
		if (null == count) {
			count = new Integer(0);
		}
		count++;
		counters.put(actionName, count);
	}
	
	/**
	 * Because the entry is removed, a second call returns null until increaseCount runs again.
	 */
	public static Integer getCounter(String actionName) {
		return counters.remove(actionName);
	}
}
