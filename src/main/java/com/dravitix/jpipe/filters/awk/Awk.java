package com.dravitix.jpipe.filters.awk;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.EventItem;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.ItemType;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.js.Engine;
import com.dravitix.jpipe.js.io.Printer;

import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

/**
  The Awk filter. Runs the <tt>BEGIN</tt> statement, then for each data
  item every action whose pattern is absent or true (the default statement
  when no pattern matched), the <tt>EOF</tt> statement on each end-of-file
  event and the <tt>END</tt> statement at the end. Scripts see
  <tt>input</tt> (index 0 the whole record, then the fields), <tt>NF</tt>
  (the length of <tt>input</tt>), <tt>NR</tt> and <tt>NNR</tt>. What they
  print goes downstream as one item after each step.
 */
public class Awk
	implements Filter
{
	/** Configuration of this filter. */
	private AwkConfig config;

	public Awk( AwkConfig config )
	{
		this.config = config;
	}

	public void setConfig( AwkConfig config )
	{
		this.config = config;
	}

	public FilterConfig getConfig()
	{
		return this.config;
	}

	/**
	  Puts the record into the scope as <tt>input</tt>: the whole record,
	  then the fields the splitter gives (none without a splitter).
	 */
	protected void defineInput( Engine engine, String record )
	{
		Splitter splitter = config.getSplitter();
		Object[] fields = ( splitter == null ) ? new Object[0] : splitter.split( record );
		Object[] input = new Object[fields.length + 1];
		input[0] = record;
		System.arraycopy( fields, 0, input, 1, fields.length );
		engine.scope.put( "input", engine.scope,
				  engine.context.newArray( engine.scope, input ) );
		engine.scope.put( "NF", engine.scope, new Integer( input.length ) );
	}

	private static void exec( Script script, Engine engine )
	{
		if ( script != null ) {
			script.exec( engine.context, engine.scope );
		}
	}

	/**
	  Ends quietly on an interrupt; a closed source is the end of the input.
	  Script errors are thrown on, so the pipe reports them.
	 */
	public void run( ExecutionContext ctx, Pipe source, Pipe sink )
	{
		Engine engine = new Engine();
		Scriptable scope = engine.scope;
		Printer printer = null;
		try {
			engine.defineClasses();
			engine.defineOutput( sink );
			engine.defineGlobalContext( ctx );
			printer = engine.getPrinter();

			exec( config.getBeginStatement(), engine );
			printer.flush();
			while ( true ) {
				Item item = source.remove();
				if ( item.itemType() != ItemType.Data ) {
					if ( ((EventItem) item).getEventType() == EventItem.EVENT_EOF ) {
						exec( config.getEOFStatement(), engine );
						printer.flush();
					}
					sink.add( item );
					continue;
				}
				defineInput( engine, item.toString() );
				scope.put( "NR", scope, new Integer( item.getIndex() ) );
				scope.put( "NNR", scope, new Integer( item.getCumulativeIndex() ) );

				boolean matched = false;
				for ( int i = 0; i < config.size(); ++i ) {
					Script pattern = config.getPattern( i );
					if ( pattern != null ) {
						if ( !Context.toBoolean( pattern.exec( engine.context, scope ) ) ) {
							continue;
						}
						matched = true;
					}
					exec( config.getAction( i ), engine );
				}
				if ( !matched ) {
					exec( config.getDefaultStatement(), engine );
				}
				printer.flush();
			}
		}
		catch ( InterruptedException ex ) {
		}
		catch ( ChannelClosedException ex ) {
			exec( config.getEndStatement(), engine );
			printer.flush();
		}
		catch ( IllegalAccessException ex ) {
			throw new RuntimeException( ex );
		}
		catch ( InstantiationException ex ) {
			throw new RuntimeException( ex );
		}
		catch ( InvocationTargetException ex ) {
			throw new RuntimeException( ex );
		}
		finally {
			Engine.exit();
		}
	}
}
