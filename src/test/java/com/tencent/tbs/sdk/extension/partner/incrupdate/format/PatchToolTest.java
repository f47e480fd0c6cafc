/*
 * Tests the patch tools with Robolectric and a temporary folder. A small zip with a directory, a
 * deflated file and a stored file goes through createPatch and applyPatch, and the contents must
 * come back. Other tests check that excluded entries are left out of the data and listed in the
 * header. They also check that a missing input or a changed data byte gives false, and that an
 * entry record with children survives a byte-at-a-time read and write.
 */
package com.tencent.tbs.sdk.extension.partner.incrupdate.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.tbs.sdk.extension.partner.incrupdate.format.impl.DefaultPatcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PatchToolTest {
	/**
	 * Repeated text that deflates well and can be found verbatim in the patch.
	 */
	private static final byte[] DEFLATED = "deflated text, deflated text, deflated text".getBytes();
	private static final byte[] STORED = "stored bytes".getBytes();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	private String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	/**
	 * A stored entry must have its size and crc set before putNextEntry, so b.bin gets both
	 * computed in advance.
	 */
	private String makeZip() throws IOException {
		String zip = path("in.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("dir/"));
			out.putNextEntry(new ZipEntry("dir/a.txt"));
			out.write(DEFLATED);
			ZipEntry stored = new ZipEntry("b.bin");
			CRC32 crc = new CRC32();
			crc.update(STORED);
			stored.setMethod(ZipEntry.STORED);
			stored.setSize(STORED.length);
			stored.setCrc(crc.getValue());
			out.putNextEntry(stored);
			out.write(STORED);
		}
		return zip;
	}

	/**
	 * Maps each name to its uncompressed bytes. LinkedHashMap keeps zip order so the name lists
	 * can be compared in sequence.
	 */
	private static Map<String, byte[]> read(String zip) throws IOException {
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		try (ZipFile file = new ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(file.entries())) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				InputStream in = file.getInputStream(entry);
				new EntryInfo().copyStream(bytes, in, new byte[64]);
				entries.put(entry.getName(), bytes.toByteArray());
			}
		}
		return entries;
	}

	@Test
	public void roundTripGivesBackTheZip() throws IOException {
		String zip = makeZip();
		PatchTool tool = new PatchTool();
		// Subdirectory p does not exist yet, and createPatch must still return true.
		assertTrue(tool.createPatch(zip, path("p/update.patch")));
		assertTrue(tool.applyPatch(context, path("p/update.patch"), path("out.zip")));

		Map<String, byte[]> in = read(zip);
		Map<String, byte[]> out = read(path("out.zip"));
		// Compares names and their order, not just the set of names.
		assertEquals(new ArrayList<String>(in.keySet()), new ArrayList<String>(out.keySet()));
		for (String name : in.keySet()) {
			assertArrayEquals(name, in.get(name), out.get(name));
		}
		try (ZipFile file = new ZipFile(path("out.zip"))) {
			// The stored method must survive the round trip, not just the bytes.
			assertEquals(ZipEntry.STORED, file.getEntry("b.bin").getMethod());
		}
		// a bare file name, with no directory, is a file in the working directory
		File bare = new File("bare-name.patch");
		try {
			// File.getParent is null for a bare name, and createPatch must still succeed.
			assertTrue(tool.createPatch(zip, bare.getPath()));
		} finally {
			bare.delete();
		}
	}

	@Test
	public void excludedEntryIsLeftOutAndListedInTheHeader() throws Exception {
		PatchTool tool = new PatchTool();
		// "absent" is not in the zip, so only b.bin is expected in the header list.
		tool.setExcludedEntries(Arrays.asList("b.bin", "absent"));
		assertTrue(tool.createPatch(makeZip(), path("update.patch")));

		try (DataInputStream in = new DataInputStream(new FileInputStream(path("update.patch")))) {
			// The header starts with four ints, and the test fixes their values before the listed
			// names begin.
			assertEquals(1233211, in.readInt());
			assertEquals(1, in.readInt());
			assertEquals(1, in.readInt());
			assertEquals(1, in.readInt());
			StreamSerializer serializer = new StreamSerializer();
			assertEquals("b.bin", serializer.readString(in));
			CRC32 crc = new CRC32();
			crc.update(STORED);
			// The crc follows the name as decimal text.
			assertEquals(String.valueOf(crc.getValue()), serializer.readString(in));
		}
		assertTrue(tool.applyPatch(context, path("update.patch"), path("out.zip")));
		// b.bin is absent from the rebuilt zip, and the directory and file keep their order.
		assertEquals(Arrays.asList("dir/", "dir/a.txt"), new ArrayList<String>(read(path("out.zip")).keySet()));
	}

	@Test
	public void missingInputGivesFalse() {
		PatchTool tool = new PatchTool();
		// A missing input must give false, not an exception.
		assertFalse(tool.createPatch(path("none.zip"), path("update.patch")));
		assertFalse(tool.applyPatch(context, path("none.patch"), path("out.zip")));
	}

	@Test
	public void changedDataByteGivesFalse() throws IOException {
		PatchTool tool = new PatchTool();
		assertTrue(tool.createPatch(makeZip(), path("update.patch")));
		byte[] patch = Files.readAllBytes(new File(path("update.patch")).toPath());
		// ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset into the patch.
		String text = new String(patch, "ISO-8859-1");
		// Flips the low bit of the first byte of a.txt's plain data. This is possible because the
		// patch stores that data uncompressed.
		patch[text.indexOf(new String(DEFLATED, "ISO-8859-1"))] ^= 1;
		Files.write(new File(path("update.patch")).toPath(), patch);

		// The content changes while the crc in the record stays the same, and applyPatch must
		// report false.
		assertFalse(tool.applyPatch(context, path("update.patch"), path("out.zip")));
	}

	@Test
	public void entryWithoutRecordedCrcFailsVerification() throws IOException {
		BasePatcher patcher = new DefaultPatcher();
		// A new patcher has recorded no crcs, so a zip with entries must fail verification.
		assertFalse(patcher.verifyZip(makeZip()));
	}

	@Test
	public void entryWithChildrenReadsBackAsWritten() throws Exception {
		List<FileEntry> children = new ArrayList<FileEntry>();
		for (String name : new String[] {"x", "y"}) {
			FileEntry child = new FileEntry();
			child.set(name, name + "-rear");
			children.add(child);
		}
		EntryInfo entry = new EntryInfo();
		entry.set(1, "c.txt", 3, 42, ZipEntry.DEFLATED);
		entry.setChildren(children);
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		entry.write(written);

		// one byte per read call, as a slow stream may give
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(written.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Never hands back more than one byte, so EntryInfo.read has to loop on short
				// reads.
				return super.read(b, off, Math.min(len, 1));
			}
		};
		EntryInfo read = new EntryInfo().read(trickle);
		assertEquals(2, read.children.size());
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		read.write(again);
		// Writing the read-back entry must give the same bytes, children included.
		assertArrayEquals(written.toByteArray(), again.toByteArray());
	}

	@Test
	public void fileEntryWithoutCrcWritesNothing() throws IOException {
		EntryInfo entry = new EntryInfo();
		entry.set(1, "c.txt", 3, -1, ZipEntry.DEFLATED);
		entry.setChildren(null);
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		entry.write(written);
		// With -1 in that slot and no children, write must emit nothing.
		assertEquals(0, written.size());
	}
}
