package unnamed;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A document that holds its records and, when written, adds the settings,
 * URI name, information, anchor index and URI index records it needs.
 */
public class RecordDocument extends PalmDatabase implements ItemFinder {
	// member variables for the database settings
	private int compression;

	private String title;

	private String creator;

	private boolean expandable = true;

	private boolean flushable = true;

	// stored background color for the document
	private Color background;

	// stored foreground color for the document
	private Color foreground;

	public boolean hasHome() {
		if (home != null) return true;
		else return false;
	}

	/**
	 * Sets the background color for the document.  This
	 * sample will be stored in the document settings block.
	 * 
	 * @param color the color sample to use as the background.
	 */
	public void setBackground(Color color) {
		this.background = color;
	}

	/**
	 * Returns the background color for this document.
	 * 
	 * @return the background color, or null if none was set.
	 */
	public Color getBackground() {
		return this.background;
	}

	// stored date for the document
	private Date date;

	// store an encoding for the document
	private String encoding = "Windows-1252";

	// home record for the document
	private LabeledUri home;

	private Map pageIndex = new HashMap();

	private Set uris = new HashSet();

	/** Sets the home record for the document.
	 * @param home the home record
	 */
	public void setHome(LabeledUri home) {
		// check for membership
		boolean exists = false;
		// Membership is by identity, so an equal but distinct record is rejected.
		Iterator i = records.iterator();
		while (i.hasNext()) {
			if (i.next() == home) exists = true;
		}

		if (!exists)
			throw new IllegalStateException(
					"This record is not part of the Document.");

		this.home = home;
	}

	/** Sets the home record for the document.
	 * @param uri the URI or label of the home record
	 */
	public void setHomeByUri(String uri) {
		// iterate through the records
		Iterator i = records.iterator();
		// The first record whose URI or label equals uri wins; later matches are ignored.
		LabeledUri homeItem = null;

		while (i.hasNext()) {
			BlockWriter item = (BlockWriter) i.next();
			if (item instanceof LabeledUri) {
				LabeledUri link = (LabeledUri) item;

				if (uri.equals(link.getUri()) || uri.equals(link.getLabel())) {
					homeItem = (LabeledUri) item;
					break;
				}
			}
		}

		if (homeItem == null) {
			throw new IllegalArgumentException("LabeledUri with URI \""
					+ uri + "\" not found in the Document.");
		}

		home = homeItem;
	}

	public void setUriNames(String uriNames[]) {
		this.uriNames = uriNames;
	};

	public void setCompression(int setting) {
		if (setting < 0 && setting > 2) {
			throw new IllegalArgumentException("Invalid compression type "
					+ setting);
		}

		this.compression = setting;
	}

	private String[] uriNames = new String[0];

	private boolean indexAnchors = true;

	/** Determines whether a URI index should be built when writing. */
	private boolean buildIndex = true;

	private boolean compressed = false;

	/**
	 * Returns whether the anchors should be indexed.
	 * @return whether anchors are indexed.
	 */
	public boolean isIndexAnchors() {
		return this.indexAnchors;
	}

	public void setBuildIndex(boolean build) {
		this.buildIndex = build;
	}

	/** Returns the given LabeledUri with the given URI, if one exists. */
	public LabeledUri findRecordByUri(String uri) {
		LabeledUri link = null;
		// Matches on URI or label; the first match in record order is returned.
		Iterator i = records.iterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (o instanceof LabeledUri) {
				link = (LabeledUri) o;
				if (link.getUri().equals(uri) || uri.equals(link.getLabel())) {
					return (LabeledUri) o;
				}
			}
		}
		return null;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public boolean isCompressed() {
		return this.compressed;
	}

	/**
	 * Sets the foreground color for the document.  This
	 * sample will be stored in the document settings block.
	 * 
	 * @param color the color sample to use as the foreground.
	 */
	public void setForeground(Color color) {
		this.foreground = color;
	}

	/**
	 * Returns the foreground color for this document.
	 * 
	 * @return the foreground color, or null if none was set.
	 */
	public Color getForeground() {
		return this.foreground;
	}

	// list of anchor links in the document
	private List anchorLinks = new ArrayList();

	/**
	 * Adds bookmarks (NamedEntry of title and URL) for the anchor record.
	 */
	public void addAnchorLinks(List links) {
		anchorLinks.addAll(links);
	}

	public boolean isExpandable() {
		return expandable;
	}

