/*
 * Converts XML to and from JAXB-bound objects. Unmarshalling builds a Source from a DOM node, a
 * UTF-8 string or a stream, then validates it against a schema cached per class and XSD path
 * before binding. Marshalling always writes a fragment with UTF-8 encoding. It can apply adapters,
 * caller properties and a prefix mapper that declares chosen namespace URIs up front. Every
 * failure comes back unchecked.
 */
package com.torneno.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@Deprecated
public class JAXBUtils {

	/**
	 * Keyed by the class and the resolved XSD path, so the same XSD used for two classes is
	 * compiled and cached once per class. The map allows concurrent callers.
	 */
	private static final ConcurrentMap<Map.Entry<Class<?>,String>,Schema> SchemaCache = new ConcurrentHashMap<Map.Entry<Class<?>,String>,Schema>();

    public static <T> T unmarshal(Node node, Class<T> clazz) {
        return unmarshal0(new DOMSource(node), clazz, null, null);
    }

    public static <T> T unmarshal(String xmlStr, Class<T> clazz) {
    	// An empty list makes unmarshal0 skip adapter registration, the same as passing null.
    	List<? extends XmlAdapter<?,?>> adapters = new ArrayList<XmlAdapter<?,?>>();
    	return unmarshal(xmlStr, clazz, adapters);
    }

    public static <T> T unmarshal(String xmlStr, Class<T> clazz, List<? extends XmlAdapter<?,?>> adapters) {
        try {
            return unmarshal0(asSource(new ByteArrayInputStream(xmlStr.getBytes("UTF-8"))), clazz, adapters, null);
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is treated as
            // unreachable.
            throw new AssertionError("UTF-8 encoding not supported, can't unmarshal the following string: " + xmlStr);
        }
    }

    public static <T> T unmarshal(InputStream in, Class<T> clazz) {
        return unmarshal0(asSource(in), clazz, null, null);
    }

    public static <T> T unmarshal(InputStream in, Class<T> clazz, List<? extends XmlAdapter<?,?>> adapters) {
        return unmarshal0(asSource(in), clazz, adapters, null);
    }

    public static <T> T unmarshalWithXsd(InputStream in, Class<T> clazz, String xsdPath) {
        return unmarshal0(asSource(in), clazz, null, xsdPath);
    }

    /**
     * Similar to {@link #unmarshalWithXsd(InputStream, Class, String)}, but for use with a dom node
     */
    public static <T> T unmarshalWithXsd(Node node, Class<T> clazz, String xsdPath) {
        return unmarshal0(new DOMSource(node), clazz, null, xsdPath);
    }

    /**
     * Helper method to unmarshal from a {@link Source}.
     *
     * @param src
     * @param clazz
     * @param adapters can be <code>null</code>
     * @param xsdPath - if not blank, this XSD must exist and is used for validation; otherwise
     *                the class's default XSD (SimpleName.xsd) is used when present
     */
    private static <T> T unmarshal0(Source src, Class<T> clazz, List<? extends XmlAdapter<?, ?>> adapters, String xsdPath) {
        try {
        	JAXBContext ctx = JAXBContext.newInstance(clazz);
            Unmarshaller u = ctx.createUnmarshaller();

            // JAXB keys adapters by their class, so a later adapter of the same class replaces an
            // earlier one.
            if(adapters!=null && !adapters.isEmpty()) {
            	for(XmlAdapter<?,?> adapter : adapters) {
            		u.setAdapter(adapter);
            	}
            }

            // use the specified xsdPath if not blank; otherwise use the default one
            final boolean isXsdProvided = StringUtils.isNotBlank(xsdPath);
            // For example, clazz Order with a blank xsdPath gives "Order.xsd". A non-blank path is
            // kept as given.
            xsdPath = isXsdProvided ? xsdPath : clazz.getSimpleName() + ".xsd";

            // Unmarshal using cached schema (when clazz and xsdPath are the cache key)
            Schema schema = SchemaCache.get(Map.entry(clazz, xsdPath));
            if (schema != null) {
            	u.setSchema(schema);
            } else {
            	// Class.getResource resolves a name without a leading "/" relative to the class's
            	// package. A name starting with "/" resolves from the classpath root.
            	URL url = clazz.getResource(xsdPath);  // matches class location

            	// When the default XSD is absent, no schema is set and nothing is cached. Each
            	// later call repeats the lookup, and the input is bound without validation.
            	if (url != null) {  // if found, get it and cache it
                    SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
                    Schema newSchema = sf.newSchema(url);
                    u.setSchema(newSchema);

                    // If two threads compile the same schema at once, the first stored schema
                    // stays in the cache. This call still uses its own copy.
                    SchemaCache.putIfAbsent(Map.entry(clazz, xsdPath), newSchema);
                }
                else if (isXsdProvided){
                    // Only an explicitly named XSD that cannot be found is an error. A missing
                    // default XSD is not.
                    throw new IllegalArgumentException(String.format("Unable to find XSD from %s. Using class=[%s], classloader=[%s]", xsdPath, clazz.getName(), clazz.getClassLoader()));
                }
            }

            // Parse
            return u.unmarshal(src, clazz).getValue();

        } catch(RuntimeException e) {
            // Runtime exceptions, including the IllegalArgumentException above, propagate
            // unchanged. Only checked exceptions are wrapped below.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Parse with external entities and external DTDs disabled; falls back to a plain stream source
    private static Source asSource(InputStream in) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader reader = spf.newSAXParser().getXMLReader();
            return new SAXSource(reader, new InputSource(in));
        } catch (Exception e) {
            // Any failure while setting a feature or creating the parser returns a StreamSource
            // over the same stream. The unmarshaller then parses that stream with its own
            // defaults.
            return new StreamSource(in);
        }
    }

