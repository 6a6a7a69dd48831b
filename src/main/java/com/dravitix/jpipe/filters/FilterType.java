package com.dravitix.jpipe.filters;

/**
  Provides a static namespace container for filter type ID constants.
  Utility methods for conversion of the type between string and integer
  values are available.
 */
public abstract class FilterType
{
	/**
	  Filter is a source (reader/importer).
	 */
	public static final int ID_SOURCE = 1;

	/**
	  Filter is a sink (writer/exporter).
	 */
	public static final int ID_SINK = 2;

	/**
	  Filter is a processor.
	 */
	public static final int ID_PROCESSOR = 3;

	/**
	  String constants corresponding to each of the filter types.
	 */
	private static final String[] typeStrings = {
		"N/A",
		"Source",
		"Sink",
		"Processor"
	};

	/**
	  Convert a type string to its type id. As the list grows,
	  this method may need further tweaking to accomodate new
	  types.

	  @param  typeStr   String identifying the type
	  @return           Corresponding  ID of this
	                     string, if found. -1 otherwise.
	 */
	public static int stringToType( String typeStr )
	{
		// The array index doubles as the type ID, so typeStrings must stay in ID order and "N/A"
		// maps to 0. typeStr must not be null.
		for ( int i = 0; i < typeStrings.length; ++i ) {
			if ( typeStr.equalsIgnoreCase( typeStrings[i] ) ) {
				return i;
			}
		}
		return -1;
	}

	/**
	  Convert a given type ID to its display string.

	  @param  type   Integer ID of a filter type
	  @return        The string version
	 */
	public static String typeToString( int type )
	{
		switch ( type ) {
		case ID_SOURCE:
			return typeStrings[ID_SOURCE];

		case ID_SINK:
			return typeStrings[ID_SINK];

		case ID_PROCESSOR:
			return typeStrings[ID_PROCESSOR];

		// Unknown IDs, including 0, give null rather than "N/A".
		default:
			return null;
		}
	}
}
