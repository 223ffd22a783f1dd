package com.zallador.metadata.publisher.uri;

import com.zallador.g11n.text.PunycodeCoder;
import com.zallador.metadata.uri.UriGenerationException;
import com.zallador.metadata.uri.UriGenerator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * A URI generator for the local artifacts.
 *  
 */
public class LocalUriGenerator extends UriGenerator {
	
	/**
	 * Holds the instance most recently built by getLocalGeneratorInstance.
	 */
	static LocalUriGenerator uriGenerator;

	/**
	 * Each call builds a new generator and replaces the static field, so callers never share an
	 * instance through this method.
	 */
	public static LocalUriGenerator getLocalGeneratorInstance() {
		uriGenerator = new LocalUriGenerator();
		return uriGenerator;
	}
	
	public LocalUriGenerator() {
		
	}
	
	/**
	 * Creates a URI which represents an anonymous element type.
	 * 
	 * @param namespace Namespace for synthetic element.
	 * @param localName Local name for synthetic element.
	 * 
	 * @return the anonymous element QName uri
	 */
	public String anonymousElementQNameToUri(String namespace, String localName) {
		StringBuffer uri = new StringBuffer();
		prependUriBeginning(uri, namespace);
		
		uri.append("?");
		uri.append(UriKeywords.ANON_ELEMENT);
		uri.append("=");
		uri.append(makeUnique(localName));
		
		return UrlUtils.uriEncode(uri.toString());
	}
	
	/**
	 * Creates a URI which represents an anonymous type. 
	 *
	 * @param namespace Namespace for synthetic complex type.
	 * @param localName Local name for synthetic complex type.
	 * 
	 * @return the anonymous type QName uri
	 */
	public String anonymousTypeQNameToUri(String namespace, String localName) {
		StringBuffer uri = new StringBuffer();
		prependUriBeginning(uri, namespace);
		
		uri.append("?");
		uri.append(UriKeywords.ANON_TYPE);
		uri.append("=");
		uri.append(makeUnique(localName));
		
		return UrlUtils.uriEncode(uri.toString());
	}
	
	/**
	 * Create a URI for an element QName in an XML schema.
	 * 
	 * @param namespace The namespace for the element.
	 * @param localName The local name of the element.
	 * 
	 * @return the element QName uri
	 */
	public String elementQNameToUri(String namespace, String localName) {
		StringBuffer uri = new StringBuffer();
		prependUriBeginning(uri, namespace);
		
		uri.append("?");
		uri.append(UriKeywords.ELEMENT);
		uri.append("=");
		uri.append(localName);

		return UrlUtils.uriEncode(uri.toString());
	}
	
	/**
	  * Generate URI for an item in a jar
	  * @param jarPath IFile for jarPath
	  * @param entry - the entry in the jar to be referenced
	  * @return URI string may not be absolutely valid URI
	 */
	public String jarEntryToUri(IFile jarPath, String entry) {
		
		StringBuffer uri = new StringBuffer();
		
		uri.append(generateFrom(jarPath));
		
		uri.append("?");
		uri.append(UriKeywords.JAR_ENTRY);
		uri.append("=");
		uri.append(entry);

		return UrlUtils.uriEncode(uri.toString());
	}
	
	/**
	 * Create a URI for a message name in a WSDL document.
	 * 
	 * @param namespace The namespace for the WSDL document.
	 * @param localName The local name for the message name.
	 * 
	 * @return the message QName uri
	 */
	public String messageQNameToUri(String namespace, String localName) {
		StringBuffer uri = new StringBuffer();
		prependUriBeginning(uri, namespace);
		
		uri.append("?");
		uri.append(UriKeywords.MSG);
		uri.append("=");
		uri.append(localName);

		return UrlUtils.uriEncode(uri.toString());		
	}
	
