/*
 * Posts a file to a URL, gzip-compressing the body only when that makes it smaller. upload reads
 * the whole file into memory and compresses a copy. It then picks the smaller form and sends it
 * through the shared DefaultHttpClient with timezone and platform headers.
 */
package com.zalsavo.faar.service.rest;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GzipUploader {

    private static final Logger LOG = AppUtils.newLogger(GzipUploader.class.getName());

    private final DefaultHttpClient httpClient;
    private JsonConverter uploadHandler;

    public GzipUploader(DefaultHttpClient httpClient, JsonConverter uploadHandler)
    {
        super();
        this.httpClient = httpClient;
        this.uploadHandler = uploadHandler;
    }

    public final void upload(String url, File toUpload) throws IOException {
        // build the post request
        HttpPost httpPost = new HttpPost(url);
        // add request header
        httpPost.setHeader("X-Client-Timezone", TimeZone.getDefault().getID());
        httpPost.setHeader("X-Client-Platform", "android");
        httpPost.setHeader("Content-Type", "text/plain");

        // Load toUpload
        byte[] toUploadBytes = new byte[(int) toUpload.length()];
        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(toUpload));
        buf.read(toUploadBytes, 0, toUploadBytes.length);
        buf.close();

        // Try and gzip
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
        gzipStream.write(toUploadBytes);
        gzipStream.close();
        byte[] gzipped = byteStream.toByteArray();

        // Ties go to the original. A 100-byte file that compresses to 100 or more bytes, as tiny
        // or already-compressed files can, is sent as-is without a Content-Encoding header.
        if (gzipped.length >= toUploadBytes.length) {
            // Send the uncompressed file
            FileEntity fileEntity = new FileEntity(toUpload, "text/plain");
            httpPost.setEntity(fileEntity);
        }
        else {
            // Send the compressed file
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(gzipped);
            httpPost.setEntity(byteArrayEntity);
            // This header tells the server to gunzip the body, and it is set only on this branch.
            httpPost.setHeader("Content-Encoding", "gzip");
        }

        HttpResponse response = httpClient.execute(httpPost);

        int statusCode = response.getStatusLine().getStatusCode();
        // The client's connections are pooled: reading the body to its end hands this one back.
        EntityUtils.consume(response.getEntity());
        // A non-200 status is only logged and the caller gets no exception. IOExceptions from
        // reading, compressing or executing do propagate.
        if(statusCode != 200) {
            LOG.error("Post failed with status: " + statusCode);
        }
    }
}
