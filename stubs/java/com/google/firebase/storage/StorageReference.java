// Stand-in for Firebase Storage's StorageReference: a path in the bucket folder; uploads really copy the file there.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append('/');
            }
            joined.append(segment);
        }
        return new StorageReference(joined.toString());
    }

    /**
     * Reads the file at uri.getPath() on a background thread and writes its bytes at this
     * reference's path under the bucket folder; an unreadable file fails the task.
     */
    public UploadTask putFile(final Uri uri, final StorageMetadata metadata) {
        final UploadTask task = new UploadTask();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sourcePath = uri.getPath();
                    if (sourcePath == null) {
                        throw new FileNotFoundException("No file path in " + uri);
                    }
                    copy(new File(sourcePath), file());
                    String contentType = metadata != null ? metadata.getContentType() : null;
                    task.source.setResult(new UploadTask.TaskSnapshot(
                            new StorageMetadata(contentType, StorageReference.this)));
                } catch (IOException | RuntimeException e) {
                    task.source.setException(e);
                }
            }
        }, "storage-upload").start();
        return task;
    }

    /** The stored file's file:// Uri; a failed task when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File stored = file();
        if (!stored.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(stored));
    }

    @Override
    public String toString() {
        return "gs://akua/" + path;
    }

    private File file() {
        return new File(FirebaseStorage.rootFolder(), path);
    }

    private static void copy(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // Written beside the target first, so a failed read never leaves a half file in its place.
        File partial = new File(to.getPath() + ".part");
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            partial.delete();
            throw e;
        }
        if (to.exists() && !to.delete() || !partial.renameTo(to)) {
            partial.delete();
            throw new IOException("Cannot write " + to);
        }
    }
}
