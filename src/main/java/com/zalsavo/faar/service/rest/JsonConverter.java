package com.zalsavo.faar.service.rest;

/**
 * The converter handed to GzipUploader with the event log; the log is already JSON text.
 */
public class JsonConverter {
}
