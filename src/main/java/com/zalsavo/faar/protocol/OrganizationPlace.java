package com.zalsavo.faar.protocol;

/**
 * A place an organization created.
 */
public class OrganizationPlace extends Place {
}
