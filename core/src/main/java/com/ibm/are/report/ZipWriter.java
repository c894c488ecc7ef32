package com.ibm.are.report;

import java.io.IOException;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * ZipWriter implements the PublishingStream interface and stores output text
 * in the ZipOutputStream interface. Each output string is encoded as UTF-8
 * before being added to the zip file.
 */
public class ZipWriter extends Writer implements PublishingStream {
	public static final String COPYRIGHT = "Licensed Materials - Property of Northwind, " //$NON-NLS-1$
			+ "5770-SS1 " //$NON-NLS-1$
			+ "Copyright Northwind 2011, 2011. All rights reserved. " //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " //$NON-NLS-1$
			+ "GSA ADP Schedule Contract with Northwind."; //$NON-NLS-1$

	protected ZipOutputStream zipStream;
	protected ZipEntry currentEntry;

/**
 * Initializes the internal ZipOutputStream.
 * 
 * @param zipStream The zip output stream object used to hold ZipEntry
 * objects that hold the publisher's report output.
 */
public ZipWriter(ZipOutputStream zipStream) {
	this.zipStream = zipStream;
	this.currentEntry = null;
}
/**
 * Does nothing; the internal zip stream is left open.
 */
public synchronized void close() {
	// Intentionally empty.
}
/**
 * Tries to flush this stream by flushing the internal zip stream.
 * 
 * @throws IOException if an I/O error occurs
 */
public synchronized void flush() throws IOException {
	// Flushing only pushes data already written; closing the entry is left to end.
	if (zipStream != null) {
		// Flush all buffered entries to the zip stream.
		zipStream.flush();
	}
}
/**This method first encodes cbuf subarray of length len into a UTF-8
 * byte array before writing it to the internal zip stream.
 * 
 * @param cbuf contains the characters to be written
 * @param off offset into cbuf where the write is to begin
 * @param len number of characters to write
 * @throws IOException general write failure
 */
public synchronized void write(char[] cbuf, int off, int len) throws IOException {
	// Encode the char buffer into UTF-8 bytes and write them to the zip stream.
	String s = new String(cbuf, off, len);
	// Each call is encoded separately, so a surrogate pair split across two calls is not encoded
	// as one character. Writing before begin fails because no zip entry is open.
	zipStream.write(s.getBytes("UTF-8"));
}

/**
 * Sets the ZipOutputStream compression level.
 * 
 * @param compressionLevel  value in [0,9] interval where 0 = STORED(no 
 * compression), 1 = fastest compression, 9 = best compression, 
 * 6 = default value.
 */
public void setCompressionLevel( int compressionLevel )
{
    // Affects entries written afterwards. Values outside 0 to 9, other than -1, throw
    // IllegalArgumentException.
    zipStream.setLevel( compressionLevel );
}

/**
 * Prepares a new Zip file entry in preparation for publishing a report.
 * 
 * @param collectionName Used to name the new file entry.
 * @throws IOException if an I/O error has occurred or the stream is closed
 */
public void begin(String collectionName) throws IOException {
	String entryName;
	
	// Known reporters get fixed file names; any other collection name is used as the file name
	// unchanged. Zip entry names always use a forward slash.
	if (collectionName.equals(SummaryReporter.class.getName())) {
		entryName = "reports/summaryReport.txt";
	}
	else if (collectionName.equals(PlainTextReporter.class.getName())) {
		entryName = "reports/detailedReport.txt";
	}
	else if (collectionName.equals(XmlReporter.class.getName())) {
		entryName = "reports/xmlReport.xml";
	}
	else {
		entryName = "reports/" + collectionName;
	}
	currentEntry = new ZipEntry(entryName);
	// Any entry still open is closed first. Reusing a name already in the stream throws
	// ZipException.
	zipStream.putNextEntry(currentEntry);
}
/** This method currently ignores the closing zip entry name
 * 
 *  @throws IOException general failure to finish up writing to the entry
 */
public void end(String collectionName) throws IOException {
	// Close the entry so the next one can be added.
	zipStream.closeEntry();
	// The name passed in is not checked; whichever entry is open gets closed.
	currentEntry = null;
}
}
