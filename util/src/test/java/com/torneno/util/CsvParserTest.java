/*
 * Checks CsvParser.parse: quotes keep separators inside an item, a backslash escapes a quote,
 * unquoted items are trimmed while quoted ones keep their spaces, another separator can be chosen,
 * and an unterminated quote raises IllegalArgumentException. Empty input gives no items and null
 * gives null.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class CsvParserTest {
  @Test
  void parsesItems() {
    assertArrayEquals(new String[] {"abba", "bill", "derek"}, CsvParser.parse("abba,bill,derek"));
    assertEquals(0, CsvParser.parse("").length);
    assertNull(CsvParser.parse(null));
  }

  @Test
  void quotedEscapedEmptyAndBlankItems() {
    // Unescaped, the input reads "a,b","say \"hi\"","c\d",,  e  ,"  f  "; a backslash before a
    // letter stays as it is, and the empty field between two commas gives an empty item.
    String csv = "\"a,b\",\"say \\\"hi\\\"\",\"c\\d\",,  e  ,\"  f  \"";
    assertArrayEquals(new String[] {"a,b", "say \"hi\"", "c\\d", "", "e", "  f  "}, CsvParser.parse(csv));
  }

  @Test
  void otherSeparator() {
    // With ; as separator the comma is plain text, so a,b stays one item.
    assertArrayEquals(new String[] {"a,b", "c"}, CsvParser.parse("a,b;c", ';'));
  }

  @Test
  void unterminatedQuoteIsRefused() {
    assertThrows(IllegalArgumentException.class, () -> CsvParser.parse("\"abba\",\"bill"));
  }

  @Test
  void mainPrintsItsSamplesUpToTheUnterminatedOne() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      assertThrows(IllegalArgumentException.class, () -> CsvParser.main(new String[0]));
    } finally {
      System.setOut(stdout);
    }
    assertTrue(out.toString().contains("printing 3 items\n\"abba\"\n\"bill\"\n\"abhishek,derek\""));
  }
}
