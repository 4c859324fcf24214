package com.torneno.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;

/**
 * This class provides a simpler, fluid, configuration-based way to marshal (objects-to-xml) and
 * unmarshal (xml-to-objects) when using JAXB.
 *
 * Unmarshalling (XML to Java)
 * ===========================
 *
 * // Unmarshalling to Object of type MyObject which is a JAXB-Annotated Class (or an ObjectFactory that contains a method such as public JAXBElement&lt;MyObject&gt; createMyObject())
 * // Using JAXBContext.newInstance(MyObject.class) to create the context, and using the default the naming convention for XSD discovery for schema validation.
 * MyObject anInstance = unmarshal(MyObject.class).from(inputStream);
 *
 * // Unmarshalling to Object of type MyObject which is a JAXB-Annotated Class (or an ObjectFactory that contains a method such as public JAXBElement&lt;MyObject&gt; createMyObject())
 * // Using JAXBContext.newInstance(MyObject.class, MyRelatedObject.class) to create the context, and not using schema validation.
 * MyObject anInstance = unmarshal(MyObject.class, MyRelatedObject.class).from(inputStream);
 *
 * // Expensive operation. Same as creating a JAXBContext using JAXBContext.newInstance(MyObject.class)
 * JAXBContext ctx = JAXBContext.newInstance(MyObject.class);
 *
 * // Then one can reuse the same JAXBContext each time for efficiency
 * MyObject anInstance = unmarshal(MyObject.class, ctx).from(inputStream);
 *
 */

public final class Jaxb {
    /**
     * Declared before the TypedValue fields because their initializers call load, which logs on
     * failure, and static fields initialize in order.
     */
    private static final Logger LOG = Logger.getLogger(Jaxb.class);

    /*
     * The purpose of this cache is to avoid the expensive operation of creating a new JAXBContext for each marshaling
     * request -- to minimize the overhead typically associated with an expensive JAXBContext.newInstance() method
     * invocation.
     */
    private static final ConcurrentMap<Set<Class<?>>, JAXBContext> JAXB_CONTEXT_CACHE = new ConcurrentHashMap<>();

    //Schema objects are thread safe and are cached per target type and XSD path to avoid re-reading the XSD.
    private static final ConcurrentMap<Map.Entry<Class<?>, String>, Schema> XSD_CACHE = new ConcurrentHashMap<>();

    /*
     * These classes may not be present in the classpath, in which case JAXB-based serialization of TypedValues is
     * disabled.
     */
    private static final Object TV_INSTANCE = newInstance(load("com.torneno.suiteapi.type.TypedValue"));
    /**
     * Each of these is null when its class is missing. TV_INSTANCE is then null too, which turns
     * TypedValue support off for every context. A class that is present but has no public
     * constructor of the expected shape makes newInstance throw during class initialization, so
     * Jaxb itself fails to load.
     */
    private static final Class<?> TV_INSTANCE_MARSHALLER = load("com.torneno.suiteapi.type.TypedValueJaxbBridge$TvInstanceMarshaller");

    private static final Class<?> TV_MARSHALLER = load("com.torneno.suiteapi.type.TypedValueJaxbBridge$TvMarshaller");
    private static final Class<?> TV_UNMARSHALLER = load("com.torneno.suiteapi.type.TypedValueJaxbBridge$TvUnmarshaller");
    private static final Class<?> TV_UNMARSHALLER_COLLECTION = load("com.torneno.suiteapi.type.TypedValueJaxbBridge$TvUnmarshallerCollection");

    /**
     * Creates a new {@link Unmarshaller}
     *
     * @param targetType
     * @return A built {@link Unmarshaller}
     */
    public static final <T> Unmarshaller<T> unmarshal(Class<T> targetType) {
        // The cached context may be a broader one that covers more classes.
        return unmarshal(targetType, getJAXBContext(targetType));
    }

