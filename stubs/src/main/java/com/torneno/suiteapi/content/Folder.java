/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.content;

/** A content item that holds other items. */
public abstract class Folder extends Content {
}
