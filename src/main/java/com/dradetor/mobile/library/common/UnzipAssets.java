/*
 * Streams a zip stored in the app's assets and writes its entries under a target directory,
 * creating folders as needed. Entries are handled in the zip's own order. The stream is closed
 * even when a write fails, and the IOException still reaches the caller.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAssets {
	/**
	 * Extracts the asset zip into outputDirectory with its folders. An existing file is replaced
	 * only when isReWrite is true.
	 */
	public static void unZip(Context context, String assetName, String outputDirectory, boolean isReWrite) throws IOException {
		File outDir = new File(outputDirectory);
		ZipInputStream zipInputStream = new ZipInputStream(context.getAssets().open(assetName));
		byte[] buffer = new byte[4096];
		try {
			ZipEntry entry;
			while ((entry = zipInputStream.getNextEntry()) != null) {
				// Entry names are resolved against outDir, so an entry "img/a.png" lands in
				// outDir/img/a.png.
				File file = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Skipping moves on to getNextEntry, which passes over the unread bytes of this
				// entry.
				if (file.exists() && !isReWrite) {
					continue;
				}
				// Parent folders are made even when the zip lists no directory entry for them.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				int count;
				// Reads from ZipInputStream return only the current entry's bytes and stop at its
				// end.
				while ((count = zipInputStream.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
			}
		} finally {
			zipInputStream.close();
		}
	}
}
