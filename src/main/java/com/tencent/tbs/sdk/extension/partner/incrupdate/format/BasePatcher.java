/*
 * Base for patchers that write a patch as a package header followed by per-entry records, and that
 * check a built zip against expected crcs. Subclasses supply the entry lists through the two
 * listEntries methods, plus the create and apply steps; writeHeader and writeEntry fill the shared
 * header and entryInfo objects and serialize them. entryCrcs must be filled by entry name before
 * verifyZip runs, and verifyZip consumes it.
 */
package com.tencent.tbs.sdk.extension.partner.incrupdate.format;

import android.content.Context;

import com.tencent.tbs.sdk.extension.partner.incrupdate.format.impl.PatchConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class BasePatcher {
	/**
	 * Expected crc per zip entry name, read by verifyZip.
	 */
	protected HashMap<String, Long> entryCrcs = new HashMap<String, Long>();

	protected PackageInfo header = new PackageInfo();
	protected EntryInfo entryInfo = new EntryInfo();

	protected List<String> excludedEntries = null;
	protected List<String> includedEntries = null;

	protected abstract List<FileEntry> listEntries(PackageInfo header);

	protected abstract List<FileEntry> listEntries(EntryInfo entryInfo);

	protected void writeHeader(OutputStream out) throws IOException {
		header.setVersion(PatchConfig.version);
		// setEntries must run before write because it sets the hasEntries flag that decides
		// whether the entry list is written.
		header.setEntries(listEntries(header));
		header.write(out);
	}

	protected void copyStream(OutputStream out, InputStream in,
			byte[] buffer) throws IOException {
		entryInfo.copyStream(out, in, buffer);
	}

	protected void writeEntry(OutputStream out, ZipEntry inputEntry,
			int kind) throws IOException {
		// entryInfo is one shared object reused for every entry, so each call overwrites the
		// previous entry's fields.
		entryInfo.set(kind, inputEntry.getName(), inputEntry.getSize(), inputEntry.getCrc(), inputEntry.getMethod());
		// Required before write: hasChildren starts at -1, and write drops a record whose flag is
		// still -1.
		entryInfo.setChildren(listEntries(entryInfo));
		entryInfo.write(out);
	}

	protected void setExcludedEntries(List<String> excludedEntries) {
		this.excludedEntries = excludedEntries;
	}

	protected abstract boolean applyPatch(Context context, File patchFile, File newFile);

	/**
	 * Returns true only if every checked entry's crc equals the value recorded in entryCrcs.
	 * Returns false on any mismatch, an entry with no recorded crc, or an IOException.
	 */
	protected boolean verifyZip(String filePath) {
		boolean result = false;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(filePath);
			Enumeration<? extends ZipEntry> enu = zipFile.entries();

			String entryName;
			ZipEntry currentEntry;
			boolean matched = true;
			// entries without a name or with a "../" path are skipped
			while (enu.hasMoreElements()) {
				currentEntry = enu.nextElement();
				entryName = currentEntry.getName();
				if (entryName != null && !entryName.contains("../")) {
					Long crc = entryCrcs.get(entryName);
					// A name missing from entryCrcs counts as a mismatch, so the zip may hold only
					// recorded entries.
					if (crc == null || currentEntry.getCrc() != crc) {
						matched = false;
						break;
					}
				}
			}

			result = matched;
			// Runs after a full scan or an early mismatch; when an IOException is thrown, the
			// recorded crcs are kept.
			entryCrcs.clear();

		} catch (IOException ioe) {
			System.out.println("Error opening zip file" + ioe);

		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}

			} catch (IOException ioe) {
				System.out.println("Error while closing zip file" + ioe);
			}
		}
		return result;
	}
	
	protected abstract boolean createPatch(String oldFilePath, String newFilePath);
}
