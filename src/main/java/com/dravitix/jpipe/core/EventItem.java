/*
 * Item of the Event type that also carries an integer event kind; adding an EVENT_EOF event to a
 * Pipe resets that pipe's per-run index to 1.
 */
package com.dravitix.jpipe.core;

public class EventItem extends Item
{
    private int eventType;
    public static final int EVENT_EOF = 1;

    public EventItem(int eventType, Object eventData)
    {
        super(ItemType.Event, eventData);
        this.eventType = eventType;
    }

    public int getEventType()
    {
        return(eventType);
    }
}
