package com.dravitix.jpipe.js.io;

import java.io.File;

/**
 * The "file" a file-finder pattern sees: a java.io.File, so scripts call its methods
 * (getName(), isFile(), length(), ...).
 */
public class Filex
    extends File
{
    public Filex(String pathname)
    {
        super(pathname);
    }

    public Filex(Filex parent, String child)
    {
        super(parent, child);
    }
}
