/*
 * Stand-in for the content platform's content service, which no registry serves: an in-memory store of
 * folders and documents, written from how the smart services call it. It keeps the current version of each
 * document, whose content is a file under the folder it is given.
 */
package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryContentService implements ContentService {
  private final File contentDir;
  private final Map<Long, Content> items = new LinkedHashMap<Long, Content>();
  private long nextId = 1;
  private long nextFile = 1;

  /** @param contentDir the folder that holds the documents' files */
  public InMemoryContentService(File contentDir) {
    this.contentDir = contentDir;
  }

  public synchronized Content[] getChildren(Long parent, ContentFilter filter, Integer status) throws InvalidContentException {
    get(parent);
    List<Content> children = new ArrayList<Content>();
    for (Content c : items.values()) {
      int type = c instanceof Document ? ContentFilter.TYPE_DOCUMENT : ContentFilter.TYPE_FOLDER;
      if (parent.equals(c.getParent()) && (filter.getTypeMask() & type) != 0
          && (filter.getName() == null || filter.getName().equals(c.getName()))
          && (filter.getExtension() == null || c instanceof Document
              && Arrays.asList(filter.getExtension()).contains(((Document) c).getExtension()))) {
        children.add(c);
      }
    }
    return children.toArray(new Content[children.size()]);
  }

  public synchronized Long create(Content content, Integer uniqueness) throws InvalidContentException {
    if (content.getParent() != null) {
      get(content.getParent());
    }
    content.setId(nextId++);
    if (content instanceof Document) {
      newVersion((Document) content);
    }
    items.put(content.getId(), content);
    return content.getId();
  }

  public synchronized Long createVersion(Content content, Integer uniqueness) throws InvalidContentException {
    newVersion(download(content.getId()));
    return content.getId();
  }

  public synchronized Document[] download(Long id, Integer version, Boolean checkout) throws InvalidContentException, InvalidVersionException {
    if (version != ContentConstants.VERSION_CURRENT) {
      throw new InvalidVersionException("Only the current version is kept: " + version);
    }
    return new Document[] {download(id)};
  }

  public synchronized Content[] getVersions(Long[] ids, Integer version) throws InvalidContentException, InvalidVersionException {
    Content[] versions = new Content[ids.length];
    for (int i = 0; i < ids.length; i++) {
      versions[i] = download(ids[i], version, false)[0];
    }
    return versions;
  }

  public synchronized void delete(Long id, Boolean includeChildren) throws InvalidContentException, HasChildrenException {
    Content c = get(id);
    Content[] children = getChildren(id, new ContentFilter(ContentFilter.TYPE_DOCUMENT | ContentFilter.TYPE_FOLDER), 0);
    if (children.length > 0 && !includeChildren) {
      throw new HasChildrenException("Folder " + id + " is not empty");
    }
    for (Content child : children) {
      delete(child.getId(), true);
    }
    items.remove(id);
    if (c instanceof Document) {
      new File(((Document) c).getInternalFilename()).delete();
    }
  }

  private Content get(Long id) throws InvalidContentException {
    Content c = items.get(id);
    if (c == null) {
      throw new InvalidContentException("No content with id " + id);
    }
    return c;
  }

  private Document download(Long id) throws InvalidContentException {
    Content c = get(id);
    if (!(c instanceof Document)) {
      throw new InvalidContentException("Content " + id + " is not a document");
    }
    return (Document) c;
  }

  private void newVersion(Document d) {
    d.setInternalFilename(new File(contentDir, "content-" + nextFile++).getAbsolutePath());
    d.setUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
  }
}
