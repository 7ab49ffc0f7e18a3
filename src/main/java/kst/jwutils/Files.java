/*
 * Lists files by extension under a directory tree, builds slash-joined folder paths, writes
 * optionally encrypted text files, unzips archives with progress reporting, and deletes files.
 * Every path array goes through buildFolderPath. The set variants create each directory on the
 * way, which saveToTextFile relies on before writing, while deleteFile uses a get variant and
 * creates nothing. Encryption uses CipherHelper with the key from Constants.
 */
package kst.jwutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public class Files {

	/**
	 * Receives percent-done values from unzipFile while extraction runs.
	 */
	public interface progressMonitorListener {
		void setProgress(int progress);
	}

	/**
	 * Recurses into subdirectories and keeps files whose name ends with ext, so an empty ext keeps
	 * every file; a null listFiles result, as for a non-directory, yields an empty list.
	 */
	public static List<File> getListFiles(File parentDir, String ext) {
		ArrayList<File> inFiles = new ArrayList<File>();		
	    File[] files = parentDir.listFiles();
	    if (files != null && files.length > 0) {
		    for (File file : files) {
		        if (file.isDirectory()) {
		            inFiles.addAll(getListFiles(file, ext));
		        } else {
			        if(file.getName().endsWith(ext)){
			            inFiles.add(file);
			        }
		        }
		    }
	    }
	    return inFiles;
	}
	
	public static String getSourceFolder(String[] arr) {
		return buildFolderPath(arr, false, "", "");
	}
	
	public static String setTargetFolder(String[] arr) {
		return buildFolderPath(arr, true, "", "");
	}
	
	public static String getSourceFolder(String[] arr, String folder) {
		return buildFolderPath(arr, false, folder, "");
	}
	
	public static String setTargetFolder(String[] arr, String folder) {
		return buildFolderPath(arr, true, folder, "");
	}
	
	public static String getSourceFolder(String[] arr, String folder, String folder_2) {
		return buildFolderPath(arr, false, folder, folder_2);
	}
	
	public static String setTargetFolder(String[] arr, String folder, String folder_2) {
		return buildFolderPath(arr, true, folder, folder_2);
	}
	
	/**
	 * Adds one element per pass: {"sdcard","app","{folder}","{folder_2}"} with folder "x" and
	 * folder_2 "" gives "sdcard/app/x". With isSetTarget each growing prefix is created, so every
	 * parent exists; an empty array returns "".
	 */
	private static String buildFolderPath(String[] folderList, boolean isSetTarget, String folder, String folder_2) {
		String target = "";
		StringBuilder path = new StringBuilder();
		int i=0;
		for (String name : folderList) {
			i++;
			// An empty folder leaves the placeholder text in the path unchanged.
			if (Constants.SD_CARD_NONAME_FOLDER.equals(name) && !"".equals(folder))
				name = folder;
			if (Constants.SD_CARD_NONAME_FOLDER_2.equals(name) && !"".equals(folder_2))
				name = folder_2;			
			if (! (Constants.SD_CARD_NONAME_FOLDER_2.equals(name) && "".equals(folder_2)) ) {
				if (i != 1) {
					path.append("/");
				}
				path.append(name);
			}	
			target = path.toString();
			if (isSetTarget) {
				File f = new File(target);			
				if (! f.isDirectory())
					f.mkdirs();
			}
		}
		return target;
	}
	
	public static void saveToTextFile(String[] folderList, String filename, String json) {
		saveToTextFile(folderList, filename, "", "", json, false);
	}
	
	public static void saveToTextFile(String[] folderList, String filename, String json, boolean encrypt) {
		saveToTextFile(folderList, filename, "", "", json, encrypt);
	}
	
	public static void saveToTextFile(String[] folderList, String filename, String folder, String json) {
		saveToTextFile(folderList, filename, folder, "", json, false);
	}
	
	public static void saveToTextFile(String[] folderList, String filename, String folder, String json, boolean encrypt) {
		saveToTextFile(folderList, filename, folder, "", json, encrypt);
	}
	
	public static void saveToTextFile(String[] folderList, String filename, String folder, String folder_2, String json) {
		saveToTextFile(folderList, filename, folder, folder_2, json, false);
	}
	
	public static void saveToTextFile(String[] folderList, String filename, String folder, String folder_2, String json, boolean encrypt) {
		// The folders are created before the file is opened, so a missing parent does not stop the
		// write.
		String csvFile = setTargetFolder(folderList, folder, folder_2)+"/"+filename;
		
		if (encrypt) {
			try {
				json = CipherHelper.cipher(Constants.SECRET_KEY, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File file = new File(csvFile);
		try {
			// FileOutputStream truncates an existing file, so afterwards it holds only json; the
			// writer uses the platform default charset.
			file.createNewFile();
			try (FileOutputStream out = new FileOutputStream(file);
				 OutputStreamWriter ow = new OutputStreamWriter(out)) {
				ow.write(json);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Returns true when the whole archive has been extracted.
	 */
	public static boolean unzipFile(String zipFile, String targetDir, progressMonitorListener loading) {
		try {
			ZipFile zip = new ZipFile(zipFile);
			// With run-in-thread set, extractAll returns at once and extraction continues in the
			// background, which the polling below depends on.
			zip.setRunInThread(true);
			zip.extractAll(targetDir);
			ProgressMonitor pm = zip.getProgressMonitor();
			// Reports progress on every pass while busy, so loading must not be null.
			while (pm.getState() == ProgressMonitor.STATE_BUSY) {
				loading.setProgress(pm.getPercentDone());
				if (pm.getPercentDone()==100) break;
			}
			// the last file may still be closing at 100 %
			while (pm.getState() == ProgressMonitor.STATE_BUSY) Thread.yield();
			System.out.println("kst Result: "+ pm.getResult());
			if (pm.getResult() == ProgressMonitor.RESULT_ERROR) {
				if (pm.getException() != null) {
					pm.getException().printStackTrace();
				} else {
					System.err.println("kst An error occurred without any exception");
				}
			}
			// Only RESULT_SUCCESS counts as done; an error result, or a ZipException from opening
			// or starting, yields false.
			return pm.getResult() == ProgressMonitor.RESULT_SUCCESS;
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static void deleteFile(String[] folderList, String filename) {
		deleteFile(folderList, filename, "", "");
	}
	
	public static void deleteFile(String[] folderList, String filename, String folder, String folder_2) {
		// A missing file is ignored, and the result of delete is not checked.
		String csvFile = getSourceFolder(folderList, folder, folder_2)+"/"+filename;		
		File file = new File(csvFile);
		if (file.exists()) {
			file.delete();
		}
	}
	
}
