package com.ibm.ibmi.are.xml.rules.other;

import com.ibm.are.autofix.FixActionMessageHelper;
import com.ibm.are.autofix.MethodFixAction;
import com.ibm.are.common.CommandRunner;
import com.ibm.are.common.GenericAreException;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.check.DoesNotEqual;
import com.ibm.are.xml.check.Factory;
import com.ibm.are.xml.check.In;
import com.ibm.are.xml.check.NotIn;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.ibmi.are.platform.CommandBuilder;
import com.ibm.as400.access.SystemValue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * System value rule processor. Retrieves the given system value and compares it against 
 * the expected specification. A checkType of {@code reportOnly} reports the detected
 * value without verifying it.
 */
public class SystemValueRule extends Rule
{
  public final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  private String valueName;
  private String checkClass;
  private String checkType;
  private String expectedValueString;
  private boolean matchCase;

  protected Check checkOperation;
  protected Object actualValue;

  /**
   * Constructor.
   * 
   * @param ruleInfo The XML tag and attributes.
   */
  public SystemValueRule(Map ruleInfo)
  {
    // Only name and expectedValue are required. checkClass defaults to "string", checkType to
    // "equals" and matchCase to false.
    this(new NullNodeInfo(ruleInfo),
            (String) getRequiredItem(ruleInfo, "name"),  //$NON-NLS-1$
            (null == ruleInfo.get("checkClass") ? "string" : (String) ruleInfo.get("checkClass")), //$NON-NLS-1$ //$NON-NLS-2$
            (null == ruleInfo.get("checkType") ? "equals" : (String) ruleInfo.get("checkType")), //$NON-NLS-1$ //$NON-NLS-2$
            (null == ruleInfo.get("matchCase") ? false : Utils.parseBoolean((String) ruleInfo.get("matchCase"))), //$NON-NLS-1$ //$NON-NLS-2$
            (String) getRequiredItem(ruleInfo, "expectedValue")); //$NON-NLS-1$
  }

  /**
   * Alternate constructor
   * 
   * @param nodeInfo XML information for this rule.
   * @param valueName Name of system value to check.
   * @param checkClass The type of system value (string, integer)
   * @param checkType Type of checking operation to run (equals, not equals, etc)
   * @param matchCase Effects the checks which work with strings 
   * @param expectedValue Value to compare system value against
   */
  public SystemValueRule(XmlNodeInfo nodeInfo, String valueName,
          String checkClass, String checkType, boolean matchCase,
          String expectedValue)
  {
    super(nodeInfo);
    this.valueName = valueName;
    this.checkClass = checkClass;
    this.checkType = checkType;
    this.expectedValueString = expectedValue;
    this.matchCase = matchCase;
  }

