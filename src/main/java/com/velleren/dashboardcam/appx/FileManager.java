/*
 * Measures storage space and frees it for recording. StatFs readings of the primary external
 * storage, and of a removable volume under /storage, are turned into total megabytes, free
 * megabytes and a free percentage. The two Load methods store these in
 * Shared.gAppStatus.StorageStatus. CheckAndDeleteOlderFilesForNewRecordSession reads the stored
 * primary free space, so those figures must be loaded first. It then calls
 * DeleteOldestRecordSession and reloads after each deletion, until the threshold is met or no
 * session is left. Deletion works through a user-chosen document tree when that mode is active,
 * and through the plain records path otherwise.
 */
package com.velleren.dashboardcam.appx;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;

public class FileManager {
	/**
	 * Returns {total MB, free MB, free percent} for the primary external storage directory. If
	 * anything throws, the zero-filled array is returned as is, so callers see 0 for all three.
	 */
	private static long[] GetExternalStorageStatus() {
		long[] storageStatus = new long[3];
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			stat.restat(Environment.getExternalStorageDirectory().getAbsolutePath());
			// Block size and block count are widened to long before multiplying so large volumes
			// do not overflow int arithmetic. For example, 4096-byte blocks × 16,000,000 blocks =
			// 65,536,000,000 bytes, and / 1048576 that is 62,500 MB.
			long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getBlockCount();
			long megAvailable = bytesAvailable / 1048576;
			long bytesAvailableFree = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
			long megAvailableFree = bytesAvailableFree / 1048576;
			long percAvailableFree = 0;
			// Under 10 MB free, the percent is 0 and no division is done. Otherwise it is an
			// integer percent: for example, 15,625 MB free of 62,500 MB gives 25.
			if (megAvailableFree < 10) percAvailableFree = 0;
			else percAvailableFree = megAvailableFree * 100 / megAvailable;
			storageStatus[0] = megAvailable;
			storageStatus[1] = megAvailableFree;
			storageStatus[2] = percAvailableFree;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return storageStatus;
	}

