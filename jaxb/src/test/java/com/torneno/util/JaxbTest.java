/*
 * Exercises the fluent Jaxb API: marshal gives a Marshaller, set up by chained calls for pretty
 * documents, pre-declared namespaces, adapters and listeners, that writes to a string, writer,
 * stream, DOM node or SAX handler; unmarshal gives an Unmarshaller that takes adapters, listeners,
 * a SAX filter and an XSD path before from reads the input. freeze fixes either so its setters
 * throw IllegalStateException. The nested classes are small JAXB roots and an adapter for these
 * checks.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

class JaxbTest {
  @XmlRootElement(name = "note")
  public static class Note {
    public String text;

    /**
     * JAXB needs a no-argument constructor to create the object when unmarshalling; it need not be
     * public.
     */
    Note() {
    }

    Note(String text) {
      this.text = text;
    }
  }

  @XmlRootElement(name = "item")
  public static class Item {
    public int count;
  }

  /**
   * Declares only a namespaced root name and no fields, so it marshals to an empty element in that
   * namespace.
   */
  @XmlRootElement(name = "typed", namespace = "http://www.appian.com/ae/types/2009")
  public static class Typed {
  }

  @XmlRootElement(name = "tagged")
  public static class Tagged {
    @XmlJavaTypeAdapter(Suffix.class)
    public String text;
  }

  /**
   * Appends a fixed suffix when marshalling and strips each occurrence when unmarshalling; the
   * public no-argument constructor, with an empty suffix, lets JAXB make an instance itself when
   * none is supplied.
   */
  public static class Suffix extends XmlAdapter<String, String> {
    private final String suffix;

    public Suffix() {
      this("");
    }

    Suffix(String suffix) {
      this.suffix = suffix;
    }

    @Override
    public String unmarshal(String v) {
      // With the empty default suffix, replace leaves the text unchanged, so the default adapter
      // has no effect in either direction.
      return v.replace(suffix, "");
    }

    @Override
    public String marshal(String v) {
      return v + suffix;
    }
  }

  @Test
  void marshalsAndUnmarshalsWithoutTheTypedValueClasses() {
    String xml = Jaxb.marshal(new Note("hi")).toString();
    assertEquals("<note><text>hi</text></note>", xml);
    assertEquals("hi", Jaxb.unmarshal(Note.class).from(xml).text);
  }

  @Test
  void marshalsToEachTarget() throws Exception {
    Jaxb.Marshaller marshaller = Jaxb.marshal(Note.class);
    StringWriter writer = new StringWriter();
    marshaller.toWriter(new Note("w"), writer);
    assertEquals("<note><text>w</text></note>", writer.toString());

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    marshaller.toOutputStream(new Note("s"), out);
    assertEquals("s", Jaxb.unmarshal(Note.class).from(new ByteArrayInputStream(out.toByteArray())).text);

    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Jaxb.marshal(new Note("n")).toNode(doc);
    assertEquals("n", Jaxb.unmarshal(Note.class).from(doc).text);

    List<String> elements = new ArrayList<>();
    marshaller.toContentHandler(new Note("c"), new DefaultHandler() {
      @Override
      public void startElement(String uri, String localName, String qName, Attributes atts) {
        elements.add(localName);
      }
    });
    assertEquals(List.of("note", "text"), elements);
  }

  @Test
  void prettyDocumentsPreDeclaredNamespacesAndDefaultPrefixes() {
    String xml = Jaxb.marshal(new Note("hi")).asDocument().prettyFormat().toString();
    assertTrue(xml.startsWith("<?xml"));
    // Pretty output puts each child on its own line, indented four spaces, with \n line ends.
    assertTrue(xml.contains(">\n    <text>hi</text>\n</note>"));

    xml = Jaxb.marshal(new Note("hi")).preDeclaredNamespaceUris(XMLConstants.NS_URI_XML_SCHEMA_INSTANCE).toString();
    assertTrue(xml.startsWith("<note xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"));

    // A namespace that was not pre-declared gets a generated prefix, here a, declared on the root.
    assertEquals("<a:typed xmlns:a=\"http://www.appian.com/ae/types/2009\"/>", Jaxb.marshal(new Typed()).toString());
  }

  @Test
  void adaptersListenersAndFilters() {
    Tagged tagged = new Tagged();
    tagged.text = "t";
    List<Object> marshalled = new ArrayList<>();
    // This Suffix instance takes the place of the one JAXB would make for @XmlJavaTypeAdapter, so
    // "t" marshals as "t!".
    String xml = Jaxb.marshal(tagged).adapters(new Suffix("!")).listener(new javax.xml.bind.Marshaller.Listener() {
      @Override
      public void beforeMarshal(Object source) {
        marshalled.add(source);
      }
    }).toString();
    assertEquals("<tagged><text>t!</text></tagged>", xml);
    assertTrue(marshalled.contains(tagged));

    List<Object> unmarshalled = new ArrayList<>();
    Tagged back = (Tagged) Jaxb.unmarshal(Tagged.class).adapters(new Suffix("!")).listener(new javax.xml.bind.Unmarshaller.Listener() {
      @Override
      public void afterUnmarshal(Object target, Object parent) {
        unmarshalled.add(target);
      }
    }).filter(new XMLFilterImpl() {
      @Override
      public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(new String(ch, start, length).toUpperCase().toCharArray(), 0, length);
      }
    }).from(xml);
    assertEquals("T", back.text);
    // afterUnmarshal runs for the Tagged root only, since its text field is a plain string, not an
    // object.
    assertEquals(List.of(back), unmarshalled);
  }

  @Test
  void validatesAgainstTheXsdByClassNameOrAGivenPath() {
    assertEquals(3, Jaxb.unmarshal(Item.class).from("<item><count>3</count></item>").count);
    RuntimeException e = assertThrows(RuntimeException.class, () -> Jaxb.unmarshal(Item.class).from("<item><count>three</count></item>"));
    // The error is wrapped, and the cause's message names the rejected value.
    assertTrue(e.getCause().getMessage().contains("three"));

    String typed = "<a:typed xmlns:a=\"http://www.appian.com/ae/types/2009\"/>";
    // A given xsdPath replaces the schema picked by class name, so this typed document is checked
    // against Item.xsd and refused.
    assertThrows(RuntimeException.class, () -> Jaxb.unmarshal(Typed.class).xsdPath("Item.xsd").from(typed));
    e = assertThrows(RuntimeException.class, () -> Jaxb.unmarshal(Note.class).xsdPath("Missing.xsd").from("<note/>"));
    assertInstanceOf(IllegalArgumentException.class, e.getCause());
  }

  @Test
  void anUnmarshallerWithoutAnXsdCanBeUsedTwice() {
    Jaxb.Unmarshaller<Note> unmarshaller = Jaxb.unmarshal(Note.class).freeze();
    assertEquals("a", unmarshaller.from("<note><text>a</text></note>").text);
    assertEquals("b", unmarshaller.from("<note><text>b</text></note>").text);
  }

  @Test
  void frozenSettingsRefuseChanges() {
    assertThrows(IllegalStateException.class, () -> Jaxb.marshal(Note.class).freeze().prettyFormat());
    assertThrows(IllegalStateException.class, () -> Jaxb.unmarshal(Note.class).freeze().xsdPath("Item.xsd"));
    // The frozen check comes before any check of the argument, as filter(null) shows; unmarshal
    // also accepts several classes at once.
    assertThrows(IllegalStateException.class, () -> Jaxb.unmarshal(Note.class, Item.class).freeze().filter(null));
  }
}
