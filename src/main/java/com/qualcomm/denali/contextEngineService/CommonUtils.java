package com.qualcomm.denali.contextEngineService;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.ContactsContract;

import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;

/**
 * Common utilities.
 * 
 */
public class CommonUtils {

    public static final int SECONDS_PER_MIN  = 60;
    public static final int SECONDS_PER_HOUR = 60*SECONDS_PER_MIN;
    public static final int SECONDS_PER_DAY  = 24*SECONDS_PER_HOUR;
    public static final int SECONDS_PER_WEEK = 7*SECONDS_PER_DAY;   
    
	/**
	 * Scans every phone-number data row and stops at the first number that matches after digit
	 * cleaning. With no match, the result keeps its defaults: contact id -1 and an empty lookup
	 * key.
	 */
	public static ContactIdentifier ContactIdentiferByPhoneNumber( Context context, String phoneNumber )
	{
        ContactIdentifier contactData = new ContactIdentifier();
        Cursor contactCursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[] {
                        ContactsContract.Data.CONTACT_ID ,
                        ContactsContract.Data.LOOKUP_KEY,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                },
                ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" +
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
                null,
                null );
        try {
            boolean bFound = contactCursor.moveToFirst();
            while( bFound )
            {
                // Column indexes follow the projection order: 0 is contact id, 1 is lookup key, 2 is
                // number. Reordering the projection means changing these indexes.
                String cursorPhoneNumber = contactCursor.getString( 2 );
                if( PhoneNumberMatch( phoneNumber, cursorPhoneNumber ) ) {
                    contactData.nContactId = contactCursor.getInt( 0 );
                    contactData.lookupKey = contactCursor.getString( 1 );
                    break;
                }
                bFound = contactCursor.moveToNext();
            }      
        } finally {
            contactCursor.close();
        }

