/*
 * A Spring message converter that turns JSON bodies into objects and back through a JsonMapper,
 * always in UTF-8. Reading buffers the whole body into a string before mapping it, and writing
 * serializes to a string and writes its bytes. Mapper failures become Spring's not-readable or
 * not-writable exceptions, while IOExceptions pass through unchanged.
 */
package com.ralrelix.android.converter;

import com.zalsavo.faar.json.JsonMapper;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/** Reads and writes application/json bodies through a JsonMapper. */
public class JsonHttpMessageConverter extends AbstractHttpMessageConverter<Object> {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final JsonMapper mapper;

    public JsonHttpMessageConverter(JsonMapper mapper) {
        // Handles application/json and every +json subtype, e.g. application/problem+json.
        super(new MediaType("application", "json", UTF8), new MediaType("application", "*+json", UTF8));
        this.mapper = mapper;
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        // Accepts every class, so the media type alone decides whether this converter is used.
        return true;
    }

    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage input) throws IOException {
        String body = read(input.getBody());
        // An empty or whitespace-only body reads as null and never reaches the mapper.
        if (body.trim().isEmpty()) {
            return null;
        }
        try {
            return mapper.readValue(clazz, body);
        } catch (Exception e) {
            throw new HttpMessageNotReadableException("Could not read JSON: " + e.getMessage(), e);
        }
    }

    @Override
    protected void writeInternal(Object value, HttpOutputMessage output) throws IOException {
        try {
            output.getBody().write(mapper.writeValueAsString(value).getBytes(UTF8));
        } catch (IOException e) {
            // An IOException is rethrown as it is, ahead of the general catch that would otherwise
            // wrap it.
            throw e;
        } catch (Exception e) {
            throw new HttpMessageNotWritableException("Could not write JSON: " + e.getMessage(), e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns -1 at the end of the stream; the stream is not closed here.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }
}