	/**
	 * Copies the primary figures into the shared StorageStatus fields that
	 * CheckAndDeleteOlderFilesForNewRecordSession and the storage handlers read.
	 */
	public static void LoadStorageStatusData() {
		try {
			long[] storageStatus = GetExternalStorageStatus();
			Shared.gAppStatus.StorageStatus.TotalSpace = storageStatus[0];
			Shared.gAppStatus.StorageStatus.Available = storageStatus[1];
			Shared.gAppStatus.StorageStatus.Percent = storageStatus[2];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the same three figures for the first removable, mounted, readable volume found under
	 * /storage. Without such a volume, or without /storage at all, it returns the primary storage
	 * figures instead.
	 */
	private static long[] GetExternalStorageStatusSDCard() {
		long[] storageStatus = new long[3];
		storageStatus[0] = 0;
		storageStatus[1] = 0;
		storageStatus[2] = 0;
		try
		{
			File extRoot = null;
			File existFile = new File("/storage");
			if (!existFile.exists()) {
				storageStatus = GetExternalStorageStatus();
				return storageStatus;
			}
			File[] possible_extRoots = existFile.listFiles();
			if (possible_extRoots != null && possible_extRoots.length > 0) {
				for (File found_possible_extRoot : possible_extRoots) {
					try {
						// Candidates are checked in listing order and the first that passes all
						// three checks wins. An exception on any candidate ends the search, which
						// leaves extRoot null and so falls back to primary storage.
						if (found_possible_extRoot.exists() && found_possible_extRoot.canRead())
							if (Environment.getExternalStorageState(found_possible_extRoot).equals(Environment.MEDIA_MOUNTED))
								if (Environment.isExternalStorageRemovable(found_possible_extRoot)) {
									extRoot = found_possible_extRoot;
									break;
								}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}

			if (extRoot != null) {
				String sdPath = extRoot.getAbsolutePath();
				StatFs stat = new StatFs(sdPath);
				stat.restat(sdPath);
				long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getBlockCount();
				long megAvailable = bytesAvailable / 1048576;
				long bytesAvailableFree = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
				long megAvailableFree = bytesAvailableFree / 1048576;
				long percAvailableFree = 0;
				if (megAvailableFree < 10) percAvailableFree = 0;
				else percAvailableFree = megAvailableFree * 100 / megAvailable;
				storageStatus[0] = megAvailable;
				storageStatus[1] = megAvailableFree;
				storageStatus[2] = percAvailableFree;
			}
			else
				storageStatus = GetExternalStorageStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return storageStatus;
	}

	/**
	 * Fills the separate SD fields, so primary and removable figures are kept side by side.
	 */
	public static void LoadStorageStatusDataSDCard() {
		try {
			long[] storageStatus = GetExternalStorageStatusSDCard();
			Shared.gAppStatus.StorageStatus.TotalSpaceSD = storageStatus[0];
			Shared.gAppStatus.StorageStatus.AvailableSD = storageStatus[1];
			Shared.gAppStatus.StorageStatus.PercentSD = storageStatus[2];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frees space before a session by deleting whole session folders, oldest first, until
	 * Available reaches AppConstants.LowStorageVideoRecording. Returns true when there is enough
	 * space, or already was. Returns false when nothing more can be deleted (after reporting the
	 * cancel to the timer event) or when an exception occurs.
	 */
	public static boolean CheckAndDeleteOlderFilesForNewRecordSession() {
		try {
			if (Shared.gAppStatus.StorageStatus.Available < AppConstants.LowStorageVideoRecording) {
				if (Shared.DEBUG) Log.i("DBG", String.format("Low Storage: %s mb available, record session canceled.", Shared.gAppStatus.StorageStatus.Available));

				while (Shared.gAppStatus.StorageStatus.Available < AppConstants.LowStorageVideoRecording) {
					boolean delMore = DeleteOldestRecordSession();
					if (!delMore) {
						Shared.gTimerEvent.RecordSessionCancel("low storage");
						return false;
					}
					// Only the primary figures are refreshed after each deletion. Without this
					// refresh, Available would never change and the loop would go on deleting
					// until the records folder is empty.
					LoadStorageStatusData();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes the oldest session folder under records by lastModified, deleting its files oldest
	 * first and then the folder. Returns true when a session was deleted, false when the records
	 * folder holds none (or on any exception).
	 */
	public static boolean DeleteOldestRecordSession() {
		boolean result = false;
		File folderRecords = null;
		String folderRecordsPath = "";

		try {
			// This path is used only by the plain-file branch. GetRecordFolderPath adds no
			// trailing separator, so one is appended here.
			folderRecordsPath += GetRecordFolderPath() + "/";

			// When a user-chosen folder is set and available, the records folder is reached
			// through the storage access framework tree URI instead of a file path.
			if (Util.isUserFolderMode() && Util.isUserFolderAvailable(AppShared.PrefUserFolder)) {
				DocumentFile rootChild = null;

				Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);

				Uri rootUri = Uri.parse(AppShared.PrefUserFolder);
				DocumentFile root = DocumentFile.fromTreeUri(AppShared.gContext, rootUri);
				DocumentFile.fromTreeUri(AppShared.gContext, rootUri);
				for (DocumentFile doc : root.listFiles()) {
					// The records folder is matched by name ignoring case, so "Records" or
					// "RECORDS" also match.
					if (doc.isDirectory() && doc.getName().equalsIgnoreCase("records")) {
						rootChild = doc;
						break;
					}
				}

				DocumentFile[] arrDirectory = rootChild.listFiles();

				if (arrDirectory.length < 1)
					return false;

				// Ascending lastModified order puts the oldest session at index 0.
				Arrays.sort(arrDirectory, new Comparator<DocumentFile>() {
					public int compare(DocumentFile recdir1, DocumentFile recdir2) {
						return Long.valueOf(recdir1.lastModified()).compareTo(recdir2.lastModified());
					}
				});

				DocumentFile recdirOldest = arrDirectory[0];
				DocumentFile[] arrFiles = recdirOldest.listFiles();
				// An empty oldest folder is deleted, and the scan moves on to the next folder that
				// holds files. Deleting that empty folder alone is not counted as freeing a
				// session.
				if (arrFiles.length < 1) {
					if (recdirOldest.isDirectory())
						recdirOldest.delete();

					int i = 0;
					while (arrFiles.length < 1) {
						recdirOldest = arrDirectory[++i];
						arrFiles = recdirOldest.listFiles();
					}
				}
				Arrays.sort(arrFiles, new Comparator<DocumentFile>() {
					public int compare(DocumentFile fileArg1, DocumentFile fileArg2) {
						return Long.valueOf(fileArg1.lastModified()).compareTo(fileArg2.lastModified());
					}
				});

				for (DocumentFile recfileOldest : arrFiles) {
					recfileOldest.delete();
				}

				recdirOldest.delete();

				result = true;

			} else {
				folderRecords = new File(folderRecordsPath);
				File[] arrDirectory = folderRecords.listFiles();
				if (arrDirectory.length < 1)
					return false;

				Arrays.sort(arrDirectory, new Comparator<File>() {
					public int compare(File recdir1, File recdir2) {
						return Long.valueOf(recdir1.lastModified()).compareTo(recdir2.lastModified());
					}
				});

				File recdirOldest = arrDirectory[0];
				File[] arrFiles = recdirOldest.listFiles();
				if (arrFiles.length < 1) {
					if (recdirOldest.isDirectory())
						recdirOldest.delete();

					int i = 0;
					while (arrFiles.length < 1) {
						recdirOldest = arrDirectory[++i];
						arrFiles = recdirOldest.listFiles();
					}
				}
				Arrays.sort(arrFiles, new Comparator<File>() {
					public int compare(File fileArg1, File fileArg2) {
						return Long.valueOf(fileArg1.lastModified()).compareTo(fileArg2.lastModified());
					}
				});

				// A java.io.File directory can only be deleted once it is empty, which is why its
				// files are removed before the folder.
				for (File recfileOldest : arrFiles) {
					recfileOldest.delete();
				}

				recdirOldest.delete();
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Appends "records" directly to AppShared.RootFolder, so "/sdcard/dashcam/" gives
	 * "/sdcard/dashcam/records". Returns an empty string if building the path throws.
	 */
	public static String GetRecordFolderPath() {
		String path = "";
		try {
			path = AppShared.RootFolder + "records";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Logs the primary storage state as readable and writable flags: mounted gives both, read-only
	 * gives readable only, and any other state gives neither. It then logs the storage path and
	 * the EXTERNAL_STORAGE and SECONDARY_STORAGE environment variables when they are set.
	 */
	public static void checkExternalMedia() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		Log.i("DBG", "External Media: readable="
				+ mExternalStorageAvailable + " writable="
				+ mExternalStorageWriteable);

		Log.i("DBG", Environment.getExternalStorageDirectory().getAbsolutePath());

		String external_storage = System.getenv("EXTERNAL_STORAGE");
		if (external_storage != null)
			Log.i("EXTERNAL_STORAGE", external_storage);

		String secondary_storage = System.getenv("SECONDARY_STORAGE");
		if (secondary_storage != null)
			Log.i("SECONDARY_STORAGE", secondary_storage);
	}

	/**
	 * Creates a download folder under primary external storage and writes two fixed lines to
	 * myData.txt there. Any earlier content is replaced, because the stream is opened without
	 * append.
	 */
	public static void writeToSDFile() {

		File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "download");

		root.mkdirs();
		File gpxfile = new File(root, "myData.txt");

		try {
			FileOutputStream stream = new FileOutputStream(gpxfile);
			PrintWriter pw = new PrintWriter(stream);
			pw.println("Hi , How are you");
			pw.println("Hello");
			pw.flush();
			pw.close();
			stream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i("DBG", "******* File not found. Did you"
					+ " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
