/*
 * Runs MoveToCollab and MoveToFilesystem against an in-memory content service and user profile
 * service over a JUnit temporary directory. setUp builds an administrator, a basic user, an
 * Imported folder in the store and a source tree of a.txt and sub/b.csv; helpers set a service's
 * inputs through setters and call run. Tests copy the tree in and back out, rerun to version
 * changed files, remove sources after copying, and check refusals of non-administrators, missing
 * paths and names that escape the destination.
 */
package com.torneno.sales.localfiles;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.InMemoryContentService;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;
import com.torneno.suiteapi.personalization.InMemoryUserProfileService;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.process.exceptions.SmartServiceException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two smart services as the platform runs them, on the stand-in services. */
class SmartServicesTest {
  /**
   * JUnit gives each test a fresh directory, so every test starts with an empty store and a new
   * source tree.
   */
  @TempDir
  Path tmp;

  private InMemoryContentService cs;
  private InMemoryUserProfileService ups;
  private Long folderId;
  private File source;

  @BeforeEach
  void setUp() throws Exception {
    cs = new InMemoryContentService(Files.createDirectory(tmp.resolve("store")).toFile());
    ups = new InMemoryUserProfileService();
    ups.add(new UserProfile("admin", UserProfile.USER_TYPE_SYS_ADMIN));
    ups.add(new UserProfile("basic", 1L));
    folderId = cs.create(folder("Imported", null), ContentConstants.UNIQUE_FOR_PARENT);

    // createDirectories makes source/sub, and getParentFile then gives source, the root of the
    // tree that is copied.
    source = Files.createDirectories(tmp.resolve("source/sub")).toFile().getParentFile();
    Files.writeString(source.toPath().resolve("a.txt"), "alpha");
    Files.writeString(source.toPath().resolve("sub/b.csv"), "1,2");
  }

  private static KnowledgeFolder folder(String name, Long parent) {
    KnowledgeFolder f = new KnowledgeFolder();
    f.setName(name);
    f.setParent(parent);
    return f;
  }

  private MoveToCollab toCollab(String user, String path, boolean remove) throws SmartServiceException {
    return toCollab(user, path, remove, true);
  }

  private MoveToCollab toCollab(String user, String path, boolean remove, boolean onlyIfUpdated) throws SmartServiceException {
    // Each call builds a new service, so only the store and the source tree carry over between
    // runs.
    MoveToCollab service = new MoveToCollab(() -> user, cs, ups);
    service.setPath(path);
    service.setDestination(folderId);
    service.setRemoveAfterCopy(remove);
    service.setCopyOnlyIfUpdated(onlyIfUpdated);
    service.run();
    return service;
  }

  private MoveToFilesystem toFilesystem(String user, Long[] documents, Long folder, File destination, Boolean remove) throws SmartServiceException {
    MoveToFilesystem service = new MoveToFilesystem(() -> user, cs, ups);
    service.setDocuments(documents);
    service.setFolder(folder);
    service.setDestination(destination.getPath());
    service.setRemoveAfterCopy(remove);
    service.run();
    return service;
  }

  /**
   * The store returns items in creation order, so index 0 is the first item made under the parent.
   */
  private Content[] children(Long parent, int typeMask) throws Exception {
    return cs.getChildren(parent, new ContentFilter(typeMask), 0);
  }

  private static String content(Content doc) throws Exception {
    return Files.readString(new File(((Document) doc).getInternalFilename()).toPath());
  }

  @Test
  void moveToCollabCopiesAFolderTreeIntoTheStore() throws Exception {
    // getFiles lists the ids of the documents made, not of folders: two files give two ids.
    Long[] ids = toCollab("admin", source.getPath(), false).getFiles();

    assertEquals(2, ids.length);
    Content[] docs = children(folderId, 1);
    assertEquals("a", docs[0].getName());
    assertEquals("txt", ((Document) docs[0]).getExtension());
    assertEquals("alpha", content(docs[0]));
    Content[] folders = children(folderId, 2);
    assertEquals("sub", folders[0].getName());
    Content[] subDocs = children(folders[0].getId(), 1);
    assertEquals("1,2", content(subDocs[0]));
    assertTrue(Arrays.asList(ids).containsAll(Arrays.asList(docs[0].getId(), subDocs[0].getId())));
    assertTrue(new File(source, "a.txt").exists());
  }

