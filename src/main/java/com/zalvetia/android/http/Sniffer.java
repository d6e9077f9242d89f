/*
 * When a directory is set, writes a request header file, a request body file, a response header
 * file and a response body file per request, each named after the request id, plus a throwable
 * file that keeps growing. Each body is copied into a file and the message's entity is replaced by
 * a stream over that file, so the caller can still read a body the dump has already consumed.
 * Setting a directory empties it or creates it. A failure during setup or during a dump is logged
 * and sets the directory to null, which turns dumping off for every later call. The public dump
 * methods catch every Throwable and return the message to use from then on.
 */
package com.zalvetia.android.http;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;

class Sniffer {
    /**
     * listFiles returns null when the directory cannot be listed, and then nothing is deleted.
     */
    private static void deleteContent(File directory) throws IOException {
        File[] childFiles = directory.listFiles();

        if (childFiles != null) {
            for (File childFile : childFiles) {
                deleteRecursively(childFile);
            }
        }
    }

    /**
     * Deletes depth-first and stops at the first file it cannot delete, leaving the rest in place.
     */
    private static void deleteRecursively(File file) throws IOException {
        if (file.isDirectory()) {
            deleteContent(file);
        }

        if (!file.delete()) {
            throw new IOException("cannot delete file: " + file);
        }
    }

    /**
     * There are three cases: an existing directory is emptied, an existing file is removed and
     * replaced by a directory, and a missing path is created together with its parent directories.
     */
    private static void initSnifferDirectory(File snifferDirectory) throws IOException {
        if (snifferDirectory.isDirectory()) {
            deleteContent(snifferDirectory);
        } else {
            if (snifferDirectory.exists()) {
                deleteRecursively(snifferDirectory);
            }

            if (!snifferDirectory.mkdirs()) {
                throw new IOException("cannot create sniffer directory: " + snifferDirectory);
            }
        }
    }

