/*
 * Checks JAXBUtils: marshalling a fragment with no XML declaration and reading it back, declaring
 * requested namespaces on the root, and validating input against the class's XSD or one named by
 * the caller.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class JAXBUtilsTest {
  @Test
  void marshalsAndUnmarshals() {
    String xml = JAXBUtils.marshallFragment(new JaxbTest.Note("hi"));
    assertEquals("<note><text>hi</text></note>", xml);
    assertEquals("hi", JAXBUtils.unmarshal(xml, JaxbTest.Note.class).text);
  }

  @Test
  void preDeclaredNamespacesGetTheDefaultPrefixes() {
    String xml = JAXBUtils.marshallFragment(new JaxbTest.Note("hi"), new String[] {XMLConstants.NS_URI_XML_SCHEMA});
    // The XML Schema namespace gets its usual prefix xsd and is declared on the root although the
    // note uses nothing from it.
    assertTrue(xml.startsWith("<note xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"));
  }

  @Test
  void validatesAgainstTheClasssXsd() {
    assertEquals(4, JAXBUtils.unmarshal("<item><count>4</count></item>", JaxbTest.Item.class).count);
    // A count spelled out as a word is rejected, and the failure reaches the caller as a
    // RuntimeException rather than a checked exception.
    assertThrows(RuntimeException.class, () -> JAXBUtils.unmarshal("<item><count>four</count></item>", JaxbTest.Item.class));

    // a given XSD is used, not the one cached for the class
    ByteArrayInputStream zero = new ByteArrayInputStream("<item><count>0</count></item>".getBytes(StandardCharsets.UTF_8));
    assertThrows(RuntimeException.class, () -> JAXBUtils.unmarshalWithXsd(zero, JaxbTest.Item.class, "PositiveItem.xsd"));
  }
}
