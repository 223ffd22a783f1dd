/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr;

import com.centrasite.jaxr.infomodel.CentraSiteInternationalString;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.CapabilityProfile;
import javax.xml.registry.DeclarativeQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;
import javax.xml.registry.UnsupportedCapabilityException;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.User;

import org.apache.ws.scout.registry.infomodel.KeyImpl;
import org.apache.ws.scout.registry.infomodel.OrganizationImpl;
import org.apache.ws.scout.registry.infomodel.UserImpl;

/**
 * The registry service of one connection: its query and life cycle managers and its caller.
 */
public class CentraSiteRegistryService implements RegistryService {

	final CentraSiteConnection connection;
	final CentraSiteLifeCycleManager lifeCycleManager;
	private final CentraSiteQueryManager queryManager;

	CentraSiteRegistryService(CentraSiteConnection connection) {
		this.connection = connection;
		this.lifeCycleManager = new CentraSiteLifeCycleManager(this);
		this.queryManager = new CentraSiteQueryManager(this);
	}

	@Override
	public BusinessLifeCycleManager getBusinessLifeCycleManager() throws JAXRException {
		return lifeCycleManager;
	}

	@Override
	public BusinessQueryManager getBusinessQueryManager() throws JAXRException {
		return queryManager;
	}

	/**
	 * The user of the connection's credentials, in an organization named after the user.
	 */
	public User getCaller() throws JAXRException {
		String name = connection.userName();
		OrganizationImpl organization = new OrganizationImpl(lifeCycleManager);
		organization.setKey(new KeyImpl(RegistryStore.newKey()));
		organization.setName(new CentraSiteInternationalString("Organization of " + name));
		UserImpl user = new UserImpl(lifeCycleManager);
		user.setName(new CentraSiteInternationalString(name));
		user.setOrganization(organization);
		return user;
	}

	// Not used by the project.

	@Override
	public CapabilityProfile getCapabilityProfile() throws JAXRException {
		// Throws in this stub, where a JAXR registry service returns its provider's capability
		// profile.
		throw new UnsupportedCapabilityException("getCapabilityProfile");
	}

	@Override
	public DeclarativeQueryManager getDeclarativeQueryManager() throws JAXRException {
		throw new UnsupportedCapabilityException("getDeclarativeQueryManager");
	}

	@Override
	public BulkResponse getBulkResponse(String requestId) throws JAXRException {
		throw new UnsupportedCapabilityException("getBulkResponse");
	}

	@Override
	public ClassificationScheme getDefaultPostalScheme() throws JAXRException {
		throw new UnsupportedCapabilityException("getDefaultPostalScheme");
	}

	@Override
	public String makeRegistrySpecificRequest(String request) throws JAXRException {
		throw new UnsupportedCapabilityException("makeRegistrySpecificRequest");
	}
}
