/*
 * Package header of a patch: a signature constant, a format version and an optional list of
 * FileEntry items, written and read in the same field order.
 */
package com.tencent.tbs.sdk.extension.partner.incrupdate.format;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PackageInfo extends StreamSerializer {
	public final int signature = 1233211;
	private int magic;
	private int version;
	/**
	 * Defaults to 0, so a header written without setEntries carries no entry list.
	 */
	private int hasEntries;
	private int entryCount;
	private List<FileEntry> entries = null;
	
	public void setVersion(int version) {
		this.version = version;
	}

	public void write(OutputStream out) throws IOException {
		this.writeInt(out, signature);
		this.writeInt(out, version);
		this.writeInt(out, hasEntries);
		if (hasEntries == 1) {
			entryCount = entries.size();
			this.writeInt(out,entryCount);
			for (FileEntry item : entries) {
				item.write(out);
			}
		}
	}
	
	public void setEntries(List<FileEntry> entries) {
		this.entries = entries;
		if (entries == null || entries.size() == 0) {
			this.hasEntries = 0;
		} else {
			this.hasEntries = 1;
		}
	}
	
	public PackageInfo read(InputStream in) throws Exception {
		// The leading signature value is stored in magic and is not compared with signature here.
		this.magic = this.readInt(in);
		this.version = readInt(in);
		this.hasEntries = readInt(in);
		if (this.hasEntries == 1) {
			// The count read from the stream drives the loop, and each entry is read as two
			// strings.
			entryCount = this.readInt(in);
			entries = new ArrayList<FileEntry>();
			for (int i = 0; i < entryCount; i++) {
				String entryFront = this.readString(in);
				String entryRear = this.readString(in);
				FileEntry item = new FileEntry();
				item.set(entryFront, entryRear);
				entries.add(item);
			}
		}
		return this;
	}
}