  public boolean run(Plugin plugin)
  {
    plugin.getReporter().reportStepDetail(
            "Checking system value " + valueName); //$NON-NLS-1$

    SystemValue sysValue = new SystemValue(IBMi.getAS400(), valueName);

    // Upper-casing with the US locale keeps names independent of the default locale, such as one
    // with a dotless i.
    String valueNameUpper = valueName.toUpperCase(Locale.US);

    boolean valid = false;
    String msg = null;

    try
    {
      int sysValueType = sysValue.getType();

      if (1 == sysValueType) // string
      {
        String value = (String) sysValue.getValue();

        // Leading and trailing blanks are dropped before comparing, so "ABC  " is checked as
        // "ABC".
        String trimmedValue = value.trim();

        // A string value of only blanks is kept untrimmed
        String finalValue = ((0 == trimmedValue.length()) ? value
                : trimmedValue);

        msg = "System value " + valueName //$NON-NLS-1$
                + " is set to " //$NON-NLS-1$
                + ((0 == trimmedValue.length()) ? "<BLANK>" : finalValue); //$NON-NLS-1$

        valid = checkSystemValue(finalValue);
      }
      else if (3 == sysValueType) // integer
      {
        Integer value = (Integer) sysValue.getValue();
        msg = "System value " + valueName //$NON-NLS-1$
                + " is set to " + value; //$NON-NLS-1$

        valid = checkSystemValue(value);
      }
      else if (5 == sysValueType) // date
      {
        Date value = (Date) sysValue.getValue();
        msg = "System value " + valueName //$NON-NLS-1$
                + " is set to " + value; //$NON-NLS-1$

        // Date values are compared as Date.toString() text, which uses the default time zone. The
        // expected value has to match that text form.
        valid = checkSystemValue(value);
      }
      else if (2 == sysValueType) // decimal
      {
        BigDecimal value = (BigDecimal) sysValue.getValue();
        msg = "System value " + valueName //$NON-NLS-1$
                + " is set to " + value; //$NON-NLS-1$

        // Decimal values are compared as BigDecimal.toString() text, so scale matters: 1.50 is
        // checked as "1.50", not "1.5".
        valid = checkSystemValue(value);
      }
      else if (4 == sysValueType) // string array
      {
        // Each element is trimmed before comparing. A null element throws and is reported through
        // the catch below as an unreadable value.
        String[] rawValues = (String[]) sysValue.getValue();

        String[] values = new String[rawValues.length];

        for (int i = 0; i < rawValues.length; i++)
          values[i] = rawValues[i].trim();

        msg = "System value " + valueName //$NON-NLS-1$
                + " has values: " + new StringList(values); //$NON-NLS-1$

        valid = checkSystemValue(values);
      }
      else
      {
        throw new GenericAreException(
                "Return type '"
                        + sysValueType
                        + "' is not currently supported. Possiblly a new type provided by the IBM Toolbox for Java"); //$NON-NLS-1$
      }
    }
    catch (Exception e)
    {
      // Unsupported types, cast failures and retrieval errors all end here. The rule fails with a
      // warning rather than a mismatch report.
      plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
      plugin.getReporter().reportWarning(
              "Unable to retrieve current value for system value: "
                      + valueName);
      return false;
    }

    if (valid)
    {
      // reportOnly changes only the wording of the message. Whether the rule passes is decided by
      // the check the factory built.
      if (checkType.equalsIgnoreCase("reportOnly")) //$NON-NLS-1$
      {
        msg = "(no verification performed) " + msg; //$NON-NLS-1$
      }
      plugin.getReporter().reportSubStep("OK: " + msg); //$NON-NLS-1$
    }
    else
    {
      // This is reached only when no exception occurred, so one of the checkSystemValue overloads
      // has just set checkOperation and actualValue for this run.
      String formattedExpectedValue = checkOperation.formattedExpectedValue();

      String checkClassName = checkOperation.getClass().getName();

      String checkTypeDescription;

      // In and NotIn checks get their own wording; others describe themselves
      if (checkClassName.equals(In.class.getName()))
      {
        checkTypeDescription = "equal";
      }
      else if (checkClassName.equals(NotIn.class.getName()))
      {
        checkTypeDescription = "not equal";
      }
      else
      {
        checkTypeDescription = checkOperation.getProblemDescription();
      }

      // As for user profiles, a list of expected values is fixed with its first value. A value
      // that must differ from the listed ones gets no fix, since the first would keep the problem.
      report(plugin,
              "System value '" + valueNameUpper + "' does not match its expected value", //$NON-NLS-1$ //$NON-NLS-2$
              (checkOperation instanceof DoesNotEqual || checkOperation instanceof NotIn) ? null
                      : new SystemValueFixAction(valueNameUpper, StringList.parse(expectedValueString).peekFirst()))
              .details(
                      "Expected " + valueNameUpper + " to " + checkTypeDescription + " " + formattedExpectedValue) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
              .details(
                      "Actual value for " + valueNameUpper + " is " + Check.formatValue(actualValue)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    return valid;
  }

  /**
   * Checks a string system value
   * 
   * @param value Value of system value
   * @return True if system value valid, false otherwise
   */
  protected boolean checkSystemValue(String value)
  {
    // The check is rebuilt on every call from the rule's settings, so checkOperation always
    // belongs to the value checked last. Only this string overload passes matchCase; the integer
    // overload passes null.
    this.checkOperation = Factory.newCheck(checkClass, checkType,
            expectedValueString, new Boolean(matchCase)); 
    actualValue = value;

    return this.checkOperation.apply(value);
  }

  /**
   * Checks an integer system value
   * 
   * @param value Value of system value
   * @return Returns true if current value matches expected spec, and false otherwise.
   */
  protected boolean checkSystemValue(Integer value)
  {
    this.checkOperation = Factory.newCheck(checkClass, checkType,
            expectedValueString, null); 
    actualValue = value;

    return this.checkOperation.apply(value);
  }

  /**
   * Checks a date system value
   * 
   * @param value Value of system value
   * @return True if system value valid, false otherwise
   */
  protected boolean checkSystemValue(Date value)
  {
    // Convert the value into a string and pass it on to checkSystemValue(String value) 
    return checkSystemValue(value.toString());
  }

  /**
   * Checks a decimal system value
   * 
   * @param value Value of system value
   * @return True if system value valid, false otherwise
   */
  protected boolean checkSystemValue(BigDecimal value)
  {
    // Convert the value into a string and pass it on to checkSystemValue(String value) 
    return checkSystemValue(value.toString());
  }

  /**
   * Checks a string array system value
   * 
   * @param value Value of system value
   * @return True if system value valid, false otherwise
   */
  protected boolean checkSystemValue(String[] value)
  {
    // String arrays always get a string check, whatever checkClass says. They are wrapped in a
    // StringList so that the check and the failure message see the same object.
    this.checkOperation = Factory.stringCheck(checkType, expectedValueString,
            matchCase);
    actualValue = new StringList(value);

    return this.checkOperation.apply(actualValue);
  }
  
  public static class SystemValueFixAction extends MethodFixAction {
    public final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
    
    /**
     * This string names changeSystemValue below, so renaming that method means changing this
     * string too.
     */
    private static final String fixMethodName = SystemValueFixAction.class.getName() + ".changeSystemValue"; //$NON-NLS-1$
    private static final String fixCategory = "SystemValue"; 
    
    public SystemValueFixAction()
    {}

    public SystemValueFixAction(String systemValueName, Object newValue)
    {
      // systemValueName and newValue become the fix method's parameters, in that order.
      super(fixMethodName, new Object[] { systemValueName, newValue }, fixCategory);
    }
    
    public String getDetailedDescription() {
      Object[] params = fixMethod.getParameterInfo().parameters();
      return "  Target=" + params[0] + ", new value=" + params[1]; //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public static boolean changeSystemValue(String systemValueName, Object newValue) 
    {
      BasePlugin reporter = FixActionMessageHelper.getPlugin();
      Logger logger = reporter.getLogger();
      logger.entering("SystemValueFixAction", "changeSystemValue"); //$NON-NLS-1$ //$NON-NLS-2$
      
      boolean success = false;

      reporter.reportSubStep("Changing system value " + systemValueName + " to '" + newValue + "'");
      try
      {
        CommandBuilder cb = new CommandBuilder("QSYS", "CHGSYSVAL").append("SYSVAL", systemValueName) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          .append("VALUE", newValue, true); //$NON-NLS-1$
        // Only return code 0 counts as success.
        success = (0 == new CommandRunner(cb.buildQShellCommand()).run(logger));
      }
      catch (Exception e)
      {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
      if (!success)
      {
        reporter.reportError("Error changing system value " + systemValueName + ". Check log file for details.");
      }
      
      logger.exiting("SystemValueFixAction", "changeSystemValue"); //$NON-NLS-1$ //$NON-NLS-2$
      return success;
    }
  }    
}