        return contactData;
	}	
	  
	/**
	 *  return true if phone numbers match
	 */
    public static boolean PhoneNumberMatch(String phone1, String phone2)
    {
    	phone1 = CleanPhoneNumber( phone1 );
    	phone2 = CleanPhoneNumber( phone2 );
    	// Both numbers are reduced to digits first, so "(555) 123-4567" and "555.123.4567" both
    	// become "5551234567" and match. Two inputs with no digits both become "" and also match.
    	return( phone1.length() == phone2.length() && phone1.equalsIgnoreCase( phone2 ) );
    }	

    /**
     *  return digits only
     */
    public static String CleanPhoneNumber(String number)
    {
    	char[] chars = number.toCharArray();
    	char[] digits = new char[chars.length];
    	int j = 0;
    	for( int i=0; i<chars.length; i++ ) {
    		if( Character.isDigit( chars[i] ) ) { 
    			digits[j++] = chars[i];
    		}
    	}
    	return new String(digits).trim();
    }     	

    
	
	/**
	 * Extracts a time window from a DenaliTimeWindow
	 * @param timeWindow DenaliTimeWindow to extract a time window from
	 * @param timeWindowRange Output array for time window, must be at least 2 longs
	 * @return true on success, false upon failure
	 * @throws IllegalArgumentException
	 */
    public static boolean DenaliTimeWindowToSeconds( DenaliTimeWindow timeWindow, long[] timeWindowRange ) throws IllegalArgumentException {
    	
		// A bad output array is a caller error and throws. A bad window only returns false and
		// leaves the array untouched.
		if( timeWindowRange == null || timeWindowRange.length < 2 ) {
			throw new IllegalArgumentException(); 
		}	
		if( timeWindow == null || timeWindow.nResolution <= 0 || timeWindow.nResolution > SECONDS_PER_WEEK ||
			timeWindow.nTimeOfDay < 0 || timeWindow.nWindowLength < 0 || timeWindow.nDayOfWeek < 0 ) {
			return false;
		}	
		// calculation - convert to TOW, truncate to beginning of segment from resolution 
		
		int secondsPerSegment = SECONDS_PER_DAY/timeWindow.nResolution;
		// Example: nResolution 24 gives 3600 s segments. Day 1, segment 2 gives 86400 + 7200 =
		// 93600, and length 3 gives an end of 104400. The integer division truncates, so
		// resolution 7 gives 12342 s segments.
		timeWindowRange[0] = ( timeWindow.nDayOfWeek*SECONDS_PER_DAY + timeWindow.nTimeOfDay*secondsPerSegment ) % SECONDS_PER_WEEK;
		timeWindowRange[1] = timeWindowRange[0] + secondsPerSegment*timeWindow.nWindowLength;
		// Example: day 6, segment 23 at resolution 24 starts at 601200. Length 2 would end at
		// 608400, which is past the 604800 s week.
		if( timeWindowRange[1] >= SECONDS_PER_WEEK ) {  // rollover    
			// A span of a week or more covers every second. The end is set one second before the
			// start, or to 604799 when the start is 0, so the range is not empty.
			if( timeWindowRange[1] - timeWindowRange[0] >= SECONDS_PER_WEEK ) { // at least one full week then it covers the whole week
				if( timeWindowRange[0] == 0 ) {
					timeWindowRange[1] = SECONDS_PER_WEEK - 1;
				}	
				else {
					timeWindowRange[1] = timeWindowRange[0] - 1;
				}	
			}	
			else {
				// The wrapped end is now below the start, for example 608400 becomes 3600. Range
				// queries read start > end as a range that wraps over the week boundary.
				timeWindowRange[1] -= SECONDS_PER_WEEK;
			}	
		}	
		return true;
    }  

    /**
     * Translates a time stamp to a time stamp from start of week
     * @param timeInSeconds Unix time stamp in seconds
     * @return Time stamp from start of week
     */
    public static long GetTOW( long timeInSeconds ) {
		
    	// 345600 secs to get to unix time of sunday 00:00
    	return (SECONDS_PER_HOUR*24L*4 + timeInSeconds ) % SECONDS_PER_WEEK;
    }
  
	/**
	 * Produces a query string that is true when the range given by the two fields and the range
	 * given by the two values overlap. Both arrays should be 2 length.
	 * @param fields Field array to test
	 * @param values Value array to test against the fields
	 * @return Query string
	 * @throws IllegalArgumentException
	 */
	public static String GetRangeQueryString( String[] fields, Object[] values ) throws IllegalArgumentException {
		
		if( fields == null || fields.length < 2 || values == null || values.length < 2 ) {
			throw new IllegalArgumentException();
		}
		// Two ranges overlap when an endpoint of either one lies inside the other, so four
		// containment tests are ORed. Values are inserted into the SQL text as given, without
		// quoting.
		return "(" + GetQueryStringRangeIsInDB(values,fields[0]) + " OR " + GetQueryStringRangeIsInDB(values,fields[1])
			      + " OR " + GetQueryStringRangeIsInDB(fields,values[0]) + " OR " + GetQueryStringRangeIsInDB(fields,values[1]) + ")"; 
	}
	
	/**
	 * Produces query string testing that field x lies between y[0] and y[1]. If y[0] > y[1] the range
	 * wraps around and the format (x >= y[0] OR x <= y[1]) is used.
	 * @param x Field to compare values.
	 * @param y Range boundaries, at least 2 long
	 * @return Query string
	 * @throws IllegalArgumentException
	 */
	public static String GetQueryStringDBIsInRange( String x, long[] y ) throws IllegalArgumentException {
		
		if( x == null || y == null || y.length < 2 ) {
			throw new IllegalArgumentException();
		}
		// Example: x "tow" with {600000, 3600} gives "(tow>=600000 OR tow<=3600)", a range
		// wrapping past the end of the week.
		return String.format( (y[0]>y[1])?EndStartDBIsInRangeQueryFormat:StartEndDBIsInRangeQueryFormat, x, y[0], x, y[1] );
		
	}		
	/**
	 * %d needs integral arguments, which is why this variant takes long[] bounds.
	 */
	public static final String StartEndDBIsInRangeQueryFormat = "(%s>=%d AND %s<=%d)";
	public static final String EndStartDBIsInRangeQueryFormat = "(%s>=%d OR %s<=%d)";
		
	/**
	 * Produces query string testing that member lies between y[0] and y[1], also when the range
	 * wraps around (y[0] > y[1]).
	 * @param y Range boundaries, at least 2 long
	 * @param member Value to test
	 * @return Query string
	 * @throws IllegalArgumentException
	 */
	public static String GetQueryStringRangeIsInDB( Object[] y, Object member ) throws IllegalArgumentException {
		
		if( y == null || y.length < 2 ) {
			throw new IllegalArgumentException();
		}
		// The bounds may be column names, so the wrap decision is made inside SQL. With a > b the
		// OR form applies, otherwise the plain AND form applies. For a ≤ b the first clause is
		// false and only the AND form can hold.
		String queryBuf = String.format( "((%s > %s AND (", y[0], y[1] ); 
		queryBuf += String.format( EndStartRangeIsInDBQueryFormat, member, y[0], member, y[1] );
		queryBuf += "))";
		queryBuf += " OR ";
		queryBuf += String.format( StartEndRangeIsInDBQueryFormat, member, y[0], member, y[1] );
		return queryBuf + ")";		
	}
	public static final String StartEndRangeIsInDBQueryFormat = "(%s>=%s AND %s<=%s)";
	public static final String EndStartRangeIsInDBQueryFormat = "(%s>=%s OR %s<=%s)";
	
	/**
	 * Returns the clusterId of the first cluster whose left/right/bottom/top box contains the
	 * point, or -1 when none does or the query fails.
	 */
	public static int POIToClusterId(DenaliDBAdapter dbAdapter, DenaliLocation destination)
	{
		int clusterId = -1;
		Cursor c = null;		

		try
		{
			// A null Locale means no localization, so %f always writes '.' as the decimal
			// separator, which SQL needs. Six decimal places are kept.
			c = dbAdapter._database.query("VUInferenceEngineClusters", null, String.format(null,
					"%s>=%f AND %s<=%f AND %s>=%f AND %s<=%f", 
					new Object[] {
					"right",
					destination.dLongitude,
					"left",
					destination.dLongitude,
					"top",
					destination.dLatitude,
					"bottom",
					destination.dLatitude }),null,null,null,null);
			if (c.moveToFirst())
				clusterId =  c.getInt(c.getColumnIndex("clusterId"));
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The cursor is closed on both the success and the failure path.
			if (c != null) c.close();
		}

		return clusterId;
	}
	
	/**
	 * Arbitrary contact ID data structure
	 */
	public static class ContactIdentifier   	//data structure to represent contact data
    {
        /**
         * -1 and "" mean no contact was found.
         */
        public ContactIdentifier()
        {
            nContactId = -1;
            lookupKey = "";
        }
        public long nContactId;
        public String lookupKey;
    }
}
