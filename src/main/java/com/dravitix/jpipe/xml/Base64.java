package com.dravitix.jpipe.xml;

import java.util.Arrays;

/**
 * Base64 coding on top of the JDK's coder. decode skips line breaks and other characters outside
 * the alphabet, as text wrapped at 76 columns has them.
 */
public class Base64
{
    public static byte[] decode(byte[] source, int off, int len)
    {
        return java.util.Base64.getMimeDecoder().decode(Arrays.copyOfRange(source, off, off + len));
    }

    public static String encodeBytes(byte[] source)
    {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
