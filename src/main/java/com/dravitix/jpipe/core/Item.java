/*
 * Value carried through a Pipe: either a single value or an array of fields, tagged with an
 * ItemType. Pipe.add stamps data items with a per-run index and a cumulative index. toString joins
 * the fields lazily and caches the result in value, so getValue on a field item returns that
 * joined string.
 */
package com.dravitix.jpipe.core;

public class Item
{
    private int type;
    /**
     * Both indexes stay -1 until Pipe.add numbers the item.
     */
    private int index = -1;
    private int cumulativeIndex = -1;
    private Object value;
    private Object[] fields;

    protected Item(int type, Object value)
    {
        this.value = value;
        this.type = type;
    }

    public Item(Object value)
    {
        this.value = value;
        this.type = ItemType.Data;
    }

    public Item(Object[] fields)
    {
        this.fields = fields;
        this.type = ItemType.Data;
    }

    public int itemType()
    {
        return(type);
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return(index);
    }

    public int getCumulativeIndex()
    {
        return(cumulativeIndex);
    }

    public void setCumulativeIndex(int index)
    {
        this.cumulativeIndex = index;
    }

    public Object getValue()
    {
        if (value == null) {
            // A field item has no value until toString builds and caches one.
            return(toString());
        }

        return(value);
    }

    public String toString()
    {
        // Non-null fields are joined with no separator, e.g. {"a", null, "b"} gives "ab"; the
        // result is stored in value so later calls skip the loop.
        if (value == null) {
            StringBuffer sbuf = new StringBuffer();
            for (int i=0; i<fields.length; i++) {
                if (fields[i] != null) {
                    sbuf.append(fields[i].toString());
                }
            }
            value = sbuf.toString();
        }

        return(value.toString());
    }

    public Object[] getFields()
    {
        return(fields);
    }
}
