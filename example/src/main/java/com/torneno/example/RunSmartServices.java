/*
 * Copies a file tree into an in-memory content store and back out to disk, for the source and
 * export paths given as the two arguments. It builds one content service over a temporary
 * directory, one profile service and one context, and shares them with both smart services. The
 * folder created first is where MoveToCollab writes and what MoveToFilesystem then reads, so the
 * import must run before the export.
 */
package com.torneno.example;

import com.torneno.sales.localfiles.MoveToCollab;
import com.torneno.sales.localfiles.MoveToFilesystem;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.InMemoryContentService;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;
import com.torneno.suiteapi.personalization.InMemoryUserProfileService;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.process.exceptions.SmartServiceException;
import com.torneno.suiteapi.process.framework.SmartServiceContext;

import java.nio.file.Files;
import java.util.Arrays;

/**
 * Does the content platform's part, on the stand-in services of stubs/: copies the file or folder tree SOURCE
 * into a new content folder with MoveToCollab, then that folder into the directory EXPORT with MoveToFilesystem.
 * Usage: RunSmartServices SOURCE EXPORT
 */
public class RunSmartServices {
  public static void main(String[] args) throws Exception {
    InMemoryContentService cs = new InMemoryContentService(Files.createTempDirectory("content").toFile());
    InMemoryUserProfileService ups = new InMemoryUserProfileService();
    ups.add(new UserProfile("admin", UserProfile.USER_TYPE_SYS_ADMIN));
    // The context yields "admin", the same name as the system-administrator profile registered
    // just above.
    SmartServiceContext ctx = () -> "admin";

    KnowledgeFolder folder = new KnowledgeFolder();
    folder.setName("Imported");
    Long folderId = cs.create(folder, ContentConstants.UNIQUE_FOR_PARENT);

    try {
      MoveToCollab toCollab = new MoveToCollab(ctx, cs, ups);
      // Fewer than two arguments throws ArrayIndexOutOfBoundsException, which the catch below does
      // not handle.
      toCollab.setPath(args[0]);
      toCollab.setDestination(folderId);
      toCollab.setRemoveAfterCopy(false);
      toCollab.setCopyOnlyIfUpdated(true);
      toCollab.run();
      System.out.println("Document ids: " + Arrays.toString(toCollab.getFiles()));

      MoveToFilesystem toFilesystem = new MoveToFilesystem(ctx, cs, ups);
      toFilesystem.setFolder(folderId);
      toFilesystem.setDestination(args[1]);
      toFilesystem.setRemoveAfterCopy(false);
      toFilesystem.run();
      for (String file : toFilesystem.getFiles()) {
        System.out.println(file);
      }
    } catch (SmartServiceException e) {
      // Only SmartServiceException ends with exit status 1; other exceptions propagate out of
      // main.
      System.err.println("Smart service failed: " + e.getMessage());
      System.exit(1);
    }
  }
}