	public boolean isFlushable() {
		return flushable;
	}

	/**
	 * Creates a new empty RecordDocument.
	 *  
	 */
	public RecordDocument(String id, int compression) {
		super(1, "Data", "Plkr");

		// A null id leaves the name unset here.
		if (id != null) setName(id);
		setCompression(compression);

		// add the settings record to the end

		records.add(new BlockWriter() {
			public int getType() {
				return 1;
			}

			public void write(EncodingDataOutputStream out) throws IOException {
				// The settings block is a list of tag/type pairs of two shorts each. The first
				// pair is tag 0 with the home type, so home must be set before writing, and
				// writeTo checks this.
				ByteArrayOutputStream blockSettings = new ByteArrayOutputStream();
				DataOutputStream settings = new DataOutputStream(blockSettings);

				settings.writeShort(0);

				// home area always set
				settings.writeShort(home.getType());

				// Lookups match the exact record class only. A pair is written only when such a
				// record is present.
				CompressedChunk chunk = findRecordOf(
						RecordDocument.this, UriIndexRecord.class);

				if (chunk != null) {
					settings.writeShort(2);
					settings.writeShort(chunk.getType());
				}

				// uri names block, if one is present, is always set
				chunk = findRecordOf(RecordDocument.this, UriNamesRecord.class);
				if (chunk != null) {
					settings.writeShort(3);
					settings.writeShort(chunk.getType());
				}

				// add any info records to the book
				chunk = findRecordOf(RecordDocument.this, MetadataRecord.class);
				if (chunk != null) {
					settings.writeShort(4);
					settings.writeShort(chunk.getType());
				}

				// index block
				chunk = findRecordOf(RecordDocument.this, BookmarkRecord.class);
				if (chunk != null) {
					settings.writeShort(1);
					settings.writeShort(chunk.getType());
				}

				byte settingsData[] = blockSettings.toByteArray();

				out.writeShort(1);
				// Only compression 2 is written as 2; every other setting is written as 1. The field is
				// read when writing, since setCompression may follow the constructor.
				out.writeShort(RecordDocument.this.compression == 2 ? 2 : 1);
				// Pair count: each pair is 4 bytes, so home plus two optional pairs gives 12 bytes
				// and writes 3.
				out.writeShort(settingsData.length / 4);
				out.write(settingsData);
			}
		});
	}

	public RecordDocument(String id) {
		this(id, 2);
	}

	public RecordDocument() {
		this(null);
	}

	/** Adds a new record to the document. */
	public synchronized void addRecord(final CompressedChunk record) {
		// Rejects a second add of the same record, as decided by equals.
		if (records.contains(record)) {
			throw new IllegalStateException(
					"This record has already been added to the Document.");
		}

		if (record instanceof LabeledUri) {
			LabeledUri link = (LabeledUri) record;

			String uri = link.getUri();

			// URIs and labels share one namespace: neither may repeat any URI or label already
			// added.
			if (hasUri(uri) || hasUri(link.getLabel())) {
				throw new IllegalStateException("A record with the URI \"" + uri
						+ "\" has already been added to the Document.");
			}

			// Kept in uris so removeRecord can release them again.
			uris.add(uri);

			if (link.getLabel() != null) {
				uris.add(link.getLabel());
			}
		}

		// set the location for text records
		record.setSettings(this);

		// add the record
		records.add(record);

		// Flags hold the one-based position in records; removeRecord renumbers later records to
		// keep this true.
		record.setFlags(records.size());

		// add any sub-records
		if (record instanceof TextRecord) {
			TextRecord txt = (TextRecord) record;
			// Sub-records are added right after the parent so they follow it in record order. The
			// parent and every sub-record but the last are marked dirty.
			TextRecord sub[] = txt.splitIntoRecords();

			if (sub.length > 0) {
				txt.dirty = true;
			}

			for (int i = 0; i < sub.length; i++) {
				TextRecord r = sub[i];

				if (i < sub.length - 1) {
					r.dirty = true;
				}

				addRecord(r);
			}
		}
	}

	public boolean hasUri(String uri) {
		return uris.contains(uri);
	}

