package com.zallador.metadata.publisher.lucene;

import com.zallador.metadata.api.IMetadataConstants;
import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetAttribute;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionFactory;
import com.zallador.metadata.publisher.api.AssetPublisher;
import com.zallador.metadata.publisher.api.AttributeValue;
import com.zallador.metadata.publisher.api.METException;
import com.zallador.metadata.query.parser.SearchTypeMapper;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Publishes asset extractions to the Local store: a Lucene index in the subfolder
 * {@link IMetadataConstants#LOCAL_RDF_STORE_LOCATION_SUBFOLDER} of the folder named by the system
 * property {@link IMetadataConstants#LOCAL_RDF_STORE_LOCATION_PROPERTY}. Every asset of an
 * extraction is one document, tagged with the URI of the extraction's root so that a later publish
 * or a retract of that root replaces or removes all of them. The field names are shared with
 * com.zallador.metadata.query.lucene.LuceneQuery, which reads the same index.
 */
public class LucenePublisher implements AssetPublisher {

	/** Stored, indexed: the asset URI. */
	public static final String FIELD_URI = "uri";
	/** Indexed: the URI of the root of the extraction the asset was published with. */
	public static final String FIELD_ROOT = "root";
	/** Stored, indexed: the asset's id, kept when the same root is published again. */
	public static final String FIELD_UUID = "uuid";
	/** Stored, indexed: "true" for a referenced asset, "false" for an extracted one. */
	public static final String FIELD_REFERENCED = "referenced";
	/** Stored, indexed: the asset's types as published. */
	public static final String FIELD_TYPE = "type";
	/** Indexed: the asset's types and the object types SearchTypeMapper maps them to. */
	public static final String FIELD_OBJECT_TYPE = "objectType";
	/** Stored: one literal attribute as name, data type, language (empty for none) and value joined by {@link #SEPARATOR}. */
	public static final String FIELD_LITERAL = "literal";
	/** Indexed: all association targets of the asset. */
	public static final String FIELD_TARGET = "target";
	/** Prefix of the indexed field holding the value of the literal attribute named after it. */
	public static final String LITERAL_PREFIX = "literal:";
	/** Prefix of the indexed field holding the lower-cased value of the literal attribute named after it. */
	public static final String LITERAL_LOWER_CASE_PREFIX = "literalLC:";
	/** Prefix of the stored, indexed field holding the targets of the association named after it. */
	public static final String ASSOCIATION_PREFIX = "association:";
	/** Separates the parts of a {@link #FIELD_LITERAL} value. */
	public static final String SEPARATOR = "\u0000";

	private static final String BUNDLE_NAME = "com.zallador.metadata.publisher.api.messages";

	/**
	 * The directory of the index, open while connected.
	 */
	private Directory directory = null;

	/**
	 * The writer, open while connected; changes reach the index when it commits.
	 */
	private IndexWriter writer = null;

	/**
	 * Created by AssetPublisherFactory; the store folder comes from the system property, so the
	 * parameters are not used.
	 * @param parameters the publisher parameters
	 */
	public LucenePublisher(Map parameters) {
	}

	/**
	 * Creates an empty index when the store folder holds none.
	 * @return true when the index exists or was created, false when it could not be created
	 * @throws METException when no store folder is set
	 */
	@Override
	public boolean isStoreSetUp() throws METException {
		try (Directory dir = FSDirectory.open(getIndexPath())) {
			if (!DirectoryReader.indexExists(dir)) {
				new IndexWriter(dir, new IndexWriterConfig()).close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Opens the index writer, creating the index when it is missing.
	 * @throws METException when no store folder is set or the index cannot be opened
	 */
	@Override
	public void connectToBackend() throws METException {
		Path path = getIndexPath();
		try {
			directory = FSDirectory.open(path);
			writer = new IndexWriter(directory, new IndexWriterConfig());
		} catch (IOException e) {
			throw storeFailed(e);
		}
	}

	/**
	 * Commits the changes and closes the writer.
	 * @return exceptions that occurred while disconnecting
	 */
	@Override
	public Collection<Exception> disconnectFromBackend() throws METException {
		return disconnectFromBackend(true);
	}

	/**
	 * Commits the changes made since connecting, or drops them, and closes the writer. Failures
	 * are returned, not thrown.
	 * @param commit true to commit the changes, false to drop them
	 * @return exceptions that occurred while disconnecting
	 */
	@Override
	public Collection<Exception> disconnectFromBackend(boolean commit) throws METException {
		Collection<Exception> exceptions = new ArrayList<Exception>();
		if (writer == null) {
			return exceptions;
		}
		try {
			if (commit) {
				writer.commit();
				writer.close();
			} else {
				writer.rollback();
			}
		} catch (IOException e) {
			exceptions.add(e);
		}
		try {
			directory.close();
		} catch (IOException e) {
			exceptions.add(e);
		}
		writer = null;
		directory = null;
		return exceptions;
	}

	/**
	 * Replaces what an earlier publish of the same root stored with the assets of this
	 * extraction: URI, types, literal attributes, and asset-valued attributes as associations
	 * named after the attribute.
	 * @param assetExtraction the extraction to publish
	 * @throws METException when the extraction is not valid or the index cannot be written
	 */
	@Override
	public void publishAssetExtraction(AssetExtraction assetExtraction) throws METException {
		assetExtraction.validate();
		Term root = new Term(FIELD_ROOT, assetExtraction.getRootAsset().getURI().toString());
		try {
			Map<String, String> uuids = new HashMap<String, String>();
			for (Document doc : getDocuments(new TermQuery(root))) {
				uuids.put(doc.get(FIELD_URI), doc.get(FIELD_UUID));
			}
			writer.deleteDocuments(root);
			for (Asset asset : assetExtraction.getAssets()) {
				writer.addDocument(toDocument(asset, root.text(), uuids));
			}
		} catch (IOException e) {
			throw storeFailed(e);
		}
	}

	/**
	 * Removes what the last publish of this root stored.
	 * @param assetURI the URI of the extraction's root
	 * @return the removed assets as an extraction
	 * @throws METException when the root was never published or the index cannot be written
	 */
	@Override
	public AssetExtraction retractAssetExtraction(URI assetURI) throws METException {
		Term root = new Term(FIELD_ROOT, assetURI.toString());
		try {
			List<Document> docs = getDocuments(new TermQuery(root));
			if (docs.isEmpty()) {
				throw new METException("LucenePublisher.RootNotPublished", new Object[] {assetURI}, BUNDLE_NAME, getClass().getClassLoader());
			}
			AssetExtraction extraction = toExtraction(assetURI, docs);
			writer.deleteDocuments(root);
			return extraction;
		} catch (IOException e) {
			throw storeFailed(e);
		}
	}

	/**
	 * The associations of the extracted asset with this URI.
	 * @param assetURI the asset URI
	 * @return association names to target URIs, empty when no such asset was published
	 */
	@Override
	public Map<String, List<URI>> getAssociatedAssets(URI assetURI) throws METException {
		Map<String, List<URI>> associations = new HashMap<String, List<URI>>();
		Query query = new BooleanQuery.Builder()
				.add(new TermQuery(new Term(FIELD_URI, assetURI.toString())), Occur.FILTER)
				.add(new TermQuery(new Term(FIELD_REFERENCED, "false")), Occur.FILTER).build();
		try {
			for (Document doc : getDocuments(query)) {
				for (IndexableField field : doc.getFields()) {
					if (field.name().startsWith(ASSOCIATION_PREFIX)) {
						String name = field.name().substring(ASSOCIATION_PREFIX.length());
						associations.computeIfAbsent(name, k -> new ArrayList<URI>()).add(URI.create(field.stringValue()));
					}
				}
			}
		} catch (IOException e) {
			throw storeFailed(e);
		}
		return associations;
	}

	/**
	 * The documents matching the query, as the writer sees them, including changes not yet
	 * committed.
	 */
	private List<Document> getDocuments(Query query) throws IOException {
		List<Document> docs = new ArrayList<Document>();
		try (DirectoryReader reader = DirectoryReader.open(writer)) {
			IndexSearcher searcher = new IndexSearcher(reader);
			for (ScoreDoc scoreDoc : searcher.search(query, Integer.MAX_VALUE).scoreDocs) {
				docs.add(searcher.storedFields().document(scoreDoc.doc));
			}
		}
		return docs;
	}

	private Document toDocument(Asset asset, String root, Map<String, String> uuids) {
		Document doc = new Document();
		String uri = asset.getURI().toString();
		String uuid = uuids.get(uri);
		doc.add(new StringField(FIELD_URI, uri, Store.YES));
		doc.add(new StringField(FIELD_ROOT, root, Store.NO));
		doc.add(new StringField(FIELD_UUID, uuid != null ? uuid : UUID.randomUUID().toString(), Store.YES));
		doc.add(new StringField(FIELD_REFERENCED, String.valueOf(asset.isReferencedAsset()), Store.YES));
		for (String type : asset.getTypes()) {
			doc.add(new StringField(FIELD_TYPE, type, Store.YES));
			doc.add(new StringField(FIELD_OBJECT_TYPE, type, Store.NO));
			String objectType = SearchTypeMapper.conceptToObjType(type);
			if (objectType != null) {
				doc.add(new StringField(FIELD_OBJECT_TYPE, objectType, Store.NO));
			}
		}
		for (AssetAttribute attribute : asset.getAttributes()) {
			String name = attribute.getAttributeName();
			AttributeValue value = attribute.getValue();
			if (value.isLiteral()) {
				doc.add(new StoredField(FIELD_LITERAL, name + SEPARATOR + value.getDataType() + SEPARATOR + Objects.toString(value.getLanguage(), "") + SEPARATOR + value.getValue()));
				doc.add(new StringField(LITERAL_PREFIX + name, value.getValue(), Store.NO));
				doc.add(new StringField(LITERAL_LOWER_CASE_PREFIX + name, value.getValue().toLowerCase(), Store.NO));
			} else {
				doc.add(new StringField(ASSOCIATION_PREFIX + name, value.getValue(), Store.YES));
				doc.add(new StringField(FIELD_TARGET, value.getValue(), Store.NO));
			}
		}
		return doc;
	}

	/**
	 * Rebuilds an extraction from the documents of one root: the assets first, so that the
	 * associations can then point at them.
	 */
	private AssetExtraction toExtraction(URI rootURI, List<Document> docs) throws METException {
		AssetExtraction extraction = AssetExtractionFactory.getAssetExtraction(rootURI);
		Map<String, Asset> assets = new HashMap<String, Asset>();
		assets.put(rootURI.toString(), extraction.getRootAsset());
		for (Document doc : docs) {
			String uri = doc.get(FIELD_URI);
			if (!assets.containsKey(uri)) {
				assets.put(uri, extraction.createAsset(URI.create(uri), Boolean.parseBoolean(doc.get(FIELD_REFERENCED))));
			}
		}
		for (Document doc : docs) {
			Asset asset = assets.get(doc.get(FIELD_URI));
			for (String type : doc.getValues(FIELD_TYPE)) {
				asset.addType(type);
			}
			for (IndexableField field : doc.getFields()) {
				if (field.name().equals(FIELD_LITERAL)) {
					String[] parts = field.stringValue().split(SEPARATOR, 4);
					asset.addAttribute(parts[0], URI.create(parts[1]), parts[2].isEmpty() ? null : parts[2], parts[3]);
				} else if (field.name().startsWith(ASSOCIATION_PREFIX)) {
					asset.addAttribute(field.name().substring(ASSOCIATION_PREFIX.length()), assets.get(field.stringValue()));
				}
			}
		}
		return extraction;
	}

	/**
	 * The index folder: the subfolder of the folder the system property names.
	 */
	private Path getIndexPath() throws METException {
		String folder = System.getProperty(IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY);
		if (folder == null) {
			throw new METException("LucenePublisher.NoStoreFolder", new Object[] {IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY}, BUNDLE_NAME, getClass().getClassLoader());
		}
		return Paths.get(folder, IMetadataConstants.LOCAL_RDF_STORE_LOCATION_SUBFOLDER);
	}

	private METException storeFailed(IOException e) {
		return new METException("LucenePublisher.StoreFailed", new Object[] {System.getProperty(IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY), e.getMessage()}, e, BUNDLE_NAME, getClass().getClassLoader());
	}
}
