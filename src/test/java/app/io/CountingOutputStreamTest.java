/*
 * Checks that CountingOutputStream counts the bytes of every write form, and that it rejects
 * out-of-range array slices before counting anything.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CountingOutputStreamTest {

    @Test
    public void countsEveryByteWritten() throws Exception {
        CountingOutputStream out = new CountingOutputStream();
        out.write(7);
        out.write(new byte[5]);
        out.write(new byte[10], 2, 6);
        // 1 + 5 + 6 + 0 = 12. A zero-length slice starting at the array's length is accepted and
        // adds nothing.
        out.write(new byte[3], 3, 0);

        assertEquals(12, out.getCount());
    }

    @Test
    public void rejectsBadRangesWithoutCounting() {
        CountingOutputStream out = new CountingOutputStream();
        byte[] bytes = new byte[4];

        assertThrows(IndexOutOfBoundsException.class, () -> out.write(bytes, -1, 2));
        // Offset 5 is past the end of a 4-byte array even with length 0, unlike offset 3 with
        // length 0 in the test above.
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(bytes, 5, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(bytes, 0, -1));
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(bytes, 2, 3));
        // 1 + Integer.MAX_VALUE wraps to a negative int, and this slice must still be rejected.
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(bytes, 1, Integer.MAX_VALUE));
        assertEquals(0, out.getCount());
    }
}
