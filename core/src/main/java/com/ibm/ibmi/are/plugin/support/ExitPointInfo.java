/*
 * Groups the exit programs registered under one named exit point by their format string, keeping
 * the programs for each format in the order they were added. Callers build ExitProgram value
 * holders, fill them through their setters and pass them to addProgram. numberOfPrograms, programs
 * and getProgram then read the shared format map. Every method that touches the map is
 * synchronized on the instance, so additions and reads from different threads do not interleave.
 */
package com.ibm.ibmi.are.plugin.support;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ExitPointInfo {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	//
	// Keys by exit program format, and contains
	// a list of exit programs for each format.
	//
	private String name;
	/**
	 * Maps each format string to a LinkedList of ExitProgram. It is created in the constructor and
	 * never replaced, so it is never null.
	 */
	private HashMap exitPrograms;
	//
	// Store information for a single exit program.
	//
	public static class ExitProgram {
		public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
		/**
		 * Plain value fields filled only through the setters; nothing here checks their values or
		 * ties them to each other.
		 */
		private String format;
		private boolean registered;
		private boolean complete;
		private int     number;
		private String  name;
		private String  library;
		private int     ccsid;
		private int     threadsafe;
		private int     multiThreadedAction;
		private boolean systemValueUsed;
		
		public ExitProgram() {		
		}
		public String getFormat() {
			return format;
		}
		public void setFormat(String format) {
			this.format = format;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getLibrary() {
			return library;
		}
		public void setLibrary(String library) {
			this.library = library;
		}
		public int getNumber() {
			return number;
		}
		public void setNumber(int number) {
			this.number = number;
		}
		public int getCcsid() {
			return ccsid;
		}
		public void setCcsid(int ccsid) {
			this.ccsid = ccsid;
		}
		public boolean isRegistered() {
			return registered;
		}
		public void setRegistered(boolean registered) {
			this.registered = registered;
		}
		public boolean isComplete() {
			return complete;
		}
		public void setComplete(boolean complete) {
			this.complete = complete;
		}
		public int getMultiThreadedAction() {
			return multiThreadedAction;
		}
		public void setMultiThreadedAction(int multiThreadedAction) {
			this.multiThreadedAction = multiThreadedAction;
		}
		public boolean isSystemValueUsed() {
			return systemValueUsed;
		}
		public void setSystemValueUsed(boolean systemValueUsed) {
			this.systemValueUsed = systemValueUsed;
		}
		public int getThreadsafe() {
			return threadsafe;
		}
		public void setThreadsafe(int threadsafe) {
			this.threadsafe = threadsafe;
		}
		public String toString() {
			return "Exit program " + number +
			       " is " + name + " in library " + library +
			       " (format=" + format +
			       " CCSID=" + ccsid +
			       " complete=" + complete +
			       " registered=" + registered +
			       " threadsafe=" + threadsafe +
			       " multiThreadAction=" + multiThreadedAction +
			       " systemValueUsed=" + systemValueUsed;
		}
	}
	//
	// Constructor.
	//
	public ExitPointInfo(String name) {
		this.name = name;
		exitPrograms = new HashMap();
	}
	//
	// Access to the exit point name.
	//
	public String getName() {
		return name;
	}
	//
	// Add a program corresponding to a particular format.
	//
	public synchronized void addProgram(String format,ExitProgram pgm) {
		// The list for a format is created on first use. A HashMap also accepts a null key, so a
		// null format gets its own list.
		LinkedList curList = (LinkedList) exitPrograms.get(format);
		if (null == curList) {
			curList = new LinkedList();
			exitPrograms.put(format,curList);
		}
		// Appending keeps insertion order, so index 0 in getProgram is the first program added for
		// that format. Duplicates are kept and counted again.
		curList.addLast(pgm);
	}
	//
	// Get the number of exit programs. 
	//
	public synchronized int numberOfPrograms() {
		// Sums the list sizes across all formats. For example, two formats holding 2 and 3
		// programs give 5.
		int totalCount = 0;
		Iterator myIter = exitPrograms.values().iterator();
		while (myIter.hasNext()) {
			LinkedList oneList = (LinkedList)myIter.next();
			totalCount += oneList.size();
		}
		return totalCount;
	}
	//
	// Get a list of all programs for this exit point.
	//
	public synchronized java.util.Iterator programs() {
		// Copies everything into a new list, so the returned iterator does not see later
		// additions. Formats come in HashMap order, which is unspecified; within a format,
		// insertion order is kept.
		java.util.ArrayList compositeList =
			new java.util.ArrayList(32);
		Iterator myIter = exitPrograms.values().iterator();
		while (myIter.hasNext()) {
			LinkedList oneList = (LinkedList)myIter.next();
			compositeList.addAll(oneList);
		}
		return compositeList.listIterator();
	}
	//
	// Get a specific program for a given format and index.
	//
	public synchronized ExitProgram getProgram(String format,int index) {
		// An unknown format yields a null list and a NullPointerException, and a bad index throws
		// IndexOutOfBoundsException. Both become null, so with 2 programs in a format, index 2
		// returns null.
		try {
			return (ExitProgram) ((LinkedList)exitPrograms.get(format)).get(index);
		} catch (Exception e) {
			// Eat all exceptions.
			return null;
		}
	}

}
