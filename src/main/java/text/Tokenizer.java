/*
 * Splits a string into tokens separated by any character of a delimiter set, and also serves them
 * through Enumeration. position marks where the next scan begins. hasMoreTokens caches the next
 * token start in nextStart, and nextToken reuses it unless the delimiters changed in between. When
 * returnDelimiters is set, delimiters are not skipped but returned as one-character tokens.
 */
package text;

import java.util.Enumeration;

/**
 * 定义一个工具类，可以根据指定的分隔符对字符串进行分隔，这类似于CRT堆栈函数strtok()。
 */
public class Tokenizer implements Enumeration
{

    private int position;
    private int nextStart;
    private int length;
    private String input;
    private String delimiters;
    private boolean returnDelimiters;
    private boolean delimitersChanged;
    /**
     * The largest character in delimiters. Any character above it is rejected without calling
     * indexOf.
     */
    private char maxDelimiter;

    private void computeMaxDelimiter()
    {
        if (delimiters == null)
        {
            maxDelimiter = '\0';
            return;
        }
        char c = '\0';
        for (int i = 0; i < delimiters.length(); i++)
        {
            char ch = delimiters.charAt(i);
            if (c < ch)
            {
                c = ch;
            }
        }

        maxDelimiter = c;
    }

    public Tokenizer(String s, String delims, boolean flag)
    {
        position = 0;
        nextStart = -1;
        delimitersChanged = false;

        input = s;
        length = s.length();
        delimiters = delims;
        returnDelimiters = flag;
        computeMaxDelimiter();
    }

    public Tokenizer(String s, String delims)
    {
        this(s, delims, false);
    }

    public Tokenizer(String s)
    {
        this(s, " \t\n\r\f", false);
    }

    private int skipDelimiters(int i)
    {
        if (delimiters == null)
        {
            throw new NullPointerException();
        }
        int j;
        // With returnDelimiters set, this loop never runs, so a delimiter stays in place for
        // findDelimiter to return as a token.
        for (j = i; !returnDelimiters && j < length; j++)
        {
            char c = input.charAt(j);
            if (c > maxDelimiter || delimiters.indexOf(c) < 0)
            {
                break;
            }
        }

        return j;
    }

    private int findDelimiter(int i)
    {
        int j;
        for (j = i; j < length; j++)
        {
            char c = input.charAt(j);
            if (c <= maxDelimiter && delimiters.indexOf(c) >= 0)
            {
                break;
            }
        }

        // Example: for input "a,b", delimiters "," and returnDelimiters set, the tokens are "a",
        // "," and "b".
        if (returnDelimiters && i == j)
        {
            char ch = input.charAt(j);
            if (ch <= maxDelimiter && delimiters.indexOf(ch) >= 0)
            {
                j++;
            }
        }
        return j;
    }

    public boolean hasMoreTokens()
    {
        nextStart = skipDelimiters(position);
        return nextStart < length;
    }

    public String nextToken()
    {
        // A cached nextStart is dropped after nextTokenWithDelimiters, because it was found with
        // the old delimiter set.
        position = nextStart < 0 || delimitersChanged ? skipDelimiters(position) : nextStart;
        delimitersChanged = false;
        nextStart = -1;
        if (position >= length)
        {
            // Returns null, not an exception, once no tokens are left.
            return null;
        }
        int i = position;
        position = findDelimiter(position);
        return input.substring(i, position);
    }

    public String nextTokenWithDelimiters(String s)
    {
        // The new set also stays in effect for later calls.
        delimiters = s;
        delimitersChanged = true;
        computeMaxDelimiter();
        return nextToken();
    }

    public boolean hasMoreElements()
    {
        return hasMoreTokens();
    }

    public Object nextElement()
    {
        return nextToken();
    }

    /**
     * Counts from position without moving it, using the same skip and find steps as nextToken.
     */
    public int countTokens()
    {
        int i = 0;
        for (int j = position; j < length;)
        {
            int k = skipDelimiters(j);
            if (k >= length)
            {
                break;
            }
            j = findDelimiter(k);
            i++;
        }

        return i;
    }
}
