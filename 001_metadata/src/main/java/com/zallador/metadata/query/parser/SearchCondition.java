/*
 * Common type for search conditions, each reporting its PatternType.
 */
package com.zallador.metadata.query.parser;

import com.zallador.metadata.query.parser.ConditionConstants.PatternType;

public interface SearchCondition {
	public PatternType getPatternType();
}
