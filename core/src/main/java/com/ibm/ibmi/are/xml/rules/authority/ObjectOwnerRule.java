/*
 * Checks that an IFS object's owner matches an expected user profile and, on a mismatch, reports a
 * finding that carries a fix action able to change the owner. The rule is built from a rule map or
 * from XML node info; run gets the object's current authority data from the AuthorityRule base and
 * compares owners ignoring case. The nested fix action keeps the object path, expected owner,
 * actual owner and symlink flag as its parameters. Its static changeObjectOwner reads the live
 * owner again and runs a change-owner command through QShell only if the owner still differs.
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

public class ObjectOwnerRule extends AuthorityRule {

  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., Copyright Example Corp. 2008, 2009. All rights reserved.";
  public static final String MAP_ITEM_OWNER = "owner";
  protected String owner;

  public ObjectOwnerRule(Map ruleInfo) {
    // "name" and "owner" are required map items; followSymlink defaults to "false" when the key is
    // absent, and otherwise is fetched as a required item and parsed.
    this(new NullNodeInfo(ruleInfo), (String) getRequiredItem(ruleInfo, "name"), (String) getRequiredItem(ruleInfo, "owner"), Utils.parseBoolean((String) (null == ruleInfo.get("followSymlink") ? "false" : getRequiredItem(
          ruleInfo, "followSymlink"))));
    // Set after the delegated constructor returns, so the flag marks only instances built through
    // this map-based constructor.
    calledFromMapApi = true;
  }

  public ObjectOwnerRule(XmlNodeInfo nodeInfo, String theFile, String owner, boolean followSymlink) {
    super(nodeInfo, theFile, followSymlink);
    this.owner = owner;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public boolean run(Plugin plugin) {
    ObjectAuthority objAuth = getObjectAuthority(plugin);
    // A null authority result ends the check as failed, with no mismatch reported here.
    if (null == objAuth) {
      return false;
    }

    String objName = objAuth.getObjectPath();
    // Both sides are upper-cased with Locale.US, so an expected "qsys" matches an actual "QSYS"; a
    // null expected owner throws NullPointerException here.
    if (objAuth.getOwner().toUpperCase(Locale.US).equals(owner.toUpperCase(Locale.US))) {
      plugin.getReporter().reportSubStep("OK: Owner of " + objName + " is " + owner);
      return true;
    } else {
      // The fix action records the owner seen at check time, but changeObjectOwner reads the owner
      // again before it changes anything.
      report(plugin, "Owner of " + objName + " is not what is expected", new ObjectOwnerFixAction(objName, owner, objAuth.getOwner(), followSymlink)).details(
            "Expected: " + owner + "  Actual: " + objAuth.getOwner());
      return false;
    }
  }

  public static class ObjectOwnerFixAction extends MethodFixAction {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., Copyright Example Corp. 2009, 2009. All rights reserved.";

    /**
     * Names this class's static changeObjectOwner method, qualified by the class's full name.
     */
    private static final String fixMethodName = ObjectOwnerFixAction.class.getName() + ".changeObjectOwner";

    public ObjectOwnerFixAction() {}

    public ObjectOwnerFixAction(String objectName, String expected, String actual, boolean followLink) {
      // Parameter order matters: getDetailedDescription reads index 0 as the target, 1 as expected
      // and 2 as actual, and the boxed flag comes fourth to match changeObjectOwner's signature.
      super(fixMethodName, new Object[] { objectName, expected, actual, new Boolean(followLink) }, "ObjectOwner");
    }

    public String getDetailedDescription() {
      Object[] params = fixMethod.getParameterInfo().parameters();
      return "  Target=" + params[0] + Utils.lineSep + "  expected=" + params[1] + ", actual=" + params[2];
    }

    public static boolean changeObjectOwner(String objectName, String expected, String actual, boolean followLink) {
      BasePlugin reporter = FixActionMessageHelper.getPlugin();
      Logger logger = reporter.getLogger();
      logger.entering("ObjectOwnerFixAction", "changeObjectOwner");

      boolean success = false;
      String msg = "Changing owner of " + objectName;
      logger.fine("Target: object owner of '" + objectName + "', followLink=" + followLink + ", expected=" + expected + ", actual=" + actual);
      reporter.reportSubStep(msg);

      try {
        // The owner is read from the system here; the actual argument is used only in the log
        // message.
        Permission perm = new Permission(new IFSFile(IBMi.getAS400(), objectName), false, followLink);
        String current = perm.getOwner();
        if (current.toUpperCase(Locale.US).equals(expected.toUpperCase(Locale.US))) {
          // Nothing is changed on this path and success stays false, so the method returns false
          // even though the owner is already correct.
          reporter.reportInfo("Object owner is already set to its expected value");
        } else {
          reporter.reportSubStep("Changing object owner from '" + current + "' to '" + expected + "'");
          CommandBuilder cb = CommandBuilderFactory.changeOwner(objectName, expected);
          cb.override("SYMLNK", followLink ? "*NO" : "*YES");
          CommandRunner r = new CommandRunner(cb.buildQShellCommand());
          // Only an exit code of 0 counts as success.
          if (r.run(logger) == 0) {
            success = true;
          } else {
            reporter.reportError("Error running CL command. Check log file for details.");
          }
        }

      } catch (Exception e) {
        // Any exception, including one thrown while the owner is read, is reported, logged at
        // WARNING, and leaves success false.
        reporter.reportError("Error changing object owner. Check log file for details.");
        logger.log(Level.WARNING, "Error changing object owner.", e);
        e.printStackTrace();
      }

      logger.exiting("ObjectOwnerFixAction", "changeObjectOwner");
      return success;
    }
  }
}
