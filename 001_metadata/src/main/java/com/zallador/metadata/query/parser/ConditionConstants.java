/*
 * Enumerations shared by the search-condition classes: kinds of pattern, comparison operators,
 * property value types, and whether any or all conditions must match.
 */
package com.zallador.metadata.query.parser;

public class ConditionConstants  {

	public static enum PatternType{LITERAL, RELATIONSHIP, TYPE, LIST};
		
	public static enum SearchConditional{contain, doesNotContain, is, isNot, startsWith, endsWith, isGreaterThan,
		isLessThan, isInTheRange, isTrue, isFalse, exists, 
		doesNotExist, isEmpty, isNotEmpty, isAfter, isBefore};
		
	public static enum Property_XSD_Type{str_property, bool_property, int_property, float_property, date_time_property};
	public static enum MatchType{match_any, match_all};
}
