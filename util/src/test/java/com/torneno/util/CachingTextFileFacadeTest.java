/*
 * Checks CachingTextFileFacade, which writes text files, reads them back through a cache, and
 * removes them. Storing creates missing parent directories, and a cached read is served until the
 * file's modification time moves on. A backslash in a name ends up in the file that Files reads at
 * the same path. With the five-argument constructor, a file is stored under one prefix and fetched
 * under another.
 */
package com.torneno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CachingTextFileFacadeTest {
  @TempDir
  Path tmp;

  @Test
  void storeFetchAndRemove() throws Exception {
    CachingTextFileFacade facade = new CachingTextFileFacade(10, 1000L, 60L);
    String path = tmp.resolve("dir/a.txt").toString();
    facade.storeFile(path, "hello");
    assertEquals("hello", facade.fetchFile(path));

    facade.removeFile(path);
    assertFalse(new File(path).exists());
    // After removal the file is gone from disk and a fetch throws FileNotFoundException rather
    // than serving the cached text.
    assertThrows(FileNotFoundException.class, () -> facade.fetchFile(path));

    String backslashed = tmp.resolve("b\\c.txt").toString();
    facade.storeFile(backslashed, "kept");
    assertEquals("kept", Files.readString(Path.of(backslashed)));
  }

  @Test
  void fetchesFromTheCacheWhileFreshAndRereadsAChangedFile() throws Exception {
    CachingTextFileFacade facade = new CachingTextFileFacade(10, 1000L, 60L);
    File file = tmp.resolve("a.txt").toFile();
    facade.storeFile(file.getPath(), "first");
    long stored = file.lastModified();

    // The content changes behind the facade but the modification time is set back to the stored
    // value, so the cached first is still served; moving the time 60 seconds on forces a reread.
    Files.writeString(file.toPath(), "behind the cache");
    assertTrue(file.setLastModified(stored));
    assertEquals("first", facade.fetchFile(file.getPath()));

    assertTrue(file.setLastModified(stored + 60000));
    assertEquals("behind the cache", facade.fetchFile(file.getPath()));
  }

  @Test
  void storedFileIsFetchedUnderTheReadPrefix() throws Exception {
    // The prefixes are the temp path without its leading slash; storing /a.txt writes under the
    // write prefix, and fetching the same name under the read prefix still returns the stored
    // text.
    String base = tmp.toString().substring(1);
    CachingTextFileFacade facade = new CachingTextFileFacade(null, null, null, base + "/write", base + "/read");
    facade.storeFile("/a.txt", "shared");

    assertEquals("shared", Files.readString(tmp.resolve("write/a.txt")));
    assertEquals("shared", facade.fetchFile("/a.txt"));
  }
}