	/**
	 * Create a URI for a part in a WSDL message.
	 * 
	 * @param messageUri URI for owning message.
	 * @param partName local name for the part.
	 * @return the message part uri
	 */
	public String partToUri(String messageUri, String partName) {
		StringBuffer uri = new StringBuffer();
		prependUriBeginning(uri, messageUri);
		
		uri.append("?");
		uri.append(UriKeywords.WSDL_MSG_PART_NAME);
		uri.append("=");
		uri.append(partName);

		return UrlUtils.uriEncode(uri.toString());		
	}

	/**
	 * Generates a URI for a path from path and class name
	 * @param path
	 * @param className
	 * @return URI string may not be absolutely valid URI
	 */
	public String pathToUri(IPath path, String className) {
		
		StringBuffer uri = new StringBuffer();
		File file = path.toFile();
		
		if(file!=null){
			try {
				appendForScheme(uri, file.toURL().toString(), UriScheme.FILE);
			} catch (MalformedURLException e) {
				throw new UriGenerationException("LocalUriGenerator.1", e, LocalUriGenerator.class);
			}
		}else{
			
			if (!UrlUtils.hasScheme(path.toString())) {
				uri.append(UriScheme.URN.toUriFrag());
			}
			
			for (int i = 0; i < path.segmentCount(); i++) {
				if (i > 0) {
					uri.append(SLASH_CHAR);
				}
				uri.append(path.segment(i));
			}
		}
		uri.append("?");
		uri.append(UriKeywords.CLASS);
		uri.append("=");
		uri.append(className);
		return UrlUtils.uriEncode(uri.toString());
	}
	
	/**
	 * Generate a URI from the referenced resource.
	 * 
	 * @param resource The <code>IResource</code> object to generate a URI from.
	 *   	  
	 * @return An absolute URI referencing the resource.
	 *         Note: The URI may not be absolutely valid
	 *         
	 * @throws UriGenerationException If there was a problem generating a
	 *            valid URI from the let argument.
	 */
	public URI generateFrom(IResource resource) throws UriGenerationException {
				
		StringBuffer uriStrBuff = new StringBuffer();	
		String uriStr = null;
		
		String extension = resource.getFileExtension();
		// The extension test ignores case, so "x.PROCESS" also takes the process branch.
		if (extension!=null && (extension.equalsIgnoreCase("process") || extension.equalsIgnoreCase("iprocess"))) {
			// process files get a process URI derived from their workspace path
			try {
				return generateProcessUri(getProcessIDFromWorkspacePath(resource.getFullPath().toString()));
			} catch (ParseException e) {
				throw new UriGenerationException("Couldn't generate URI from " + resource.getFullPath().toString(), e);
			}
		}
			
		// With a project-relative path, the URI is urn + project name + '/' + that path. Otherwise
		// the full path is used as is.
		if (resource.getProjectRelativePath() != null) {/* Resource is in workspace */	
			
			uriStr = resource.getProject().getName();
			appendForScheme(uriStrBuff, uriStr, UriScheme.URN);
			uriStrBuff.append(SLASH_CHAR);
			
			uriStr = resource.getProjectRelativePath().toString();
			uriStrBuff.append(uriStr);		
		} else {
			
			uriStr = resource.getFullPath().toString();
			appendForScheme(uriStrBuff, uriStr, UriScheme.URN);
		}
		
		// A project has no file of its own, so ".project" is appended to tell its URI apart from
		// the bare project name.
		if (resource instanceof IProject) {
			uriStrBuff.append(".project");
		}
		
		return createURI(uriStrBuff.toString()); 	
	}

	/**
	 * Only IResource is handled; any other type goes to throwExceptionForParam, and in that case
	 * uri stays null.
	 */
	public URI generateFrom(Object resource) throws UriGenerationException {
		ensureNotNull(resource);
		URI uri = null;
		
		if (resource instanceof IResource) {
			uri = generateFrom((IResource) resource);
		} else {
			throwExceptionForParam(resource);
		}
		return uri;
	}

