/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.content;

/** An item of the content store: a folder or a document. */
public abstract class Content {
  private Long id;
  private String name;
  private Long parent;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** @return the id of the folder that holds this item, or null at the top */
  public Long getParent() {
    return parent;
  }

  public void setParent(Long parent) {
    this.parent = parent;
  }
}
