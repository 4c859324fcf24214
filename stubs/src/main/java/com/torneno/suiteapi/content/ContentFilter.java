/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.content;

/** Narrows the items that {@link ContentService#getChildren} returns. */
public class ContentFilter {
  /** Type mask bit for documents. */
  public static final int TYPE_DOCUMENT = 1;
  /** Type mask bit for folders. */
  public static final int TYPE_FOLDER = 2;

  private final int typeMask;
  private String name;
  private String[] extension;

  /** @param typeMask the types to return: 1 documents, 2 folders, 3 both */
  public ContentFilter(int typeMask) {
    this.typeMask = typeMask;
  }

  public int getTypeMask() {
    return typeMask;
  }

  public String getName() {
    return name;
  }

  /** @param name only items with this name, or null for any */
  public void setName(String name) {
    this.name = name;
  }

  public String[] getExtension() {
    return extension;
  }

  /** @param extension only documents with one of these extensions, or null for any */
  public void setExtension(String[] extension) {
    this.extension = extension;
  }
}
