/*
 * Front end that checks that the source file exists and clears or prepares the target path, then
 * hands the work to a DefaultPatcher.
 */
package com.tencent.tbs.sdk.extension.partner.incrupdate.format;

import android.content.Context;

import com.tencent.tbs.sdk.extension.partner.incrupdate.format.impl.DefaultPatcher;

import java.io.File;
import java.util.List;

public class PatchTool {
	private BasePatcher patcher = new DefaultPatcher();

	private File oldFile;
	private File newFile;

	/**
	 * Sets oldFile and newFile for later use. Returns false if the source is missing or an
	 * existing target cannot be deleted; otherwise it creates the target's missing parent
	 * directories.
	 */
	private boolean prepareFiles(String oldFilePath, String newFilePath) {
		oldFile = new File(oldFilePath);

		if (!oldFile.exists()) {
			System.out.println("required file not found: " + oldFilePath);
			return false;
		}

		newFile = new File(newFilePath);
		if (newFile.exists()) {
			if (!newFile.delete()) {
				System.out.println("Qar can't create: " + newFilePath);
				return false;
			}
		} else {
			File dir = newFile.getParentFile();
			if(dir != null && !dir.exists())
				dir.mkdirs();
		}
		return true;
	}

	public void setExcludedEntries(List<String> excludedEntries) {
		patcher.setExcludedEntries(excludedEntries);
	}

	public boolean applyPatch(Context context, String patchFilePath,
			String newFilePath) {
		// The patch file path is prepared as the source, so the oldFile passed on is the patch
		// file.
		return prepareFiles(patchFilePath, newFilePath) ? patcher.applyPatch(context, oldFile, newFile)
				: false;
	}

	public boolean createPatch(String oldFilePath, String newFilePath) {
		return prepareFiles(oldFilePath, newFilePath) ? patcher.createPatch(
				oldFilePath, newFilePath) : false;
	}
}
