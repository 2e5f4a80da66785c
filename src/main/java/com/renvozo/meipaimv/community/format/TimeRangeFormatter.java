/*
 * Joins two integers around a separator, giving any value below 10 one leading zero, e.g. 5 and 12
 * with "-" give 05-12.
 */
package com.renvozo.meipaimv.community.format;

public class TimeRangeFormatter {
	
	public static String formatRange( int start, int end, String separator ) {
		
		return supplyZero( start ) + separator + supplyZero( end );
		
	}

	private static String supplyZero( int time ) {
		String str = "" + time;
		if ( time < 10 ) {
			str = "0" + str;
		}

		return str;
	}

}
