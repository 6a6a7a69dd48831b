/*
 * Bounded blocking FIFO of Items that links two filter threads over a ring buffer. add blocks
 * while the buffer is full, remove blocks while it is empty, and both wake waiters with notifyAll.
 * closeChannel sets a volatile flag and wakes all waiters, so blocked producers and consumers
 * throw ChannelClosedException. remove still drains items left in the buffer before it throws. add
 * also numbers data items as they pass through.
 */
package com.dravitix.jpipe.core;

public class Pipe
{
    private final int DEFAULT_BUFFER_SIZE = 25;

    private Item[] itemBuffer;
    private int addIndex;
    private int removeIndex;
    private int availCount;
    /**
     * Per-run index given to the next data item; an EOF event resets it to 1.
     */
    private int itemIndex = 1;
    /**
     * Counts every data item ever added; an EOF event does not reset it.
     */
    private int cumulativeIndex = 1;

    private volatile boolean channelClosed = false;


    public Pipe()
    {
        itemBuffer = new Item[DEFAULT_BUFFER_SIZE];
        addIndex = 0;
        removeIndex = 0;
        availCount = 0;
    }

    public Pipe(int bufferSize)
    {
        itemBuffer = new Item[bufferSize];
        addIndex = 0;
        removeIndex = 0;
        availCount = 0;
    }


    public synchronized void add(Item item) throws InterruptedException, ChannelClosedException
    {
        if (channelClosed) {
            throw(new ChannelClosedException());
        }

        // Recheck the flag after each wakeup, so closeChannel releases producers blocked on a full
        // buffer.
        while (availCount >= itemBuffer.length) {
            if (channelClosed) {
                throw(new ChannelClosedException());
            }
            wait();
        }

        // Wrap the write slot lazily: with the default size of 25, the item after slot 24 goes to
        // slot 0.
        if (addIndex >= itemBuffer.length) {
            addIndex = 0;
        }

        switch (item.itemType()) {
            case ItemType.Data:
                item.setIndex(itemIndex++);
                item.setCumulativeIndex(cumulativeIndex++);
                break;

            case ItemType.Event:
                EventItem e = (EventItem) item;
                if (e.getEventType() == EventItem.EVENT_EOF) {
                    // The EOF event itself gets no index; the next data item is numbered 1 again.
                    itemIndex=1;
                }
                break;
        }

        itemBuffer[addIndex++] = item;
        availCount++;

        notifyAll();
    }

    public synchronized Item remove() throws InterruptedException, ChannelClosedException
    {
        // Throw only when the buffer is empty, so items added before the close are still
        // delivered.
        while (availCount <= 0) {
            if (channelClosed) {
                throw(new ChannelClosedException());
            }
            wait();
        }

        // Same lazy wrap as in add, keeping the read slot in step with the write slot.
        if (removeIndex >= itemBuffer.length) {
            removeIndex = 0;
        }

        Item it = itemBuffer[removeIndex++];
        availCount--;
        notifyAll();

        return(it);
    }

    public final boolean canRemove()
    {
        return(availCount > 0);
    }

    public final boolean canAdd()
    {
        return(availCount < itemBuffer.length);
    }

    public synchronized void closeChannel()
    {
        channelClosed = true;
        notifyAll();
    }
}
