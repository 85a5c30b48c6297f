/*
 * Checks that ThrowableSuppressor.addSuppressed records the second throwable as suppressed on the
 * first, and that passing null as either argument throws NullPointerException.
 */
package util.throwable;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class ThrowableSuppressorTest {
    @Test
    public void addsSuppressedAndRejectsNull() {
        ThrowableSuppressor suppressor = new ThrowableSuppressor();
        IOException cause = new IOException("cause");
        IllegalStateException exception = new IllegalStateException("close failed");
        suppressor.addSuppressed(cause, exception);
        // The array must hold exactly this one throwable, so adding it twice or adding anything
        // else would fail here.
        assertArrayEquals(new Throwable[] {exception}, cause.getSuppressed());

        assertThrows(NullPointerException.class, () -> suppressor.addSuppressed(cause, null));
        assertThrows(NullPointerException.class, () -> suppressor.addSuppressed(null, exception));
    }
}
