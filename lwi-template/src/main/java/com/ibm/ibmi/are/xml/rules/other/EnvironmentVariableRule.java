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

/**
 * Implements the verification for an environment variable.
 * 
 * The value of the variable is compared against an expected value, and its
 * CCSID can optionally be compared against an expected CCSID.
 */
public class EnvironmentVariableRule extends Rule
{
    public static final String COPYRIGHT = 
    	"Licensed Materials - Property of Sample Vendor, " +
        "5722-SS1, 5761-SS1 " +
        "Copyright Sample Vendor 2009, 2010. All rights reserved. " +
        "US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by GSA ADP Schedule " +
        "Contract with Sample Vendor.";    
    

    private String envName;

    private String expectedValue;

    private String expectedCcsid;

    private String checkValueFlag;

    private String checkClass;

    private String checkType;

    private String checkCcsidFlag;

    private boolean matchCase;

    
    /**
     * The name, value, checkType and matchCase entries are required and throw RuleApiException
     * when absent. The ccsid, checkValue, checkClass and checkCcsid entries are optional and may
     * be null.
     */
    public EnvironmentVariableRule(Map ruleInfo)
    {
	this(new NullNodeInfo(ruleInfo), (String) Rule.getRequiredItem(
		ruleInfo, "name"), (String) Rule.getRequiredItem(ruleInfo,
		"value"), (String) ruleInfo.get("ccsid"), (String) ruleInfo
		.get("checkValue"), (String) ruleInfo.get("checkClass"),
		(String) Rule.getRequiredItem(ruleInfo, "checkType"),
		(String) ruleInfo.get("checkCcsid"), Utils
			.parseBoolean((String) Rule.getRequiredItem(ruleInfo,
				"matchCase")));
    }

    /**
     * @param nodeInfo node info for this rule
     * @param envName name of the environment variable
     * @param envValue expected value
     * @param envCCSID expected CCSID
     * @param doCheck whether the value is verified (defaults to yes)
     * @param checkClass check class (defaults to string)
     * @param checkType check type
     * @param doCheckCCSID whether the CCSID is verified (defaults to no)
     * @param matchCase whether the value comparison is case sensitive
     */
    public EnvironmentVariableRule(XmlNodeInfo nodeInfo, String envName,
	    String envValue, String envCCSID, String doCheck, String checkClass,
	    String checkType, String doCheckCCSID, boolean matchCase)
    {
	super(nodeInfo);

	this.envName = envName;
	this.expectedValue = envValue;
	this.expectedCcsid = envCCSID;
	// Lowercasing with Locale.US makes "YES" or "Yes" match equals("yes") in run() whatever the
	// default locale is. Any other text disables the value check, and the CCSID flag defaults to
	// "no".
	this.checkValueFlag = (null == doCheck ? "yes" : doCheck
		.toLowerCase(Locale.US));
	this.checkClass = (null == checkClass ? "string" : checkClass);
	this.checkType = checkType;
	this.checkCcsidFlag = (null == doCheckCCSID ? "no" : doCheckCCSID
		.toLowerCase(Locale.US));
	this.matchCase = matchCase;
    }

    public boolean run(Plugin plugin)
    {
	plugin.getReporter().reportStepDetail(
		"Checking environment variable " + this.envName);

	boolean result = true;

	try
	{
	    // The value and CCSID are read before the flags are tested, so a missing variable is
	    // reported as a failure even when value verification is turned off.
	    EnvironmentVariable envVar = new EnvironmentVariable(IBMi.getAS400(),
		    this.envName);

	    String actualValue = envVar.getValue();
	    int actualCcsid = envVar.getCCSID();

	    // determine if we are going to verify the value of the env. variable
	    if (false == checkValueFlag.equals("yes"))
	    {
		plugin.getReporter().reportSubStep(
			"(no verification performed) OK: environment variable "
				+ this.envName + " has a value of "
				+ actualValue + " and CCSID " + actualCcsid);
		// This returns before the CCSID step, so when value checking is off the CCSID is not
		// verified even if checkCcsid is "yes".
		return true;
	    }

	    Check checkOperation = null;

	    // The rule-level names "equal" and "notEqual" are matched in any case and mapped to the
	    // factory names "equals" and "doesNotEqual". Any other type is passed through unchanged.
	    if (checkType.equalsIgnoreCase("equal"))
	    {
		checkOperation = Factory.newCheck(
			checkClass, "equals", expectedValue, new Boolean(
				matchCase));
	    }
	    else if (checkType.equalsIgnoreCase("notEqual"))
	    {
		checkOperation = Factory.newCheck(checkClass,
			"doesNotEqual", expectedValue, new Boolean(
				matchCase));
	    }
	    else
	    {
		checkOperation = Factory.newCheck(checkClass, checkType,
			expectedValue, new Boolean(matchCase));
	    }

	    if (checkOperation.apply(actualValue))
	    {
		String msg = "OK: Environment variable " + this.envName + " value is "
			+ Check.formatValue(actualValue) + " which "
			+ checkOperation.getOkDescription()
			+ " the expected value "
			+ checkOperation.formattedExpectedValue();

		plugin.getReporter().reportSubStep(msg);
	    }
	    else
	    {
		    report(plugin, "Environment variable "
			    + this.envName
			    + " does not match its expected value")
						.details("Expected " + this.envName + " value to "
								+ checkOperation.getProblemDescription() + " "
								+ checkOperation.formattedExpectedValue())
								.details("Actual value for " + this.envName + " is "
										+ Check.formatValue(actualValue));

		// A value mismatch does not return early, so the CCSID check still runs and both problems
		// can be reported in one run.
		result = false;
	    }

	    if (this.checkCcsidFlag.equals("yes"))
	    {
		Check ccsidCheck = Factory.numericCheck("equals",
			this.expectedCcsid);

		// Since other numeric checks are used, be sure to use
		// the appropriate numeric value instance here
		if (ccsidCheck.apply(new Integer(actualCcsid)))
		{
		    // And the values match.....
		    String msg = "OK: the CCSID for environment variable "
			    + this.envName + " is "
			    + Check.formatValue(new Integer(actualCcsid))
			    + " which "
			    + ccsidCheck.getOkDescription()
			    + " the expected value "
			    + ccsidCheck.formattedExpectedValue();
		    
		    plugin.getReporter().reportSubStep(msg);
		}
		else
		{
		    report(plugin, "The CCSID for environment variable "
			    + this.envName
			    + " does not match its expected value")
						.details("Expected the CCSID value to "
								+ ccsidCheck.getProblemDescription()
								+ " " + ccsidCheck.formattedExpectedValue()).details(
										"Actual value for the CCSID is "
										+ Check.formatValue(new Integer(
												actualCcsid)));

		    result = false;
		}
	    }
	}
	catch (ObjectDoesNotExistException e)
	{
	    // A variable that does not exist is an expected outcome. It is logged only at FINE and
	    // reported as a problem at the rule's error level.
	    plugin.getLogger().log(Level.FINE, e.getMessage(), e);
	    report(plugin, "Environment variable " + this.envName
		    + " does not exist, so it cannot be verified");

	    result = false;
	}
	catch (Exception e)
	{
	    // Any other failure, for example connection or authority errors, is logged as SEVERE and
	    // surfaces only as a warning, but the rule still fails.
	    plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);

	    plugin.getReporter().reportWarning("Unable to verify environment variable " + this.envName);

	    result = false;
	}

	return result;
    }
}
