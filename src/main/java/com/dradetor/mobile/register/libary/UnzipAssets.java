/*
 * Extracts a zip archive from the app's assets into a directory on disk, creating the directory
 * first if it is missing. Before writing each file entry, ensureZipPathSafety resolves its path
 * and checks that it lies under the destination. The overwrite flag chooses whether existing files
 * are rewritten or kept as they are.
 */
package com.dradetor.mobile.register.libary;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAssets {
	public static void unZip(Context context, String fileName,String path, boolean overwrite) throws IOException{

		File destFile = new File(path);
		if(!destFile.exists()){
			destFile.mkdirs();
		}
		ZipInputStream stream = null;
		InputStream is = context.getAssets().open(fileName);
		stream = new ZipInputStream(is);
		ZipEntry entry = stream.getNextEntry();
		// One 1 MiB buffer is reused for every entry in the archive.
		byte[] buf = new byte[1024*1024];
		int len;
		while (entry != null){
			if (entry.isDirectory()) {
				File dirFile = new File(path +File.separator+ entry.getName());
				if(overwrite){
					dirFile.mkdir();
				}else{
					if (!dirFile.exists()) {
						dirFile.mkdir();					
					}		
				}
			} else {
				File dirFile = new File(path +File.separator+ entry.getName());
				try {
					// If the check throws, the stream is closed and the method returns without an
					// error, so entries already written stay on disk and the rest are skipped.
					ensureZipPathSafety(dirFile, path);
				} catch (Exception e) {
					e.printStackTrace();
					stream.close();
					return;
				}
				if(overwrite){
					dirFile.createNewFile();
					try (FileOutputStream fileOutputStream = new FileOutputStream(
							dirFile)) {
						// ZipInputStream.read stops at the end of the current entry, so this loop
						// copies exactly one entry.
						while ((len = stream.read(buf)) > 0) {
							fileOutputStream.write(buf, 0, len);
						}
					}
				}else{
					// When the file already exists its bytes are never read; the next getNextEntry
					// call skips past them.
					if(!dirFile.exists()){
						dirFile.createNewFile();
						try (FileOutputStream fileOutputStream = new FileOutputStream(
								dirFile)) {
							while ((len = stream.read(buf)) > 0) {
								fileOutputStream.write(buf, 0, len);
							}
						}
					}
				}
			}
			entry = stream.getNextEntry();
		
		}

		stream.close();
	}
	public static void ensureZipPathSafety(final File outputFile, final String destinationPath) throws Exception
	{   
	File f = new File(destinationPath);   
	String canonicalDestinationPath = f.getCanonicalPath();      
	String canonicalOutputPath = outputFile.getCanonicalPath();           
	// The separator is appended so that a sibling directory such as "/data/out2" does not pass as
	// being inside "/data/out"; the destination path itself also fails this test.
	if (!canonicalOutputPath.startsWith(canonicalDestinationPath + File.separator)) 
	{       
		throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalOutputPath));  
	} 
	}  
}
