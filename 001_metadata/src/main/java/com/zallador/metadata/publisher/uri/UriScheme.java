package com.zallador.metadata.publisher.uri;

/**
 * An enum capturing the various URI schemes in use.
 * 
 */
public enum UriScheme {

	/**
	 * Each constant carries the lowercase scheme name that toString returns.
	 */
	HTTP("http"), HTTPS("https"), FILE("file"), URN("urn"), VCS("vcs");
	
	private String name;

	private UriScheme(String name) {
		this.name = name;
	}
	
	/**
	 * @return the URI fragment consisting of the scheme name
	 * and '://'
	 */
	public String toUriFrag() {
		return toString() +  UriKeywords.SCHEME_SUFFIX;
	}
	
	/**
	 * @return the scheme name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