  @Test
  void moveToFilesystemCopiesTheFolderTreeBackOut() throws Exception {
    toCollab("admin", source.getPath(), false);
    File export = Files.createDirectory(tmp.resolve("export")).toFile();

    // RemoveAfterCopy left unset
    String[] files = toFilesystem("admin", null, folderId, export, null).getFiles();

    // Given a folder id and no document ids, the whole folder is exported, its sub folder becoming
    // a directory.
    assertEquals(2, files.length);
    assertEquals("alpha", Files.readString(export.toPath().resolve("a.txt")));
    assertEquals("1,2", Files.readString(export.toPath().resolve("sub/b.csv")));
    assertEquals(2, children(folderId, 3).length);
  }

  @Test
  void aSecondRunAddsAVersionOnlyForAChangedFile() throws Exception {
    toCollab("admin", source.getPath(), false);
    Document a = (Document) children(folderId, 1)[0];
    String firstVersionFile = a.getInternalFilename();
    File changed = new File(source, "a.txt");
    Files.writeString(changed.toPath(), "alpha 2");
    // Pushing the modification time a minute ahead makes the file newer than the update timestamp
    // the store set at the first run, even within one clock tick.
    assertTrue(changed.setLastModified(System.currentTimeMillis() + 60000));

    Long[] ids = toCollab("admin", source.getPath(), false).getFiles();

    // Only a.txt gets a new version, so its id alone comes back; b.csv is left as it was.
    assertArrayEquals(new Long[] {a.getId()}, ids);
    Document current = cs.download(a.getId(), ContentConstants.VERSION_CURRENT, false)[0];
    // A new version gets a new internal file, so a different name shows a version was made rather
    // than the first file overwritten.
    assertFalse(current.getInternalFilename().equals(firstVersionFile));
    assertEquals("alpha 2", content(current));
    assertEquals(1, children(folderId, 1).length);

    // CopyOnlyIfUpdated false versions the unchanged files too
    assertEquals(2, toCollab("admin", source.getPath(), false, false).getFiles().length);
  }

  @Test
  void removeAfterCopyDeletesTheSources() throws Exception {
    toCollab("admin", source.getPath(), true);
    assertFalse(new File(source, "a.txt").exists());
    assertFalse(new File(source, "sub/b.csv").exists());

    File export = Files.createDirectory(tmp.resolve("export")).toFile();
    toFilesystem("admin", null, folderId, export, true);
    // Removal deletes the document and the sub folder from the store, after their files have been
    // written to disk.
    assertEquals(0, children(folderId, 3).length);
    assertTrue(new File(export, "sub/b.csv").exists());
  }

  @Test
  void refusesANonAdministratorAndAMissingPath() throws Exception {
    SmartServiceException e = assertThrows(SmartServiceException.class, () -> toCollab("basic", source.getPath(), false));
    assertTrue(e.getMessage().contains("not a System Administrator"));
    // The basic user is refused by the export service too, and neither refusal added anything to
    // Imported.
    assertThrows(SmartServiceException.class, () -> toFilesystem("basic", null, folderId, tmp.toFile(), false));
    assertEquals(0, children(folderId, 3).length);

    e = assertThrows(SmartServiceException.class, () -> toCollab("admin", new File(source, "missing").getPath(), false));
    assertTrue(e.getMessage().contains("Invalid File Path"));
  }

  @Test
  void refusesADocumentNameThatLandsOutsideTheDestination() throws Exception {
    // Built by hand so its name climbs out of the export directory: ../escaped.txt from export
    // would land in tmp.
    Document doc = new Document();
    doc.setName("../escaped");
    doc.setExtension("txt");
    doc.setParent(folderId);
    Long id = cs.create(doc, ContentConstants.UNIQUE_FOR_PARENT);
    // create only assigns the internal file name, so the content is written there directly.
    Files.writeString(new File(doc.getInternalFilename()).toPath(), "x");
    File export = Files.createDirectory(tmp.resolve("export")).toFile();

    SmartServiceException e = assertThrows(SmartServiceException.class, () -> toFilesystem("admin", new Long[] {id}, null, export, false));
    assertTrue(e.getMessage().contains("Invalid file name"));
    // No escaped.txt appears in tmp, so the name was refused before any file was written outside
    // export.
    assertFalse(tmp.resolve("escaped.txt").toFile().exists());
  }
}