    /**
     * Creates a new {@link Unmarshaller}. When using this method, it is assumed that targetType is the root
     * element (i.e. not wrapped inside a JAXBELement).
     *
     * @param targetType
     * @param jaxbContext
     * @return an {@link Unmarshaller}
     */
    public static final <T> Unmarshaller<T> unmarshal(Class<T> targetType, JAXBContext jaxbContext) {
        // When the context maps TypedValue, a bridge subclass is built reflectively. It needs a
        // public (JAXBContext, Class) constructor.
        return containsTypedValue(jaxbContext) ?
                newTypedValueUnmarshaller(jaxbContext, targetType) :
                new Unmarshaller<T>(jaxbContext, targetType);
    }

    /**
     * Creates a new {@link UnmarshallerCollection}.
     *
     * @param targetTypes
     * @return The unmarshaller collection
     */
    public static final UnmarshallerCollection unmarshal(Class<?>... targetTypes) {
        // A single class resolves to unmarshal(Class) instead, so this runs for zero, two or more
        // classes, or an array. No schema validation is done here.
        JAXBContext jaxbContext = getJAXBContext(targetTypes);
        return containsTypedValue(jaxbContext) ?
                newTypedValueUnmarshallerCollection(jaxbContext) :
                new UnmarshallerCollection(jaxbContext);
    }

    /**
     * Creates a new {@link Marshaller} ready to marshal objects of type jaxbElementType
     *
     * @param jaxbElementType
     * @return a Marshaller
     */
    public static final <T> Marshaller marshal(Class<T> jaxbElementType) {
        // The explicit array is needed: passing the class alone would resolve back to this same
        // method and recurse.
        return marshal(new Class<?>[] { jaxbElementType});
    }

    /**
     * Creates a new {@link Marshaller} ready to marshal objects of type jaxbElementType
     *
     * @param jaxbElementTypes
     * @return a Marshaller
     */
    public static final Marshaller marshal(Class<?>... jaxbElementTypes) {
        JAXBContext jaxbContext = getJAXBContext(jaxbElementTypes);
        return containsTypedValue(jaxbContext) ?
                newTypedValueMarshaller(jaxbContext) :
                new Marshaller(jaxbContext);
    }

    /**
     * A convenience method to create an {@link Jaxb.InstanceMarshaller}
     * @param jaxbElement
     * @return an instance marshaller for the given element
     */
    public static final InstanceMarshaller marshal(Object jaxbElement) {
        // A Class argument never reaches here, because marshal(Class) is the more specific
        // overload.
        return marshal(jaxbElement, getJAXBContext(jaxbElement.getClass()));
    }

    /**
     * A convenience method to create an {@link Jaxb.InstanceMarshaller}
     * @param jaxbElement
     * @param jaxbContext
     * @return an instance marshaller for the given element
     */
    public static final InstanceMarshaller marshal(Object jaxbElement, JAXBContext jaxbContext) {
        return containsTypedValue(jaxbContext) ?
                newTypedValueInstanceMarshaller(jaxbContext, jaxbElement) :
                new InstanceMarshaller(jaxbContext, jaxbElement);
    }

