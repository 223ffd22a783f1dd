/*
 * Builds a DeltaPublisher by reflection from the Class stored in the parameter map, passing that
 * same map to the class's one-argument Map constructor.
 */
package com.zallador.metadata.publisher.centrasite;

import com.zallador.metadata.publisher.api.METException;

import java.lang.reflect.Constructor;
import java.util.Map;

public class DeltaPublisherFactory {
	
	public static final String DELTA_PUBLISHER_CLASS = "delta.publisher.class";
	
	public static DeltaPublisher getDeltaPublisher(Map parameters) throws METException
	{		
		DeltaPublisher publisher = null;
		Class dpClass = (Class) parameters.get(DELTA_PUBLISHER_CLASS);
		try
		{
			// Any failure here, including a null class from a missing key or no Map constructor,
			// is caught and printed, so null is returned.
			Constructor dpConstructor = dpClass.getConstructor(new Class[]{Map.class});
			publisher = (DeltaPublisher) dpConstructor.newInstance(new Object[]{parameters});		
		} 
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return publisher;
	}
}
