/*
 * Empty marker interface; it declares no methods for implementers to supply.
 */
package com.zallador.metadata.query.api;

public interface IMetadataResultSet {
}
