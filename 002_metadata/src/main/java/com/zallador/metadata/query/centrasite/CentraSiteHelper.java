package com.zallador.metadata.query.centrasite;

import com.centrasite.jaxr.CentraSiteConnection;
import com.centrasite.jaxr.CentraSiteQueryManager;
import com.centrasite.jaxr.infomodel.CentraSiteAssociation;
import com.zallador.metadata.api.IMetadataAsset;
import com.zallador.metadata.api.centrasite.CentraSiteMetadataAsset;
import com.zallador.metadata.publisher.centrasite.utils.CentraSiteUtil;
import com.zallador.metadata.query.api.IMetaStore;
import com.zallador.metadata.query.api.IQueryConstants;
import com.zallador.metadata.query.api.StoreNotFoundException;

import java.net.PasswordAuthentication;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Slot;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQExpression;
import javax.xml.xquery.XQResultSequence;

/**
 * Helper class for performing various operations like create/get CentraSite
 * connection; performing a query passed in the form of a 'CentraSiteQueryDesc'; and
 * getting asset details etc.
 */
public class CentraSiteHelper {

	BusinessLifeCycleManager lcManager;
	BusinessQueryManager bqManager;
	Connection connection;
	XQConnection xqConnection;
	/** True when the connection is shared through the store this helper was built from. */
	boolean connectionInStore;

	String connectionURL;
	String connectionUser;
	String connectionPassword;

	// following are default values. Change them to match your CentraSite installation.
	String connectionProperty = "javax.xml.registry.ConnectionFactoryClass"; //$NON-NLS-1$
	String connectionClass = "com.centrasite.jaxr.ConnectionFactoryImpl"; //$NON-NLS-1$

	private static final String BUNDLE_NAME = "centrasiteConfig"; //$NON-NLS-1$

	/**
	 * Loaded lazily on the first key lookup and then shared by every instance; a missing bundle is
	 * retried on each call, since the field stays null.
	 */
	private static ResourceBundle RESOURCE_BUNDLE = null;

	private String getPropertyString(String key) {
		try {
			if(RESOURCE_BUNDLE==null)
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle or key yields the key wrapped in '!' markers, so "hostName" becomes
			// "!hostName!" and is passed on as a connection URL rather than failing here.
			return '!' + key + '!';
		}
	}

	public CentraSiteHelper() {
		super();
	}

	/**
	 * Constructor taking the connection or connection details from the given store
	 * 
	 * @param store
	 *          store holding either an existing connection or the connection properties
	 */
	public CentraSiteHelper(IMetaStore store) {
		// A null store leaves every field null; the first getConnection call then falls back to
		// the bundle values.
		if (store != null) {
			// the connection is kept in the store for later helpers, so this helper never closes it
			connectionInStore = true;
			Object connObject = store.get("CONNECTION"); //$NON-NLS-1$
			if (connObject != null) {
				Connection tmpConnection = (Connection)connObject;
				// The connection field is still null while the constructor runs, so this test only
				// returns early when the stored object equals null.
				if (tmpConnection.equals(this.connection)) {
					return;
				} else {
					// A connection already cached in the store is reused without calling
					// getConnection, so the bundle defaults are never read on this path.
					this.connection = (Connection) connObject;
					try {
						setupConnectionObjects();
					} catch (Exception e) {
						throw new StoreNotFoundException(Messages.CentraSiteHelper_storeNotFound, "com.zallador.metadata.query.api.messages",this.getClass().getClassLoader()); //$NON-NLS-1$
					}
				}
			} else {
				Object connPropObject = store.get("CONNECTION_PROPERTIES"); //$NON-NLS-1$
				if (connPropObject != null) {
					// Values missing from the map stay null and are filled from the bundle by
					// getConnection.
					Map connProperties = (Map) connPropObject;
					this.connectionURL = (String) connProperties.get("centrasite.hostname"); //$NON-NLS-1$
					this.connectionUser = (String) connProperties.get("centrasite.username"); //$NON-NLS-1$
					this.connectionPassword = (String) connProperties.get("centrasite.password"); //$NON-NLS-1$
				}

				try {
					getConnection();
				} catch (StoreNotFoundException e) {
					throw new StoreNotFoundException(Messages.CentraSiteHelper_storeNotFound, "com.zallador.metadata.query.api.messages",this.getClass().getClassLoader()); //$NON-NLS-1$
				}
				// Caching the new connection lets later helpers built from the same store take the
				// reuse branch above.
				store.put("CONNECTION", this.connection);
			}
		}
	}

