/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

/** The platform's content store of folders and documents, handed to a smart service. */
public interface ContentService {
  /**
   * @param parent the folder
   * @param filter the types (and names, extensions) to return
   * @param status the platform's status filter for the items
   * @return the items of the folder that pass the filter
   */
  Content[] getChildren(Long parent, ContentFilter filter, Integer status) throws InvalidContentException;

  /** @return the id of the new item */
  Long create(Content content, Integer uniqueness) throws InvalidContentException;

  /** Makes a new current version of the document, whose content goes to its new internal file. */
  Long createVersion(Content content, Integer uniqueness) throws InvalidContentException;

  /** @return the document, whose internal file holds the content of the version asked for */
  Document[] download(Long id, Integer version, Boolean checkout) throws InvalidContentException, InvalidVersionException;

  /** @return the given version of each item */
  Content[] getVersions(Long[] ids, Integer version) throws InvalidContentException, InvalidVersionException;

  /** Deletes the item; a folder only with what it holds, when includeChildren is true. */
  void delete(Long id, Boolean includeChildren) throws InvalidContentException, HasChildrenException;
}
