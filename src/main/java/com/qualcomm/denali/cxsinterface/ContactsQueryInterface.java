package com.qualcomm.denali.cxsinterface;

/** Top contacts; the mask selects interaction types (1 in, 2 out, 4 other call, 8 SMS in, 16 SMS sent). */
public interface ContactsQueryInterface {
    ContactsQueryResult GetTopContactsByNumberOfCalls(int nInteractionMask, DenaliLocation POI,
            DenaliTimeWindow timeWindow, int nLimit);

    ContactsQueryResult GetTopContactsByNumberOfMessages(int nInteractionMask, DenaliLocation POI,
            DenaliTimeWindow timeWindow, int nLimit);

    ContactsQueryResult GetTopContactsByNumberOfInteractions(DenaliLocation POI,
            DenaliTimeWindow timeWindow, int nLimit);
}
