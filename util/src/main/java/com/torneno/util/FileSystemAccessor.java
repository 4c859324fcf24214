/*
 * Reads, writes and deletes whole text files in a chosen charset, and rewrites paths with optional
 * read and write prefixes. The constructor decides once whether prefixing is on. createReadPath,
 * createWritePath and createDeletePath then prepend the matching prefix, and
 * createKeyFromFixedPath swaps a leading write prefix for the read prefix. The filesystem methods
 * use the names they are given and add no prefix themselves. Reads and writes return a
 * FileContents that pairs the text with the file's last-modified time.
 */
package com.torneno.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

public class FileSystemAccessor
{
  private static final String LOG_NAME = FileSystemAccessor.class.getName();

  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  /**
   * Used whenever the constructor receives a null charset.
   */
  private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

  private static final int BUFFER_SIZE = 32 * 1024;

  /**
   * While false the prefix fields stay unset; each path method tests this flag before using them.
   */
  private boolean _isPrependOn = false;

  private String _readPrepend;

  private String _writePrepend;

  private int _writePrependLength;

  private Charset _charset;

  public class FileContents
  {

    private long lastModified;

    private String contents;

    public FileContents(long lastModified_, String contents_)
    {
      lastModified = lastModified_;
      contents = contents_;
    }

    public String getContents()
    {
      return contents;
    }

    public long getLastModified()
    {
      return lastModified;
    }

  }

  public FileSystemAccessor()
  {
    this(null, null, null);
  }

  public FileSystemAccessor(Charset cs_)
  {
    this(null, null, cs_);
  }

  public FileSystemAccessor(String writePrepend_, String readPrepend_)
  {
    this(writePrepend_, readPrepend_, null);
  }

  public FileSystemAccessor(String writePrepend_, String readPrepend_, Charset cs_)
  {
    initializePrepends(writePrepend_, readPrepend_);
    if (LOG.isDebugEnabled())
    {
      LOG.debug("prepend is " + (_isPrependOn ? "on" : "off"));
      if (_isPrependOn) LOG.debug(
              "CachingFilesystemFacade prepend settings. " + "write = \"" + _writePrepend + "\" " + "read = \""
                      + _readPrepend + "\"");
    }
    if (cs_ != null)
    {
      _charset = cs_;
    }
    else
    {
      _charset = DEFAULT_CHARSET;
    }
  }

  private void initializePrepends(String writePrepend_, String readPrepend_)
  {
    // Prefixing is on when at least one prefix is given. A missing prefix becomes empty so it adds
    // nothing, and a given one is placed after File.separator, so on Unix "data" becomes "/data".
    if (readPrepend_ == null && writePrepend_ == null)
    {
      _isPrependOn = false;
      return;
    }
    _isPrependOn = true;
    if (readPrepend_ == null)
    {
      // convert to empty string to shortcut null checks
      _readPrepend = "";
    }
    else
    {
      _readPrepend = File.separator + readPrepend_;
    }
    if (writePrepend_ == null)
    {
      // convert to empty string to shortcut null checks
      _writePrepend = "";
    }
    else
    {
      _writePrepend = File.separator + writePrepend_;
    }
    _writePrependLength = _writePrepend.length();
  }

  /**
   * Prepend the read prefix to the path when prepending is on.
   * @param rawPath_
   * @return
   */
  public String createReadPath(String rawPath_)
  {
    // A null path comes back as null whether or not prefixing is on.
    if (rawPath_ == null)
    {
      return rawPath_;
    }
    if (!_isPrependOn)
    {
      return rawPath_;
    }
    return _readPrepend + rawPath_;
  }

  /**
   * Prepend the write prefix to the path when prepending is on.
   * @param rawPath_
   * @return
   */
  public String createWritePath(String rawPath_)
  {
    if (rawPath_ == null)
    {
      return rawPath_;
    }
    if (!_isPrependOn)
    {
      return rawPath_;
    }
    return _writePrepend + rawPath_;
  }

  /**
   * Prepend the read prefix to the path when prepending is on.
   * @param rawPath_
   * @return
   */
  public String createDeletePath(String rawPath_)
  {
    // same behavior as createReadPath
    if (rawPath_ == null)
    {
      return rawPath_;
    }
    if (!_isPrependOn)
    {
      return rawPath_;
    }
    return _readPrepend + rawPath_;
  }

  /**
   * Take a path that includes the writePrepend and return a path that is compatible with readers
   * @param path_
   * @return
   */
  public String createKeyFromFixedPath(String path_)
  {
    if (!_isPrependOn)
    {
      return path_;
    }
    if (path_ == null)
    {
      return path_;
    }
    // The test is a plain string prefix: with write prefix "/w" and read prefix "/r", "/w/a.txt"
    // becomes "/r/a.txt". An empty write prefix matches every path, so the read prefix is simply
    // prepended.
    if (!path_.startsWith(_writePrepend))
    {
      return path_;
    }
    StringBuilder sb = new StringBuilder();
    sb.append(_readPrepend);
    sb.append(path_.substring(_writePrependLength));
    return sb.toString();
  }

  /*
   * Activity for Filesystem handling.
   */
  public FileContents readFileFromFilesystem(String fname_) throws FileNotFoundException, IOException
  {
    File f = new File(fname_);
    StringBuilder filecontents = new StringBuilder();

    FileInputStream fis = null;
    InputStreamReader isr = null;
    BufferedReader br = null;
    try
    {
      fis = new FileInputStream(f);
      isr = new InputStreamReader(fis, _charset);
      br = new BufferedReader(isr);
      int len = 0;
      char[] buffer = new char[BUFFER_SIZE];
      // read returns -1 at end of file, which ends the loop; each chunk is at most BUFFER_SIZE
      // characters.
      while ((len = br.read(buffer, 0, buffer.length)) > 0)
      {
        filecontents.append(buffer, 0, len);
      }
    }
    finally
    {
      if (br != null)
      {
        br.close();
      }
      if (isr != null)
      {
        isr.close();
      }
      if (fis != null)
      {
        fis.close();
      }
    }
    return new FileContents(f.lastModified(), filecontents.toString());
  }

  public FileContents writeFileToFilesystem(String fname_, String contents_) throws IOException
  {
    // One leading backslash is removed, so "\dir\f.txt" is opened as "dir\f.txt".
    fname_ = fname_.replaceFirst("^\\\\", "");
    File f = new File(fname_);
    // Missing parent directories are made before the file is created. An existing file is
    // truncated when the output stream opens below.
    if (!f.exists())
    {
      File dir = f.getParentFile();
      if (dir != null && !dir.exists())
      {
        dir.mkdirs();
      }
      f.createNewFile();
    }

    FileOutputStream fos = null;
    OutputStreamWriter osw = null;
    BufferedWriter bw = null;

    try
    {
      fos = new FileOutputStream(f);
      osw = new OutputStreamWriter(fos, _charset);
      bw = new BufferedWriter(osw);
      bw.write(contents_);
      bw.flush();
    }
    finally
    {
      if (bw != null)
      {
        bw.close();
      }
      if (osw != null)
      {
        osw.close();
      }
      if (fos != null)
      {
        fos.close();
      }
    }

    // The time is read after the streams close, so it reflects this write.
    return new FileContents(f.lastModified(), contents_);
  }

  public boolean deleteFileFromFilesystem(String fname_)
  {
    File f = new File(fname_);
    // File.delete returns false when the file is absent or could not be removed.
    return f.delete();
  }
}