	public Range findEntry(String value) {
		// find the pound sign
		int pound = value.indexOf('#');

		String path = value;
		String anchor = null;

		if (pound > -1) {
			path = value.substring(0, pound);
			anchor = value.substring(pound + 1);
		}

		// pageIndex is filled by writeTo, so before the first write every lookup returns null.
		Integer index = (Integer) pageIndex.get(path);
		if (index == null) return null;

		int startRecord = index.intValue();

		LabeledUri link = findRecordByUri(path);

		if (link != null && anchor != null) {
			if (link instanceof TextRecord) {
				TextRecord txt = (TextRecord) link;

				TextRecord[] splits = txt.getSubRecords();
				TextRecord[] allSplits = new TextRecord[splits.length + 1];
				allSplits[0] = txt;
				System.arraycopy(splits, 0, allSplits, 1, splits.length);

				// The parent is searched before its sub-records; the first paragraph match wins.
				for (int i = 0; i < allSplits.length; i++) {
					TextRecord split = allSplits[i];
					int indx = split.findParagraphIndex(anchor);

					if (indx > -1) {
						return new Range(split.getType(), indx);
					}
				}

				// An anchor that no split contains falls back to paragraph 0 of the start record.
				return new Range(startRecord, 0);
			} else {
				throw new RuntimeException("Invalid anchor link to "
						+ link.getClass() + ". "
						+ "Anchor links are only allowed to TextRecords");
			}
		}

		// With no anchor, -1 marks the whole record; the anchor writer turns it into 0.
		return new Range(startRecord, -1);
	}

	public long writeTo(OutputStream out) throws IOException {
		// ensure that a home record exists
		if (home == null) {
			throw new IllegalStateException("No Home set for the Document.");
		}

		// ensure that a uri name table exists
		if (uriNames != null && uriNames.length > 0) {
			CompressedChunk chunk = findRecordOfClass(UriNamesRecord.class);
			if (chunk == null) {
				addRecord(new UriNamesRecord());
			}
		} else {
			// no URIs are necessary
			removeRecord(findRecordOfClass(UriNamesRecord.class));
		}

		// build the information record
		if (title != null || creator != null || date != null
				|| encoding != null) {
			// The condition always holds, since encoding is set at declaration and never
			// reassigned.
			CompressedChunk chunk = findRecordOfClass(MetadataRecord.class);
			if (chunk == null) {
				addRecord(new MetadataRecord());
			}
		} else {
			removeRecord(findRecordOfClass(MetadataRecord.class));
		}

		// build the anchor record
		if (anchorLinks.size() > 0) {
			CompressedChunk chunk = findRecordOfClass(BookmarkRecord.class);
			if (chunk == null) {
				addRecord(new BookmarkRecord());
			}
		} else {
			// no anchors are necessary
			removeRecord(findRecordOfClass(BookmarkRecord.class));
		}

		// build the page index
		pageIndex.clear();

		// Rebuilt after the records above are added and before super.writeTo, so findEntry can
		// resolve every current URI and label from here on.
		Iterator i = records.iterator();
		while (i.hasNext()) {
			BlockWriter o = (BlockWriter) i.next();

			if (o instanceof LabeledUri) {
				LabeledUri rec = (LabeledUri) o;

				Integer value = new Integer(o.getType());
				String uri = rec.getUri();

				pageIndex.put(uri, value);

				if (rec.getLabel() != null) pageIndex.put(rec.getLabel(), value);
			}
		}

		long size;

		if (buildIndex) {
			// build an index of the URI records
			List blockList = new ArrayList();
			List strings = new ArrayList();

			// determine how many index blocks the records need

			int blockCount = 1 + records.size() / 200
					+ (records.size() % 200 > 0 ? 1 : 0);
			// blockCount = 1 + ceil(size / 200): 450 records give 1 + 2 + 1 = 4.
			int sz = records.size();

			for (int n = 0; n < sz; n++) {
				BlockWriter block = (BlockWriter) records.get(n);
				if (block instanceof TextRecord
						|| block instanceof FileSliceResource) {
					LabeledUri link = (LabeledUri) block;

					strings.add(link.getUri());

				} else {
					// Records without a URI get an empty slot, so slots stay aligned with record
					// order.
					strings.add("");
				}

				// Blocks hold at most 200 entries. The last block is flushed on the final record
				// and takes that record's type as its index.
				if (strings.size() == 200 || n == sz - 1) {
					UriBlock uriBlock = new UriBlock(RecordDocument.this,
							(String[]) strings.toArray(new String[strings
									.size()]), block.getType());

					blockList.add(uriBlock);
					strings.clear();
				}
			}

			List extraUris = new ArrayList();
			final Set indexUrisSet = pageIndex.keySet();

			// build a list of the URIs for each link
			for (int n = 0; n < records.size(); n++) {
				BlockWriter writable = (BlockWriter) records.get(n);

				if (writable instanceof TextRecord) {
					TextRecord txt = (TextRecord) writable;

					String[] links = txt.getUniqueStrings();

					for (int j = 0; j < links.length; j++) {
						// Fragments are stripped, so "a.html#x" and "a.html#y" share one entry.
						// URIs already indexed and repeats are skipped.
						final String link = UrlUtil.stripFragment(links[j]);

						if (!indexUrisSet.contains(link)
								&& !extraUris.contains(link)) {
							extraUris.add(link);
						}
					}
				}
			}

			// figure out how many index blocks are needed in total
			final int extraBlockCount = blockCount + extraUris.size() / 200
					+ (extraUris.size() % 200 > 0 ? 1 : 0);

			// add a blank entry for each index block
			for (int n = 0; n < extraBlockCount; n++) {
				// strings is empty here, since the last block above was flushed, so the blank
				// slots head the first extra block.
				strings.add("");
			}

			// Extra URIs are numbered past all records and index blocks. Each URI and each extra
			// block takes the next number: 10 records and 2 blocks start at 13.
			int currentBlock = records.size() + extraBlockCount + 1;

			// add records for any extra blocks
			sz = extraUris.size();
			for (int n = 0; n < sz; n++) {
				String uri = (String) extraUris.get(n);

				strings.add(uri);
				pageIndex.put(uri, new Integer(currentBlock++));

				// The 200 limit counts the blank slots too, so the first extra block holds fewer
				// URIs.
				if (strings.size() == 200 || n == sz - 1) {
					UriBlock uriBlock = new UriBlock(RecordDocument.this,
							(String[]) strings.toArray(new String[strings
									.size()]), currentBlock++);

					blockList.add(uriBlock);
					strings.clear();
				}
			}

			final UriBlock[] uriBlocks = (UriBlock[]) blockList
					.toArray(new UriBlock[blockList.size()]);

			// initialize a new block writer
			CompressedChunk tableBlock = new UriIndexRecord(uriBlocks);

			// The table and URI blocks exist only for this write. The finally below removes them
			// even on failure, so a later writeTo does not add them twice.
			addRecord(tableBlock);

			for (int n = 0; n < uriBlocks.length; n++) {
				addRecord(uriBlocks[n]);
			}

			try {
				size = super.writeTo(out);
			} finally {
				removeRecord(tableBlock);

				for (int n = 0; n < uriBlocks.length; n++) {
					removeRecord(uriBlocks[n]);
				}
			}
		} else {
			// don't build the index
			size = super.writeTo(out);
		}

		// drop the records whose URI ends with ".fullsize" once written
		for (int n = 0; n < records.size(); n++) {
			// Runs only after a successful write. n steps back because removal shifts later
			// records down.
			BlockWriter block = (BlockWriter) records.get(n);
			if (block instanceof FileSliceResource) {
				FileSliceResource resource = (FileSliceResource) block;
				if (resource.getUri().endsWith(".fullsize")) {
					removeRecord(resource);
					n--;
				}
			}
		}

		return size;
	}

