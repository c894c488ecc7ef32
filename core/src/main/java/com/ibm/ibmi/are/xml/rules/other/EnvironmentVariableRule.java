/*
 * Verifies one IBM i environment variable against a rule. The constructors normalize the rule's
 * settings. run reads the variable's value and CCSID from the system through IBMi.getAS400(),
 * tests the value with a Check built by Factory, and can also test the CCSID with a numeric equals
 * check. Every outcome goes to the plugin's reporter. A failed value test does not stop the CCSID
 * test, so one run can report both problems. A missing variable and any other exception both
 * return false, but they are reported in different ways.
 */
package com.ibm.ibmi.are.xml.rules.other;

import com.ibm.are.common.Utils;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.check.Factory;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.EnvironmentVariable;
import com.ibm.as400.access.ObjectDoesNotExistException;

import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

public class EnvironmentVariableRule extends Rule
{			
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
	"Copyright IBM Corp. 2009, 2010. All rights reserved. US Government Users Restricted " + 
	"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract " + 
	"with IBM Corp.";

	private String envName;
	private String expectedValue;
	/**
	 * Text of the expected CCSID, used only when checkCcsidFlag is "yes". It may be null, because
	 * the map constructor reads "ccsid" as optional.
	 */
	private String expectedCcsid;

	/**
	 * Lowercased in the constructor, so "YES" or "Yes" turns value checking on. Any other text,
	 * such as "true" or "no", makes run report the value without testing it.
	 */
	private String checkValueFlag;
	/**
	 * Check class handed to Factory.newCheck; it is "string" when the rule gives none.
	 */
	private String checkClass;
	private String checkType;

	private String checkCcsidFlag;
	private boolean matchCase;
	
	/**
	 * Builds the rule from a parsed rule map. The name, value, checkType and matchCase entries go
	 * through getRequiredItem. The ccsid, checkValue, checkClass and checkCcsid entries may be
	 * absent, and then they fall back to the defaults set in the other constructor.
	 */
	public EnvironmentVariableRule(Map ruleInfo) { 
		this(	
			new NullNodeInfo(
				ruleInfo
			),
			(String)getRequiredItem(ruleInfo, "name"),
			(String)getRequiredItem(ruleInfo, "value"),
			(String)ruleInfo.get("ccsid"),
            (String)ruleInfo.get("checkValue"),
            (String)ruleInfo.get("checkClass"),
            (String)getRequiredItem(ruleInfo, "checkType"),
            (String)ruleInfo.get("checkCcsid"),
            Utils.parseBoolean((String)getRequiredItem(ruleInfo, "matchCase"))
		);
	}

	public EnvironmentVariableRule(XmlNodeInfo nodeInfo, String envName, String envValue, String envCCSID
										, String doCheck, String checkClass, String checkType, String doCheckCCSID, boolean matchCase) 
	{ 
		super(nodeInfo); 		

		this.envName = envName;
		expectedValue = envValue;
		expectedCcsid = envCCSID;

		// A null value means value checking is on. For checkCcsidFlag below, a null value means
		// off, so the CCSID is compared only when the rule asks for it.
		this.checkValueFlag = null == doCheck ? "yes" : doCheck.toLowerCase(Locale.US);			
		this.checkClass = null == checkClass ? "string" : checkClass;
		this.checkType = checkType;

		this.checkCcsidFlag = null == doCheckCCSID ? "no" : doCheckCCSID.toLowerCase(Locale.US);				    
		this.matchCase = matchCase;
	}


