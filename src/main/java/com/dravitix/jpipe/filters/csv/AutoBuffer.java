/*
 * Reads a channel one byte at a time through a 1024-byte buffer and refills it whenever it is
 * drained. mark and reset only move within the chunk that is currently loaded, because each refill
 * overwrites the earlier bytes.
 */
package com.dravitix.jpipe.filters.csv;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public class AutoBuffer
{
  private ReadableByteChannel in;
  private ByteBuffer buffer;

  public AutoBuffer(ReadableByteChannel in)
  {
    this.in = in;
    buffer = ByteBuffer.allocate(1024);
    // Flipping the empty buffer sets its limit to 0, so the first get call finds nothing remaining
    // and reads from the channel.
    buffer.flip();
  }

  public final int get() throws IOException
  {
    // if there's no data in the buffer fetch some if possible
    if (!buffer.hasRemaining())
    {
      buffer.clear();

      if (in.read(buffer) == -1)
        return -1;

      buffer.flip();
      // The mark is set at the start of the new chunk, so a reset after a refill goes back to that
      // start and not to data that was discarded.
      buffer.mark();
    }
    
    // The mask turns the signed byte into 0 to 255, so a 0xff byte can never be confused with the
    // -1 end-of-stream result.
    return buffer.get() & 0xff;
  }

  public final void mark()
  {
    buffer.mark();
  }

  public final void reset()
  {
    buffer.reset();
  }

  public final String toString()
  {
    return buffer.toString();
  }
}
