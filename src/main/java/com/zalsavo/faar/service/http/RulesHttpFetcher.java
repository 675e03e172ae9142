/*
 * Downloads a resource with HTTP GET on a shared Apache client and writes the body to a file
 * stream only on a 200 response. fetch also returns the ETag to keep, and copyResponse streams the
 * body and closes both streams.
 */
package com.zalsavo.faar.service.http;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RulesHttpFetcher
{
	private static final TraceLogger log = AppUtils.newTraceLogger(RulesHttpFetcher.class.getName());

	private final DefaultHttpClient httpClient;

	public RulesHttpFetcher(DefaultHttpClient httpClient)
	{
		this.httpClient = httpClient;
	}

	/**
	 * @return the ETag sent back by the server, or the given one if the response has none.
	 */
	public final String fetch(String url, String etag, FileOutputStream outputStream) throws IOException
	{
		final HttpGet method = new HttpGet(url);

		method.addHeader("ETag", etag);

		final HttpResponse response = httpClient.execute(method);
		int statusCode = response.getStatusLine().getStatusCode();

		// On any other status, 304 for example, the output stream is neither written nor closed
		// here, so the caller still has to close it.
		if (statusCode == HttpStatus.SC_OK)
		{
			copyResponse(outputStream, response);
		}
		else
		{
			// The client's connections are pooled: an unread body would keep this one.
			EntityUtils.consume(response.getEntity());
		}

		// Example: a request sent with a1 whose response has no Etag header returns a1, and a
		// response with header b2 returns b2, whatever the status.
		final Header etagHeader = response.getFirstHeader("Etag");
		String etagVal = etag;

		if (etagHeader != null)
		{
			etagVal = etagHeader.getValue();
		}
		return etagVal;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. The finally closes the output stream and
	 * then the entity stream, even when a read or write fails.
	 */
	private static void copyResponse(FileOutputStream outputStream, HttpResponse response) throws IOException
	{
		HttpEntity entity = response.getEntity();
		InputStream inStream = entity.getContent();
		byte[] buffer = new byte[1024];
		int numRead;
		try
		{
			while ((numRead = inStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, numRead);
			}
		}
		finally
		{
			outputStream.close();
			inStream.close();
		}
	}
}
