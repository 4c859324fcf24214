package com.torneno.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Allows user to read from and write to a text file, keeping the
 * contents in a synchronized cache.  (For reading from a text file,
 * use this class's fetchFile function.)
 */
public class CachingTextFileFacade {
	
	private static final String LOG_NAME = CachingTextFileFacade.class.getName();
	private static final Logger LOG = Logger.getLogger(LOG_NAME);
	
	protected Cache _cache;
	protected FileSystemAccessor fileSystem;
	
	/**
	 * Cached file contents, sized at 2 bytes/char
	 */
	protected static class FileEntry extends CacheableObject {
		
		/**
		 * Java chars take two bytes each in UTF-16, so "12345" counts as 10 bytes whatever the
		 * file's own encoding.
		 */
		private static final long BYTES_PER_CHAR = 2;
		
		public FileEntry(FileSystemAccessor.FileContents fc) {
			super(fc.getLastModified(), fc.getContents());
		}
		
		public String getContents() {
			return (String)getCachedObject();
		}

		@Override
		public long getContentSizeInBytes() {
			return (getContents().length() * BYTES_PER_CHAR);
		}
		
	}

	public CachingTextFileFacade(Integer maxCount_, Long maxBytes_, 
										Long secondsToLive_) {
		this(maxCount_, maxBytes_, secondsToLive_, null, null);
	}

	/**
	 * Constructor.  Creates a synchronized cache with the given limits
	 * and a file system accessor using the given path prefixes.
	 */
	public CachingTextFileFacade(Integer maxCount_, Long maxBytes_, 
			Long secondsToLive_, String writePrepend_, String readPrepend_) {
		fileSystem = new FileSystemAccessor(writePrepend_, readPrepend_);	
		_cache = CacheFactory.getSynchronizedCache(maxCount_, 
				maxBytes_, secondsToLive_);
	}	
	
	/**
	 * Returns the file contents, from the cache if the cached copy is
	 * still fresh, otherwise from the file system.
	 * @param rawPath_ partial path to file to read
	 * @return the file contents
	 */
	public String fetchFile(String rawPath_) 
					throws FileNotFoundException, IOException {
		boolean isDebug = LOG.isDebugEnabled();
		// Reads and writes build their paths separately. They share a cache entry only when
		// createReadPath and createWritePath lead to the same key.
		String fixedPath = fileSystem.createReadPath(rawPath_);
		String key = fileSystem.createKeyFromFixedPath(fixedPath);
		if (isDebug) LOG.debug("in fetchFile, fixedPath=\"" + fixedPath + "\", " +
								"key=\"" + key + "\"");
		FileEntry fe = (FileEntry)_cache.getFromCache(key);

		// File.lastModified gives 0 for a missing or unreadable file, so the date is then the
		// start of the epoch.
		Date fileLastModified = 
				new Date(new File(fixedPath).lastModified());
		boolean needFresh = _cache.needFreshCopy(key, fileLastModified);
		// A hit needs both an entry and no need for a fresh copy. A stale entry is reread and
		// replaced.
		if (fe != null && !needFresh) {
			if (isDebug) LOG.debug("Retrieving from cache");
			// Only cache hits are reported as repeat access.
			_cache.notifyRepeatAccess(key);
			// Retrieve the cached file.
			return fe.getContents();
		}
		if (isDebug)
			LOG.debug("Reading from filesystem\n\tFile entry is " + 
				(fe==null ? "" : "not ") + "null" + "\n\tNeed fresh? " +
				needFresh);
		// Retrieve the file and save it to cache.
		fe = new FileEntry(fileSystem.readFileFromFilesystem(fixedPath));
		// The new entry is put in first, so rightsize sees it along with the others.
		_cache.putInCache(key, fe);
		_cache.rightsize();
		return fe.getContents();
	}
	
	/**
	 * Writes the file contents given to the file system, then caches them.
	 * fetchFile() will retrieve the file from the cache later if desired.
	 * @param rawPath_ partial path to file to save
	 * @param contents_ contents of file
	 */
	public void storeFile(String rawPath_, String contents_) throws IOException {
		boolean isDebug = LOG.isDebugEnabled();
		String fixedPath = fileSystem.createWritePath(rawPath_);
		String key = fileSystem.createKeyFromFixedPath(fixedPath);
		if (isDebug) LOG.debug("in storeFile, fixedPath=\"" + fixedPath + "\", " +
				"key=\"" + key + "\"");
		// The file is written before the cache is touched. If the write throws, any old cached
		// entry stays as it was.
		FileEntry fe = 
			new FileEntry(fileSystem.writeFileToFilesystem(fixedPath, 
					contents_));
		_cache.putInCache(key, fe);
		_cache.rightsize();
	}	

	public boolean removeFile(String rawPath_) {
		boolean isDebug = LOG.isDebugEnabled();
		String fixedPath = fileSystem.createDeletePath(rawPath_);
		String key = fileSystem.createKeyFromFixedPath(fixedPath);
		if (isDebug) LOG.debug("in removeFile, fixedPath=\"" + fixedPath + "\", " +
								"key=\"" + key + "\"");
		// The entry is dropped before the delete and stays dropped even when the delete returns
		// false.
		_cache.removeFromCache(key);
		return fileSystem.deleteFileFromFilesystem(fixedPath);
	}
	
	/**
	 * Manual check of the time to live. With 10 seconds and the sleeps below, the stores run at
	 * about 0, 3, 10 and 17 seconds, and the list is printed after each.
	 */
	public static void main(String[] args_) throws Exception {
		LOG.debug("time to live 10 seconds");
		CachingTextFileFacade cfc = 
			new CachingTextFileFacade(null, null, new Long(10), null, null);
		ttlTest(cfc);
	}
	
	/**
	 * Works only while the factory returns a SynchronizedCache; any other Cache throws
	 * ClassCastException.
	 */
	private void printList() {
		((SynchronizedCache)_cache).printList();
	}

	private static void ttlTest(CachingTextFileFacade mfc_) throws Exception {
		LOG.debug("******************************************************************");
		LOG.debug("mfc_.storeFile(\"c:\\mws_test\\1.mws\", \"12345\");");
		mfc_.storeFile("c:\\mws_test\\1.mws", "12345");
		mfc_.printList();
		LOG.debug("******************************************************************");
		LOG.debug("mfc_.storeFile(\"c:\\mws_test\\2.mws\", \"12345\")");
		mfc_.storeFile("c:\\mws_test\\2.mws", "12345");
		mfc_.printList();
		LOG.debug("******************************************************************");
		LOG.debug("Thread.sleep(3000L);");
		Thread.sleep(3000L);
		LOG.debug("******************************************************************");
		LOG.debug("mfc_.storeFile(\"c:\\mws_test\\3.mws\", \"12345\");");
		mfc_.storeFile("c:\\mws_test\\3.mws", "12345");
		mfc_.printList();
		LOG.debug("******************************************************************");
		LOG.debug("Thread.sleep(7000L);");
		Thread.sleep(7000L);
		LOG.debug("******************************************************************");
		LOG.debug("mfc_.storeFile(\"c:\\mws_test\\4.mws\", \"12345\");");
		mfc_.storeFile("c:\\mws_test\\4.mws", "12345");
		mfc_.printList();
		LOG.debug("******************************************************************");
		LOG.debug("mfc_.storeFile(\"c:\\mws_test\\5.mws\", \"12345\");");
		mfc_.storeFile("c:\\mws_test\\5.mws", "12345");
		mfc_.printList();
		LOG.debug("******************************************************************");
		LOG.debug("Thread.sleep(7000L);");
		Thread.sleep(7000L);
		LOG.debug("******************************************************************");
		LOG.debug("mfc_.storeFile(\"c:\\mws_test\\6.mws\", \"12345\");");
		mfc_.storeFile("c:\\mws_test\\6.mws", "12345");
		mfc_.printList();
	}

}
