/*
 * Stand-in for the IO class of the cn.isto commonutils library, which no registry serves. It holds
 * only what the runtime calls: read(InputStream, String), the whole stream as text in that charset.
 */
package cn.isto.commonutils.io;

import java.io.IOException;
import java.io.InputStream;

public class IO
{
    public static String read(InputStream is, String charset) throws IOException
    {
        return new String(is.readAllBytes(), charset);
    }
}
