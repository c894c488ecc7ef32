package com.ibm.are.report;

import com.ibm.are.common.AlignableString;
import com.ibm.are.core.AreCore;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * This class is used to construct an internal representation of a simple two
 * dimensional table.
 * 
 */
public class Table {
  
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or " +
      "disclosure restricted by GSA ADP Schedule Contract with IBM " +
      "Corp."; //$NON-NLS-1$

  /** Constant used to indicate left alignment. */
  public static final int LEFT_ALIGN = 1;

  /** Constant used to indicate center alignment. */
  public static final int CENTER_ALIGN = 3;

  /** Constant used to indicate right alignment. */
  public static final int RIGHT_ALIGN = 2;
    
  /**
   * This class contains the basic column information, such as column name,
   * default width, etc. It also contains a method that is used to format data
   * according to the type of column defined.
   */
  public static abstract class ColumnFormatInfo {
	  public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or " +
      "disclosure restricted by GSA ADP Schedule Contract with IBM " +
      "Corp."; //$NON-NLS-1$
    
    /**
     * Default width of the padding added after each cell.
     */
    protected static final int DEFAULT_CELL_PADDING = 2;
    private int width, alignment, padding;
   
    /**
     * Constructor to set the basic column format information.
     * 
     */
    public ColumnFormatInfo(int width, int alignment) {
      this(width, alignment, DEFAULT_CELL_PADDING);
    }

    /**
     * Constructor to set the basic column format information.
     * 
     */
    public ColumnFormatInfo(int width, int alignment, int padding) {
      this.width = width;
      this.alignment = alignment;
      this.padding = padding;
    }

    /**
     * Returns the column width.
     * 
     */
    public int getWidth() {
      return width;
    }

    /**
     * Set the column width.
     * 
     */
    public void setWidth(int width) {
      this.width = width;
    }

    /**
     * Returns the alignment for this column.
     * 
     */
    public int getAlignment() {
      return alignment;
    }

    /**
     * Set the column alignment.
     * 
     */
    public void setAlignment(int alignment) {
      this.alignment = alignment;
    }

    /**
     * Returns the number of spaces added after each cell for this column.
     * 
     */
    public int getCellPadding() {
      return padding;
    }

    /**
     * Set the number of spaces added after each cell for this column.
     * 
     */
    public void setCellPadding(int padding) {
      this.padding = padding;
    }

    /**
     * Returns the properly formatted string for this column based on type of column defined.
     * 
     */
    abstract public String render(String cellValue);
  }


  /**
   * This class represents a column that has a fixed width.
   */
  public static class FixedColumnFormatInfo extends ColumnFormatInfo {
    
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or " +
      "disclosure restricted by GSA ADP Schedule Contract with IBM " +
      "Corp."; //$NON-NLS-1$
    
    /**
     * Creates and initialize the fixed column information.
     * 
     */
    public FixedColumnFormatInfo(int width, int alignment) {
      this(width, alignment, DEFAULT_CELL_PADDING);
    }

    /**
     * Creates and initialize the fixed column information.
     * 
     */
    public FixedColumnFormatInfo(int width, int alignment, int padding) {
      super(width, alignment, padding);
    }

    /**
     * Returns the properly formatted string for this column based on type of column defined.
     * 
     */
    public String render(String cellValue) {
      // The value is aligned within the column width, then followed by padding of getCellPadding()
      // width.
      String finalStr = new AlignableString(cellValue, getWidth(), getAlignment()).getString();
      String padStr = new AlignableString("", getCellPadding(), LEFT_ALIGN).getString(); //$NON-NLS-1$
      return finalStr + padStr;
    }
  }

  /**
   * This class represents a column that will change size depending on data in it.
   */
  public static class VariableColumnFormatInfo extends ColumnFormatInfo {
    
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or " +
      "disclosure restricted by GSA ADP Schedule Contract with IBM " +
      "Corp."; //$NON-NLS-1$
    
    /**
     * Creates and initialize the variable column information.
     * 
     */
    public VariableColumnFormatInfo(int minWidth, int alignment) {
      this(minWidth, alignment, DEFAULT_CELL_PADDING);
    }