	public boolean isCompactForm() {
		if (compression == 1) return true;

		return false;
	}

	public boolean isFullForm() {
		if (compression == 2) return true;

		return false;
	}

	private CompressedChunk findRecordOfClass(Class sz) {
		Iterator i = records.iterator();

		while (i.hasNext()) {
			Object o = i.next();

			if (o instanceof CompressedChunk) {
				CompressedChunk chunk = (CompressedChunk) o;

				// Exact class match: an instance of a subclass is not found.
				if (chunk.getClass().equals(sz)) {
					return chunk;
				}
			}
		}

		return null;
	}

	private static CompressedChunk findRecordOf(RecordDocument doc, Class sz) {
		return doc.findRecordOfClass(sz);
	}

	private synchronized void removeRecord(CompressedChunk record) {
		// A null record is ignored, so a failed lookup can be passed straight in.
		if (record == null) return;

		int index = records.indexOf(record);

		if (index == -1) {
			throw new IllegalStateException(
					"This record is not part of the Document.");
		}

		records.remove(record);

		// Records after the removed one shift down, so their one-based flags are renumbered from
		// index.
		int sz = records.size();

		// update the flags, starting from this one to the end
		for (int i = index; i < sz; i++) {
			((CompressedChunk) records.get(i)).setFlags(i + 1);
		}

		if (record instanceof LabeledUri) {
			LabeledUri link = (LabeledUri) record;

			// Releases the URI and label so they can be added again.
			uris.remove(link.getUri());
			uris.remove(link.getLabel());
		}
	}

