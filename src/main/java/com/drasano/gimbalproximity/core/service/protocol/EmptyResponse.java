package com.drasano.gimbalproximity.core.service.protocol;

/** An answer without content. */
public class EmptyResponse {
}
