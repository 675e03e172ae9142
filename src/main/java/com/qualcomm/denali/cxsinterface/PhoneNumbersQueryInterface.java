/*
 * Declares phone-number rankings by calls, by messages or by all interactions, each filtered by
 * place and weekly window and capped at nLimit results.
 */
package com.qualcomm.denali.cxsinterface;

/** Top phone numbers, with the same masks as ContactsQueryInterface. */
public interface PhoneNumbersQueryInterface {
    ContactsQueryResult GetTopPhoneNumbersByNumberOfCalls(int nInteractionMask, DenaliLocation POI,
            DenaliTimeWindow timeWindow, int nLimit);

    ContactsQueryResult GetTopPhoneNumbersByNumberOfMessages(int nInteractionMask, DenaliLocation POI,
            DenaliTimeWindow timeWindow, int nLimit);

    ContactsQueryResult GetTopPhoneNumbersByNumberOfInteractions(DenaliLocation POI,
            DenaliTimeWindow timeWindow, int nLimit);
}
