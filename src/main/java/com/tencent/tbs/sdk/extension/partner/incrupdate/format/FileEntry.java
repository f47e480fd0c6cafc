package com.tencent.tbs.sdk.extension.partner.incrupdate.format;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A pair of strings, written as two strings, that EntryInfo.read and PackageInfo.read read back.
 */
public class FileEntry extends StreamSerializer {
	private String front = "";
	private String rear = "";

	public void set(String front, String rear) {
		this.front = front;
		this.rear = rear;
	}

	public void write(OutputStream out) throws IOException {
		writeString(out, front);
		writeString(out, rear);
	}
}
