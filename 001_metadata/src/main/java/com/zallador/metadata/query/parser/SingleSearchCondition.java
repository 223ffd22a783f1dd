package com.zallador.metadata.query.parser;

/* 
 * SingleSearchCondition contains all the information of a single search condition. 
 * It consists of a property and a pattern. The property belonging to the condition can be set and retrieved. 
 * There are two kinds of pattern, relationships to assets and literals (simple text). 
 * 
 * Description of Hierarchy is as follows:	SingleSearchCondition contains
 * 												Pattern
 * 
 *											Pattern implemented by AssetPattern and LiteralPattern:
 *											
 *											AssetPattern (Assets)
 *												
 *											LiteralPattern (Literals)
 * 
 */
public class SingleSearchCondition implements SearchCondition

{
	/**
	 * Must be non-null before setPattern(AssetPattern) runs, since that method calls equals on it.
	 */
	private String mPropertyName;	// Name of property 
	
	/**
	 * Holds either a LiteralPattern or an AssetPattern; patternType records which, and the two are
	 * always set together by the setPattern methods.
	 */
	private Pattern pattern;		// only want pattern for THIS property.
	
	/**
	 * Stays null when only the one-argument constructor was used and no setPattern call has
	 * followed.
	 */
	private ConditionConstants.PatternType patternType;
	
	// Constructors
	
	
	public SingleSearchCondition(String propertyName)
	{
		mPropertyName=propertyName;
	}

	/**
	 * Constructor for literals
	 * @param propertyName
	 * @param literalPattern
	 */
	public SingleSearchCondition(String propertyName, LiteralPattern literalPattern)
	{
		// set property and pattern
		mPropertyName=propertyName;
		// use set method to store the literal pattern
		setPattern(literalPattern);
	}

	/**
	 * Constructor for assets
	 * @param propertyName
	 * @param assetPattern
	 */
	public SingleSearchCondition(String propertyName, AssetPattern assetPattern)
	{
		mPropertyName=propertyName;						// set property
		setPattern(assetPattern);								// use set method to store the asset pattern
	}

	
	/**
	 * Access method for patternType
	 * @return 
	 */
	@Override
	public ConditionConstants.PatternType getPatternType() {return patternType;}
	
	/**
	 * Set the pattern for a literal and indicate patternType
	 */
	public void setPattern(LiteralPattern condition) 
			{ pattern = condition;patternType=ConditionConstants.PatternType.LITERAL;}
	
	/**
	 * Set the pattern for an asset, and indicate patternType
	 */
	public void setPattern(AssetPattern condition) 
	{ 
		// Pattern and type are set here before the rdf:type check, so a later change of property
		// name does not change patternType; set the name first, then the pattern.
		pattern = condition;
		patternType = ConditionConstants.PatternType.RELATIONSHIP;	// this relationship
		// if the property is rdf:type, this is a type condition
		final String TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
		// A null property name throws NullPointerException here, so an asset pattern needs a
		// non-null property first.
		if (mPropertyName.equals(TYPE))  
		{
			// An asset pattern on the rdf:type property is a TYPE condition, not a RELATIONSHIP
			// one; literal patterns are never promoted this way.
			patternType=ConditionConstants.PatternType.TYPE; 
		}
	}

	
	
	// Any pattern
	public Pattern getPattern() {return pattern;}

	/**
	 * Changing the name does not recompute patternType; call setPattern again if the rdf:type test
	 * must apply to the new name.
	 */
	public void setPropertyName(String prName) 	{ mPropertyName = prName;}
	public String getPropertyName() { return mPropertyName; }

	

}
