/*
 * Declares lookup of a WSDL string for an asset type.
 */
package com.zallador.metadata.query.api;

public interface IAssetWSDLQuery {
	public String getAssetWSDL(String assetType, IMetaStore metaStore);
}