    /**
     * Marshals the object as an XML fragment.
     */
    public static String marshallFragment(Object toXml, XmlAdapter... adapters) {
    	// No preset property is passed, but JAXB_FORMATTED_OUTPUT is still set explicitly to
    	// false.
    	return marshallFragment(toXml, false, null, adapters);
    }

    /**
     * Marshals the object as a formatted XML fragment.
     */
    public static String marshallFragmentFormatted(Object toXml, XmlAdapter... adapters) {
        return marshallFragment(toXml, true, null, adapters);
    }

    /**
     * Marshals the object as an XML fragment.
     *
     * @param preDeclaredNamespaceUris - can be null
     */
    public static String marshallFragment(Object toXml, String[] preDeclaredNamespaceUris, XmlAdapter... adapters) {
        StringWriter writer = new StringWriter();
        // A null property map means only the fragment and encoding settings from createMarshaller
        // apply.
        marshallFragment(toXml, writer, null, preDeclaredNamespaceUris, adapters);
        return writer.toString();
    }
    /**
     * Marshals the object as an XML fragment.
     *
     * @param prettyFormat - when true, pretty format output
     * @param preDeclaredNamespaceUris - can be null
     */
    public static String marshallFragment(Object toXml, boolean prettyFormat, String[] preDeclaredNamespaceUris, XmlAdapter... adapters) {
        StringWriter writer = new StringWriter();
        Map<String,Object> marshallerProps = new HashMap<String,Object>();
        // Sent through the generic property map, so it is applied after the fragment and encoding
        // settings in createMarshaller.
        marshallerProps.put(Marshaller.JAXB_FORMATTED_OUTPUT, prettyFormat);
        marshallFragment(toXml, writer, marshallerProps, preDeclaredNamespaceUris, adapters);
        return writer.toString();
    }

    /**
     * Marshals the object as an XML fragment into the given writer.
     *
     * @param marshallerProps - can be null
     * @param preDeclaredNamespaceUris - can be null
     */
    public static void marshallFragment(Object toXml, Writer writer, Map<String,Object> marshallerProps, String[] preDeclaredNamespaceUris, XmlAdapter... adapters) {
        try {
            // The context is built from the runtime class of toXml, not from a declared type. A
            // null toXml fails here and is wrapped like any other error.
            Marshaller m = createMarshaller(toXml.getClass(), marshallerProps, preDeclaredNamespaceUris);
            for (XmlAdapter adapter : adapters) {
                m.setAdapter(adapter);
            }
            // A JAXB_FRAGMENT marshaller omits the XML declaration, so the output can be embedded
            // in a larger document.
            m.marshal(toXml, writer);
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to marshall object.", e);
        }
    }

    public static void marshallFragment(Object toXml, Node node, XmlAdapter... adapters) {
        try {
            // With no varargs, an empty URI array is passed, so no prefix mapper is installed for
            // DOM output.
            Marshaller m = createMarshaller(toXml.getClass());
            for (XmlAdapter adapter : adapters) {
                m.setAdapter(adapter);
            }
            m.marshal(toXml, node);
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to marshall object.", e);
        }
    }

    public static Marshaller createMarshaller(Class<?> objectClass, String... preDeclaredNamespaceUris) throws JAXBException, PropertyException {
        // The null goes to the Map parameter, so only fragment, encoding and optional namespace
        // settings are applied.
        return createMarshaller(objectClass, null, preDeclaredNamespaceUris);
    }
    public static Marshaller createMarshaller(Class<?> objectClass, Map<String,Object> marshallerProps, String... preDeclaredNamespaceUris) throws JAXBException, PropertyException {
        // A new JAXBContext is created on each call, unlike the schemas, which are cached.
        Marshaller m = JAXBContext.newInstance(objectClass).createMarshaller();
        m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

        if (preDeclaredNamespaceUris != null && preDeclaredNamespaceUris.length > 0) {
            JaxbNamespacePrefixMapper nsPrefixMapper = new JaxbNamespacePrefixMapper(preDeclaredNamespaceUris);
            // This property name is specific to the JAXB reference implementation, which is also
            // the source of NamespacePrefixMapper.
            m.setProperty("com.sun.xml.bind.namespacePrefixMapper", nsPrefixMapper);
        }

        // Caller properties are applied last, so they can override JAXB_FRAGMENT or JAXB_ENCODING
        // set above.
        if (marshallerProps != null) {
            for (Map.Entry<String, Object> prop : marshallerProps.entrySet()) {
                m.setProperty(prop.getKey(), prop.getValue());
            }
        }
        return m;
    }


    // Prefix mapper that pre-declares the given namespace URIs
    public static class JaxbNamespacePrefixMapper extends JAXBDefaultNamespacePrefixMapper {
        private final String[] preDeclaredNamespaceUris;
        public JaxbNamespacePrefixMapper(String[] preDeclaredNamespaceUris) {
            // The array is stored as passed and is not copied.
            this.preDeclaredNamespaceUris = preDeclaredNamespaceUris;
        }

        public String[] getPreDeclaredNamespaceUris() {
            return preDeclaredNamespaceUris;
        }

    }

}