	public boolean run(Plugin plugin) 
	{ 
	    
		plugin.getReporter().reportStepDetail( 
			new StringBuffer().append("Checking environment variable ").append(this.envName).toString()
		); 

		boolean result = true; 

		try 
		{ 
			EnvironmentVariable envVar = new EnvironmentVariable(IBMi.getAS400(), this.envName); 
			String actualValue = envVar.getValue(); 
			
			int actualCcsid = envVar.getCCSID();
			// With value checking off, the method returns here, before the CCSID block, so
			// checkCcsid has no effect in that case.
			if (false == this.checkValueFlag.equals("yes"))
			{
				plugin.getReporter().reportSubStep(
					new StringBuffer()
						.append("(no verification performed) OK: environment variable ")
						.append(this.envName)
						.append(" has a value of ")
						.append(actualValue)
						.append(" and CCSID ")
						.append(actualCcsid)
						.toString()
					);
				return true;
			}
			
			Check checkOperation;
			// The words "equal" and "notEqual" are matched ignoring case and mapped to the Factory
			// operation names "equals" and "doesNotEqual". Any other checkType is passed to
			// Factory exactly as written.
			if(checkType.equalsIgnoreCase("equal")){
				checkOperation = Factory.newCheck( this.checkClass, "equals", this.expectedValue, new java.lang.Boolean(matchCase) );	
			} else if (checkType.equalsIgnoreCase("notEqual")){
				checkOperation = Factory.newCheck( this.checkClass, "doesNotEqual", this.expectedValue, new java.lang.Boolean(matchCase) );
			} else{
				checkOperation = Factory.newCheck( this.checkClass, this.checkType, this.expectedValue, new java.lang.Boolean(matchCase) );
			}

			
    		if ( checkOperation.apply(actualValue) ) 
    		{ 
                String msg = new StringBuffer()
                                .append("OK: Environment variable ")
                                .append(this.envName).append(" value is ")
                                .append( Check.formatValue(actualValue)) 
                                .append(" which ")
                                .append(checkOperation.getOkDescription())
                                .append(" the expected value ") 
                                .append(checkOperation.formattedExpectedValue())
                                .toString(); 
        
    			plugin.getReporter().reportSubStep(msg); 
        } 
    		else 
    		{ 
                report(plugin, new StringBuffer()
                		.append("Environment variable ")
                		.append(this.envName)
                		.append(" does not match its expected value")
                        .toString()
                 )
                 .details( new StringBuffer()
                 		.append("Expected ")
                 		.append(this.envName)
                 		.append(" value to ")
    				    .append(checkOperation.getProblemDescription())
                 		.append(" ")
                 		.append(checkOperation.formattedExpectedValue())
                 		.toString()
                  )
                  .details( new StringBuffer()
                  		.append("Actual value for ")
                  		.append(this.envName)
                  		.append(" is ")
                  		.append( Check.formatValue(actualValue))
                  		.toString()
                   ); 
                 
    			// Only the result flag is cleared, so control still reaches the CCSID test below.
    			result = false; 
    	 }
       
		if (checkCcsidFlag.equals("yes"))
                {
			// The actual CCSID is boxed as an Integer for the numeric check. With expected "37"
			// and actual 37 it passes. With actual 500 it fails, and the details show both 37 and
			// 500.
			Check ccsidCheck = Factory.numericCheck( "equals", this.expectedCcsid);
	    		if ( ccsidCheck.apply( new Integer(actualCcsid) ) ) 
	    		{ 
                		String msg = new StringBuffer()
                                .append("OK: the CCSID for environment variable ")
                                .append(this.envName)
                                .append(" is ")
                                .append( Check.formatValue( new Integer( actualCcsid ) )) 
                                .append(" which ")
                                .append(ccsidCheck.getOkDescription())
                                .append(" the expected value ") 
                                .append(ccsidCheck.formattedExpectedValue())
                                .toString(); 
        
        		plugin.getReporter().reportSubStep(msg);
            	} 
    		else 
    		{ 
                	report
					(
                    	plugin, new StringBuffer()
                		.append("The CCSID for environment variable ")
                		.append(this.envName)
                		.append(" does not match its expected value")
                        .toString()
                 	)
				   	.details( new StringBuffer()
                 		.append("Expected the CCSID value to ")
    				    .append(ccsidCheck.getProblemDescription())
                 		.append(" ")
                 		.append(ccsidCheck.formattedExpectedValue())
                 		.toString()
                  )
                  .details( new StringBuffer()
                  		.append("Actual value for the CCSID is ")
                  		.append( Check.formatValue( new Integer( actualCcsid ) ))
                  		.toString()
                    ); 
                    
    			result = false; 
    	    	} 
  		} 
    }
		catch (ObjectDoesNotExistException e)
		{
			// An undefined variable is logged only at FINE and goes through report like a
			// mismatch, unlike the exceptions below, which become reporter warnings.
			plugin.getLogger().log(Level.FINE, e.getMessage(), e);
			report(plugin, new StringBuffer()
					.append("Environment variable ")
					.append(this.envName)
					.append(" does not exist, so it cannot be verified")
					.toString());
			result = false;
		}
		catch (Exception e) 
		{ 
			// Any other exception is logged at SEVERE with its stack trace and shown only as a
			// warning, but the rule still returns false.
			plugin.getLogger().log(Level.SEVERE, e.getMessage(), e); 

			plugin.getReporter().reportWarning( new StringBuffer()
					.append("Unable to verify environment variable ")
					.append(this.envName)
					.toString());
			result = false; 
		} 

		return result; 
	} 
}
