/*
 * Checks that an IFS object's primary group matches an expected group and, on a mismatch, reports
 * a finding that carries a fix action able to change the group. Instances come from a rule map or
 * from XML node info, and run compares the expected group against the primary group in the
 * authority data from the AuthorityRule base. The nested fix action keeps the object path,
 * expected group, actual group and symlink flag as its parameters. Its static changePrimaryGroup
 * reads the live group again and runs a change-primary-group command through QShell only when the
 * group still differs.
 */
package com.ibm.ibmi.are.xml.rules.authority;

import com.ibm.are.autofix.FixActionMessageHelper;
import com.ibm.are.autofix.MethodFixAction;
import com.ibm.are.common.CommandRunner;
import com.ibm.are.common.Utils;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.Permission;
import com.ibm.ibmi.are.platform.CommandBuilder;
import com.ibm.ibmi.are.platform.CommandBuilderFactory;
import com.ibm.ibmi.are.plugin.support.ObjectAuthority;

import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PrimaryGroupRule extends AuthorityRule {

  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., Copyright Example Corp. 2008, 2009. All rights reserved.";
  public static final String MAP_ITEM_PRIMARY_GROUP = "primaryGroup";
  protected String expectedPrimaryGroup;

  public PrimaryGroupRule(Map ruleInfo) {
    // "name" and "primaryGroup" are required map items; followSymlink is treated as "false" when
    // the key is missing, and otherwise is read as a required item and parsed.
    this(new NullNodeInfo(ruleInfo), (String) getRequiredItem(ruleInfo, "name"), (String) getRequiredItem(ruleInfo, "primaryGroup"), Utils.parseBoolean((String) (null == ruleInfo.get("followSymlink") ? "false"
          : getRequiredItem(ruleInfo, "followSymlink"))));
    // Assigned after delegation, so the flag is set only for instances built from a map.
    calledFromMapApi = true;
  }

  public PrimaryGroupRule(XmlNodeInfo nodeInfo, String theFile, String actualPrimaryGroup, boolean followSymlink) {
    super(nodeInfo, theFile, followSymlink);
    // The third argument becomes the expected group that run compares against the object's real
    // primary group.
    this.expectedPrimaryGroup = actualPrimaryGroup;
  }

  public String getExpectedPrimaryGroup() {
    return expectedPrimaryGroup;
  }

  public void setExpectedPrimaryGroup(String owner) {
    this.expectedPrimaryGroup = owner;
  }

  public boolean run(Plugin plugin) {
    ObjectAuthority objAuth = getObjectAuthority(plugin);
    // With no authority data the rule fails at once, and no mismatch is reported here.
    if (null == objAuth) {
      return false;
    }

    String objName = objAuth.getObjectPath();
    // Unlike the fix method, this uses equalsIgnoreCase; a null expected group compares as false,
    // so a mismatch is reported instead of an exception being thrown.
    if (objAuth.getPrimaryGroup().equalsIgnoreCase(expectedPrimaryGroup)) {
      plugin.getReporter().reportSubStep("OK: Primary group for " + objName + " is " + expectedPrimaryGroup);
      return true;
    } else {
      // The fix action keeps the group seen at check time, but changePrimaryGroup checks it again
      // before acting.
      report(plugin, "Primary group for " + objName + " is not what is expected", new PrimaryGroupFixAction(objName, expectedPrimaryGroup, objAuth.getPrimaryGroup(), followSymlink)).details(
            "Expected: " + expectedPrimaryGroup + "  Actual: " + objAuth.getPrimaryGroup());
      return false;
    }
  }

  public static class PrimaryGroupFixAction extends MethodFixAction {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., Copyright Example Corp. 2009, 2009. All rights reserved.";

    private static final String fixMethodName = PrimaryGroupFixAction.class.getName() + ".changePrimaryGroup";

    public PrimaryGroupFixAction() {}

    public PrimaryGroupFixAction(String objectName, String expected, String actual, boolean followLink) {
      // Parameter order is fixed: getDetailedDescription reads index 0 as the target, 1 as
      // expected and 2 as actual, and the boxed flag comes fourth to match changePrimaryGroup's
      // parameters.
      super(fixMethodName, new Object[] { objectName, expected, actual, new Boolean(followLink) }, "PrimaryGroup");
    }

    public String getDetailedDescription() {
      Object[] params = fixMethod.getParameterInfo().parameters();
      return "  Target=" + params[0] + Utils.lineSep + "  expected=" + params[1] + ", actual=" + params[2];
    }

    public static boolean changePrimaryGroup(String objectName, String expected, String actual, boolean followLink) {
      BasePlugin reporter = FixActionMessageHelper.getPlugin();
      Logger logger = reporter.getLogger();
      logger.entering("PrimaryGroupFixAction", "changePrimaryGroup");

      boolean success = false;
      String msg = "Changing primary group for " + objectName;
      logger.fine("Target: object primary group of '" + objectName + "', followLink=" + followLink + ", expected=" + expected + ", actual=" + actual);
      reporter.reportSubStep(msg);

      try {
        // The group is read live; the actual argument appears only in the log line above.
        Permission perm = new Permission(new IFSFile(IBMi.getAS400(), objectName), false, followLink);
        String current = perm.getPrimaryGroup();
        // A null expected group throws NullPointerException inside the try, which the catch below
        // reports, and the method returns false.
        if (current.toUpperCase(Locale.US).equals(expected.toUpperCase(Locale.US))) {
          // No command runs on this path and success stays false, so an already-correct group
          // yields false.
          reporter.reportInfo("Primary group is already set to its expected value");
        } else {
          reporter.reportSubStep("Changing primary group from '" + current + "' to '" + expected + "'");
          CommandBuilder cb = CommandBuilderFactory.changePrimaryGroup(objectName, expected);
          cb.override("SYMLNK", followLink ? "*NO" : "*YES");
          CommandRunner r = new CommandRunner(cb.buildQShellCommand());
          // Success is set only when the command's exit code is 0; any other code reports an
          // error.
          if (r.run(logger) == 0) {
            success = true;
          } else {
            reporter.reportError("Error running CL command. Check log file for details.");
          }
        }
      } catch (Exception e) {
        // Every exception lands here, is reported and logged at WARNING, and the method returns
        // false.
        reporter.reportError("Error changing primary group. Check log file for details.");
        logger.log(Level.WARNING, "Error changing primary group.", e);
        e.printStackTrace();
      }

      logger.exiting("PrimaryGroupFixAction", "changePrimaryGroup");
      return success;
    }
  }
}
