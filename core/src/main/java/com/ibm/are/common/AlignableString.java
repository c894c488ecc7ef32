package com.ibm.are.common;

import com.ibm.are.core.Mri;

/**
 * A string with text aligned to a fixed width.
 * <p>
 * If the text needs padding, padding characters are added before or after the
 * text as specified.
 * <p>
 * If the text is larger than the fixed string size, a runtime exception is
 * thrown.
 * <p>
 * Possible alignments are to the left, right, or center with a certain max
 * size.  When using center alignment, if needed the additional padding
 * caused by the odd number of characters is added to the left.
 */
public class AlignableString
{
  /** Aligns to the text to the left */
  public static final int LEFT_ALIGN = 1;
  
  /** Aligns to the text to the right */
  public static final int RIGHT_ALIGN = 2;
  
  /** Aligns to the center */
  public static final int CENTER_ALIGN = 3;
  
  public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
  
  protected String alignedString;
  
  /**
   * Constructor
   * @param str
   * @param totalSize
   * @param alignment
   */
  public AlignableString(String str, int totalSize, int alignment)
  {
    this(str, totalSize, alignment, ' ');
  }

  
  public AlignableString(String str, int totalSize, int alignment, char padChar)
  {
    // str must not be null. A string longer than totalSize throws IllegalArgumentException; for
    // example, totalSize 3 with a 5 character string gives -2.
    int numPadChars = totalSize - str.length();
    if (numPadChars < 0)
    {
      Object[] args = { new Integer(totalSize), new Integer(str.length())};
      throw new IllegalArgumentException(Mri.get("ARE_COMMON_00001", args)); //$NON-NLS-1$
    }
      
    // The capacity is exactly the final length, since the result always has totalSize characters.
    StringBuffer sb = new StringBuffer(totalSize);
    
    // On an exact fit the alignment value is not consulted.
    if (0 == numPadChars)
    {
      sb.append(str);  // No padding necessary
    }
    else if (alignment == CENTER_ALIGN)
    {
      // We can't just divide the remaining space by two, because if the amount
      // is odd, then we get 1/2 padding on each side.  We need the two sides to
      // total the number of padding characters we have
      int leftAlignChars = numPadChars / 2;
      // Example: 5 pad characters gives 2 and 2. Their sum, 4, is less than 5, so the left side
      // becomes 3 and the odd character goes left.
      int rightAlignChars = leftAlignChars;
      if (leftAlignChars + rightAlignChars > numPadChars)
      {
        --rightAlignChars;
      }
      else if (leftAlignChars + rightAlignChars < numPadChars)
      {
        ++leftAlignChars;
      }
      
      for (int x = 0; x < leftAlignChars; ++x)
      {
        sb.append(padChar);
      }  
      sb.append(str);
      for (int x = 0; x < rightAlignChars; ++x)
      {
        sb.append(padChar);
      }        
    }
    else
    {
      // Append string first if left alignment
      if (alignment == LEFT_ALIGN)
      {
        sb.append(str);
      }
      // Now add the padding
      for (int x = 0; x < numPadChars; ++x)
      {
        sb.append(padChar);
      }
      // For right alignment, append string after the padding
      if (alignment == RIGHT_ALIGN)
      {
        sb.append(str);
      }
    }
    this.alignedString = sb.toString();
  }
  
  
  public String getString()
  {
    return this.alignedString;
  }
  
  
  /**
   * @return the length of the aligned string, returning the full size that was 
   *   allotted for this string, not the length of the original string.
   */
  public int length()
  {
    // Always equals the totalSize given to the constructor.
    return this.alignedString.length();
  }
  
  /** 
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    return getString();
  }

}