	/** Writes the URI index: the index and uid of each URI block; the index record finds it by this exact class. */
	private class UriIndexRecord extends CompressedChunk {
		private UriBlock[] blocks;

		UriIndexRecord(UriBlock[] blocks) {
			this.blocks = blocks;
		}

		public int getCompressionType() {
			return 5;
		}

		public Paragraph[] buildRecords(
				final EncodingDataOutputStream out) throws IOException {
			for (int i = 0; i < blocks.length; i++) {
				UriBlock b = blocks[i];

				out.writeShort(b.getBlockIndex());
				out.writeShort(b.getType());
			}

			return null;
		}
	}

	/** Writes the URI names (category) record; the index record finds it by this exact class. */
	private class UriNamesRecord extends CompressedChunk {
		public int getCompressionType() {
			return 9;
		}

		public Paragraph[] buildRecords(
				final EncodingDataOutputStream output)
				throws IOException {
			for (int i = 0; i < uriNames.length; i++) {
				output
						.writeEncodedString(uriNames[i]);
				output.writeByte((byte) 0);
			}

			return null;
		}
	}

	/** Writes the information (metadata) record; the index record finds it by this exact class. */
	private class MetadataRecord extends CompressedChunk {
		public int getCompressionType() {
			return 10;
		}

		public Paragraph[] buildRecords(
				final EncodingDataOutputStream output)
				throws IOException {
			// write the record count
			output.writeShort((title != null ? 1 : 0)
					+ (creator != null ? 1 : 0)
					+ (date != null ? 1 : 0));

			// The count covers title, creator and date only; encoding adds no entry.
			if (title != null) {
				output.writeShort(4);
				writePaddedString(output, title);
			}

			if (creator != null) {
				output.writeShort(5);
				writePaddedString(output, creator);
			}

			if (date != null) {
				output.writeShort(6);
				output.writeShort(2);
				output.writeMacDate(date);
			}

			return null;
		}

		private void writePaddedString(
				EncodingDataOutputStream output, String s)
				throws IOException {

			// compute the length
			int strLen = s.length() + 1;
			// Length includes the terminating zero, is rounded up to even, and is
			// written in 2-byte units: "Book" gives 5, padded 6, written 3.
			int padded = strLen + strLen % 2;

			output.writeShort(padded / 2);
			output.writeEncodedString(s);
			output.write(0);

			// write padding
			if (strLen % 2 == 1) {
				output.write(0);
			}
		}
	}

	/** Writes the anchor (bookmark) record; the index record finds it by this exact class. */
	private class BookmarkRecord extends CompressedChunk {
		public int getCompressionType() {
			return 8;
		}

		public Paragraph[] buildRecords(
				final EncodingDataOutputStream output)
				throws IOException {
			// create the list of entries
			List entries = new ArrayList();
			List positions = new ArrayList();

			entries.addAll(anchorLinks);

			// 12 bytes of header, plus each resolvable name and its terminating zero.
			int bufferSize = 4 * 3;

			for (int i = 0; i < entries.size(); i++) {
				NamedEntry entry = (NamedEntry) entries.get(i);

				Range location = findEntry(entry.getValue());

				if (location != null) {
					bufferSize += entry.getName().length() + 1;
					positions.add(location);
				} else {
					// Entries whose target is not in pageIndex are dropped. i steps
					// back so the shifted next entry is not skipped, which keeps
					// entries and positions parallel.
					entries.remove(i);
					i--;
				}
			}

			// write token count
			output.writeShort(entries.size());
			// write position buffer size
			output.writeShort(bufferSize);

			Iterator i = entries.iterator();

			// write entries
			while (i.hasNext()) {
				NamedEntry entry = (NamedEntry) i.next();
				output.writeCString(entry.getName());
			}

			// write positions
			i = positions.iterator();

			while (i.hasNext()) {
				Range loc = (Range) i.next();

				output.writeShort(loc.getStart());
				int startIndex = loc.getEnd();

				// -1 (no anchor) is written as paragraph 0.
				if (startIndex == -1) startIndex = 0;

				output.writeShort(startIndex);
			}

			return null;
		}
	}
}
