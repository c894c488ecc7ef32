/*
 * Fails a rule when a configured port range overlaps any port restriction stored in the PORTS
 * member of QUSRSYS/QATOCPORT. The nested PortRestrictions class loads those restrictions once
 * into a static list shared by all instances. run asks it whether the rule's range overlaps any
 * stored range. Loading happens lazily on the first check, so a read error surfaces inside run,
 * where it is logged and reported as a failure.
 */
package com.ibm.ibmi.are.xml.rules.other;

import com.ibm.are.common.StringList;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.ibmi.are.platform.PhysicalFileReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class PortRestrictionIBMiRule extends Rule
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
		"Copyright IBM Corp. 2008, 2009. All rights reserved. US Government Users Restricted " + 
		"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract " + 
		"with IBM Corp.";
	protected static class PortRestrictions 
	{
		public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
			"Copyright IBM Corp. 2008, 2009. All rights reserved. US Government Users Restricted " + 
			"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract " + 
			"with IBM Corp.";
		/**
		 * Each element is an int pair {lower, upper}. The list stays null until a load completes,
		 * and once set it is never reloaded, so restrictions added on the system afterwards are
		 * not seen.
		 */
		private static List restrictions;

		PortRestrictions(){}

		private static boolean isRestricted(int lowerBound, int upperBound) throws Exception {
	    	loadRestrictions();
	    	for (int i=0; i<restrictions.size(); i++) {
	    		int[] restriction = (int[])restrictions.get(i);
	    		// Two closed ranges overlap when each starts no later than the other ends. A rule
	    		// of [5000, 5010] against a restriction of [5005, 6000] gives 5000 <= 6000 and
	    		// 5010 >= 5005, so the result is true. Against [5011, 6000], the second test, 5010
	    		// >= 5011, fails.
	    		if ( lowerBound <= restriction[1] &&
	    			 upperBound >= restriction[0]) {
	    			return true;
	    		}
	    	}
	    	return false;
	    }
	    
	    /**
	     * Synchronized so that concurrent first calls load only once. The list is assigned only
	     * after every row is read, so an exception leaves restrictions null and the next call
	     * tries again.
	     */
	    private static synchronized void loadRestrictions() throws Exception {
	    	if (restrictions != null) {
	    		return;
	    	}
	    	List loaded = new ArrayList(); 
	    	PhysicalFileReader myReader = new PhysicalFileReader(IBMi.getAS400(), "QUSRSYS", "QATOCPORT", "PORTS");
	        myReader.addFieldsToRetrieve(new StringList(myReader.getFieldNames()));
	        HashMap[] resultSet = myReader.getRecords();
	        // As in the host table rule, the element at index 0 is not read.
	        for (int idx = 1; idx < resultSet.length; idx++) {
	        	// A port text that is not a decimal number throws NumberFormatException, which
	        	// aborts the whole load.
	        	int lowerPort = Integer.parseInt((String)resultSet[idx].get("LOWERPORT"), 10);
	        	int upperPort = Integer.parseInt((String)resultSet[idx].get("UPPERPORT"), 10);
	        	// Rows with a negative lower port, or with a lower port above the upper port, are
	        	// dropped rather than stored.
	        	if (lowerPort >= 0 && lowerPort <= upperPort) {
	        		loaded.add(new int[] { lowerPort, upperPort });
	        	}
	        }
	        restrictions = loaded;
	    }
	}

	protected int lowerBound;
	protected int upperBound;

	public PortRestrictionIBMiRule(Map ruleInfo) { 
		this(	
			new NullNodeInfo(
				ruleInfo
			),
			(String)getRequiredItem(ruleInfo, "lowerBound"),
			(String)getRequiredItem(ruleInfo, "upperBound") 
		);
	}

	public PortRestrictionIBMiRule(XmlNodeInfo nodeInfo, String lowerBound, String upperBound) { 
		super(nodeInfo); 
		// A bound that is not a decimal integer makes the constructor throw NumberFormatException
		// before run is ever reached.
		this.lowerBound = Integer.parseInt(lowerBound, 10);
		this.upperBound = Integer.parseInt(upperBound, 10);
	}

	public boolean run(Plugin plugin) {
		plugin.getReporter().reportStep( 
			new StringBuffer().append("Checking if port range [").append(this.lowerBound).
			append(", ").append(this.upperBound).append("] is restricted").toString()); 
		
		try {
		    boolean hasConflict = PortRestrictions.isRestricted(this.lowerBound, this.upperBound);
			if (hasConflict) {
				report(plugin, new StringBuffer().append("A port restriction exists in CFGTCP option 4 that " +
						"includes ports in the range ").append(lowerBound).append(" to ").
						append(upperBound).toString());
				return false;
			} else {
				plugin.getReporter().reportStepDetail("OK: No conflicting port restrictions were found.");
				return true;
			}
			

		} catch (Exception e) {
			plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
			report(plugin, new StringBuffer().append("Error while verifying port restrictions: ")
					.append(e.getMessage()).toString());
			return false;
		}
	}
}
