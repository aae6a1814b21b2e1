/*
 * Tests StringEncoder in its two roles. As an encoder it builds an event string of key=value pairs
 * ending in ';', with '=', ';' and '\' escaped by a backslash. As a parser it reads such a string
 * back key by key, value by value or token by token. One test round-trips text holding every
 * special character, and the other covers the parser's edge cases.
 */
package com.ibm.websphere.personalization.ui.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringEncoderTest
{
    @Test
    void escapedKeysAndValuesSurviveEncodingAndParsing()
    {
        StringEncoder encoder = new StringEncoder();
        StringBuffer event = new StringBuffer();
        // "a=b;c\d" is written as a\=b\;c\\d. Both the appending form and the returning form of
        // encode are used.
        encoder.encode("a=b;c\\d", event);
        encoder.separateKey(event);
        event.append(encoder.encode("x;y=z\\"));
        encoder.separatePair(event);
        event.append(encoder.encode("k"));
        encoder.separateKey(event);
        encoder.encode("v", event);
        encoder.separatePair(event);
        assertEquals("a\\=b\\;c\\\\d=x\\;y\\=z\\\\;k=v;", event.toString());

        // The parser splits on unescaped separators only, so it gives back the original text with
        // every special character.
        StringEncoder parser = new StringEncoder(event.toString());
        assertEquals("a=b;c\\d", parser.parseKey());
        assertEquals("x;y=z\\", parser.parseValue());
        assertEquals("k", parser.parseKey());
        assertEquals("v", parser.parseValue());
        assertFalse(parser.hasTokens());
        assertEquals("a=b;c\\d", encoder.decode(encoder.encode("a=b;c\\d")));
        // decode accepts a String or a StringBuffer.
        assertEquals("x;y", encoder.decode(new StringBuffer("x\\;y")));
    }

    @Test
    void parserEdgeCases()
    {
        // an empty value, an empty pair, then a last pair without its final separator
        StringEncoder parser = new StringEncoder("k=;;=v;last=1");
        assertEquals("k", parser.parseKey());
        assertEquals("", parser.parseValue());
        // A bare ';' gives a null key, while "=v" gives an empty key. An empty value after "k="
        // gives "".
        assertNull(parser.parseKey());
        assertEquals("", parser.parseKey());
        assertEquals("v", parser.parseValue());
        assertEquals("last", parser.parseKey());
        assertEquals("1", parser.parseValue());
        assertFalse(parser.hasTokens());
        // Past the end, parseKey keeps returning null.
        assertNull(parser.parseKey());

        // a trailing escape stays in decoded text but escapes nothing when parsed
        assertEquals("a\\", new StringEncoder().decode("a\\"));
        assertEquals("a\\", new StringEncoder().decode(new StringBuffer("a\\")));
        StringEncoder trailing = new StringEncoder("k=a\\");
        assertEquals("k", trailing.parseKey());
        // When parsed, the trailing backslash has nothing to escape and is dropped from the value.
        assertEquals("a", trailing.parseValue());

        // tokens keep empty ones and consume their separators
        StringEncoder tokens = new StringEncoder(";x\\;y;z");
        // The leading ';' gives an empty token, and an escaped ';' stays inside the token as text.
        assertEquals("", tokens.parseToken());
        assertEquals("x;y", tokens.parseToken());
        assertTrue(tokens.hasTokens());
        assertEquals("z", tokens.parseToken());
        // After the last token, parseToken returns null.
        assertNull(tokens.parseToken());
    }
}
