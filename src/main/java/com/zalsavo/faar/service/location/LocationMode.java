package com.zalsavo.faar.service.location;

/**
 * What a scheduled wake-up is for.
 */
public enum LocationMode {
	LOCATION
}
