package com.ibm.are.common;

import com.ibm.are.core.Mri;

import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.regex.Pattern;

public class StringList extends GenericList {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All rights reserved.";

	private static final long serialVersionUID = 1L;
	
	/**
	 * Parse the incoming string and parse out our representation of a 
	 * string list.
	 * 
	 * @param str - String representing a list in the ['a', 'b', 'c'] format
	 * 
	 * @return StringList
	 */
	 public static StringList parse(String str) {
		 StringList newList = new StringList();
		 if (null == str) {
			 return newList;
		 }
		 // A string in list format is split into items. Any other string becomes a single element,
		 // so "abc" yields ['abc'].
		 if (isList(str)) {
			 newList.addAll(str);
		 } else {
			 newList.addLast(str);
		 }
		 return newList;
	 }
	 
	 /**
	  * This method will return true if the passed in string is recognized
	  * as being a list as in [ 'ab', 'cd' ], etc..
	  *  
	  * @param candidate
	  * @return true if this string is recognized as being in the list format
	  */
	 public static boolean isList(String candidate)
	 {
	    if (null == candidate) 
	    {
		    return false;
	    }
	   
	    return stringListPattern.matcher(candidate).matches();
	 }

	 
	 // match: [
	 // 		followed by any number (including 0) of whitespace characters
	 // 		followed 0 or more times by a single-quoted string and any non-quote characters
	 // followed by: ]
	 // note: backslashes must be double-escaped in a java string
	 protected final static String validationRegex = "^\\s*\\[\\s*('([^']*)'[^']*)*\\]\\s*$";
	 /**
	  * Compiled once and shared. For example, " [ 'a', 'b' ] " and "[]" match, while "['a" does
	  * not.
	  */
	 protected static final Pattern stringListPattern = Pattern.compile(validationRegex);
	 
	/** Constructor.
	 */
	public StringList() {
		super();
		this.initFields();
	}
	
	/**
	 * Constructor
	 * 
	 * @param c
	 */
	public StringList(Collection c) {
		this(c.iterator());
	}
	
	/** Constructor that will take an arbitrary list in a string format as in ['1','2','3','4']
	 * and convert that to a list structure.  The spaces around the items will be ignored.
	 * 
	 * @param theList
	 */
	public StringList(String theList) {
		this();
		if (theList != null) {
			// Unlike parse, this accepts only the bracketed format. A plain string throws
			// IllegalArgumentException.
			this.addAll(theList);
		}
	}	

	/** Constructor that will take an String array and add its elements to this list.
	 * 
	 * @param theList
	 */
	public StringList(String[] theList) {
		this();
		if (theList != null) {
			this.addAll(theList);
		}
	}
	
	/** Constructor that will take an Iterator and add its elements to this list.
	 * 
	 * @param strListIter
	 */
	public StringList(Iterator strListIter) {
		if (strListIter != null) {
			this.addAll(strListIter);
		}
	}

