package com.zalsavo.faar.service.http;

/**
 * Client-only mode: there is no server, the shipped rules stay.
 */
public class NoOpRemoteEventSink implements HttpEventSink {
	@Override
	public void updateRules() {
	}
}
