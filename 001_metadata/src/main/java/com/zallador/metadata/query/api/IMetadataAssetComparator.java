package com.zallador.metadata.query.api;

import com.zallador.metadata.api.IMetadataAsset;

import java.util.Comparator;

/**
 * Comparator specially to sort the IMetadataAsset objects by uri via sort method
 * in Collections. 
 * @see java.util.Collections
 *
 */
public class IMetadataAssetComparator implements Comparator<IMetadataAsset> {
	
	/** 
	 * Compares the two IMetadataAsset objects in parameter by their 
	 * URI
	 * @see com.zallador.metadata.api.IMetadataAsset
	 * @return the URI comparison result; a null asset or URI sorts after every URI
	 */
	@Override
	public int compare(IMetadataAsset asset1, IMetadataAsset asset2) {
		
		boolean noUri1 = asset1 == null || asset1.getURI() == null;
		boolean noUri2 = asset2 == null || asset2.getURI() == null;
		if(noUri1 || noUri2)
			return Boolean.compare(noUri1, noUri2);
		else {
			return asset1.getURI().compareTo(asset2.getURI());
		}
		
	} //compare ends here	
}
