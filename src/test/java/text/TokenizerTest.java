/*
 * Checks that each character of the second argument acts as a delimiter, that leading, trailing
 * and repeated delimiters give no empty tokens, and that nextToken returns null once the tokens
 * run out.
 */
package text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TokenizerTest {
    @Test
    public void splitsOnAnyDelimiterAndSkipsRuns() {
        Tokenizer tokens = new Tokenizer(",12, 7,,3 ", ", ");
        assertEquals("12", tokens.nextToken());
        assertEquals("7", tokens.nextToken());
        assertEquals("3", tokens.nextToken());
        assertFalse(tokens.hasMoreTokens());
        assertNull(tokens.nextToken());
    }
}
