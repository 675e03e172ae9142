package com.zalsavo.faar.protocol;

/**
 * A place the user created.
 */
public class PrivatePlace extends Place {
}