	/**
	 * Opens at most one connection per instance and reuses it until closeConnection resets the
	 * field; any failure is reported as StoreNotFoundException.
	 */
	public Connection getConnection() {
		if (connection == null) {
			// JAXR's ConnectionFactory.newInstance reads this system property to choose the
			// implementation, so it must be set before initConnection. It is JVM-wide.
			System.setProperty(connectionProperty, connectionClass);
			if (connectionURL == null) {
 				connectionURL = getPropertyString("hostName"); //$NON-NLS-1$ 
			}
			if (connectionUser == null) {
				connectionUser = getPropertyString("userName"); //$NON-NLS-1$
			}
			if (connectionPassword == null) {
				connectionPassword = getPropertyString("password"); //$NON-NLS-1$
			}
			System.out.println(Messages.CentraSiteHelper_8 + connectionURL + Messages.CentraSiteHelper_9 + connectionUser);
			try {
				connection = initConnection(connectionURL, connectionUser, connectionPassword);
				setupConnectionObjects();
				System.out.println("CentraSite connection created successfully"); //$NON-NLS-1$
			} catch (Exception e) {
				connection = null;
				throw new StoreNotFoundException(Messages.CentraSiteHelper_storeNotFound, "com.zallador.metadata.query.api.messages",this.getClass().getClassLoader()); //$NON-NLS-1$
			}
		}
		return connection;
	}

	/**
	 * Must run after connection is set; the cast requires a CentraSite connection, and any failure
	 * leaves the managers partly set.
	 */
	public void setupConnectionObjects() throws Exception {
		RegistryService regService = connection.getRegistryService();
		lcManager = regService.getBusinessLifeCycleManager();
		bqManager = regService.getBusinessQueryManager();
		xqConnection = ((CentraSiteConnection) connection).getXQConnection();
	}

