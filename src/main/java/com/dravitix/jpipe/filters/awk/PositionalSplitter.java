package com.dravitix.jpipe.filters.awk;

import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.xml.XLookup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  Splits up the line into fields based on a given set of character
  positions.

  <p>Character positions start from zero and run for
  {@link java.lang.String#length()} characters.
 */
public class PositionalSplitter
	extends Splitter
{
	/**
	  List of columns.
	 */
	private ArrayList columns = new ArrayList();

	/**
	  Encapsulates a position in a {@link PositionalSplitter}.
	 */
	public static class Column
	{
		/** Beginning position. */
		private int beginPos;

		/** Ending position. */
		private int endPos;

		/** Length of the column. */
		private int length;

		/** Indicates if the length specification method was used. */
		private boolean lengthSpecified;

		/**
		  Creates a column span.

		  @param  beginPos   Beginning position
		  @param  endPos     Ending position (exclusive)
		 */
		public Column( int beginPos, int endPos )
		{
			// Both ends must be non-negative and begin may not exceed end; begin equal to end
			// gives a zero-length column.
			if ( beginPos < 0 || endPos < 0 ) {
				throw new IllegalArgumentException(
					Messages.getString( "negativePositions" ) );
			}
			if ( beginPos > endPos ) {
				throw new IllegalArgumentException(
					Messages.getString( "beginPosLarger" ) );
			}
			this.beginPos = beginPos;
			this.endPos = endPos;
			// For example Column(3, 7) spans characters 3 to 6, so its length is 4.
			this.length = endPos - beginPos;
			this.lengthSpecified = false;
		}

		/**
		  Creates a column span.

		  @param  beginPos   Beginning position
		  @param  length     Length of the column
		  @param  bogus      Unused; tells this constructor apart from
		                     the end position one
		 */
		public Column( int beginPos, int length, int bogus )
		{
			if ( beginPos < 0 ) {
				throw new IllegalArgumentException(
					Messages.getString( "negativePositions" ) );
			}
			if ( length < 0 ) {
				throw new IllegalArgumentException(
					Messages.getString( "negativeLength" ) );
			}

			this.beginPos = beginPos;
			// For example Column(3, 4, 0) ends at 7, the same span as Column(3, 7).
			this.endPos = beginPos + length;
			this.length = length;
			// Only affects save, which writes back "length" or "end-pos" to match how the column
			// was defined.
			this.lengthSpecified = true;
		}

		/**
		  Get the starting column position.

		  @return   Beginning location
		 */
		public final int getBeginPosition()
		{
			return this.beginPos;
		}

		/**
		  Get the ending column position.

		  @return   End location
		 */
		public final int getEndPosition()
		{
			return this.endPos;
		}

		/**
		  Get the length of the column.

		  @return   Length of the column
		 */
		public final int getLength()
		{
			return this.length;
		}

		/**
		  Did the user specify the length or the end position.

		  @return  If the length was specified or end position
		 */
		public final boolean wasLengthSpecified()
		{
			return this.lengthSpecified;
		}
	}

	public PositionalSplitter( XLookup lookup ) throws TransformerException
	{
		super( Type.Positional );

		Node node = lookup.selectSingleNode( "@max-fields" );
		String s;
		if ( node != null && (s = node.getNodeValue()) != null ) {
			if ( s.length() > 0 ) {
				// Set only when the attribute is present and non-empty; otherwise the value from
				// Splitter is kept. A non-numeric value throws NumberFormatException.
				this.maxFields = Integer.parseInt( s );
			}
		}

		NodeList nlist = lookup.selectNodeList(
			"positional-splitter/column-defn" );
		int size = nlist.getLength();
		for ( int i = 0; i < size; ++i ) {

			Node item = nlist.item( i );
			// Attribute paths below are relative to this column-defn, so each push needs its pop
			// before the next column.
			lookup.push( item );

			int beginPos = 0;
			node = lookup.selectSingleNode( "@begin-pos" );
			String str;
			if ( node == null || (str = node.getNodeValue()) == null
			     || str.length() == 0 )
			{
				throw new IllegalArgumentException(
					Messages.getString( "noBeginPosSpecified" ) );
			}
			beginPos = Integer.parseInt( str );

			node = lookup.selectSingleNode( "@end-pos" );
			Column col = null;
			String str1;
			// If both are given, "end-pos" takes precedence and "length" is ignored.
			if ( node != null && (str1 = node.getNodeValue()) != null
			     && str1.length() > 0 )
			{
				col = new Column( beginPos, Integer.parseInt( str1 ) );
			}
			else {
				node = lookup.selectSingleNode( "@length" );
				String str2;
				if ( node == null || (str2 = node.getNodeValue()) == null
				     || str2.length() == 0 )
				{
					throw new IllegalArgumentException(
						Messages.getString( "noEndPosOrLength" ) );
				}
				// The third argument 0 selects the length-based constructor.
				col = new Column( beginPos, Integer.parseInt( str2 ), 0 );
			}

			addColumn( col );
			lookup.pop();
		}
	}

	/**
	  Creates a splitter instance with no columns. A minimum of one
	  column definition is needed to split the line.
	 */
	public PositionalSplitter()
	{
		super( Type.Positional );
	}

	/**
	  Add the definition of the next column to this list.

	  @param  column  Definition of the column
	 */
	public final void addColumn( Column column )
	{
		this.columns.add( column );
	}

	/**
	  Add several columns into this object.

	  @param  columns   List of {@link PositionalSplitter.Column} objects
	 */
	public final void addColumns( List columns )
	{
		this.columns.addAll( columns );
	}

	/**
	  Add the definition of the next column to this list.

	  @param  beginPos   Beginning column position
	  @param  endPos     Column ending position
	 */
	public final void addColumn( int beginPos, int endPos )
	{
		this.columns.add( new Column( beginPos, endPos ) );
	}

	/**
	  Get the column defined at a given index.

	  @param  index   Index of the column
	  @return         The column
	 */
	public final Column getColumn( int index )
	{
		return (Column) this.columns.get( index );
	}

	/**
	  Get the number of columns into which a text line is split.

	  @return   The number of columns
	 */
	public final int getNumColumns()
	{
		return this.columns.size();
	}

	/**
	  Get the column iterator for this object.

	  @return   Iterator to walk through the {@link Column columns}
	 */
	public final Iterator iterator()
	{
		return this.columns.iterator();
	}

	/**
	  Split the line as per the columns configured in this splitter.

	  @param  string   String line to split
	  @return          List of fields as {@link Object}s
	 */
	public Object[] split( String string )
	{
		int ncols = getNumColumns();
		int len = string.length();
		// One entry per column in definition order; with no columns the result is an empty array.
		Object[] columns = new Object[ncols];
		for ( int i = 0; i < ncols; ++i ) {
			Column col = getColumn( i );
			int begin = col.getBeginPosition();
			int end = col.getEndPosition();
			// For line "abcdef" (len 6), a column starting at 7 yields null, one at 6 yields "",
			// and 2..10 is cut to "cdef".
			if ( begin > len ) {
				columns[i] = null;
			}
			else {
				if ( end > len ) {
					end = len;
				}
				String field = string.substring( begin, end );
				columns[i] = field;
			}
		}
		return columns;
	}

	public void save( Element parent ) throws FilterSaveException
	{
		Document doc = parent.getOwnerDocument();

		Element s = doc.createElement( "splitter" );
		s.setAttribute( "type", "positional" );
		// max-fields is always written, so a reload sets it explicitly.
		s.setAttribute( "max-fields", Integer.toString( this.maxFields ) );

		Element psplitter = doc.createElement( "positional-splitter" );

		/*
		  Save the column definitions.
		*/
		for ( Iterator it = iterator(); it.hasNext(); ) {
			Column col = (Column) it.next();
			Element colelem = doc.createElement( "column-defn" );

			colelem.setAttribute( "begin-pos",
					      Integer.toString( col.getBeginPosition() ) );
			if ( col.wasLengthSpecified() ) {
				colelem.setAttribute( "length",
						      Integer.toString( col.getLength() ) );
			}
			else {
				colelem.setAttribute( "end-pos",
						      Integer.toString( col.getEndPosition() ) );
			}
			psplitter.appendChild( colelem );
		}

		s.appendChild( psplitter );

		// Written as one "splitter" element, the same shape AwkProxy.load reads through
		// "splitter/@type".
		parent.appendChild( s );
	}
}
