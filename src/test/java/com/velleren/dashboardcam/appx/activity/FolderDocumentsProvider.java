/*
 * Serves a real directory as a DocumentsContract tree under Robolectric, so code that uses
 * DocumentFile on a user-picked folder lists, creates, deletes and streams real files. register
 * installs the provider and returns the tree Uri. query answers both a single document and a
 * "/children" listing straight from the disk, and registers stream suppliers for each document it
 * returns. openInputStream and openOutputStream on a document therefore reach its file once the
 * document has been queried or created. call handles the create and delete requests
 * DocumentsContract sends, and openFile serves descriptor-based writes.
 */
package com.velleren.dashboardcam.appx.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** A document tree over a plain folder, answering what DocumentFile asks; document ids are absolute paths. */
public class FolderDocumentsProvider extends ContentProvider {
	static final String AUTHORITY = "com.velleren.dashboardcam.test.documents";
	private static final String[] COLUMNS = { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
			Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS };

	/** Registers the provider and returns the tree Uri of the folder. */
	static Uri register(File folder) {
		// The tree's root document id is the folder's absolute path, matching what file() turns
		// back into a File.
		Robolectric.setupContentProvider(FolderDocumentsProvider.class, AUTHORITY);
		return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath());
	}

	private static File file(Uri uri) {
		return new File(DocumentsContract.getDocumentId(uri));
	}

	@Override public boolean onCreate() { return true; }

	@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// MatrixCursor's row builder drops values for columns outside the projection, so whatever
		// projection DocumentFile passes is served from the same five values.
		MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
		// listFiles returns null for a path that is not a readable directory; the loop then treats
		// it as empty.
		File[] files = uri.getPath().endsWith("/children") ? file(uri).listFiles() : new File[] { file(uri) };
		for (File f : files != null ? files : new File[0]) {
			// A deleted or never-made path yields no row, and an empty cursor is how DocumentFile
			// sees a document as missing.
			if (!f.exists()) continue;
			// Every document may be deleted. Folders accept new children and files accept writes,
			// and all files are typed as generic binary.
			c.newRow().add(Document.COLUMN_DOCUMENT_ID, f.getAbsolutePath()).add(Document.COLUMN_DISPLAY_NAME, f.getName())
					.add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
					.add(Document.COLUMN_LAST_MODIFIED, f.lastModified()).add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE
							| (f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE));
			streams(DocumentsContract.buildDocumentUriUsingTree(uri, f.getAbsolutePath()), f);
		}
		return c;
	}

	// plain file streams: a ParcelFileDescriptor can't be closed on this JVM without java.io opened to the tests
	private void streams(Uri uri, File f) {
		ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
		resolver.registerInputStreamSupplier(uri, () -> {
			try { return new FileInputStream(f); } catch (FileNotFoundException e) { return null; }
		});
		resolver.registerOutputStreamSupplier(uri, () -> {
			// Opening the output stream creates or truncates the file. A path that cannot be
			// opened throws here, whereas the input side returns null.
			try { return new FileOutputStream(f); } catch (FileNotFoundException e) { throw new IllegalStateException(e); }
		});
	}

	@Override public Bundle call(String method, String arg, Bundle extras) {
		Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
		Bundle out = new Bundle();
		if ("android:createDocument".equals(method)) {
			// The new document takes the given display name inside the folder the request Uri
			// points at. An existing name is reused, since neither mkdir nor createNewFile is
			// checked.
			File f = new File(file(uri), extras.getString(Document.COLUMN_DISPLAY_NAME));
			try {
				if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))) f.mkdir(); else f.createNewFile();
			} catch (IOException e) { throw new IllegalStateException(e); }
			Uri created = DocumentsContract.buildDocumentUriUsingTree(uri, f.getAbsolutePath());
			streams(created, f);
			out.putParcelable(DocumentsContract.EXTRA_URI, created);
		} else if ("android:deleteDocument".equals(method) && !file(uri).delete()) {
			throw new IllegalStateException("not deleted: " + uri);
		}
		return out;
	}

	// what openFileDescriptor reaches (the report's save writes through it)
	@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
	}

	/**
	 * The remaining ContentProvider operations do nothing; documents change only through call.
	 */
	@Override public String getType(Uri uri) { return null; }

	@Override public Uri insert(Uri uri, ContentValues values) { return null; }

	@Override public int delete(Uri uri, String selection, String[] args) { return 0; }

	@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
