/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr;

import java.net.PasswordAuthentication;
import java.util.Collection;
import java.util.Set;

import javax.xml.registry.Connection;
import javax.xml.registry.InvalidRequestException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

/**
 * A connection to one in-memory registry. It holds the locks it took until rollback or close.
 */
public class CentraSiteConnection implements Connection {

	final RegistryStore store;
	private final CentraSiteRegistryService service;
	private Set credentials;
	private boolean synchronous = true;
	private boolean closed;

	CentraSiteConnection(RegistryStore store) {
		this.store = store;
		this.service = new CentraSiteRegistryService(this);
	}

	/**
	 * The registry service of this connection.
	 */
	@Override
	public RegistryService getRegistryService() throws JAXRException {
		if (closed) {
			throw new InvalidRequestException("The connection is closed");
		}
		return service;
	}

	/**
	 * Releases this connection's locks and closes it.
	 */
	@Override
	public void close() throws JAXRException {
		store.release(this);
		closed = true;
	}

	@Override
	public boolean isClosed() throws JAXRException {
		return closed;
	}

	@Override
	public boolean isSynchronous() throws JAXRException {
		return synchronous;
	}

	@Override
	public void setSynchronous(boolean synchronous) throws JAXRException {
		this.synchronous = synchronous;
	}

	/**
	 * Keeps the caller's credentials; the first user name becomes the caller's user.
	 */
	@Override
	public void setCredentials(Set credentials) throws JAXRException {
		this.credentials = credentials;
	}

	@Override
	public Set getCredentials() throws JAXRException {
		return credentials;
	}

	String userName() {
		for (Object c : credentials == null ? Set.of() : credentials) {
			if (c instanceof PasswordAuthentication) {
				return ((PasswordAuthentication) c).getUserName();
			}
		}
		return null;
	}

	/**
	 * A connection to the registry's XQuery view (collection("CentraSite")).
	 */
	public XQConnection getXQConnection() throws XQException {
		return store.xqConnection();
	}

	/**
	 * Locks the objects for this connection, all or none; an object locked by another connection
	 * gives LockNotAvailableException. The qualifiers are not used.
	 */
	public void lock(Collection<RegistryObject> objects, Collection<String> qualifiers) throws JAXRException {
		store.lock(objects, this);
	}

	/**
	 * Releases this connection's locks. Nothing else is pending: changes are written when saved.
	 */
	public void rollback() throws JAXRException {
		store.release(this);
	}
}