    /**
     * The returned entity owns the open input stream on contentFile; only the output stream is
     * closed here.
     */
    private static HttpEntity convertToSavedHttpEntity(HttpEntity entity, File contentFile) throws IOException {
        // A request or response without a body has nothing to save.
        if (entity == null) {
            return null;
        }
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(contentFile);
            // writeTo reads the whole original entity, and a streamed entity cannot be read a
            // second time, so callers must use the returned copy from now on.
            entity.writeTo(fileOutputStream);

            FileInputStream fileInputStream = new FileInputStream(contentFile);
            InputStreamEntity fileEntity = new InputStreamEntity(fileInputStream, contentFile.length());
            // The copy keeps the body's type and encoding, so it is sent and decoded as before.
            fileEntity.setContentType(entity.getContentType());
            fileEntity.setContentEncoding(entity.getContentEncoding());
            return fileEntity;
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * Writes the request line or status line first, then one "Name: value" line per header.
     */
    private static void dumpHttpHeader(HttpMessage httpMessage, File headerFile) throws IOException {
        FileWriter fileWriter = null;

        try {
            fileWriter = new FileWriter(headerFile);

            if (httpMessage instanceof HttpRequest) {
                fileWriter.write(Utils.toString((HttpRequest) httpMessage) + "\n");
            }

            if (httpMessage instanceof HttpResponse) {
                fileWriter.write(Utils.toString((HttpResponse) httpMessage) + "\n");
            }

            Header[] headers = httpMessage.getAllHeaders();

            for (Header header : headers) {
                fileWriter.write(String.format("%s: %s\n", header.getName(), header.getValue()));
            }
        } finally {
            if (fileWriter != null) {
                fileWriter.close();
            }
        }
    }

    private static HttpUriRequest dumpHttpRequest(String id, HttpUriRequest httpRequest, File snifferDirectory) throws IOException {
        if (httpRequest != null) {
            dumpHttpHeader(httpRequest, new File(snifferDirectory, String.format("%s-request-header", id)));

            // Only requests that can carry a body get a body file; the others get only a header
            // file.
            if (httpRequest instanceof HttpEntityEnclosingRequest) {
                HttpEntityEnclosingRequest httpEntityEnclosingRequest = (HttpEntityEnclosingRequest) httpRequest;
                HttpEntity httpEntity = httpEntityEnclosingRequest.getEntity();
                File httpEntityFile = new File(snifferDirectory, String.format("%s-request-body", id));
                httpEntity = convertToSavedHttpEntity(httpEntity, httpEntityFile);
                // When the request had no entity, this sets it back to null.
                httpEntityEnclosingRequest.setEntity(httpEntity);
            }
        }

        return httpRequest;
    }

    private static HttpResponse dumpHttpResponse(String id, HttpResponse httpResponse, File snifferDirectory) throws IOException {
        if (httpResponse != null) {
            dumpHttpHeader(httpResponse, new File(snifferDirectory, String.format("%s-response-header", id)));

            // Every response goes through the conversion; a response without an entity keeps a
            // null entity.
            HttpEntity httpEntity = httpResponse.getEntity();
            File httpEntityFile = new File(snifferDirectory, String.format("%s-response-body", id));
            httpEntity = convertToSavedHttpEntity(httpEntity, httpEntityFile);
            httpResponse.setEntity(httpEntity);
        }

        return httpResponse;
    }

    private static void dumpThrowable(String id, Throwable throwable, File snifferDirectory) throws IOException {
        if (throwable != null) {
            File throwableFile = new File(snifferDirectory, String.format("%s-throwable", id));
            FileWriter fileWriter = null;

            try {
                // Opened in append mode, so several failures for the same id, such as a handler
                // error followed by an error while consuming the entity, end up in one file.
                fileWriter = new FileWriter(throwableFile, true);
                fileWriter.write(Utils.toString(throwable));
            } finally {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            }
        }
    }

    /**
     * Volatile so that reads outside the lock see the latest value; writes happen only in the
     * synchronized setter.
     */
    private volatile File snifferDirectory;

    /**
     * Returns the sniffer directory.
     *
     * @return The sniffer directory.
     */
    public final synchronized File getSnifferDirectory() {
        return snifferDirectory;
    }

    /**
     * Sets the sniffer directory.
     *
     * @param snifferDirectory The sniffer directory.
     */
    public final synchronized void setSnifferDirectory(File snifferDirectory) {
        // The field is set before initialization, so if setup fails the recursive call below
        // replaces it with null.
        this.snifferDirectory = snifferDirectory;

        try {
            if (snifferDirectory != null) {
                initSnifferDirectory(snifferDirectory);
            }
        } catch (Throwable throwable) {
            Log.e(HttpEngine.TAG, "cannot initialize sniffer directory", throwable);
            // With null, the recursive call skips initialization, so it goes only one level deep.
            setSnifferDirectory(null);
        }
    }

    /**
     * Dumps an http request to the sniffer directory.
     *
     * @param id          The unique identifier.
     * @param httpRequest The http request to be dumped.
     */
    public HttpUriRequest dump(String id, HttpUriRequest httpRequest) {
        try {
            // Read once, so the whole dump uses one directory even if the directory is changed at
            // the same time.
            File snifferDirectory = getSnifferDirectory();

            if (snifferDirectory != null) {
                // For id "0000002A" this writes "0000002A-request-header" and, when there is a
                // body, "0000002A-request-body".
                return dumpHttpRequest(id, httpRequest, snifferDirectory);
            }
        } catch (Throwable throwable) {
            Log.e(HttpEngine.TAG, "cannot dump http request", throwable);
            // After a failure, dumping stays off for every later request until a directory is set
            // again.
            setSnifferDirectory(null);
        }

        // When dumping is off, or a dump failed, the request passes through as it is.
        return httpRequest;
    }

    /**
     * Dumps an http response to the sniffer directory.
     *
     * @param id           The unique identifier.
     * @param httpResponse The http response to be dumped.
     */
    public HttpResponse dump(String id, HttpResponse httpResponse) {
        try {
            File snifferDirectory = getSnifferDirectory();

            if (snifferDirectory != null) {
                return dumpHttpResponse(id, httpResponse, snifferDirectory);
            }
        } catch (Throwable throwable) {
            Log.e(HttpEngine.TAG, "cannot dump http response", throwable);
            setSnifferDirectory(null);
        }

        return httpResponse;
    }

    /**
     * Dumps a throwable to the sniffer directory.
     *
     * @param id        The unique identifier.
     * @param throwable The throwable to be dumped.
     */
    public void dump(String id, Throwable throwable) {
        try {
            File snifferDirectory = getSnifferDirectory();

            if (snifferDirectory != null) {
                // A null throwable writes nothing; otherwise the text is appended to the id's
                // throwable file.
                dumpThrowable(id, throwable, snifferDirectory);
            }
        } catch (Throwable anotherThrowable) {
            Log.e(HttpEngine.TAG, "cannot dump throwable", anotherThrowable);
            setSnifferDirectory(null);
        }
    }
}
