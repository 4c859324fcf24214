/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Folder;

/** A folder of documents. */
public class KnowledgeFolder extends Folder {
}
