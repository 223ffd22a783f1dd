/*
 * Picks a query implementation by store type through reflection: Local maps to LocalQueryClass and
 * Shared to SharedQueryClass. Every call creates a new instance by name and casts it to the
 * requested interface, so each named class must implement every interface it is returned as and
 * have a public no-argument constructor. Failures never propagate; they are printed and the method
 * returns null. Callers must therefore null-check every result.
 */
package com.zallador.metadata.query.api;

public class QueryFactory {

	/**
	 * Named as a string, so the implementation is needed only on the runtime classpath, not at
	 * compile time.
	 */
	private static final String LocalQueryClass = "com.zallador.metadata.query.lucene.LuceneQuery";
	private static final String SharedQueryClass = "com.zallador.metadata.query.centrasite.CentraSiteQuery"; 
	
	public static ISimpleSearchQuery getSimpleSearchQueryImpl(IQueryConstants.StoreTypes store) {
		try {
			// A null store makes this switch throw NullPointerException, which the catch absorbs,
			// so null is returned. LocalAndShared matches no case and also returns null.
			switch (store) { // ask for an instance of the corresponding
			case Local:
				return (ISimpleSearchQuery) Class.forName(LocalQueryClass).newInstance();
			case Shared:
				return (ISimpleSearchQuery) Class.forName(SharedQueryClass).newInstance();
			}
		} catch (Exception e) {
			// Covers a missing class, a failed instantiation, and a ClassCastException when the
			// class lacks this interface; all only print a stack trace.
			e.printStackTrace();
		}
		return null;
	}
	
	public static IAssetQuery getAssetQueryImpl(IQueryConstants.StoreTypes store) {
		try {
			switch (store) { // ask for an instance of the corresponding
			case Local:
				return (IAssetQuery) Class.forName(LocalQueryClass).newInstance();
			case Shared:
				return (IAssetQuery) Class.forName(SharedQueryClass).newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static IISAssetQuery getISAssetQueryImpl(IQueryConstants.StoreTypes store) {
		try {
			// Only Shared is handled here, so Local and LocalAndShared both yield null.
			switch (store) { // ask for an instance of the corresponding
			case Shared:
				return (IISAssetQuery) Class.forName(SharedQueryClass).newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static IBPMAssetQuery getBPMAssetQueryImpl(IQueryConstants.StoreTypes store) {
		try {
			switch (store) { // ask for an instance of the corresponding
			case Local:
				return (IBPMAssetQuery) Class.forName(LocalQueryClass)
						.newInstance();
			case Shared:
				return (IBPMAssetQuery) Class.forName(SharedQueryClass)
						.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static IRelatedAssetQuery getRelatedAssetQueryImpl(IQueryConstants.StoreTypes store) {
		try {
			switch (store) { // ask for an instance of the corresponding
			case Local:
				return (IRelatedAssetQuery) Class.forName(LocalQueryClass)
						.newInstance();
			case Shared:
				return (IRelatedAssetQuery) Class.forName(SharedQueryClass)
						.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static IAssociationAssetQuery getAssociationAssetQueryImpl(IQueryConstants.StoreTypes store) {
		try {
			switch (store) { // ask for an instance of the corresponding
			case Local:
				return (IAssociationAssetQuery) Class.forName(LocalQueryClass)
						.newInstance();
			case Shared:
				return (IAssociationAssetQuery) Class.forName(SharedQueryClass)
						.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static IAdvancedSearchQuery getAdvancedSearchQueryImpl(IQueryConstants.StoreTypes store) {
		try {
			switch (store) { // ask for an instance of the corresponding
			case Local:
				return (IAdvancedSearchQuery) Class.forName(LocalQueryClass)
						.newInstance();
			case Shared:
				return (IAdvancedSearchQuery) Class.forName(SharedQueryClass)
						.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * As in the methods above, each call returns a freshly created object, never a cached one.
	 */
	public static IAssetWSDLQuery getAssetWSDLQueryImpl(IQueryConstants.StoreTypes store) {
		try {
			switch (store) { // ask for an instance of the corresponding
			case Local:
				return (IAssetWSDLQuery) Class.forName(LocalQueryClass)
						.newInstance();
			case Shared:
				return (IAssetWSDLQuery) Class.forName(SharedQueryClass)
						.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
