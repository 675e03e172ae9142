package com.qualcomm.denali.cxsinterface;

/** Contacts or phone numbers ranked by interactions; nStatus 0 ok, 1 none, 3 no query, 4 SQL error. */
public class ContactsQueryResult {
    public int nTimeStamp;
    public int nConfidence;
    public int nStatus;
    public ContactsQueryResultRecord[] results;

    public static class ContactsQueryResultRecord {
        public long nContactId;
        public String lookupKey;
        public String phoneNumber;
        public int nNumInteractions;
    }

    public void setResultCount(int count) {
        results = new ContactsQueryResultRecord[count];
        for (int i = 0; i < count; i++) results[i] = new ContactsQueryResultRecord();
    }
}