    /**
     * Creates and initialize the variable column information.
     * 
     */
    public VariableColumnFormatInfo(int minWidth, int alignment, int padding) {
      super(minWidth, alignment, padding);
    }

    /**
     * Returns the properly formatted string for this column based on type of column defined.
     * 
     */
    public String render(String cellValue) {
      String finalStr;
      // Only values shorter than the width are aligned. Longer values are written whole and push
      // later cells right. For example, width 5 with "abcdefg" gives 7 chars plus 2 padding = 9.
      if (cellValue.length() < getWidth()) {
        finalStr = new AlignableString(cellValue, getWidth(), getAlignment()).getString();
      }
      else {
        finalStr = cellValue;
      }
      String padStr = new AlignableString("", getCellPadding(), LEFT_ALIGN).getString(); //$NON-NLS-1$
      return finalStr + padStr;
    }
  }

  /**
   * This class represents a row of data that are displayed under each column.
   */
  public class Row {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or " +
      "disclosure restricted by GSA ADP Schedule Contract with IBM " +
      "Corp."; //$NON-NLS-1$
    
    private HashMap cellValues;

    /**
     * Creates a new row for the given number of columns.
     * 
     */
    Row(int numCells) {
      // For speed, set initial capacity to about twice what we
      // really need.  We don't want to resize the hash map in the middle
      //  of operation if we can avoid it.
      cellValues = new HashMap(numCells * 2);
    }

    /**
     * Returns the value of the column specified with the column name.
     * 
     */
    public String getValue(String columnName) {
      // Keys are upper-cased with Locale.US, so "Name" and "NAME" share one cell and the casing
      // does not depend on the default locale. A missing cell reads as "".
      Object value = cellValues.get(columnName.toUpperCase(Locale.US));
      return null == value ? "" : value.toString(); //$NON-NLS-1$
    }

    /**
     * Sets the cell data for a column given the column name.
     * 
     */
    public void setValue(String columnName, Object cellValue) {
      // null is stored as "", so getValue never returns null.
      cellValues.put(columnName.toUpperCase(Locale.US), null == cellValue ? "" : cellValue); //$NON-NLS-1$
    }

    /**
     * Sets the cell data for a column given the column index.
     * 
     */
    public void setValue(int columnIndex, Object cellValue) {
      // The index is resolved through the column order. An index at or past the column count
      // throws IllegalArgumentException.
      setValue(getColumnName(columnIndex), cellValue);
    }
  }

  /**
   * The line separator for this environment.
   */
  final static String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$

  /**
   * Column names and their formatting info. We use a LinkedHashMap so we can preserve order and still efficiently
   * get names and info. We have to preserve order so the columns appear in the right order when rendered.
   */
  protected LinkedHashMap columns;

  /**
   * The rows which make up this table.
   */
  protected ArrayList rows;

  /**
   * Constructs a table of data.
   */
  public Table() {
    columns = new LinkedHashMap();
    rows = new ArrayList();
  }

  /**
   * Returns an iterator for the list of columns defined.
   * 
   */
  public Iterator getColumnNames() {
    return columns.keySet().iterator();
  }

  /**
   * Returns the name of the column with the given index.
   * 
   */
  public String getColumnName(int index) {

    // Negative indexes pass this check, never match in the loop, and end in the RuntimeException
    // below.
    if (index >= columns.size())
      throw new IllegalArgumentException("Column index out of range.");
    
    // This is pretty inefficient but for reasonable number of columns shouldn't be too slow.
    Iterator i = getColumnNames();
    int n = 0;
    while (i.hasNext()) {
      String name = (String) i.next();
      if (n++ == index) {
        return name;
      }
    }
  
    // Should never get here for a valid index.
    throw new RuntimeException("Should never reach here");
  }

  /**
   * Adds a new column to the table with the specified column name.
   * 
   */
  public void addColumn(String name, ColumnFormatInfo formatInfo) {
    // Re-adding an existing name replaces its format but keeps its original position. Names are
    // case-sensitive here, yet rows upper-case them, so "Name" and "NAME" become two columns that
    // show the same cell value.
    columns.put(name, formatInfo);
  }

  /**
   * Returns an iterator which will iterate through all rows which makes up the table.
   * 
   */
  public Iterator getRows() {
    return rows.listIterator();
  }

