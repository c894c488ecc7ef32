/*
 * Runs one SQL query on the connection held by a DbConfigRule and lets a list of sub-rules, such
 * as CountRule and FieldRule, examine the rows. Sub-rules are added with addCheckItems before run.
 * run opens a scrollable, read-only statement, optionally writes the whole result to the report as
 * a text table, then runs each sub-rule, which reads the set through getResultSet. Afterwards the
 * set and the statement are closed and resultSet is set back to null. Static helpers turn database
 * values into text, showing byte arrays in hexadecimal, and the nested TextTable lays rows out in
 * padded columns.
 */
package com.ibm.are.xml.rules.sql;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class SqlRule extends Rule 
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * SQL statement to execute 
     */
    protected String sqlStatement;
    
    /**
     * Whether the query result is written to the report 
     */
    protected boolean logResult;

    
    /**
     * Sub rules for verifying the execution result of the sql statement 
     */
    protected List subRules = new ArrayList();


    /**
     * This is set only while run executes, so sub-rules can read it through getResultSet during
     * doRules; before and after a run it is null.
     */
    protected ResultSet resultSet;
    
    protected DbConfigRule dbConfig;

    /**
     * Lazily filled cache of the byte array class, used by convertDBFieldToString.
     */
    static Class byteArrayClass;

    /**
     * Constructor.
     */
    public SqlRule(XmlNodeInfo nodeInfo, String sqlStatement, boolean logResult, DbConfigRule dbConfig) 
    {
        super(nodeInfo);
        this.sqlStatement = sqlStatement;
        this.logResult = logResult;
        this.dbConfig = dbConfig;
    }
    
    public boolean run(Plugin plugin)
    {
        Connection conn = dbConfig.getDBConnection();
        if(conn == null)
        {
            report(plugin, "Unable to create database connection");
            return false;
        }

        Statement stmt = null;
        try
        {
            // A scroll-insensitive cursor lets logResult walk every row, after which sub-rules can
            // rewind with beforeFirst or jump with last over the same set.
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, 
                                        ResultSet.CONCUR_READ_ONLY,
                                        ResultSet.CLOSE_CURSORS_AT_COMMIT);
            stmt.setFetchSize(1000);
        
            resultSet = stmt.executeQuery(sqlStatement);
            logResult(plugin);
            doRules(plugin, resultSet);
        }
        catch (SQLException e)
        {
            plugin.getLogger().logp(Level.WARNING, this.getClass().getName(), "run", "", e);
            report(plugin, "Error verifying SQL result. Exception=" + e);
        }
        finally
        {
            if(resultSet != null)
            {
                // Errors from closing the result set are ignored, so the statement below is still
                // closed.
                try 
                {
                    resultSet.close();
                }
                catch (Exception e) {}
                resultSet = null;
            }
            if(stmt != null)
                try {stmt.close();} catch (Exception e) {}
        }
        return false;
    }
    
    private void doRules(Plugin plugin, ResultSet result)
    {
        // Sub-rules run in the order they were added. Each call is guarded by a catch of
        // Throwable, so one failing check is reported and the rest still run.
        for (int i = 0; i < subRules.size(); i++)
        {
            Rule item = (Rule) subRules.get(i);
            
            String checkName =  
                XmlUtils.getItemFromNode(item.getNodeInfo().getNode(), "description", "(UNSPECIFIED)");
            plugin.getReporter().reportStepDetail("Performing SQL check: " + checkName);
            try
            {
                item.run(plugin);
            }
            catch (Throwable t)
            {
                plugin.getLogger().logp(Level.SEVERE, this.getClass().getName(), "doRules", "", t);
                report(plugin, "Check failed: " + checkName + ". Check log for details.");
            }
        }
    }

    public void addCheckItems(List rules)
    {
        subRules.addAll(rules);
    }
    
    public ResultSet getResultSet()
    {
        return this.resultSet;
    }
    
    private void logResult(Plugin plugin)
    {
        if(!logResult)
            return;
        
        try
        {
            ResultSetMetaData meta = resultSet.getMetaData();
            int columnCnt = meta.getColumnCount();
            String[] columnNames = new String[columnCnt];
            // JDBC columns are 1-based, hence i+1. Labels are used, so column aliases appear as
            // headers.
            for(int i = 0; i < columnCnt; i++)
                columnNames[i] = meta.getColumnLabel(i+1);
            
            TextTable tt = new TextTable(columnNames);
            
            // This loop leaves the cursor after the last row, which is why the sub-rules
            // reposition it before reading.
            while(resultSet.next())
            {
                String[] data = new String[columnNames.length];
                for(int i = 0; i < columnCnt; i++)
                    data[i] = convertDBFieldToString(resultSet.getObject(i+1));
                tt.addRow(data);
            }
            
            // Table rows are indented by 8 spaces beneath the statement text.
            plugin.getReporter().reportStepDetail("Executing SQL: " + sqlStatement
                                                  + System.getProperty("line.separator", "\n")
                                                  + tt.getText(8));
        }
        catch (SQLException e)
        {
            // A failure here only prints a stack trace; run still goes on to the sub-rules.
            e.printStackTrace();
        }
    }

    
    
    /**
     * Converts a field from a database into a String. Byte arrays get converted
     * into hex streams.
     */
    public static String convertDBFieldToString(Object o) 
    {
        // Byte arrays are recognised by comparing class names with the cached byte array class.
        // Null falls through to String.valueOf, which gives "null".
        if (o != null && 
            o.getClass().getName().equals( ((byteArrayClass==null) ? 
                                           (byteArrayClass = classForName("[B")) :
                                           byteArrayClass).getName())) {
            
            byte[] buf = (byte[]) o;
            return bytesToHexa(buf);
        }
        return String.valueOf(o);
    }


    /**
     * Converts an array of bytes into a string, converting to
     * hexadecimal.
     */
    public static String bytesToHexa(byte[] buf) {
        // The capacity covers two hex digits per byte plus the "0x" prefix.
        StringBuffer sb = new StringBuffer(2 + buf.length * 2);
        sb.append("0x");
        for (int i = 0; i < buf.length; i++) {
            int n = buf[i];
            // Java bytes are signed, so -1 becomes 255. With a leading zero added below 16, the
            // bytes 10 and -1 give "0x0aff".
            if (n < 0)
                n += 256;

            String s = Integer.toHexString(n);
            if (n < 16)
                sb.append('0');

            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Loads a class by name, reporting a missing class as NoClassDefFoundError.
     */
    static Class classForName(String className) 
    {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // The checked exception is rewrapped as an unchecked error with the original as
                // its cause, so callers need no throws clause.
                throw (NoClassDefFoundError) 
                    new NoClassDefFoundError().initCause(e);
            }
        } finally {}
    }

    /**
     * Model of a table whose contents will be rendered in text. Table
     * headers and their rows of data are stored by this class, and
     * are rendered as aligned columns of text via the getText()
     * method.
     */
    public static final class TextTable
    {
        public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

        /**
         * Each width is the longest trimmed cell seen in that column, header included, plus one,
         * which leaves at least one space between columns.
         */
        private int[] columnWidth;
        private boolean autoTrim;
        private List rows = new ArrayList();

        public TextTable(String[] columnNames, boolean autoTrim) {
            columnWidth = new int[columnNames.length];
            this.autoTrim = autoTrim;
            // The header becomes row 0, which getText prints separately from the data rows.
            addRow(columnNames);
        }

        public TextTable(String[] columnNames) {
            this(columnNames, true);
        }

        public void addRow(String[] rowText) {
            for (int i = 0; i < rowText.length; i++) {
                // Trimming changes the caller's array in place, and that same array is what gets
                // stored.
                if (autoTrim) rowText[i] = rowText[i].trim();
                String cell = rowText[i];
                // Widths only grow. For example, a column headed "ID" with values "7" and "1234"
                // ends at width 5.
                if (cell.length() + 1 > columnWidth[i])
                    columnWidth[i] = cell.length() + 1;
            }
            rows.add(rowText);
        }

        public String getText(int indentation) {
            StringWriter sw = new StringWriter();
            PrintWriter out = new PrintWriter(sw);

            // The sum of all column widths sets the length of every border line. Headers "ID" and
            // "NAME" with short values give 3 + 5 = 8.
            int totalWidth = 0;
            for (int i = 0; i < columnWidth.length; i++)
                totalWidth += columnWidth[i];

            String indent = repeatString(' ', indentation);

            String[] columnNames = (String[]) rows.get(0);

            // show top border and column names
            out.print(indent);
            out.println(repeatString('=', totalWidth));

            out.print(indent);
            for (int i = 0; i < columnNames.length; i++)
                out.print(alignString(columnNames[i], columnWidth[i]));
            out.println();

            // show separator below column names
            out.print(indent);
            out.println(repeatString('-', totalWidth));

            // show table contents, minus columnNames
            for (int row = 1; row < rows.size(); row++) {
                String[] rowText = (String[]) rows.get(row);
                out.print(indent);

                for (int i = 0; i < rowText.length; i++)
                    out.print(alignString(rowText[i], columnWidth[i]));
                out.println();
            }

            // show bottom border
            out.print(indent);
            out.println(repeatString('-', totalWidth));

            out.close();
            return sw.toString();
        }

        public static String repeatString(char c, int n) {
            StringBuffer sb = new StringBuffer(n);
            for (int i = 0; i < n; i++)
                sb.append(c);
            return sb.toString();
        }

        public static String alignString(String s, int width) {
            // Truncation happens only when the width is smaller than the text. Cells added through
            // addRow always fit, because each width is at least their length plus one.
            if (s.length() > width)
                return s.substring(0, width);

            String space = repeatString(' ', width - s.length());
            return s + space;
        }
    }
}
