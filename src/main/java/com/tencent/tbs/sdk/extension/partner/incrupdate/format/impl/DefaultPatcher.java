/*
 * Builds a patch from a zip and rebuilds a zip from that patch. createPatch writes the header,
 * then a record for each entry that is not excluded, in zip order, followed by the uncompressed
 * bytes when the entry is a file. applyPatch reads the header, then reads records until one has an
 * empty name, recreates each entry in a new zip, and stores each crc in entryCrcs. verifyZip then
 * checks the finished file. listEntries(PackageInfo) needs zipFile, which holds the open zip only
 * while createPatch runs.
 */
package com.tencent.tbs.sdk.extension.partner.incrupdate.format.impl;

import android.content.Context;

import com.tencent.tbs.sdk.extension.partner.incrupdate.format.BasePatcher;
import com.tencent.tbs.sdk.extension.partner.incrupdate.format.EntryInfo;
import com.tencent.tbs.sdk.extension.partner.incrupdate.format.FileEntry;
import com.tencent.tbs.sdk.extension.partner.incrupdate.format.PackageInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip's entries, in order, after the header, each file followed by its uncompressed
 * bytes. The patch ends where the next entry would start.
 */
public class DefaultPatcher extends BasePatcher {
	/**
	 * Null outside createPatch, so listEntries(PackageInfo) with a non-empty exclusion list throws
	 * NullPointerException if called at any other time.
	 */
	private ZipFile zipFile;

	@Override
	protected boolean createPatch(String oldFilePath, String newFilePath) {
		try (ZipFile zip = new ZipFile(oldFilePath);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(newFilePath))) {
			// Set before writeHeader, so the zip can be looked up from code the header writing
			// reaches.
			zipFile = zip;
			writeHeader(out);
			// One 8 KB buffer is reused for every entry.
			byte[] buffer = new byte[8192];
			Enumeration<? extends ZipEntry> enu = zip.entries();
			while (enu.hasMoreElements()) {
				ZipEntry entry = enu.nextElement();
				// Excluded entries get no record and no data here; listEntries(PackageInfo) names
				// them instead.
				if (excludedEntries != null && excludedEntries.contains(entry.getName())) {
					continue;
				}
				// Kind 0 marks a directory and 1 a file; applyPatch copies data only for kind 1.
				writeEntry(out, entry, entry.isDirectory() ? 0 : 1);
				if (!entry.isDirectory()) {
					// getInputStream inflates, so the patch holds plain bytes whether the entry
					// was stored or deflated.
					copyStream(out, zip.getInputStream(entry), buffer);
				}
			}
			return true;
		} catch (IOException ioe) {
			System.out.println("Error creating patch" + ioe);
			return false;
		} finally {
			// Cleared on success and on failure, so no closed zip stays reachable.
			zipFile = null;
		}
	}

	/**
	 * Lists each excluded entry that the zip holds, with its crc in decimal.
	 */
	@Override
	protected List<FileEntry> listEntries(PackageInfo header) {
		List<FileEntry> entries = new ArrayList<FileEntry>();
		if (excludedEntries != null) {
			for (String name : excludedEntries) {
				ZipEntry entry = zipFile.getEntry(name);
				if (entry != null) {
					FileEntry item = new FileEntry();
					item.set(name, String.valueOf(entry.getCrc()));
					entries.add(item);
				}
			}
		}
		return entries;
	}

	/**
	 * A zip entry has no children.
	 */
	@Override
	protected List<FileEntry> listEntries(EntryInfo entryInfo) {
		return null;
	}

	@Override
	protected boolean applyPatch(Context context, File patchFile, File newFile) {
		try (InputStream in = new BufferedInputStream(new FileInputStream(patchFile));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(newFile))) {
			// Consumes the header before the first entry record.
			header.read(in);
			byte[] buffer = new byte[8192];
			// at the end of the patch read gives an empty name
			while (!entryInfo.read(in).name.equals("")) {
				ZipEntry entry = new ZipEntry(entryInfo.name);
				entry.setMethod(entryInfo.method);
				// ZipOutputStream requires size, compressed size and crc before putNextEntry for a
				// STORED entry. Deflated entries get them computed as they are written.
				if (entryInfo.method == ZipEntry.STORED) {
					entry.setSize(entryInfo.size);
					entry.setCompressedSize(entryInfo.size);
					entry.setCrc(entryInfo.crc);
				}
				out.putNextEntry(entry);
				// Directory records carry no data, so the copy loop is skipped for them.
				long remaining = entryInfo.kind == 1 ? entryInfo.size : 0;
				while (remaining > 0) {
					// Reads no more than this entry's remaining bytes, so the next record stays
					// unread. The min is at most 8192, so the int cast cannot overflow.
					int count = in.read(buffer, 0, (int) Math.min(remaining, buffer.length));
					// An early end of stream stops the copy without raising an error here.
					if (count <= 0) {
						break;
					}
					out.write(buffer, 0, count);
					remaining -= count;
				}
				out.closeEntry();
				// Keyed by entry name; these are the values verifyZip checks against.
				entryCrcs.put(entryInfo.name, entryInfo.crc);
			}
		} catch (Exception e) {
			System.out.println("Error applying patch" + e);
			return false;
		}
		// Runs after try-with-resources has closed the output, so the zip on disk is complete.
		return verifyZip(newFile.getPath());
	}
}
