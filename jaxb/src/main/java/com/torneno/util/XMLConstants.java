/*
 * Holds string constants for standard XML namespace URIs and one element name; Jaxb passes
 * NS_URI_XML_SCHEMA to SchemaFactory when it loads an XSD for validation.
 */
package com.torneno.util;

/**
 * Companion class for {@link javax.xml.XMLConstants}
 */
public final class XMLConstants {
    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private XMLConstants() {}

    public final static String NS_URI_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
    public final static String NS_URI_XML_SCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";
    public final static String NS_URI_XML = "http://www.w3.org/XML/1998/namespace";
    public final static String NS_URI_XML_MIME = "http://www.w3.org/2005/05/xmlmime";

    public static final String ELEM_DOCUMENTATION = "documentation";
}
