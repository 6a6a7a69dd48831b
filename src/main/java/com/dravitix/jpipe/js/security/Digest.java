/*
 * Exposes java.security.MessageDigest to Rhino JavaScript as the Digest class, and every result
 * comes back as a Base64 string. A script either builds an instance with an algorithm name, feeds
 * it strings through add and reads the result with digest, or calls the static digest, md5digest
 * or shadigest function to hash all its arguments in one call. Strings become bytes through the
 * platform default charset, so results depend on it.
 */
package com.dravitix.jpipe.js.security;

import com.dravitix.jpipe.xml.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Digest
    extends ScriptableObject
{
    public static final String className = "Digest";

    /**
     * Set only by jsConstructor, so add and digest rely on the constructor having run first.
     */
    private MessageDigest md;

    /**
     * An unknown algorithm name makes getInstance throw NoSuchAlgorithmException, and no usable
     * instance results.
     */
    public void jsConstructor(String method) throws NoSuchAlgorithmException
    {
        md = MessageDigest.getInstance(method);
    }

    public String getClassName()
    {
        return "Digest";
    }

    public void jsFunction_add(String data)
    {
        md.update(data.getBytes());
    }

    /**
     * MessageDigest.digest resets its state, so a later add starts a fresh hash.
     */
    public String jsFunction_digest()
    {
        return Base64.encodeBytes(md.digest());
    }

    public static Object jsStaticFunction_digest(Context ctx,
        Scriptable thisObj, Object[] args, Function funObj)
            throws NoSuchAlgorithmException
    {
        // Needs the algorithm name plus at least one value; a call with only the name reports the
        // usage error.
        if (args.length <= 1)
        {
            StringBuffer sbuf = new StringBuffer();
            sbuf.append("Usage: ").append(className).append(".digest( method, value [, ...])");
            throw Context.reportRuntimeError(sbuf.toString());
        }
        String method = args[0].toString();
        MessageDigest md = MessageDigest.getInstance(method);
        // Each value is hashed in order as its string form with no separator, so ("a", "bc") and
        // ("abc") give the same digest.
        for (int i = 1; i < args.length; i++)
        {
            md.update(args[i].toString().getBytes());
        }
        return Base64.encodeBytes(md.digest());
    }

    public static Object jsStaticFunction_md5digest(Context ctx,
        Scriptable thisObj, Object[] args, Function funObj)
            throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("md5");
        // Hashes every argument from index zero; with no arguments the digest of empty input is
        // returned.
        for (int i = 0; i < args.length; i++)
        {
            md.update(args[i].toString().getBytes());
        }
        return Base64.encodeBytes(md.digest());
    }
    public static Object jsStaticFunction_shadigest(Context ctx,
        Scriptable thisObj, Object[] args, Function funObj)
            throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("sha1");
        for (int i = 0; i < args.length; i++)
        {
            md.update(args[i].toString().getBytes());
        }
        return Base64.encodeBytes(md.digest());
    }
}
