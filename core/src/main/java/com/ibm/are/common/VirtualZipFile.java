/*
 * Builds a zip archive entirely in memory: each addEntry overload writes one named entry into a
 * ZipOutputStream that wraps a growing ByteArrayOutputStream, and finish closes the stream and
 * returns the archive bytes. Every addEntry first refuses new work once the buffered output passes
 * maxSize, then rejects a name already present in entryList. I/O failures are logged through the
 * optional Logger and reported as false rather than thrown, while duplicate names throw
 * EntryAlreadyExistsException.
 */
package com.ibm.are.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A utility class to create a virtual zip file in memory.
 * 
 */
public class VirtualZipFile {
	
	public static final String COPYRIGHT =
		"Licensed Materials - Property of ExampleCo" +
		", 5770-SS1 Copyright ExampleCo 2011, 2011. All rights reserved. US " +
		"Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with ExampleCo.";

    public static final int MAX_COMPRESSION = Deflater.BEST_COMPRESSION;
    public static final int MIN_COMPRESSON = Deflater.BEST_SPEED;
    public static final int DEFAULT_COMPRESSION = Deflater.DEFAULT_COMPRESSION;

    public static final int ONE_MEGABYTE = 1024*1024;
    public static final int ONE_GIGABYTE = 1024*1024*1024;

    /**
     * Half of ONE_GIGABYTE, so 1073741824 / 2 = 536870912 bytes.
     */
    public static final int DEFAULT_MAXIMUM_SIZE = ONE_GIGABYTE/2;

    /**
     * Holds the compressed archive bytes; its size() is what maxSizeExceeded compares against
     * maxSize.
     */
    private ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream(32768);//32KB
    private ZipOutputStream zipStream = new ZipOutputStream(byteOutStream);
    private int maxSize;
    /**
     * Names of all entries accepted so far, used to reject duplicates and to answer hasEntry.
     */
    private StringList entryList;
    private java.util.logging.Logger logger;

    public VirtualZipFile() {
      this(DEFAULT_MAXIMUM_SIZE);
    }
    public VirtualZipFile(int maxSize) {
      this.maxSize = maxSize;
      entryList = new StringList();
    }

    /**
     * Applies to entries written after this call, so set it before adding entries that should use
     * the level.
     */
    public void setCompressionLevel(int level) {
      zipStream.setLevel(level);
    }
    public ZipOutputStream getZipStream() {
      return zipStream;
    }

    public long getMaxSize() {
      return maxSize;
    }
    /**
     * Measures bytes already flushed to the backing buffer, so the check is only as current as the
     * compressed output the zip stream has emitted so far.
     */
    public boolean maxSizeExceeded() {
      return (byteOutStream.size() > maxSize);
    }

    /**
     * Writes the central directory and closes the stream, so call it once, after the last entry
     * has been added.
     */
    public byte[] finish() throws IOException {
      zipStream.finish();
      zipStream.close();
      return byteOutStream.toByteArray();
    }

    /**
     * Reads chars from the reader and stores them as UTF-8. The caller keeps ownership of the
     * reader, which is not closed here.
     */
    public boolean addEntry(String name, Reader contents) {
      if (maxSizeExceeded()) {
        return false;
      }

      // The name is recorded before any data is written, so even if writing later fails the name
      // stays taken and a retry with it throws.
      if (entryList.contains(name)) {
        throw new EntryAlreadyExistsException("Entry by the same name already exists in the zip archive: " + name);
      }
      else {
        entryList.add(name);
      }

      ZipEntry oneEntry = new ZipEntry(name);
      try {
        zipStream.putNextEntry(oneEntry);

        char[] buffer = new char[16384];
        int carry = 0;
        while (true) {
          int bytesRead = contents.read(buffer, carry, buffer.length - carry);
          if (-1 == bytesRead) {
            break;
          }
          // Each chunk of up to 16384 chars is encoded to UTF-8 on its own; a trailing high
          // surrogate is held back and joined to the next chunk.
          int end = carry + bytesRead;
          // Example: a read that fills all 16384 slots ending in a high surrogate gives end =
          // 16384 and carry = 1. Then 16383 chars are written, and the surrogate moves to slot 0
          // so the next read starts at slot 1 and can pair it with its low surrogate.
          carry = (end > 0 && Character.isHighSurrogate(buffer[end - 1])) ? 1 : 0;
          zipStream.write(new String(buffer, 0, end - carry).getBytes("UTF-8"));
          if (carry == 1) {
            buffer[0] = buffer[end - 1];
          }
        }
        // A high surrogate left at end of input has no partner and is encoded on its own.
        if (carry == 1) {
          zipStream.write(new String(buffer, 0, 1).getBytes("UTF-8"));
        }
        zipStream.closeEntry();
        return true;
      }
      catch (IOException e) {
        log(e);
        return false;
      }
    }
    
