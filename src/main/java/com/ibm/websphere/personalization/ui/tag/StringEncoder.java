package com.ibm.websphere.personalization.ui.tag;

/**
 * Encodes and decodes strings with key=>value escapes for use in event strings.
 * @ibm-api 
 */
public class StringEncoder
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76, 5655-R17, and 5655-M44, (C) Copyright Example Corp. 2001, 2007 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /**
     * These three characters have special meaning in event strings. The encoder escapes each of
     * them with a leading backslash.
     */
    private static final char KEY_SEPARATOR = '=';
    private static final char PAIR_SEPARATOR = ';';
    private static final char ESCAPE_CHAR = '\\';

    private int _bufferPosition = -1;
    private StringBuffer _sbf = null;
    public StringEncoder()
    {
    }

    /**
     * A null string leaves no buffer, so hasTokens is false and every parse method returns null.
     */
    public StringEncoder(String aString)
    {
        if (aString != null)
        {
            this._sbf = new StringBuffer(aString);
        }
        this._bufferPosition = 0;
    }
    
    public StringEncoder(StringBuffer aBuffer)
    {
        this._sbf = aBuffer;
        this._bufferPosition = 0;
    }

    /**
     * Escape a string with key and value escape sequences.
     * @return The escaped version of the input string.
     */
    public String encode(String aString)
    {
        // Returns null for null input. For example, "a=b;c\" is encoded as "a\=b\;c\\".
        String escapedString = null;
        if (aString != null)
        {
            StringBuffer sbf = new StringBuffer();
            char[] chars = aString.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                switch (chars[i])
                {
                    case KEY_SEPARATOR :
                    case PAIR_SEPARATOR :
                    case ESCAPE_CHAR :
                        // There is no break here on purpose: after the escape, the case falls
                        // through to default, which appends the character itself.
                        sbf.append(ESCAPE_CHAR);
                    default :
                        sbf.append(chars[i]);
                }
            }
            escapedString = sbf.toString();
        }
        return escapedString;
    }
    
    /**
     * Encode a string
     * @param aString
     * @param aStringBuffer
     */
    public void encode(String aString, StringBuffer aStringBuffer)
    {
        if (aString != null)
        {
            char[] chars = aString.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                switch (chars[i])
                {
                    case KEY_SEPARATOR :
                    case PAIR_SEPARATOR :
                    case ESCAPE_CHAR :
                        // Falls through to default, the same as in encode(String).
                        aStringBuffer.append(ESCAPE_CHAR);
                    default :
                    	aStringBuffer.append(chars[i]);
                }
            }
        }
    }

    /**
     * Convert a key/value pair escape protected string back to its
     * orginal (unescaped) state.
     */
    public String decode(StringBuffer aStringBuffer)
    {
        String unescapedString = null;
        if (aStringBuffer != null)
        {
            StringBuffer sbf = new StringBuffer();
            for (int i = 0; i < aStringBuffer.length(); i++)
            {
                char currChar = aStringBuffer.charAt(i);
                // A backslash keeps the next character as it is, whatever it is. A lone backslash
                // at the very end is kept as a literal backslash.
                if (currChar == ESCAPE_CHAR)
                {
                    if ((i + 1) < aStringBuffer.length())
                    {
                        sbf.append(aStringBuffer.charAt(++i));
                    }
                    else
                    {
                        sbf.append(currChar);
                    }
                }
                else
                {
                    sbf.append(currChar);
                }
            }
            unescapedString = sbf.toString();
        }
        return unescapedString;
    }
    /**
     * Convert a key/value pair escape protected string back to its
     * orginal (unescaped) state.
     */
    public String decode(String escapedString)
    {
        String unescapedString = null;
        if (escapedString != null)
        {
            StringBuffer sbf = new StringBuffer();
            char[] chars = escapedString.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                char currChar = chars[i];
                // Same rules as decode(StringBuffer). For example, "a\=b\\" decodes to "a=b\".
                if (currChar == ESCAPE_CHAR)
                {
                    if ((i + 1) < chars.length)
                    {
                        sbf.append(chars[++i]);
                    }
                    else
                    {
                        sbf.append(currChar);
                    }
                }
                else
                {
                    sbf.append(currChar);
                }
            }
            unescapedString = sbf.toString();
        }
        return unescapedString;
    }

    /**
     * Insert the key separator into the string buffer.
     * @param aStringBuffer The buffer to which the separator should be added.
     */
    public void separateKey(StringBuffer aStringBuffer)
    {
        aStringBuffer.append(KEY_SEPARATOR);
    }
    /**
     * Insert the pair separator into the string buffer.
     * @param aStringBuffer The buffer to which the separator should be added.
     */
    public void separatePair(StringBuffer aStringBuffer)
    {
        aStringBuffer.append(PAIR_SEPARATOR);
    }

    /**
     * Does the buffer still contain content that has not been parsed?
     * @return True if there is a token that has not been parsed. False
     *         otherwise.
     */
    public boolean hasTokens()
    {
        return (this._sbf != null && this._bufferPosition < this._sbf.length());
    }

    /**
     * Parse the next key from the enclosed string. If one is not found then
     * null is returned;
     * @return The next key. Null if there is not one.
     */
    public String parseKey()
    {
        String nextKey = null;
        // Returns null at the end of the buffer, and also for an empty pair: a leading ';' is
        // skipped and yields null.
        if (this._sbf != null && this._bufferPosition < this._sbf.length())
        {
            StringBuffer sbf = new StringBuffer();
            boolean keyEscape = false;
            char first = this._sbf.charAt(this._bufferPosition);
            if (first == KEY_SEPARATOR) {
            	// A leading '=' gives an empty key without moving past it, so parseValue still
            	// sees the separator.
            	nextKey = "";
            } else if (first == PAIR_SEPARATOR) {
            	nextKey = null;
            	_bufferPosition ++;
            } else  {
            
	            while (this._bufferPosition < this._sbf.length())
	            {
	                char nextChar = this._sbf.charAt(this._bufferPosition);
	
	                if (!keyEscape)
	                {
	                    if (nextChar == ESCAPE_CHAR)
	                    {
	                        // DO nothing and go on to the next one.
	                        keyEscape = true;
	                    }
	                    else if (nextChar == KEY_SEPARATOR || nextChar == PAIR_SEPARATOR)
	                    {
	                        // We are finished with this key; the separator is left for parseValue.
	                        break;
	                    }
	                    else
	                    {
	                        sbf.append(nextChar);
	                    }
	                }
	                else
	                {
	                    keyEscape = false;
	                    sbf.append(nextChar);
	                }
	                // An escaped separator stays in the key. For example, "a\=b=c" yields the key
	                // "a=b".
	                this._bufferPosition += 1;
	            }
	            nextKey = sbf.toString();
            }
        }
        return nextKey;
    }

    /**
     * Parse the next value from the enclosed string. This will consume a
     * leading KEY_SEPARATOR as well.
     * @return String
     */
    public String parseValue()
    {
        String nextToken = null;
        if (this._sbf != null)
        {
	        if (this._bufferPosition < this._sbf.length())
	        {
	            StringBuffer sbf = new StringBuffer();
	            boolean valueEscape = false;
	            char first = this._sbf.charAt(this._bufferPosition);
	            // This skips the '=' left behind by parseKey. Only one '=' is skipped, so a second
	            // '=' becomes part of the value.
	            if (first == KEY_SEPARATOR) {
	            	this._bufferPosition ++;
	            }
	            if (first == PAIR_SEPARATOR) {
	            	nextToken = null;
	            	_bufferPosition ++;
	            } else {
		            while (this._bufferPosition < this._sbf.length())
		            {
		                char nextChar = this._sbf.charAt(this._bufferPosition);
		
		                if (!valueEscape)
		                {
		                    if (nextChar == ESCAPE_CHAR)
		                    {
		                        valueEscape = true;
		                    }
		                    else if (nextChar == PAIR_SEPARATOR)
		                    {
		                        // The ';' is consumed, together with the increment below, so the
		                        // next parseKey starts on the next pair.
		                        this._bufferPosition += 1;
		                        // We are finished with this value.
		                        break;
		                    }
		                    else
		                    {
		                        sbf.append(nextChar);
		                    }
		                }
		                else
		                {
		                    sbf.append(nextChar);
		                    valueEscape = false;
		                }
		                this._bufferPosition += 1;
		            }
		            nextToken = sbf.toString();
	            }
	        }
	        else if (this._bufferPosition == this._sbf.length())
	        {
	        	this._bufferPosition += 1;
	        	nextToken = "";
	        }
        }
        return nextToken;
    }

    /**
     * Parse the next token from the enclosed string. This will consume a
     * PAIR_SEPARATOR as well. This does not exclude values that are empty (EG,
     * starts with a PAIR_SEPARATOR).
     * @return String
     */
    public String parseToken()
    {
        String nextToken = null;
        if (this._sbf != null)
        {
	        if (this._bufferPosition < this._sbf.length())
	        {
	            StringBuffer sbf = new StringBuffer();
	            boolean tokenEscape = false;
	            char first = this._sbf.charAt(this._bufferPosition);
	            // Unlike parseValue, an empty token here is "" and not null.
	            if (first == PAIR_SEPARATOR) {
	            	nextToken = "";
	            	_bufferPosition ++;
	            } else {
		            while (this._bufferPosition < this._sbf.length())
		            {
		                char nextChar = this._sbf.charAt(this._bufferPosition);
		
		                if (!tokenEscape)
		                {
		                    if (nextChar == ESCAPE_CHAR)
		                    {
		                        tokenEscape = true;
		                    }
		                    else if (nextChar == PAIR_SEPARATOR)
		                    {
		                        this._bufferPosition += 1;
		                        // We are finished with this token.
		                        break;
		                    }
		                    else
		                    {
		                        sbf.append(nextChar);
		                    }
		                }
		                else
		                {
		                    sbf.append(nextChar);
		                    tokenEscape = false;
		                }
		                this._bufferPosition += 1;
		            }
		            nextToken = sbf.toString();
	            }
	        }
	        else if (this._bufferPosition == this._sbf.length())
	        {
	        	this._bufferPosition += 1;
	        }
        }
        return nextToken;
    }
}
