/*
 * Two kinds of place: ORGANIZATION and PRIVATE.
 */
package com.dorrizo.usercontext.protocol;

public enum PlaceType {
  ORGANIZATION, PRIVATE
}
