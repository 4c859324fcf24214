/*
 * Supplies fixed namespace prefixes to the JAXB reference marshaller. A static table maps the XML
 * Schema instance, XML Schema and XML-MIME URIs, plus one more namespace, to short prefixes, and
 * both the marshaller callback and a static lookup read that table.
 */
package com.torneno.util;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.util.HashMap;
import java.util.Map;

public class JAXBDefaultNamespacePrefixMapper extends NamespacePrefixMapper {

    private static final Map<String, String> URI_TO_PREFIX = createDefaults();

    @Override
    public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {
        String defaultPrefix = URI_TO_PREFIX.get(namespaceUri);
        // Unmapped URIs fall back to the marshaller's own suggestion, and requirePrefix is not
        // consulted.
        return defaultPrefix == null ? suggestion : defaultPrefix;
    }

    private static Map<String, String> createDefaults() {
        Map<String, String> m = new HashMap<String, String>();

        m.put("http://www.w3.org/2001/XMLSchema-instance", "xsi");
        m.put("http://www.w3.org/2001/XMLSchema", "xsd");
        m.put("http://www.w3.org/2005/05/xmlmime", "xmime");

        m.put("http://www.appian.com/ae/types/2009", "a");
        return m;
    }

    public static String getPreferredPrefix(String namespaceUri) {
        return URI_TO_PREFIX.get(namespaceUri);
    }

}