	/**
	 * Given a string that is in the java.util.List style format, 
	 * of things like this: " [ 'test one', 'test two' ]", parse
	 * into individual elements as specified by the string delimiters.
	 * A special form of the "list" of [] represents a 0 length list.
	 * 
	 * @param theList - String in the java.util.List style
	 */
    public void addAll(String theList) {
        
		if (null == theList) { return; }

		// Clean any spaces around the specified string
		theList = theList.trim();

		// Check for the starting bracket
		if (false == theList.startsWith("[")) {
			throw new IllegalArgumentException(Mri.get("ARE_COMMON_00011", theList));
		}
		int listStartIndex = 0;

		// Check for the ending bracket
		if (false == theList.endsWith("]")) {
			throw new IllegalArgumentException(Mri.get("ARE_COMMON_00011", theList));
		}
		// An index, not a length. "[]" gives 1, which is the empty list.
		int listEndIndex = theList.length() -1;

		// Special Case Check for 0 length list: "[ ]"
		if ((1 == listEndIndex) || (0 == theList.substring(listStartIndex + 1, listEndIndex).trim().length())) {
			return;
		}  
		
		int searchStartIndex = 0;
		// This is the loop that will find and parse out each element
		int numberOfItemsFound = 0;
		do {
			// Find location of first single quote - if -1 then this terminates the list
			int itemStartIndex = theList.indexOf("'", searchStartIndex);
			if (-1 == itemStartIndex) { 
				if (0 == numberOfItemsFound) {
				// Give up if this is the first time searching
					throw new IllegalArgumentException(Mri.get("ARE_COMMON_00011", theList));
				} else {
					return;
				}
			}

			searchStartIndex = itemStartIndex + 1;

			// Find the next single quote - if -1 then the list is malformed
			int itemEndIndex = theList.indexOf("'", searchStartIndex);
			// An unpaired quote, as in "['a]", throws IllegalArgumentException.
			if (-1 == itemEndIndex) {
				throw new IllegalArgumentException(Mri.get("ARE_COMMON_00011", theList));
			}
			searchStartIndex = itemEndIndex + 1;

			String newElement = theList.substring(itemStartIndex + 1, itemEndIndex);

			// addLast applies processEscapeSequences again, so any change to that method takes
			// effect twice on this path.
			this.addLast(this.processEscapeSequences(newElement));
		} while(numberOfItemsFound++ < maxInputListItems);
		return;
		
	}

	/**
	 * Given an array of strings, add each of these to the current object.
	 * 
	 * @param theList - String array with each element to be added to the list
	 */
	public void addAll(String[] theList) {
		if (null == theList) { return; }
		for (int idx = 0; idx < theList.length; idx++) {
			this.addLast(processEscapeSequences(theList[idx]));
		}
		return;
	}

	/**
	 * Given an Iterator object containing a list of strings append 
	 * those elements to the StringList.  If the Iterator happens
	 * to have other object types in the list, those objects will 
	 * be rejected, and an IllegalArgumentException will be thrown, 
	 * as well as anything already in the StringList being removed,
	 * because we must be consistent on the list of elements.
	 * 
	 * @param strListIter Iterator containing strings to add to the item list
	 * @return true if one or more items in the list was added, and false if added nothing (e.g. null param)
	 * @exception IllegalArgumentException
	 */
	public boolean addAll(Iterator strListIter) {
		if (null == strListIter) { return false;}
		boolean retVal = false;
		while(strListIter.hasNext()) {
			Object obj = strListIter.next();
			if (false == (obj instanceof String)) {
				// Items that were already in the list before this call are cleared as well, not
				// just those added by it.
				this.clear();
				throw new IllegalArgumentException(Mri.get("ARE_COMMON_00010", new Object[]{obj.toString(), obj.getClass().getName()})); 
			}
			this.addLast(this.processEscapeSequences((String)obj));
			retVal = true;
		}
		return retVal;		
	}
	
	/**
	 * Since all elements in a string list have to be strings anyway, we'll check
	 * that they are.  If a non-string value is passed in we throw an IllegalArgumentException
	 * 
	 * @param index position in the list
	 * @param obj object to add
	 *
	 * @throws IllegalArgumentException if the argument is not a string.
	 */
	public void add(int index, Object obj) {
		if (false == (obj instanceof String)) {
			throw new IllegalArgumentException(Mri.get("ARE_COMMON_00010", new Object[]{obj.toString(), obj.getClass().getName()})); 
		}
		super.add(index, this.processEscapeSequences((String)obj));
	}

	/**
	 * Add one object to the list.   Since all elements must be strings,
	 * we'll check for that first. If a non-string value is passed in we throw an IllegalArgumentException
	 * 
	 * @param obj object to add to this list
	 * 
	 * @throws IllegalArgumentException if the argument is not a string.
	 * @return true if successfully added
	 */
	public boolean add(Object obj) {
		if (false == (obj instanceof String)) {
			throw new IllegalArgumentException(Mri.get("ARE_COMMON_00010", new Object[]{obj.toString(), obj.getClass().getName()})); 
		}
		return super.add(this.processEscapeSequences((String)obj));
	}

