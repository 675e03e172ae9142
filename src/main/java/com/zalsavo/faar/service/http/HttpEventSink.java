package com.zalsavo.faar.service.http;

/**
 * Fetches what the server holds for profiling (the rules file).
 */
public interface HttpEventSink {
	void updateRules();
}
