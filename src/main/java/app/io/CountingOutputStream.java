/*
 * Discards every byte written while keeping a running total of their count, so a caller can
 * measure an output's size by writing to it and then reading getCount.
 */
package app.io;

import java.io.OutputStream;

/**
 * OutputStream works as void, but preserve the amount of data written to output.
 *
 */
final class CountingOutputStream extends OutputStream
{
    private long count = 0;

    long getCount()
    {
        return (count);
    }

    @Override
    public void write (int b)
    {
        count += 1;
    }

    @Override
    public void write (final byte [] bytes)
    {
        count += bytes.length;
    }

    @Override
    public void write (final byte [] bytes, final int offset, final int length)
    {
        // Rejects ranges outside the array; the last test catches offset + length overflowing int
        // and wrapping negative, e.g. 1 + Integer.MAX_VALUE.
        if (offset < 0 || offset > bytes.length || length < 0 ||
                offset + length > bytes.length || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }
        count += length;
    }
}
