/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr;

/**
 * Gives the web service and repository helpers access to a connection. Closing the accessor
 * leaves the connection open.
 */
public class JAXRAccessor {

	final CentraSiteConnection connection;
	private boolean closed;

	/**
	 * @param connection the connection to work through
	 */
	public JAXRAccessor(CentraSiteConnection connection) {
		this.connection = connection;
	}

	/**
	 * The connection, while the accessor is open.
	 */
	public CentraSiteConnection getConnection() {
		if (closed) {
			throw new IllegalStateException("The accessor is closed");
		}
		return connection;
	}

	/**
	 * Ends the use of this accessor; the connection stays open.
	 */
	public void close() {
		closed = true;
	}
}
