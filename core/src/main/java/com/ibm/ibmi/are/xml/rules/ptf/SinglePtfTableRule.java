/*
 * Builds and reports a table showing the status and IPL action of each PTF id in the list given to
 * the constructor, using the IBM i connection from IBMi.getAS400(). run walks the list in order
 * and creates one PTF object per id. It fills each row through PtfVerifier's mapping helpers. An
 * id whose lookup fails with a message containing CPF6602 gets a "does not exist" report line
 * instead of a row. Any other failure stops the whole table, is logged and reported as an error,
 * and makes run return false.
 */
package com.ibm.ibmi.are.xml.rules.ptf;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.report.Table;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.PTF;
import com.ibm.ibmi.are.plugin.PtfVerifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

public class SinglePtfTableRule extends Rule {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1, 5770-SS1 " +
                                            "Copyright IBM Corp. 2008, 2010. All rights reserved. " +
                                            "US Government Users Restricted Rights - Use, duplication or disclosure " +
                                            "restricted by GSA ADP Schedule Contract with IBM Corp.";

    
    /**
     * These headers are also the keys passed to Row.setValue, so the index used in addColumn must
     * match the one used in setValue.
     */
    protected static final String[] COLUMN_NAMES = new String[] {  "PTF",
                                                                   "Status",
                                                                   "IPL Action" };

    
    /**
     * The list is iterated only when run is called; if it is null, iterator() throws and the outer
     * catch makes run return false.
     */
    protected ArrayList ptfsToList = null;

    
    public SinglePtfTableRule(XmlNodeInfo nodeInfo, ArrayList ptfList) {
        super( nodeInfo );
        
        ptfsToList = ptfList;
    }

    
    public boolean run(Plugin plugin) {
        
        try {
            // get the IBMi connection
            AS400 i5 = IBMi.getAS400();

            //
            // Build a table with the status and IPL action of each listed PTF.
            //
            Table ptfTable = new Table();
            ptfTable.addColumn( COLUMN_NAMES[0], new Table.FixedColumnFormatInfo( 15, Table.LEFT_ALIGN ) );
            ptfTable.addColumn( COLUMN_NAMES[1], new Table.FixedColumnFormatInfo( 30, Table.LEFT_ALIGN ) );
            ptfTable.addColumn( COLUMN_NAMES[2], new Table.FixedColumnFormatInfo( 15, Table.LEFT_ALIGN ) );

            Iterator         myIter = ptfsToList.iterator();
            
            while ( myIter.hasNext() ) {
                // Each element is cast to String; a non-string element throws ClassCastException,
                // which the outer handler catches.
                String one = (String) myIter.next();

                // Get the PTF object.
                PTF onePtf = new PTF( i5, one );
                try {
                    
                    // The row is added only after all three values are set, so a PTF whose lookup
                    // throws leaves no partial row in the table.
                    final Table.Row oneRow = ptfTable.newRow();

                    oneRow.setValue(COLUMN_NAMES[0], one );
                    oneRow.setValue(COLUMN_NAMES[1], PtfVerifier.mapStatusToString(onePtf) );
                    oneRow.setValue(COLUMN_NAMES[2], PtfVerifier.mapIplActionToString(onePtf) );

                    ptfTable.addRow( oneRow );
                }
                catch(AS400Exception as4e) {
                    String msg = as4e.getMessage();
                    // Only this message id is tolerated; any other AS400Exception is rethrown and
                    // ends the whole run.
                    if ( msg.indexOf("CPF6602") != -1 ) {
                        report(plugin, "PTF "+one+" does not exist on the system");
                    }
                    else {
                        throw as4e;
                    }
                }
            }

            plugin.getReporter().reportStepDetail(ptfTable.render(8));

            // Returns true even when some PTFs were reported missing.
            return true;
        }
        catch(Exception e) {
            plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
            plugin.getReporter().reportError("Error while retrieving group PTF information.  Error was: " + e.getMessage());
        }

        // Something went wrong...
        return false;
    }
}