  /**
   * Creates a new row based on the columns specified for this table.
   * 
   */
  public Row newRow() {
    // The column count only sizes the map. Columns added after the row is created can still be
    // set.
    return new Row(columns.size());
  }

  /**
   * Adds the provided row into the rows already created for this table.
   * 
   */
  public void addRow(Row newRow) {

    rows.add(newRow);

  }

  /**
   * Renders (Converts) the table contents to a properly formatted string.
   * 
   */
  public String render() {
    // No indentation.
    return render(0);
  }

  /**
   * Renders (Converts) the table contents to a properly formatted string.
   * 
   */
  public String render(int indentation) {
    // Layout: lineSep, indent, headings, lineSep, indent, dashes, then lineSep, indent and cells
    // for each row, then a final lineSep.
    StringBuffer sb = new StringBuffer(512);

    // Create a blank string to use for indentation.
    String indentStr = new AlignableString("", indentation, LEFT_ALIGN).getString(); //$NON-NLS-1$

    // Place headings into the buffer
    sb.append(lineSep);
    sb.append(indentStr);

    // This is a no-op, so the configured widths are used as given. A variable column's dash line
    // does not grow to fit long values.
    adjustColumnWidth();

    Iterator myIter = getColumnNames();
    while (myIter.hasNext()) {

      // myIter.next() better be a string!
      String oneColumn = (String) myIter.next();

      try {

        ColumnFormatInfo formatInfo = (ColumnFormatInfo) columns.get(oneColumn);

        // Headings go through the same column format as the data, so headings and cells share
        // alignment and padding.
        String finalStr = formatInfo.render(oneColumn);
        sb.append(finalStr);

      }
      catch (IllegalArgumentException iae) {
        // A failing cell is reported on stdout and left out of the line, so the cells after it
        // shift left.
        PrintWriter pw = AreCore.get().environment().streams().stdout();
        pw.println("column name was (" + oneColumn + ")");
        iae.printStackTrace(pw);
      }

    }

    sb.append(lineSep);
    sb.append(indentStr);

    // Place dashes below headings to starting a data row.
    myIter = getColumnNames();
    while (myIter.hasNext()) {

      // myIter.next() better be a string!
      String oneColumn = (String) myIter.next();

      ColumnFormatInfo formatInfo = (ColumnFormatInfo) columns.get(oneColumn);
      // The dashes span getWidth() only, not the wider text a variable column may print.
      AlignableString finalStr = new AlignableString("", formatInfo.getWidth(), LEFT_ALIGN, '-' //$NON-NLS-1$
      );
      String padStr = new AlignableString("", formatInfo.getCellPadding(), LEFT_ALIGN).getString(); //$NON-NLS-1$

      // Appended as an object, so its toString() supplies the text, unlike the other cells, which
      // use getString().
      sb.append(finalStr);
      sb.append(padStr);
    }

    // Place data into buffer
    myIter = rows.listIterator();
    while (myIter.hasNext()) {
      sb.append(lineSep);
      sb.append(indentStr);

      Row oneRow = (Row) myIter.next();

      Iterator columnIter = getColumnNames();

      while (columnIter.hasNext()) {

        String currentColumnName = (String) columnIter.next();

        try {

          ColumnFormatInfo formatInfo = (ColumnFormatInfo) columns.get(currentColumnName);

          // A row with no value for this column renders an empty, aligned cell.
          String columnValue = oneRow.getValue(currentColumnName);

          // Justify column value and add it to the buffer
          String finalStr = formatInfo.render(columnValue);
          sb.append(finalStr);
        }
        catch (IllegalArgumentException iae) {
          PrintWriter pw = AreCore.get().environment().streams().stdout();
          pw.println("column name was (" + currentColumnName + ")");
          pw.println("column value was (" + oneRow.getValue(currentColumnName) + ")");
          iae.printStackTrace(pw);
        }
      }
    }

    sb.append(lineSep);

    // Return the formatted result
    return sb.toString();
  }

  /**
   * Hook for adjusting column widths before rendering; currently leaves them unchanged.
   * 
   */
  private void adjustColumnWidth() {
  }
}