	/**
	 * Appends all of the elements in the specified Collection at the end of 
	 * the StringList in the order produced by the Iterator's method.  
	 * Since all elements in a StringList have to be strings anyway, 
	 * we'll check that they are, via the addAll(Iterator) method.
	 * 
	 * @throws IllegalArgumentException if the objects in the collection are not instances of String
	 */
	public boolean addAll(Collection c) { 
		return addAll(c.iterator());
	}
	
	/**
	 * Inserts all elements in the specified Collection at the specified position,
	 * pushing down all subsequent elements in this list.  
	 * Since all elements in a StringList have to be strings anyway, 
	 * we'll check that they are, via the constructor.
	 * 
	 * @throws IllegalArgumentException if the objects in the collection are not instances of String
	 */
	public boolean addAll(int index, Collection c) { 
		// The temporary list does the type checks first, so a non-String aborts before this list
		// is changed.
		StringList tempList = new StringList(c);
		return super.addAll(index,tempList);
	}

	/**
	 * Inserts the specified element at the beginning of this list. 
	 * Since all elements in a StringList have to be strings,
	 * we'll check that it is one. 
	 * 
	 * @throws IllegalArgumentException if the argument is not a string.
	 */
	public void addFirst(Object obj) {
		if (false == (obj instanceof String)) {
			throw new IllegalArgumentException(Mri.get("ARE_COMMON_00010", new Object[]{obj.toString(), obj.getClass().getName()})); 
		}
		super.addFirst(this.processEscapeSequences((String)obj));
	}
	
	/**
	 * Appends the specified element to the end of this list. Since all 
	 * elements in a StringList have to be strings, we'll check
	 * that it is one before calling the super class method 
	 * with the same name as this method. 
	 * 
	 * @throws IllegalArgumentException if the argument is not a string.
	 */
	@Override
	public void addLast(Object obj) {
		if (false == (obj instanceof String)) {
			throw new IllegalArgumentException(Mri.get("ARE_COMMON_00010", new Object[]{obj.toString(), obj.getClass().getName()})); 
		}
		super.addLast(this.processEscapeSequences((String)obj));
	}	
	
	/**
	 * Inserts the specified element at the tail of this queue. 
	 * Since all elements in a StringList have to be strings,
	 * we'll check that it is one via the addLast() method. 
	 * 
	 * @throws IllegalArgumentException if the argument is not a string.
	 */
	public boolean offer(Object obj) {
		this.addLast(obj);
		// No capacity limit applies, so this always returns true.
		return true;
	}

	/**
	 * Inserts the specified element at the front of this deque.
	 * Since all elements in a StringList have to be strings,
	 * we'll check that it is one via the addFirst() method. 
	 * 
	 * @throws IllegalArgumentException if the argument is not a string.
	 */
	public boolean offerFirst(Object obj) {
		this.addFirst(obj);
		return true;
	}

	/**
	 * Inserts the specified element at the end of this deque.
	 * Since all elements in a StringList have to be strings,
	 * we'll check that it is one via the addLast() method. 
	 * 
	 * @throws IllegalArgumentException if the argument is not a string.
	 */
	public boolean offerLast(Object obj) {
		this.addLast(obj);
		return true;
	}
	
	/**
	 * Pushes an element onto the stack represented by this deque. 
	 * In other words, inserts the element at the front of this deque. 
	 * Since all elements in a StringList have to be strings,
	 * we'll check that it is one via the addFirst() method. 
	 * 
	 * @throws IllegalArgumentException if the argument is not a string.
	 */
	public void push(Object obj) {
		this.addFirst(obj);
	}	

	/**
	 * Replace all the instances of the search string textToFind with the replacement string
	 * textToReplace on all items in the list.  This is somewhat like a string replaceAll but
	 * works on all items in the list.
	 * 
	 * @param textToFind - regular expression to be replaced
	 * @param textToReplace - replacement string
	 * 
	 */
	public void replaceAll(String textToFind, String textToReplace) {
		
		// Take a snapshot before clearing, because the list is rebuilt while the saved items are
		// read. Order is kept.
		String[] items = this.toStringArray();
		
		// Remove all the entries from the current list
		this.clear();
		
		// Go through the saved entries and replace the ones we're looking for
		for(int idx = 0;idx < items.length;idx++)
		{
			// This is String.replaceAll, so textToFind is a regex and "$" in textToReplace is
			// special. For example, "a.b" with "." replaced by "x" becomes "xxx".
			this.addLast(items[idx].replaceAll(textToFind, textToReplace));
		}
		
	}
	
