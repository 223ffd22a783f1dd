/*
 * Contract for publishing a computed AssetExtractionDelta; implementations report failure as
 * METException.
 */
package com.zallador.metadata.publisher.centrasite;

import com.zallador.metadata.publisher.api.METException;

public interface DeltaPublisher 
{
   void publishDelta(AssetExtractionDelta delta) throws METException;
}
