package com.zalsavo.faar.service;

/**
 * The channel registry handed to the user manager and the client registry strategies; none of
 * them asks anything of it yet.
 */
public class ChannelRegistry {
}