	/**
	 * Create a URI for a type name in an XML schema.
	 * 
	 * @param namespace the namespace for the type.
	 * @param localName the local name of the type.
	 * @return then type QName uri
	 */	
	public String typeQNameToUri(String namespace, String localName) {
		StringBuffer uri = new StringBuffer();
		prependUriBeginning(uri, namespace);
		
		uri.append("?");
		uri.append(UriKeywords.TYPE_NAME);
		uri.append("=");
		uri.append(localName);
		
		return UrlUtils.uriEncode(uri.toString());
	}
	
	/**
	 * Parameters are appended as "?k1=v1+k2=v2". Keys are sorted without regard to case, so the
	 * order does not depend on the map's iteration order. For example, {b=1, A=2} gives
	 * "?A=2+b=1".
	 */
	public URI generateFrom(Object resource, Map<String, String> uriParams) throws UriGenerationException {
			StringBuilder uriSB = new StringBuilder( generateFrom(resource).toString() );

			// A null or empty map adds no '?' at all.
			if( (uriParams != null) && (uriParams.entrySet().size() > 0) ) {
				
				// Only attempt to append if there are elements in the list.
				uriSB.append("?");
				
				// Sort the list of keys based on key name but discard case of key.
				// The TreeMap will sort based on the passed Comparator.
				SortedMap<String, String> sortedMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				// Keys that differ only in case collapse to one entry here. The value is then
				// looked up in the original map by the key that survived.
				sortedMap.putAll(uriParams); 
				Set<String> keys = sortedMap.keySet();
				Iterator<String> iter = keys.iterator();
				
				while( iter.hasNext() ) {
					String key = iter.next();
					uriSB.append(key);
					uriSB.append("=");
					uriSB.append(uriParams.get(key));
					
					// Check if more elements exist and if so append + sign.
					if( iter.hasNext() ) { 
						uriSB.append("+");
					}
				}
			}
		
			return (createURI(uriSB.toString()));
	}
	
	/**
	 * Create a URI for a wsdl operation element.	 
	 * 
	 * @param portTypeNamespace the namespace of the WSDL document.
	 * @param portTypeName the name of the owning wsdl:portType.
	 * @param operationName the local name of the wsdl:operation element.
	 * @param wsdlName the name of the WSDL document.
	 * @return then wsdl:operation QName uri
	 */
	public String wsdlOperationToUri(String portTypeNamespace, String portTypeName, String operationName, String wsdlName) {
		StringBuffer uri = new StringBuffer();
		prependUriBeginning(uri, portTypeNamespace);
		
		uri.append("?");
		uri.append(UriKeywords.WSDL_PORT_TYPE_NAME);
		uri.append("=");
		uri.append(portTypeName);
		
		uri.append("+");
		uri.append(UriKeywords.WSDL_OPERATION);
		uri.append("=");
		uri.append(operationName);
		
		uri.append("+");
		uri.append(UriKeywords.WSDL_NAME);
		uri.append("=");
		uri.append(wsdlName);
		
		return UrlUtils.uriEncode(uri.toString());
	}
	
	/**
	 * Create a URI for a wsdl port element. 
	 * 
	 * @param svcNamespace the namespace of the WSDL document.
	 * @param portName the local name of the wsdl:port element.
	 * @param wsdlName the name of the WSDL document.
	 * @return then wsdl:port QName uri
	 */
	public String wsdlPortToUri(String svcNamespace, String portName, String wsdlName) {
		StringBuffer uri = new StringBuffer();
		prependUriBeginning(uri, svcNamespace);
		
		uri.append("?");
		uri.append(UriKeywords.WSDL_PORT_NAME);
		uri.append("=");
		uri.append(portName);
		
		uri.append("+");
		uri.append(UriKeywords.WSDL_NAME);
		uri.append("=");
		uri.append(wsdlName);
		
		return UrlUtils.uriEncode(uri.toString());
	}
	
