package com.zalsavo.faar.plugins.api;

/**
 * A device sensor a feature works better with, as a privacy item recommends it.
 */
public abstract class RecommendedSensor {
}
