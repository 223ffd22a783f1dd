/*
 * Pools CentraSite JAXR registry connections for one user, password and host. getConnection hands
 * out the first idle pooled connection, marking it in use and cancelling its idle timer, or else
 * creates, pools and marks a new one. releaseConnection and removeConnection close a connection
 * and drop it from the pool, and closeUnusedConnections does this for each idle entry. The pool
 * map is shared with CentraSiteConnectionInfo and ConnectionTimerTask, whose timer callback calls
 * back into removeConnection. User, password and host must be set before the first getConnection.
 */
package com.zallador.metadata.api.centrasite;

import com.centrasite.jaxr.CentraSiteConnection;

import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.JAXRException;

public class CentraSiteConnectionManager  
{
	private static final String JAVAX_XML_REGISTRY_QUERY_MANAGER_U_R_L
		= "javax.xml.registry.queryManagerURL";
	private static final String COM_CENTRASITE_JAXR_CONNECTION_FACTORY_IMPL
		= "com.centrasite.jaxr.ConnectionFactoryImpl";
	private static final String JAVAX_XML_REGISTRY_CONNECTION_FACTORY_CLASS
		= "javax.xml.registry.ConnectionFactoryClass";
	private static final String BROWSER_BEHAVIOUR_PROPERTY
		= "com.centrasite.jaxr.BrowserBehaviour";
	private String user = null;
	private String password = null;
	private String hostName = null;
	private Map<CentraSiteConnection, CentraSiteConnectionInfo> connectionPool 
		= new HashMap<>( );
	public CentraSiteConnectionManager( )
	{
	}

	public CentraSiteConnectionManager( String user, String pass,
	    String hostName )
	{
		this.user = user;
		this.password = pass;
		this.hostName = hostName;
	}

	/**
	 * Sets the JAXR factory class as a JVM-wide system property before
	 * ConnectionFactory.newInstance reads it, so later newInstance calls anywhere in the process
	 * also get the CentraSite factory. The new connection is pooled with in-use false, and
	 * getConnection then marks it.
	 */
	private CentraSiteConnection createConnection( )
	    throws JAXRException
	{
		System.setProperty( JAVAX_XML_REGISTRY_CONNECTION_FACTORY_CLASS,
		    COM_CENTRASITE_JAXR_CONNECTION_FACTORY_IMPL );
		Properties p = new Properties( );
		p.setProperty( JAVAX_XML_REGISTRY_QUERY_MANAGER_U_R_L, hostName );
		p.setProperty( BROWSER_BEHAVIOUR_PROPERTY, "yes" );
		HashSet credentials = new HashSet<>( 1 );
		credentials.add( new PasswordAuthentication( user, password
		    .toCharArray( ) ) );
		ConnectionFactory connFactory = ConnectionFactory.newInstance( );
		connFactory.setProperties( p );
		CentraSiteConnection connection 
			= ( CentraSiteConnection ) connFactory.createConnection( );
		connection.setCredentials( credentials );
		CentraSiteConnectionInfo info = new CentraSiteConnectionInfo(
		    connection, this );
		addConnectionToPool( info, connection );
		return connection;
	}

	public CentraSiteConnection getConnection( )
	    throws JAXRException
	{
		CentraSiteConnection conn = null;

		Iterator<Entry<CentraSiteConnection, CentraSiteConnectionInfo>> poolIter = connectionPool.entrySet( ).iterator( );
		// Stops at the first idle entry that validates; HashMap order is unspecified, so which
		// idle connection is reused is arbitrary.
		while (poolIter.hasNext( ) && conn == null) {
			Entry<CentraSiteConnection, CentraSiteConnectionInfo> entry = poolIter
					.next( );
			CentraSiteConnectionInfo info = entry.getValue( );
			if (info.isInUse( ) == false) {
				// Marked in use and its timer cancelled before validation, so the idle task cannot
				// close the connection once it is handed out.
				info.setInUse( true );
				info.turnTimerOff( );
				CentraSiteConnection c = entry.getKey( );
				if (validateConnection( c ) == false) {
					System.out.println( "  invalid connection, closing: " + c );
					removeConnection( c );
				} else {
					conn = entry.getKey( );
				}
			}
		}

		// No idle connection was found, so a new one is made; createConnection has just put its
		// info in the pool, which makes the lookup non-null.
		if (conn == null) {
			conn = createConnection( );
			CentraSiteConnectionInfo info = connectionPool.get( conn );
			info.setInUse( true );
			info.turnTimerOff( );

		}
		return conn;
	}

	/**
	 * Releasing does not return the connection for reuse: it closes it and removes it from the
	 * pool.
	 */
	public void releaseConnection( Connection conn )
	{
		if (conn != null)
		{
			removeConnection( (CentraSiteConnection) conn );
		}
	}

	// every connection is treated as valid
	private boolean validateConnection( CentraSiteConnection conn )
	{
		return true;
	}

	public String getHostName( )
	{
		return hostName;
	}

	public String getUserName( )
	{
		return user;
	}

	public String getPassword( )
	{
		return password;
	}

	public void setHostName( String hostName )
	{
		this.hostName = hostName;
	}

	public void setUserName( String user )
	{
		this.user = user;
	}

	public void setPassword( String password )
	{
		this.password = password;
	}

	private void addConnectionToPool( CentraSiteConnectionInfo info,
	    CentraSiteConnection conn )
	{
		connectionPool.put( conn, info );
	}

	/**
	 * The timer is cancelled first so a pending idle task does not later try to remove the same
	 * connection again. A close failure is only printed and the entry is removed anyway. The
	 * connection must be in the pool, because its info is dereferenced.
	 */
	public void removeConnection( CentraSiteConnection conn )
	{
		CentraSiteConnectionInfo info = connectionPool.get( conn );
		info.turnTimerOff( );
		try {
			conn.close( );
		} catch (JAXRException e) {
			e.printStackTrace( );
		}
		connectionPool.remove( conn );
	}

	void closeUnusedConnections( )
	{
		// iterate over a copy, removeConnection modifies the pool
		Iterator<Entry<CentraSiteConnection, CentraSiteConnectionInfo>> poolIter = new HashMap<>( connectionPool ).entrySet( ).iterator( );
		while (poolIter.hasNext( )) {
			Entry<CentraSiteConnection, CentraSiteConnectionInfo> entry = poolIter
					.next( );
			CentraSiteConnectionInfo info = entry.getValue( );
			if (info.isInUse( ) == false) {
				info.turnTimerOff( );
				CentraSiteConnection conn = entry.getKey( );
				try {
					conn.close( );
				} catch (JAXRException e) {
					e.printStackTrace( );
				}
				removeConnection( entry.getKey( ) );
			}
		}
	}

	/**
	 * One line per pooled entry: the connection, then its info, which prints the connection again
	 * with its in-use flag.
	 */
	public String toString( )
	{
		StringBuffer out = new StringBuffer( );
		out.append( "\n  CONNECTION POOL " );
		Iterator<Entry<CentraSiteConnection, CentraSiteConnectionInfo>> poolIter = connectionPool.entrySet( ).iterator( );
		while (poolIter.hasNext( )) {
			Entry<CentraSiteConnection, CentraSiteConnectionInfo> entry = poolIter
			    .next( );
			out.append( "     " );
			out.append( entry.getKey( ) );
			out.append( ": " );
			CentraSiteConnectionInfo info = entry.getValue( );
			out.append( info );
			out.append( "\n" );
		}
		return out.toString( );
	}
}
