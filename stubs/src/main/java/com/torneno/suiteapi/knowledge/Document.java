/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Content;

import java.sql.Timestamp;

/** A document: its name, its extension, and the file on the server that holds its current version. */
public class Document extends Content {
  private String extension;
  private Integer size;
  private Integer state;
  private String internalFilename;
  private Timestamp updatedTimestamp;

  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public void setSize(Integer size) {
    this.size = size;
  }

  public void setState(Integer state) {
    this.state = state;
  }

  /** @return the path of the file that holds the content of this version */
  public String getInternalFilename() {
    return internalFilename;
  }

  public void setInternalFilename(String internalFilename) {
    this.internalFilename = internalFilename;
  }

  /** @return when this version was made */
  public Timestamp getUpdatedTimestamp() {
    return updatedTimestamp;
  }

  public void setUpdatedTimestamp(Timestamp updatedTimestamp) {
    this.updatedTimestamp = updatedTimestamp;
  }
}
