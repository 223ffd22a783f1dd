/*
 * Extends MetadataAsset with a CentraSite registry UUID, stored as given and null until setUUID is
 * called.
 */
package com.zallador.metadata.api.centrasite;

import com.zallador.metadata.api.MetadataAsset;

public class CentraSiteMetadataAsset
    extends MetadataAsset
{
    protected String m_uuid = null;

    public void setUUID( String uuid )
    {
        this.m_uuid = uuid;
    }

    public String getUUID( )
    {
        return this.m_uuid;
    }
}
