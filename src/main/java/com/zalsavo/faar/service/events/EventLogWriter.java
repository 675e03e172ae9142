package com.zalsavo.faar.service.events;

import android.content.Context;

import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.GzipUploader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The client event log: events are appended, one JSON text a line, to a file of the app, which
 * upload sends to the backend and then starts afresh.
 */
public class EventLogWriter {
    private final File file;
    private final GzipUploader uploader;
    private final EndpointUrls endpoints;
    private final Object uploading = new Object();

    public EventLogWriter(String fileName, Context context, GzipUploader uploader, EndpointUrls endpoints) {
        this.file = new File(context.getFilesDir(), fileName);
        this.uploader = uploader;
        this.endpoints = endpoints;
    }

    public final synchronized void send(String json) {
        if (json == null) {
            return;
        }
        try {
            FileWriter out = new FileWriter(file, true);
            try {
                out.write(json);
                out.write('\n');
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Event log not writable", e);
        }
    }

    /**
     * Sends what was logged to the user's "eventlog" resource; the log is emptied once it was
     * sent. Returns false when there was nothing to send. One upload runs at a time, so what one
     * sent is not sent again by another.
     */
    public final boolean upload() throws IOException {
        File sending = new File(file.getPath() + ".sending");
        synchronized (uploading) {
            synchronized (this) {
                if (!sending.exists()) {
                    if (!file.exists() || file.length() == 0) {
                        return false;
                    }
                    file.renameTo(sending);
                }
            }
            uploader.upload(endpoints.getUrl("eventlog"), sending);
            sending.delete();
            return true;
        }
    }

    /**
     * Reads a text answer (such as the URL of the client log file) on a background thread.
     */
    public final void get(final String url, final ServiceCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    if (c.getResponseCode() != 200) {
                        callback.failure(c.getResponseCode(), c.getResponseMessage());
                        return;
                    }
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    callback.success(out.toString("UTF-8"));
                } catch (IOException e) {
                    callback.failure(10001, e.getMessage());
                }
            }
        }, "EventLogGet").start();
    }
}
