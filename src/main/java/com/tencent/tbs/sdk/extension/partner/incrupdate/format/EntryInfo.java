/*
 * Holds one patch entry record (kind, name, size, crc, compression method and an optional list of
 * FileEntry children) and serializes it with the StreamSerializer primitives. write emits the
 * fields in a fixed order and read consumes them in the same order, so the two must change
 * together.
 */
package com.tencent.tbs.sdk.extension.partner.incrupdate.format;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class EntryInfo extends StreamSerializer {
	
	public int entryCount;
	
	/**
	 * The -1 and empty defaults mark unset fields, and isValid rejects a record that still has
	 * them.
	 */
	public int kind = -1;
	public String name = "";
	public long size = -1;
	public long crc = -1;
	public int method = ZipOutputStream.DEFLATED;
	public int hasChildren = -1;
	public List<FileEntry> children = null;
	
	private boolean isValid() {
		if (kind == -1 || name.equals("") || hasChildren == -1) {
			return false;
		}
		// entries of kind 1 must carry a size and a crc
		if (kind == 1) {
			if (size == -1 || crc == -1) {
				return false;
			}
		}
		return true;
	}
	
	public void set(int kind,String name,long size, long crc,int method) {
		this.kind = kind;
		this.size = size;
		this.name = name;
		this.crc = crc;
		this.method = method;
	}
	
	/**
	 * An invalid record writes nothing and only prints a message, so no exception tells the caller
	 * the entry was skipped.
	 */
	public void write(OutputStream out) throws IOException {
		if (isValid()) {
			System.out.println(kind+":"+name+":"+size+":"+crc+":"+method+":"+hasChildren);
			writeInt(out, kind);
			writeString(out, name);
			writeLong(out, size);
			writeLong(out, crc);
			writeInt(out,method);
			writeInt(out, hasChildren);
			if (hasChildren == 1) {
				// entryCount is recomputed from children here, so it matches the list that is
				// written.
				entryCount = children.size();
				writeInt(out, entryCount);
				for (FileEntry item : children) {
					item.write(out);
				}
			}
		} else {
			System.out.println("check wrong");
		}
	}

	/**
	 * Copies until read returns 0 or -1, then closes the input stream but not the output.
	 */
	public void copyStream(OutputStream out,InputStream in,byte[] buffer) throws IOException {
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		in.close();
	}
	
	public void setChildren(List<FileEntry> children) {
		this.children = children;
		if (children == null || children.size() == 0) {
			this.hasChildren = 0;
		} else {
			this.hasChildren = 1;
		}
	}
	
	public EntryInfo read(InputStream in) throws Exception {
		this.kind = readInt(in);
		this.name = readString(in);
		this.size = readLong(in);
		this.crc = readLong(in);
		this.method = readInt(in);
		System.out.println(this.name);
		// the result is discarded, so the name stays unchanged
		this.name.replaceAll("\\/","//");
		this.hasChildren = readInt(in);
		if (hasChildren == 1) {
			entryCount = readInt(in);
			children = new ArrayList<FileEntry>();
			// Each child is read as two strings, a front part then a rear part, which are passed
			// to FileEntry.set.
			for (int i = 0; i < entryCount; i++) {
				String entryFront = readString(in);
				String entryRear = readString(in);
				FileEntry item = new FileEntry();
				item.set(entryFront, entryRear);
				children.add(item);
			}
		}
		return this;
	}
}