	/**
	 * Create a URI for a WSDL portType definition. 	 
	 * 
	 * @param portTypeNamespace the namespace of the WSDL document.
	 * @param portTypeName wsdl:portType name
	 * @param wsdlName the name of the WSDL document.
	 * @return then wsdl:portType QName uri
	 */
	public String wsdlPortTypeToUri(String portTypeNamespace, String portTypeName, String wsdlName) {
		StringBuffer uri = new StringBuffer();
		prependUriBeginning(uri, portTypeNamespace);
		
		uri.append("?");
		// This WSLD_ constant holds the same value as WSDL_PORT_TYPE_NAME, "w.po.t.na".
		uri.append(UriKeywords.WSLD_PORT_TYPE_NAME);
		uri.append("=");
		uri.append(portTypeName);
		
		uri.append("+");
		uri.append(UriKeywords.WSDL_NAME);
		uri.append("=");
		uri.append(wsdlName);
		
		return UrlUtils.uriEncode(uri.toString());
	}
	
	/**
	 * Create a URI for a WSDL service definition.
	 * 
	 * @param serviceNamespace the namespace of the WSDL document.
	 * @param serviceName the name of the wsdl:service element.
	 * @param wsdlName the name of the WSDL document.
	 * @return then wsdl:service uri
	 */
	public String wsdlServiceToUri(String serviceNamespace, String serviceName, String wsdlName) {
		StringBuffer uri = new StringBuffer();
		prependUriBeginning(uri, serviceNamespace);
		
		uri.append("?");
		uri.append(UriKeywords.WSLD_SERVICE_NAME);
		uri.append("=");
		uri.append(serviceName);
		
		uri.append("+");
		uri.append(UriKeywords.WSDL_NAME);
		uri.append("=");
		uri.append(wsdlName);
		
		return UrlUtils.uriEncode(uri.toString());
	}
	
	private static final char SLASH_CHAR = '/';
	
	/**
	 * Built lazily on first use and shared by all instances.
	 */
	private static com.zallador.g11n.text.PunycodeCoder coder = null;
	
	/**
	 * @return properly munged form of an IFlow's uri
	 */
	
	private String getProcessIDFromWorkspacePath(String workspaceRelativePath) 
		throws ParseException {
		// Java mode is set and '/' is kept unencoded, so the path's segment separators survive the
		// Punycode step.
		if(coder==null) {
			coder = new com.zallador.g11n.text.PunycodeCoder();
			coder.setJavaMode(true);
			coder.addUnencodedCharacter('/');
		}
		
		String pathLessSlash = workspaceRelativePath;
		if(workspaceRelativePath.charAt(0)=='/')
			pathLessSlash = workspaceRelativePath.substring(1, workspaceRelativePath.length());

		try {
			// A ".iprocess" path is only URI-encoded. Any other path loses its extension and is
			// Punycode-encoded, so "/p/a.process" becomes the encoding of "p/a".
			if(pathLessSlash.endsWith(".iprocess"))
				return createURI(pathLessSlash).toString();
			else {
				int endIdx = pathLessSlash.lastIndexOf(".");			
				// With no dot, or a dot only at index 0, the original input is returned, leading
				// slash included.
				if(endIdx<=0) 
					return workspaceRelativePath;
				else 
					return coder.encode(pathLessSlash.substring(0, endIdx));
			}
		} catch(Exception e) {
			// Any failure in encoding falls back to the unmodified input path.
			return workspaceRelativePath;
		}
	}

	@Override
	public URI createURI(String string) {
        URI uri = null;
        // If the encoded string is still not valid URI syntax, it is form-encoded with URLEncoder
        // instead, so no URISyntaxException reaches the caller.
        try {
             uri = new URI(UrlUtils.uriEncode(string));
       } catch (URISyntaxException e) {
    	   uri = createEncodedURI(string);
       }
       return uri;
	}
	
	private URI createEncodedURI(String string) {
        String encString = URLEncoder.encode(string);
        return URI.create(encString);
	}
}