	/**
	 * Get rid of any empty entries in the list.  If the list contains an empty string as one
	 * of the entries, this entry will be removed
	 * 
	 * 
	 */
	public void removeEmptyEntries() {
		
		String[] items = this.toStringArray();
		
		// Remove all the entries from the current list
		this.clear();
		
		// Go through the saved entries and add back the ones with actual data
		for(int idx = 0;idx < items.length;idx++)
		{
			// Only zero-length items are dropped. Whitespace such as "  " is kept.
			if (items[idx].length() > 0) {
				this.addLast(items[idx]);
			}
		}
		
	}
	
	/**
	 * Tests if this list contains any items that are case-insensitive equal to the other object.
	 * More formally, returns true if and only if this list contains at least one item ti such
	 * that o.equalsIgnoreCase(ti).
	 * 
	 * @param o
	 * @return boolean - true if list contains the other object
	 */
	public boolean containsIgnoreCase(Object o) {
		if (null == o) {
			return false;
		}
		// A non-String never matches, and no exception is thrown.
		if (false == (o instanceof String)) {
			return false;
		}
		String str = (String)o;

		Iterator myIter = this.iterator();
		while (myIter.hasNext()) {
			String oneItem = (String)myIter.next();
			if (str.equalsIgnoreCase(oneItem)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if this StringList contains all of the elements of the specified list.
	 * This method will do a case-insensitive comparison of the elements in the list.
	 * More formally, returns true if and only if this list contains at least one item ti such
	 * that o.equalsIgnoreCase(ti) for every item o in the specified list.
	 * 
	 * @param otherList
	 * @return boolean - true if list contains all of the elements of the specified list.
	 */
	public boolean containsAllIgnoreCase(StringList otherList) {
		if (null == otherList) {
			return false;
		}
		// An empty other list is contained in any list, including an empty one.
		if (0 == otherList.size()) {
			return true;
		}
		
		Iterator myIter = otherList.iterator();
		while (myIter.hasNext()) {
			String oneItem = (String)myIter.next();
			if (false == containsIgnoreCase(oneItem)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method will compare the items in the current list with the items
	 * in the otherList specified and return TRUE if they all match.  Some
	 * special cases that are considered are:
	 *   (1) if the other list is null or has a different size, then they do not match
	 *   (2) To match, every item in this list has to be found in the other list (the
	 *       order is irrelevant).
	 *   (3) The matching done is case-insensitive. 
	 *   
	 * 
	 * @param otherList - StringList candidate for comparison
	 * @return boolean - true if both lists contain the same items ignoring case
	 */
	public boolean equalsIgnoreCase(StringList otherList) {
		// If the other list is null then return False
		if (null == otherList) {
			return false;
		}
		if (otherList.size() != this.size()) {
			return false;
		}

    	// Repeat counts are not compared. Only this list's items are looked up in the other, so
    	// ['a','a'] equals ['A','b'].
    	Iterator myIter = this.iterator();
    	while (myIter.hasNext()) {
    		String oneItem = (String)myIter.next();
    		if (false == otherList.containsIgnoreCase(oneItem)) {
    			return false;
    		}
    	}
    	return true;
	}
	
	/**
	 * Returns true if this StringList contains all of the elements of the specified list
	 * 
	 * @param c
	 * @return boolean - true if list contains all of the elements of the specified list.
	 */
	public boolean containsIgnoreCase(StringList c) {
        if (null == c) {
            return false;
        }
        Iterator i = c.iterator();
        while(i.hasNext()) {
            String s = (String)i.next();
            if (false == this.containsIgnoreCase(s)) {
            	return false;
            }
        }
        return true;
    }


	/**
	 * Removes a single instance of the specified element from this list, if it is present. 
	 * 
	 * The method will perform a case-insensitive search to see if the element to be removed 
	 * is in this list.
	 * 
	 * @param item item to be removed
	 * @return String item actually removed from list - null if no removal
	 */
	public String removeIgnoreCase(String item) {
    	// Removes the first match in list order and returns the stored spelling. The loop returns
    	// right after remove, so shifted indexes never matter.
    	for(int idx=0; idx < this.size(); idx++) {
    		if (((String)this.get(idx)).equalsIgnoreCase(item)) {
    			return (String)this.remove(idx);
    		}
    	}
    	return null;
	}
	
	/**
	 * Algorithm is as follows:
	 * 
	 * <ol>
	 * 
	 * <li> Iterate through the objects in the otherList:
	 * <ul>
	 * <li>	Check for a case-insensitive instance of this object in this list.
	 * <li>	If found then remove it from this list.
	 * </ul>
	 * <li> All of the items remaining will be the set of difference.
	 * </ol>
	 * 
	 * This method will do a case-insensitive comparison of the elements in this list
	 * to the elements in the specified other list.  This method will update the current 
	 * list so that it only contains items that are not present in the other list.
	 * 
	 * @param otherList
	 */
	public void removeAllIgnoreCase(StringList otherList) {

		if (null == otherList) {
			return;
		}
		
		// Each item in otherList removes only one occurrence. For example, ['a','A'] minus ['a']
		// leaves ['A'].
		Iterator myIter = otherList.iterator();
		while (myIter.hasNext()) {
			String oneItem = (String)myIter.next();
			this.removeIgnoreCase(oneItem);
		}
		return;
	}

	/**
	 * Convert the StringList object into a string array object.  Mostly useful for working
	 * with legacy code, compatibility, etc. 
	 * 
	 * @return String []
	 */
	public String [] toStringArray() {
		// The String[] result relies on every element being a String.
		return (String [])this.toArray(new String[this.size()]);
	}

	// Prepare the file list for output in a single column format
    public void listFormatter() {
        ListIterator iterator = this.listIterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            // Elements are changed in place through set, without escape processing. Calling this
            // twice appends the separator twice.
            next = ((String)next) + Utils.lineSep;
            iterator.set(next);
        }
    }

   /**
         * this method loops through a list of String Types and returns all
         * the elements in the list that contain the text that is passed in as a parameter.
         *
         * @param theText the text to search for in the elements in this list
         * @return StringList containing matching elements of the string list
         */
    public StringList findElementsContainingText(String theText) {
        return findElementsContainingText(theText,false);
    }
   /**
         * this method loops through a list of String Types and returns all
         * the elements in the list that contain the text that is passed in as a parameter,
         * ignoring case.
         *
         * @param theText the text to search for in the elements in this list
         * @return StringList containing matching elements of the string list
         */
   public StringList findElementsContainingTextIgnoreCase(String theText) {
	   return findElementsContainingText(theText,true);
   }

   protected StringList findElementsContainingText(String theText, boolean ignoreCase) {
	   
	   StringList resultSet = new StringList();
	   // Handle special case when incoming text is null
	   if (null == theText) {
		   return resultSet;
	   }
	   // An empty theText matches every element, because indexOf("") is 0.
	   String theTextUpper = theText.toUpperCase();

		
		Iterator myIter = this.iterator();
		while(myIter.hasNext()) {
			String oneItem = (String)myIter.next();
			int result;
			if (ignoreCase) {
                result = oneItem.toUpperCase().indexOf(theTextUpper);
            } else {
                result = oneItem.indexOf(theText);
            }
			if (result != -1) {
				// The add call passes each match through processEscapeSequences again.
				resultSet.add(oneItem);
			}
		}
		return resultSet;
	}   
   
   /**
    * An identity mapping that every add path routes through. Subclasses can override it to change
    * how elements are stored.
    */
   protected String processEscapeSequences(String newElement) {
 	   return newElement;
    }
}
