/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr;

import java.util.Collection;
import java.util.Properties;

import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.FederatedConnection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.UnsupportedCapabilityException;

/**
 * The factory JAXR's ConnectionFactory.newInstance() loads when the system property
 * javax.xml.registry.ConnectionFactoryClass names it. Its connections go to the in-memory
 * registry of the property javax.xml.registry.queryManagerURL.
 */
public class ConnectionFactoryImpl extends ConnectionFactory {

	private Properties properties = new Properties();

	@Override
	public void setProperties(Properties properties) throws JAXRException {
		this.properties = properties;
	}

	@Override
	public Properties getProperties() throws JAXRException {
		return properties;
	}

	/**
	 * A connection to the registry of the queryManagerURL property, made and seeded at first use.
	 */
	@Override
	public Connection createConnection() throws JAXRException {
		return new CentraSiteConnection(RegistryStore.forUrl(properties.getProperty("javax.xml.registry.queryManagerURL")));
	}

	@Override
	public FederatedConnection createFederatedConnection(Collection connections) throws JAXRException {
		throw new UnsupportedCapabilityException("Federated connections are not supported");
	}
}