	/**
	 * Initialize a connection to a JAXR registry
	 * 
	 * @param url
	 *          URL at which the registry can be located
	 * @param userID
	 *          Login name for the registry
	 * @param password
	 *          Password for the registry
	 */
	private Connection initConnection(String url, String userID, String password) throws JAXRException {

		// Create a ConnectionFactory instance
		ConnectionFactory connFactory = ConnectionFactory.newInstance();

		// Define a set of properties that will be used to
		// configure the ConnectionFactory
		Properties props = new Properties();
		props.setProperty("javax.xml.registry.queryManagerURL", url); //$NON-NLS-1$
		// Both settings apply to this factory only; the URL comes from the store's
		// centrasite.hostname or the bundle's hostName.
		props.setProperty("com.centrasite.jaxr.BrowserBehaviour", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		connFactory.setProperties(props);

		// Create a Connection
		Connection connection = connFactory.createConnection();

		Set credentials = new HashSet(1);
		// A null password throws NullPointerException here, which getConnection reports as
		// StoreNotFoundException.
		PasswordAuthentication creds = new PasswordAuthentication(userID, password.toCharArray());
		credentials.add(creds);
		connection.setCredentials(credentials);

		// return the Connection
		return connection;
	}

	public void closeConnection() {
		// Close connection to registry
		try {
			if (connection != null) {
				connection.close();
				// Clearing the field lets the next getConnection open a fresh connection, but the
				// query managers from the old one are not reset.
				connection = null;
			}
		} catch (JAXRException je) {
			je.printStackTrace();
		}
	}

	/**
	 * Utility method that converts a JAXR registry object to an in-memory MetadataAsset object. Also, converts association (AR in Diagram, AssociationAsset in in-memory
	 * MetadataAsset) representation and classification (Type in Diagram) representation from JAXR format to in memory MetadataAsset format.
	 * 
	 * @param ro
	 *          registry object to convert
	 * @return MetadataAsset
	 */
	public static CentraSiteMetadataAsset toMetadataAsset(RegistryObject ro, IQueryConstants.StoreTypes storeType) {
		return toMetadataAsset(ro, storeType, null);
	}

	/**
	 * Any exception during conversion is printed and null returned, so callers may receive null
	 * entries in their lists.
	 */
	public static CentraSiteMetadataAsset toMetadataAsset(RegistryObject ro, IQueryConstants.StoreTypes storeType, Collection<IQueryConstants.QueryHints> hints) {
		try {
			CentraSiteMetadataAsset ma = new CentraSiteMetadataAsset();

			ma.setOriginatingStoreType(storeType);

			// Set UUID of asset
			ma.setUUID(ro.getKey().getId());

			// Set Name, description of asset
			ma.addAttribute("name", CentraSiteUtil.getStringAttributeValue(ro, "name")); //$NON-NLS-1$//$NON-NLS-2$
			ma.addAttribute("description", CentraSiteUtil.getStringAttributeValue(ro, "description")); //$NON-NLS-1$//$NON-NLS-2$

			// Set Type of asset
			// type comes as XXXX}string; both the full and the local name are added
			ma.addType(ro.getObjectType().getValue());
			String parseType = ro.getObjectType().getValue();
			if (parseType != null) {
				int index = parseType.indexOf("}"); //$NON-NLS-1$
				if (index != -1) {
					parseType = parseType.substring(index + 1);
					ma.addType(parseType);
				}
			}

			// classifications and slots
			Collection<Classification> classifications = ro.getClassifications();
			for (Classification c : classifications) {
				ma.addType(c.getValue());
			}
			Collection<Slot> slots = ro.getSlots();
			for (Slot s : slots) {
				// Only the first value of each slot is kept; a slot without values throws and the
				// whole asset becomes null.
				ma.addAttribute(s.getName(), s.getValues().iterator().next().toString());
			}

			// HINT_NO_ASSOCIATIONS skips loading and converting associations, which avoids reading
			// every association target.
			if (hints != null && hints.contains(IQueryConstants.QueryHints.HINT_NO_ASSOCIATIONS)) {
				return ma;
			} else {
				Collection<Association> associations = ro.getAssociations();

				// Set associations, targets of associations of asset

				Map<String, List<URI>> convertedAssociations = new HashMap<String, List<URI>>();
				// Iterate through each Association
				for (Association association : associations) {
					// The cast assumes every association is a CentraSite association; another
					// implementation makes the conversion return null.
					String assocName = ((CentraSiteAssociation) association).getAssociationType().getValue();
					// If list already exists, get it, otherwise create a new list
					List<URI> value = convertedAssociations.get(assocName);
					if (value == null) {
						value = new ArrayList<URI>();
					}

					// This null check runs after association was already dereferenced above, so it
					// only guards the target object.
					if (association != null && association.getTargetObject() != null) {

						Collection<String> targets = null;
						// The webMethods HasURI slot wins over the CentraSite one; a target with
						// neither adds nothing, and the name is only recorded if some target has a
						// URI.
						if (association.getTargetObject().getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI") != null) //$NON-NLS-1$
							targets = association.getTargetObject().getSlot("{http://namespaces.zallador.com/webMethods/metadata}hasURI").getValues(); //$NON-NLS-1$
						else if (association.getTargetObject().getSlot("{http://namespaces.CentraSite.com/Schema}HasURI") != null) //$NON-NLS-1$ 
							targets = association.getTargetObject().getSlot("{http://namespaces.CentraSite.com/Schema}HasURI").getValues(); //$NON-NLS-1$
						if (targets != null) {
							// Target could be multi-valued
							for (String target : targets) {
								// A target value that is not a valid URI throws
								// URISyntaxException, which turns the whole asset into null.
								URI targetURI = new URI(target);
								// Add each targetURI
								value.add(targetURI);
							}
							// Add value back into map
							convertedAssociations.put(assocName, value);
						}
					}
				}

				// Now, iterate through the Set of assocName
				Set<String> assocNames = convertedAssociations.keySet();
				for (String assocName : assocNames) {
					List<URI> values = convertedAssociations.get(assocName);
					ma.addAssociatedAsset(assocName, values);
				}
			}
			return ma;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Closes the connection after the lookup, so this helper reconnects on its next call, unless
	 * the connection is kept in a store for other helpers.
	 */
	public CentraSiteMetadataAsset getMetadataAssetByURI(URI assetURI, IQueryConstants.StoreTypes storeType) {
		CentraSiteMetadataAsset ma = new CentraSiteMetadataAsset();
		ma.setOriginatingStoreType(storeType);
		try {
			RegistryEntry registryEntry = getRegistryEntry(assetURI);
			// The prepared asset is replaced here; getRegistryEntry fails with ClassCastException if the
			// object is not a RegistryEntry.
			ma = CentraSiteHelper.toMetadataAsset(registryEntry, storeType);
			if (!connectionInStore) {
				closeConnection();
			}
		} catch (JAXRException e) {
			e.printStackTrace();
			return null;
		}
		return ma;
	}

	public RegistryEntry getRegistryEntry(URI assetURI) throws JAXRException {
		return CentraSiteUtil.getRegistryEntry(assetURI, getConnection());
	}

	public CentraSiteMetadataAsset getISServerAssociatedWithAsset(URI assetURI, IMetaStore store) {
		CentraSiteMetadataAsset ma = null;
		try {
			RegistryEntry serviceEntry = getRegistryEntry(assetURI);
			RegistryObject serverObject = CentraSiteUtil.getISServerAssociatedWithEntry(serviceEntry, getConnection());
			if (serverObject != null)
				ma = CentraSiteHelper.toMetadataAsset(serverObject, store.getStoreType());
		} catch (JAXRException e) {
			e.printStackTrace();
		}
		return ma;
	}

	public Collection<IMetadataAsset> getAllISServersAssociatedWithAsset(URI assetURI, IMetaStore store) {
		Collection<IMetadataAsset> assets = new ArrayList<IMetadataAsset>();
		try {
			RegistryEntry serviceEntry = getRegistryEntry(assetURI);
			Collection<RegistryEntry> serverObjects = CentraSiteUtil.getAllISServersAssociatedWithEntry(serviceEntry, getConnection());
			for (RegistryObject o : serverObjects) {
				if (o != null) {
					assets.add(CentraSiteHelper.toMetadataAsset(o, store.getStoreType()));
				}
			}
			return assets;
		} catch (JAXRException e) {
			e.printStackTrace();
		}
		return assets;
	}

	public Collection<IMetadataAsset> getProcessesThatInvokeArisSubflow(String subflowId, IMetaStore store) {
		Collection<IMetadataAsset> assets = new ArrayList<IMetadataAsset>();
		try {
			Collection<RegistryEntry> processes = CentraSiteUtil.findProcessesThatInvokeArisSubflow(subflowId, getConnection());
			for (RegistryObject o : processes) {
				if (o != null) {
					assets.add(CentraSiteHelper.toMetadataAsset(o, store.getStoreType()));
				}
			}
			return assets;
		} catch (JAXRException e) {
			e.printStackTrace();
		}
		return assets;
	}

	public CentraSiteMetadataAsset getFirstAssociationAsset(String uuid, String association, IMetaStore store) {
		CentraSiteMetadataAsset ma = null;
		try {
			// Ensures bqManager is set up, also after closeConnection.
			getConnection();
			RegistryObject sourceObject = bqManager.getRegistryObject(uuid);
			RegistryObject targetObject = CentraSiteUtil.getFirstTargetOfAssociation(sourceObject, association);
			if (targetObject != null)
				ma = CentraSiteHelper.toMetadataAsset(targetObject, store.getStoreType());
		} catch (JAXRException e) {
			e.printStackTrace();
		}
		return ma;
	}

	public List<IMetadataAsset> executeQuery(CentraSiteQueryDesc q, IQueryConstants.StoreTypes storeType) {
		return executeQuery(q, storeType, null);
	}

	public List<IMetadataAsset> executeQuery(CentraSiteQueryDesc q, IQueryConstants.StoreTypes storeType, Collection<IQueryConstants.QueryHints> hints) {
		// Ensures bqManager and xqConnection are set before the cast and query below.
		getConnection();
		List<IMetadataAsset> regEntries = new ArrayList<IMetadataAsset>();
		CentraSiteQueryManager cqm = (CentraSiteQueryManager) bqManager;
		try {
			System.out.println("Executing query... "); //$NON-NLS-1$
			// A null xqueryProlog selects the JAXR findObjects path; otherwise prolog and body are
			// joined with a newline and run as XQuery.
			if (q.xqueryProlog == null) {
				System.out.println(q.objectType);
				System.out.println(q.queryPrologExtension);
				System.out.println(q.queryPredicate);

				BulkResponse response = cqm.findObjects(q.findQualifiers, q.objectType, q.queryPrologExtension, q.queryPredicate);

				Collection responseCollection = response.getCollection();
				for (Object object : responseCollection) {
					regEntries.add(toMetadataAsset((RegistryObject) object, storeType, hints));
				}
				return regEntries;
			}

			String xquery = q.xqueryProlog + "\n" + q.xqueryBody; //$NON-NLS-1$
			System.out.println(xquery);

			if (xqConnection == null) {
				throw new StoreNotFoundException(Messages.CentraSiteHelper_storeNotFound, "com.zallador.metadata.query.api.messages",this.getClass().getClassLoader()); //$NON-NLS-1$
			}
			XQExpression expr = xqConnection.createExpression();

			XQResultSequence result = expr.executeQuery(xquery);
			while (result.next()) {
				// Each XQuery result item must be a registry key string, which is then resolved to
				// an object and converted.
				String key = (String) result.getObject();
				regEntries.add(toMetadataAsset(bqManager.getRegistryObject(key), storeType, hints));
			}
			// Result and expression are only closed when iteration succeeds; an exception skips
			// both.
			result.close();
			expr.close();

		} catch (JAXRException e) {
			e.printStackTrace();
		} catch (XQException e) {
			e.printStackTrace();
		}

		// Query errors are printed and a partial or empty list returned, never null.
		return regEntries;
	}

}
