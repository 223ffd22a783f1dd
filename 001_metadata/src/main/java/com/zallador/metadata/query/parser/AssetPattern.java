package com.zallador.metadata.query.parser;

import com.zallador.metadata.query.api.IQueryConstants;

/**
 * Matches assets of one type, filtered by a condition list, and can be negated to match assets of
 * any other type.
 */
public class AssetPattern implements Pattern{
	private String assetType;
    private ConditionList conditions;
    private boolean isNegated;

    public AssetPattern(String assetType) {
        this(assetType, new ConditionList());
    }

    public AssetPattern(IQueryConstants.ISearchTypes assetType)
    {
        // The search type is stored only in its mapped string form, so getAssetType never returns
        // the enum.
        this(SearchTypeMapper.searchTypeToJAXRType(assetType), new ConditionList());
    }

    public AssetPattern(IQueryConstants.ISearchTypes assetType, ConditionList conditions)
    {
        this(SearchTypeMapper.searchTypeToJAXRType(assetType), conditions);
    }

    public AssetPattern(String assetType, ConditionList conditions)
    {
        this.assetType = assetType;
        this.conditions = conditions;
        // A new pattern is positive: it matches assets of assetType.
        isNegated = false;
    }

    public void setAssetType(IQueryConstants.ISearchTypes assetType)
    {
        this.assetType = SearchTypeMapper.searchTypeToJAXRType(assetType);
    }


    public void setAssetType(String assetType)
    {
        this.assetType = assetType;
    }

    public String getAssetType()
    {
        return assetType;
    }

    public void setConditionsList(ConditionList conditions)
    {
        this.conditions = conditions;
    }
    
    public ConditionList getConditionsList()
    {
        return conditions;
    }

    /**
     * Determines if the assets should have a type specified by 
     * <code>getAssetType</code> or not.
     * @param isType if true, asset should be of assetType, otherwise asset 
     * should have a type other than assetType.
     */
    public void setIsOfType(boolean isType)
    {
        // Stored inverted, so isOfType is always the opposite of the internal flag.
        isNegated = !isType;
    }

    /**
     * is the pattern looking for assets with this pattern's assetType, or not.
     */
    public boolean isOfType()
    {
        return !isNegated;
    }

}
