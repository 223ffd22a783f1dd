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
	 * @return the URI comparison result, or 1 if either asset or URI is null
	 */
	@Override
	public int compare(IMetadataAsset asset1, IMetadataAsset asset2) {
		
		// Any null asset or URI sorts as "greater", even compare(null, null), so this ordering is
		// not symmetric; sorting lists with null URIs can give unstable order or a
		// contract-violation error from the sort.
		if(asset1 == null || asset2 == null || asset1.getURI() == null || asset2.getURI() == null)
			return 1;
		else {
			return asset1.getURI().compareTo(asset2.getURI());
		}
		
	} //compare ends here	
}
