package text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TokenizerTest {
    @Test
    public void splitsOnAnyDelimiterAndSkipsRuns() {
        Tokenizer tokens = new Tokenizer(",12, 7,,3 ", ", ");
        assertEquals(3, tokens.countTokens());
        assertEquals("12", tokens.nextToken());
        assertEquals("7", tokens.nextToken());
        assertEquals("3", tokens.nextToken());
        assertFalse(tokens.hasMoreTokens());
        assertNull(tokens.nextToken());
    }

    @Test
    public void returnsDelimitersAsTokensWhenAsked() {
        Tokenizer tokens = new Tokenizer("a=1;b", "=;", true);
        StringBuffer seen = new StringBuffer();
        while (tokens.hasMoreTokens()) {
            seen.append('[').append(tokens.nextToken()).append(']');
        }
        assertEquals("[a][=][1][;][b]", seen.toString());
    }

    @Test
    public void delimitersCanChangeBetweenTokens() {
        Tokenizer tokens = new Tokenizer("key:a b");
        assertEquals("key", tokens.nextTokenWithDelimiters(":"));
        assertEquals("a b", tokens.nextTokenWithDelimiters(":"));
    }
}
