/*
 * Fixes the outputs of Formatter's number, markup and hour conversions using small literal inputs.
 */
package com.cynonia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatterTest {

    @Test
    public void doubleToSringKeepsFractionDigits() {
        // Uses a comma decimal separator and rounds to the given digits, so 9.999 becomes 10,00
        // and an integer gains two zeros.
        assertEquals("0,25", Formatter.doubleToSring(0.25, 2));
        assertEquals("0,05", Formatter.doubleToSring(0.05, 2));
        assertEquals("10,00", Formatter.doubleToSring(9.999, 2));
        assertEquals("-3,14", Formatter.doubleToSring(-3.14159, 2));
        assertEquals("12,00", Formatter.doubleToSring(12, 2));
    }

    @Test
    public void doubleToSring2KeepsFractionDigits() {
        assertEquals("0,25", Formatter.doubleToSring2(0.25, 2));
        // A dot groups thousands, and 999.999 rounds up across a group boundary to 1.000,00.
        assertEquals("1.000,00", Formatter.doubleToSring2(999.999, 2));
        assertEquals("1.234.567,89", Formatter.doubleToSring2(1234567.891, 2));
    }

    @Test
    public void htmlToXhtmlClosesTagsWithSpecialCharacters() {
        // Self-closing tags become open-close pairs even when attribute values contain plus,
        // parentheses or dollar signs.
        assertEquals("<img src=a+b.png></img>", Formatter.htmlToXhtml("<img src=a+b.png/>"));
        assertEquals("<img alt=(logo)></img>", Formatter.htmlToXhtml("<img alt=(logo)/>"));
        assertEquals("<img alt=US$5></img>", Formatter.htmlToXhtml("<img alt=US$5/>"));
        assertEquals("<br></br>", Formatter.htmlToXhtml("<br/>"));
    }

    @Test
    public void invalidHourIsNotConvertedToTheCurrentTime() {
        assertEquals("", Formatter.hourhhmm24TohhmmAMPM("abc"));
    }
}