    /**
     * Returns a cached JAXBContext covering the given types, creating one if none is cached.
     * @param jaxbElementTypes
     * @return the JAXBContext
     */
    public static JAXBContext getJAXBContext(Class<?>... jaxbElementTypes) {
        JAXBContext context = null;
        try {
            // The key is a set, so the order and duplicates of the types do not matter: {A, B} and
            // {B, A, A} share one context.
            Set<Class<?>> javaClasses = new HashSet<Class<?>>(Arrays.asList(jaxbElementTypes));
            context = JAXB_CONTEXT_CACHE.get(javaClasses);
            if (context != null) {
                return context;
            }

            Set<Map.Entry<Set<Class<?>>, JAXBContext>> entries = JAXB_CONTEXT_CACHE.entrySet();
            // Any cached context whose types include all the requested ones is reused, then cached
            // under the requested set as well. Example: with {A, B} cached, a request for {A}
            // reuses that context without building a new one. With no types requested, every
            // cached set qualifies.
            for (Map.Entry<Set<Class<?>>, JAXBContext> entry : entries) {
                if (entry.getKey().containsAll(javaClasses)) {
                    context = entry.getValue();
                    break;
                }
            }
            if (context == null) {
                context = JAXBContext.newInstance(jaxbElementTypes);
            }
            // Two threads may both build a context. putIfAbsent keeps the first, and get returns
            // it, so all callers share one.
            JAXB_CONTEXT_CACHE.putIfAbsent(javaClasses, context);
            return JAXB_CONTEXT_CACHE.get(javaClasses);
        } catch (JAXBException e) {
            // JAXBException is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }



    private static boolean containsTypedValue(JAXBContext jaxbContext) {
        // True when the context knows TypedValue as an element, and always false when the
        // TypedValue class is missing.
        return TV_INSTANCE != null && jaxbContext.createJAXBIntrospector().isElement(TV_INSTANCE);
    }

    private static Unmarshaller newTypedValueUnmarshaller(JAXBContext jaxbContext, Class<?> targetType) {
        return newInstance(TV_UNMARSHALLER, new Class<?>[]{JAXBContext.class, Class.class}, jaxbContext, targetType);
    }

    private static UnmarshallerCollection newTypedValueUnmarshallerCollection(JAXBContext jaxbContext) {
        return newInstance(TV_UNMARSHALLER_COLLECTION, new Class<?>[] { JAXBContext.class }, jaxbContext);
    }

    private static Marshaller newTypedValueMarshaller(JAXBContext jaxbContext) {
        return newInstance(TV_MARSHALLER, new Class<?>[] { JAXBContext.class }, jaxbContext);
    }

    private static InstanceMarshaller newTypedValueInstanceMarshaller(JAXBContext jaxbContext, Object jaxbElement) {
        return newInstance(TV_INSTANCE_MARSHALLER, new Class<?>[]{JAXBContext.class, Object.class}, jaxbContext, jaxbElement);
    }

    private static Object newInstance(Class<?> target) {
        // A missing class yields null instead of an exception.
        return target == null ? null : newInstance(target, new Class<?>[0]);
    }

    private static <T> T newInstance(Class<?> target, Class<?>[] params, Object... arguments) {
        try {
            // getConstructor finds only public constructors. setAccessible lets the constructor be
            // called even when its declaring class is not public.
            Constructor<?> constructor = target.getConstructor(params);
            constructor.setAccessible(true);
            // The cast is unchecked, so a wrong bridge type fails only where the caller's return
            // type forces the cast.
            return (T)constructor.newInstance(arguments);
        }
        catch (Exception e) {
            //fail loudly
            throw new IllegalStateException(String.format("JAXB-based XML serialization of TypedValues is disabled. %s object could not be instantiated", target.getName()), e);
        }
    }

    private static Class<?> load(String className) {
        try {
            // Loads through Jaxb's own class loader. Only ClassNotFoundException becomes null;
            // linkage errors still propagate.
            return ClassUtils.getClass(Jaxb.class.getClassLoader(), className);
        }
        catch (ClassNotFoundException e) {
            //typedvalue support is optional so narrow down fatal class load failure to this
            LOG.fatal(String.format("JAXB-based XML serialization of TypedValues will be disabled!. %s class could not be loaded. ClassLoader=[%s]", className, Jaxb.class.getClassLoader()), e);
            return null;
        }
    }

    /**
     * Settings shared by both unmarshaller kinds. T is the concrete subclass, so fluent setters
     * return it; U is the result type of from. A fresh JAXB unmarshaller is created on every call,
     * so one settings object can be reused across calls.
     */
    static abstract class UnmarshallerSettings<T extends UnmarshallerSettings, U> {
        private final JAXBContext jaxbContext;
        private final AtomicBoolean frozen = new AtomicBoolean(false);
        private XmlAdapter<?, ?>[] adapters;
        private javax.xml.bind.Unmarshaller.Listener listener;
        private XMLFilter xmlFilter;

        protected UnmarshallerSettings(JAXBContext jaxbContext) {
            this.jaxbContext = jaxbContext;
        }
        /**
         * Support for an optional adapters
         * @param adapters
         * @return this unmarshaller object
         */
        public T adapters(XmlAdapter<?, ?>... adapters) {
            guardFrozen();
            // Keeps the caller's array rather than a copy.
            this.adapters = adapters;
            return (T)this;
        }

        /**
         * Sets an optional callback to handle unmarshalling events such as beforeUnmarshal or afterUnmarshal.
         * @param listener The JAXB unmarshaller listener callback
         */
        public T listener(javax.xml.bind.Unmarshaller.Listener listener) {
            guardFrozen();
            this.listener = listener;
            return (T)this;
        }

        /**
         * Sets an XML Filter to adjusts SAX events generated by XMLReader before they are sent to the UnmarshalHandler of JAXB
         *
         * @param xmlFilter filter to adjusts SAX events generated by XMLReader before they are sent to the UnmarshalHandler of JAXB
         * @return Unmarshaller that adjusts SAX events generated by XMLReader before they are sent to the UnmarshalHandler of JAXB.
         */
        public T filter(XMLFilter xmlFilter) {
            guardFrozen();
            this.xmlFilter = xmlFilter;
            return (T)this;
        }

        /**
         * "freezes" this unmarshaller object.
         *
         * Calling this method will prevent future changes to this object. This is helpful if you are planning to reuse
         * this unmarshaller and want to prevent accidental changes to it.
         *
         * @return this unmarshaller object
         */
        public T freeze() {
            // One-way: there is no way to unfreeze.
            this.frozen.getAndSet(true);
            return (T)this;
        }

        /**
         * Not private because Unmarshaller.xsdPath calls it, and private methods are not
         * inherited.
         */
        void guardFrozen() {
            if (this.frozen.get()) {
                throw new IllegalStateException("Cannot modify frozen object");
            }
        }

        public U from(Node node) {
            // Without a filter the node is unmarshalled directly. With a filter it is serialized
            // and reparsed; see unmarshalWithReader.
            return unmarshal(new DOMSource(node));
        }
        /**
         * Reads marshaled XML
         * @param xmlString
         * @return The data model object if successfully unmarshalled
         */
        public U from(String xmlString) {
            try {
                // Encoded as UTF-8 bytes; the parser decodes them by the document's own encoding
                // declaration, if there is one.
                return unmarshal(asSource(new ByteArrayInputStream(xmlString.getBytes("UTF-8"))));
            }
            catch (UnsupportedEncodingException e) {
                throw new AssertionError("UTF-8 encoding not supported, can't unmarshal the following string: " + xmlString);
            }
        }
        /**
         * Reads marshaled XML
         * @param is
         * @return The data model object if successfully unmarshalled
         */
        public U from(InputStream is) {
            return unmarshal(asSource(is));
        }
        private static Source asSource(InputStream in) {
            // No parser features are set here. Stream sources are parsed later by a reader from
            // SAXParserFactoryHolder.
            return new StreamSource(in);
        }

        @SuppressWarnings("unchecked")
        private U unmarshal(Source src) {
            try {
                javax.xml.bind.Unmarshaller u = this.jaxbContext.createUnmarshaller();
                // Every setting goes onto a fresh unmarshaller on each call, so nothing carries
                // over between calls.
                if (this.adapters != null && this.adapters.length > 0) {
                    for (XmlAdapter<?, ?> adapter : this.adapters) {
                        u.setAdapter(adapter);
                    }
                }

                configureUnmarshaller(u);

                if (this.listener != null) {
                    u.setListener(this.listener);
                }

                // Only a DOM source without a filter skips the SAX reader, because the node is
                // already parsed.
                if (src instanceof DOMSource && this.xmlFilter == null) {
                    // The result is cast unchecked. When the root is declared through an
                    // ObjectFactory method, the value is a JAXBElement wrapper.
                    return (U) u.unmarshal(src);
                }

                UnmarshallerHandler unmarshallerHandler = u.getUnmarshallerHandler();
                SAXParserFactory saxParserFactory = SAXParserFactoryHolder.saxParserFactory;
                // A new reader is made per call; only the factory is shared.
                XMLReader xmlReader = saxParserFactory.newSAXParser().getXMLReader();
                xmlReader.setContentHandler(unmarshallerHandler);
                if (this.xmlFilter != null) {
                    // The filter must hand events to the same handler, because unmarshalWithReader
                    // reads the result from the content handler of whatever reader it parses with.
                    this.xmlFilter.setParent(xmlReader);
                    this.xmlFilter.setContentHandler(unmarshallerHandler);
                    return unmarshalWithReader(src, this.xmlFilter);
                } else {
                    return unmarshalWithReader(src, xmlReader);
                }
            } catch (Exception e) {
                // Every failure, including a missing explicit XSD, is wrapped with the source in
                // the message.
                throw new RuntimeException("Failed to unmarshal XML. " + src, e);
            }
        }

        /**
         * Allows to customized the JAXB {@link Unmarshaller}
         * @throws SAXException
         */
        abstract void configureUnmarshaller(javax.xml.bind.Unmarshaller unmarshaller) throws SAXException;

        @SuppressWarnings("unchecked")
        private U unmarshalWithReader(Source src, XMLReader xmlReader) throws Exception {

            // sourceToInputSource handles only SAX and stream sources. A DOMSource gives null, so
            // it is serialized to bytes that the reader and filter can reparse. The system ID is
            // kept for resolving relative references.
            InputSource is = SAXSource.sourceToInputSource(src);
            if (is == null && src instanceof DOMSource) {
                DOMSource domSource = (DOMSource)src;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                elementToStream(domSource,baos);
                is = new InputSource(src.getSystemId());
                is.setByteStream(new ByteArrayInputStream(baos.toByteArray()));
            }

            if (is == null) {
                throw new IllegalArgumentException(String.format("Could no convert to %s: %s", InputSource.class.getName(), src));
            }

            // Set on each call. A reader or filter that does not recognize this feature throws,
            // and the call fails.
            xmlReader.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            xmlReader.parse(is);
            // This works because the content handler was set to the unmarshaller handler, either
            // directly or through the filter.
            return (U)((UnmarshallerHandler)xmlReader.getContentHandler()).getResult();
        }

        private void elementToStream(DOMSource source,ByteArrayOutputStream out) throws Exception{
            StreamResult result = new StreamResult(out);
            // An identity transformer: it copies the node to bytes unchanged.
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transformer = transFactory.newTransformer();
            transformer.transform(source, result);
        }
    }

    // By hiding this in a static inner-class it prevents it from being loaded
    // if not needed.
    private final static class SAXParserFactoryHolder {
        static private final SAXParserFactory saxParserFactory;
        static {
            saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setNamespaceAware(true);
            // Do not resolve external entities or DTDs
            try {
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Exception e) {
                // A feature that fails to set is only logged; parsing then goes on with the
                // factory defaults.
                LOG.warn("Could not disable external entity resolution on the SAX parser factory", e);
            }
        }
    }

    /**
     * The Jaxb UnMarshaller which contains Unmarshaller defaults.
     *
     * @param <U> the target type
     */
    public static class Unmarshaller<U> extends UnmarshallerSettings<Unmarshaller, U> {
        private final Class<U> targetType;
        private String xsdPath;

        protected Unmarshaller(JAXBContext jaxbContext, Class<U> targetType) {
            super(jaxbContext);
            this.targetType = targetType;
        }

        /**
         * Path of the XSD used for schema validation, resolved relative to the target type. Defaults to the simple
         * class name followed by .xsd; an explicitly given path that cannot be found causes an error.
         * @param xsdPath
         * @return an unmarshaller
         */
        public Unmarshaller xsdPath(String xsdPath) {
            guardFrozen();
            this.xsdPath = xsdPath;
            return this;
        }

        @Override
        void configureUnmarshaller(javax.xml.bind.Unmarshaller u) throws SAXException {
            boolean isXsdProvided = StringUtils.isNotBlank(xsdPath);
            // The default path is the simple class name plus .xsd, next to the class; com.x.Order
            // looks for Order.xsd in com/x. If that default is absent, validation is skipped
            // without error.
            String xsdPath = isXsdProvided ? this.xsdPath : targetType.getSimpleName() + ".xsd";
            // Only schemas that were found get cached; a missing XSD is looked up again on each
            // call.
            Schema schema = XSD_CACHE.get(Map.entry(targetType, xsdPath));
            if (schema != null) {
                u.setSchema(schema);
            } else {
                URL url = targetType.getResource(xsdPath);
                if (url != null) {
                    SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.NS_URI_XML_SCHEMA);
                    Schema newSchema = sf.newSchema(url);
                    u.setSchema(newSchema);
                    // Concurrent callers may both build a schema. The first one cached wins, and
                    // either schema validates alike.
                    XSD_CACHE.putIfAbsent(Map.entry(targetType, xsdPath), newSchema);
                } else if (isXsdProvided) {
                    //an explicitly given xsd that couldn't be found fails loudly
                    throw new IllegalArgumentException(String.format("Unable to find XSD from %s. Using class=[%s], classloader=[%s]",
                            xsdPath, targetType.getName(), targetType.getClassLoader()));
                }
            }
        }
    }

    /**
     * Jaxb Unmarshaller for when one needs to unmarshall objects of different types.
     *
     * This class differs from its Unmarshaller cousin -- thus the separate class -- because it does not verify a schema.
     *
     * Unlike JAXBContext, this class is NOT immutable and therefore NOT thread-safe!
     */
    public static class UnmarshallerCollection extends UnmarshallerSettings<UnmarshallerCollection, Object> {

        protected UnmarshallerCollection(JAXBContext jaxbContext) {
            super(jaxbContext);
        }

        @Override
        void configureUnmarshaller(javax.xml.bind.Unmarshaller u) throws SAXException {}
    }

    /**
     * Jaxb Marshaller settings
     */
    static abstract class MarshalSettings<T extends MarshalSettings> {
        private final JAXBContext jaxbContext;
        private final AtomicBoolean frozen = new AtomicBoolean(false);
        private XmlAdapter<?, ?>[] adapters;
        private String[] preDeclaredNamespaceUris;
        private javax.xml.bind.Marshaller.Listener listener;
        private final Map<String, Object> properties = new HashMap<String, Object>();
        private ValidationEventHandler validationEventHandler;

        MarshalSettings(JAXBContext jaxbContext) {
            this.jaxbContext = jaxbContext;
            // Defaults are kept in properties so that asDocument and property can override them.
            this.properties.put(javax.xml.bind.Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            this.properties.put(javax.xml.bind.Marshaller.JAXB_ENCODING, "UTF-8");
        }

        /**
         * Sets an optional callback to handle marshalling events such as the beforeMarshal or afterMarshal to allow for custom formatting.
         * @param listener The JAXB marshaller listener callback
         */
        public T listener(javax.xml.bind.Marshaller.Listener listener) {
            guardFrozen();
            this.listener = listener;
            return (T)this;
        }

        /**
         * Enables pretty-formatted printing of XML output.
         */
        public T prettyFormat() {
            guardFrozen();
            return property(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        }

        /**
         * Generate a document
         * @return marshaller
         */
        public T asDocument() {
            guardFrozen();
            // Overrides the fragment default, because properties are applied after it in
            // getMarshaller.
            return property(javax.xml.bind.Marshaller.JAXB_FRAGMENT, Boolean.FALSE);
        }

        /**
         * Allows one to set a custom JAXB property value on the Marshaller. Do note that this must be a valid JAXB
         * property or an exception is thrown when marshalling is kicked off. See {@link javax.xml.bind.Marshaller} for
         * more information about valid JAXB properties.
         *
         * @param jaxbPropertyName JAXB property
         * @param jaxbPropertyValue JAXB property value
         */
        public T property(String jaxbPropertyName, Object jaxbPropertyValue) {
            guardFrozen();
            properties.put(jaxbPropertyName, jaxbPropertyValue);
            return (T)this;
        }

        /**
         * Namespace URIs to pre-declare through the namespace prefix mapper.
         * @param preDeclaredNamespaceUris namespace URIs
         * @return this marshaller object
         */
        public T preDeclaredNamespaceUris(String... preDeclaredNamespaceUris) {
            guardFrozen();
            this.preDeclaredNamespaceUris = preDeclaredNamespaceUris;
            return (T)this;
        }

        /**
         * An adapter for un/marshalling JAXB to convert into JAXB compliant data or to access data not exposed in the
         * data object.
         * @param adapters
         * @return this marshaller object
         */
        public T adapters(XmlAdapter<?, ?>... adapters) {
            guardFrozen();
            this.adapters = adapters;
            return (T)this;
        }

        /**
         * Sets an optional callback to handle validation errors resulting from marshalling events.
         *
         * @see javax.xml.bind.ValidationEventHandler
         */
        public T validationEventHandler(ValidationEventHandler validationEventHandler) {
            guardFrozen();
            this.validationEventHandler = validationEventHandler;
            return (T)this;
        }

        /**
         * "freezes" this marshaller object.
         *
         * Calling this method will prevent future changes to this object. This is helpful if you are planning to reuse
         * this marshaller and want to prevent accidental changes to it.
         *
         * @return this marshaller object
         */
        public T freeze() {
            this.frozen.getAndSet(true);
            return (T)this;
        }

        private void guardFrozen() {
            if (this.frozen.get()) {
                throw new IllegalStateException("Cannot modify frozen object");
            }
        }

        protected boolean isPrettyFormat() {
            // Throws ClassCastException if the property was set to a non-Boolean; an unset
            // property counts as false.
            Boolean v = Boolean.class.cast(this.properties.get(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT));
            return (v != null && v.booleanValue() == true);
        }
        void toWriter(Object jaxbElement, Writer writer) {
            try {
                // Any failure, including a rejected property, is wrapped with the element's
                // toString in the message.
                getMarshaller().marshal(jaxbElement, writer);
            } catch (Exception e) {
                throw new RuntimeException("Failed to marshal object. " + jaxbElement, e);
            }
        }

        void toContentHandler(Object jaxbElement, ContentHandler contentHandler) {
            try {
                getMarshaller().marshal(jaxbElement, contentHandler);
            } catch (Exception e) {
                throw new RuntimeException("Failed to marshal object. " + jaxbElement, e);
            }
        }

        void toOutputStream(Object jaxbElement, OutputStream out) {
            try {
                getMarshaller().marshal(jaxbElement, out);
            } catch (Exception e) {
                throw new RuntimeException("Failed to marshal object. " + jaxbElement, e);
            }
        }

        void toNode(Object jaxbElement, Node node) {
            try {
                getMarshaller().marshal(jaxbElement, node);
            } catch (Exception e) {
                throw new RuntimeException("Failed to marshal object. " + jaxbElement, e);
            }
        }

        private javax.xml.bind.Marshaller getMarshaller() throws Exception {
            // A fresh marshaller per call, so settings changed before freeze apply to later calls.
            javax.xml.bind.Marshaller m = jaxbContext.createMarshaller();
            m.setProperty(javax.xml.bind.Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            m.setProperty(javax.xml.bind.Marshaller.JAXB_ENCODING, "UTF-8");
            if (preDeclaredNamespaceUris == null) {
                //default to no pre-declared namespaces
                preDeclaredNamespaceUris = new String[] {};
            }

            if (validationEventHandler != null) {
                m.setEventHandler(validationEventHandler);
            }

            //The namespace prefix mapper property is specific to the JAXB reference implementation.
            JaxbNamespacePrefixMapper nsPrefixMapper = new JaxbNamespacePrefixMapper(preDeclaredNamespaceUris);
            // Always set, even with no URIs, so every marshal needs a provider that accepts this
            // property.
            m.setProperty("com.sun.xml.bind.namespacePrefixMapper", nsPrefixMapper);
            // Applied after the fixed defaults, so caller values for fragment and encoding win.
            for (Map.Entry<String, Object> prop : properties.entrySet()) {
                m.setProperty(prop.getKey(), prop.getValue());
            }

            if (adapters != null && adapters.length > 0) {
                for (XmlAdapter adapter : adapters) {
                    m.setAdapter(adapter);
                }
            }
            if (listener != null) {
                m.setListener(listener);
            }
            return m;
        }
    }

    /**
     * The Jaxb Marshaller which contains Marshaller defaults.
     *
     * Marshalling (Java to XML)
     * =========================
     *
     * <pre>
     * // Marshalling an Object having access to the root JAXBElement (or ObjectFactory).
     * // The JAXBElement should contain a method such as public JAXBElement&lt;MyObject&gt; createMyObject()
     * // Using JAXBContext.newInstance(MyObject.class) to create the context.
     * // Returns String that contains the XML string.
     * MyObject anObject = ...;
     * String xml = marshal(MyObject.class).toString(MyObject);
     * </pre>
     */
    public static class Marshaller extends MarshalSettings<Marshaller> {
        protected Marshaller(JAXBContext jaxbContext) {
            super(jaxbContext);
        }

        public String toString(Object jaxbElement) {
            // Initial capacity only; the writer grows as needed.
            StringWriter sw = new StringWriter(64);
            this.toWriter(jaxbElement, sw);
            return sw.toString();
        }

        /**
         * Re-declared as public because the base methods are package-private.
         */
        public void toWriter(Object jaxbElement, Writer writer) {
            super.toWriter(jaxbElement, writer);
        }

        public void toContentHandler(Object jaxbElement, ContentHandler contentHandler) {
            super.toContentHandler(jaxbElement, contentHandler);
        }

        public void toOutputStream(Object jaxbElement, OutputStream out) {
            super.toOutputStream(jaxbElement, out);
        }

        public void toNode(Object jaxbElement, Node node) {
            super.toNode(jaxbElement, node);
        }
    }

    public static class InstanceMarshaller extends MarshalSettings<InstanceMarshaller> {
        private final Object jaxbElement;

        protected InstanceMarshaller(JAXBContext jaxbContext, Object jaxbElement) {
            super(jaxbContext);
            this.jaxbElement = jaxbElement;
        }

        /**
         * This marshals the element, so anything that calls toString, such as logging, runs the
         * marshalling and may throw RuntimeException.
         */
        @Override
        final public String toString() {
            StringWriter sw = new StringWriter(32);
            this.toWriter(sw);
            return sw.toString();
        }

        public void toWriter(Writer writer) {
            toWriter(jaxbElement, writer);
        }

        public void toContentHandler(ContentHandler contentHandler) {
            toContentHandler(jaxbElement, contentHandler);
        }

        public void toOutputStream(OutputStream out) {
            toOutputStream(jaxbElement, out);
        }

        public void toNode(Node node) {
            toNode(jaxbElement, node);
        }
    }

    /**
     * Extends the JAXBDefaultNamespacePrefixMapper in order to expose a list of preDeclaredNamespaceUris.
     */
    static class JaxbNamespacePrefixMapper extends JAXBDefaultNamespacePrefixMapper {
        private final String[] preDeclaredNamespaceUris;
        /**
         * Separate from JAXBUtils.JaxbNamespacePrefixMapper. It keeps the caller's array rather
         * than a copy.
         */
        public JaxbNamespacePrefixMapper(String... preDeclaredNamespaceUris) {
            this.preDeclaredNamespaceUris = preDeclaredNamespaceUris;
        }
        public String[] getPreDeclaredNamespaceUris() {
            return preDeclaredNamespaceUris;
        }
    }
}