    /**
     * Copies raw bytes unchanged in 32 KB reads. The caller keeps ownership of the stream, which
     * is not closed here.
     */
    public boolean addEntry(String name, InputStream contents) {
        if (maxSizeExceeded()) {
          return false;
        }
        
        if (entryList.contains(name)) {
          throw new EntryAlreadyExistsException("Entry by the same name already exists in the zip archive: " + name);
        }
        else {
          entryList.add(name);
        }
        
        ZipEntry oneEntry = new ZipEntry(name);
        try {
          zipStream.putNextEntry(oneEntry);
          
          byte[] buffer = new byte[32768];
          while (true) {
            int bytesRead = contents.read(buffer);
            if (-1 == bytesRead) {
              break;
            }
            zipStream.write(buffer, 0, bytesRead);
          }
          zipStream.closeEntry();
          return true;
        }
        catch (IOException e) {
          log(e);
          return false;
        }
      }

    public boolean addEntry(String name, String contents) {
      if (maxSizeExceeded()) {
        return false;
      }

      if (entryList.contains(name)) {
        throw new EntryAlreadyExistsException("Entry by the same name already exists in the zip archive: " + name);
      }
      else {
        entryList.add(name);
      }
      
      ZipEntry oneEntry = new ZipEntry(name);
      try {
        zipStream.putNextEntry(oneEntry);
        zipStream.write(contents.getBytes("UTF-8"));
        zipStream.closeEntry();
        return true;
      }
      catch (IOException e) {
        log(e);
        return false;
      }
    }

    /**
     * Writes the whole array as the entry body in one call.
     */
    public boolean addEntry(String name, byte[] contents) {
      if (maxSizeExceeded()) {
        return false;
      }

      if (entryList.contains(name)) {
        throw new EntryAlreadyExistsException("Entry by the same name already exists in the zip archive: " + name);
      }
      else {
        entryList.add(name);
      }
      
      ZipEntry oneEntry = new ZipEntry(name);
      try {
        zipStream.putNextEntry(oneEntry);
        zipStream.write(contents);
        zipStream.closeEntry();
        return true;
      }
      catch (IOException e) {
        log(e);
        return false;
      }
    }

    /**
     * Uses the file's absolute path as the entry name, so two File objects resolving to the same
     * path count as duplicates.
     */
    public boolean addEntry(File fileToAdd) {
      return addEntry(fileToAdd.getAbsolutePath(), fileToAdd);
    }

    public boolean addEntry(String name, File fileToAdd) {
      if (maxSizeExceeded()) {
        return false;
      }

      if (entryList.contains(name)) {
        throw new EntryAlreadyExistsException("Entry by the same name already exists in the zip archive: " + name);
      }
      else {
        entryList.add(name);
      }

      ZipEntry oneEntry = new ZipEntry(name);
      FileInputStream inFileStream = null;
      // Set only after putNextEntry succeeds, so the finally block closes an entry only if one was
      // actually opened.
      boolean closeEntry = false;
      try {
        zipStream.putNextEntry(oneEntry);
        closeEntry = true;

        // Anything that is not a regular file, such as a directory, still gets an empty entry
        // under the name, and the method reports true.
        if (fileToAdd.isFile()) {
          inFileStream = new FileInputStream(fileToAdd);
          byte[] backingArray = new byte[32768];

          FileChannel inputChannel = inFileStream.getChannel();
          ByteBuffer buffer = ByteBuffer.wrap(backingArray);
          while (true) {
            int bytesRead = inputChannel.read(buffer);
            
            if (-1 == bytesRead) {
              break;
            }
            zipStream.write(backingArray, 0, bytesRead);
            // Resets position and limit so the next channel read refills the backing array from
            // index 0, matching the write offset of 0.
            buffer.clear();
          }
        } else {
          log("Skip adding non-file item: " + fileToAdd.toString());
        }
        return true;
      }
      catch (IOException e) {
        log(e);
        return false;
      }
      finally {
    	try {
    		if (inFileStream != null) {
    			inFileStream.close();
    		}
    	} catch (Exception e) {
    		// Ignore
    	}
	    if (closeEntry) {
	        try {
	         zipStream.closeEntry();
	        } catch (IOException e){
	          log(e);
	        }
	    }
	  }
    }

    public boolean hasEntry(String name) {
      return entryList.contains(name);
    }

    public void setLogger(Logger logger) {
      this.logger = logger;
    }

    /**
     * Falls back to printing the stack trace when no logger is set, so failures are never silent.
     */
    protected void log(Exception e) {
      if (logger != null) {
        logger.log(Level.SEVERE, "Exception occured.", e);
      }
      else {
        e.printStackTrace();
      }
    }

    /**
     * Informational messages are dropped when no logger is set.
     */
    protected void log(String msg){
      if (logger != null) {
        logger.log(Level.INFO, msg);
      }
    }

}
