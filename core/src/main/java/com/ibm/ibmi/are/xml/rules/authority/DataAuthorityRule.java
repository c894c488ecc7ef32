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
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ConnectionDroppedException;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.Permission;
import com.ibm.as400.access.QSYSPermission;
import com.ibm.as400.access.RootPermission;
import com.ibm.as400.access.ServerStartupException;
import com.ibm.as400.access.UserPermission;
import com.ibm.ibmi.are.platform.CommandBuilder;
import com.ibm.ibmi.are.platform.CommandBuilderFactory;
import com.ibm.ibmi.are.plugin.support.ObjectAuthority;
import com.ibm.ibmi.are.plugin.support.QsysUserAuthority;
import com.ibm.ibmi.are.plugin.support.UserAuthority;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * "Data Authority" validation rule.<br>
 * <br>
 * 
 * <pre>
 * Required fields:
 *    user             - The user (group OK) to be checked for a valid data authority.  
 *    dataAuth  - The data authority to expect.
 *                        If the value begins with "*" then it must be on of the special
 *                        values, such as *ALL, *LIBCRTAUT, *AUTL, etc.
 *                        Otherwise it must be any combination of RWX, such as
 *                        "RW" or "WX" or "RWX".
 *                        
 * Optional fields:
 *     (same as parent; see {@link AuthorityRule})
 * </pre>
 * 
 */
public class DataAuthorityRule extends AuthorityRule {

  public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
  
  /** Map items specific to a data authority rule */
  public final static String MAP_ITEM_USER = "user";
  public final static String MAP_ITEM_DATA_AUTH = "dataAuth";
  
  
  
  /***************************************************************************
   * Required values
   **************************************************************************/
  
  /** User (or group) being checked */
  protected String user;
  
  /** Required data authority of user (or group) */
  protected String dataAuthority;  
  
  
  
  /***************************************************************************
   * Methods
   **************************************************************************/
  
  /**
   * Constructor for Map API support
   * @param rule
   */
  public DataAuthorityRule(Map rule) {
    // The "name" item becomes the checked file path. A missing "followSymlink" item counts as
    // false, and any present value is parsed by Utils.parseBoolean.
    this(new NullNodeInfo(rule), 
         (String) getRequiredItem(rule, "name"),
         (String) getRequiredItem(rule, MAP_ITEM_USER),
         (String) getRequiredItem(rule, MAP_ITEM_DATA_AUTH),
         Utils.parseBoolean((String) ((null == rule.get("followSymlink")) 
                              ? "false"
                              : getRequiredItem(rule, "followSymlink"))));
    
    // This is set after the chained constructor because this() must be the first statement, so the
    // XML constructor leaves the flag untouched.
    this.calledFromMapApi = true;
  }
  
  
  
  /**
   * Constructor
   * @param e
   * @param theFile
   */
  public DataAuthorityRule(XmlNodeInfo e, 
                           String theFile,
                           String user,
                           String dataAuthority,
                           boolean followSymlink) {
    super(e, theFile, followSymlink);                           
    
    this.user = user;
    this.dataAuthority = dataAuthority; 
  }
  
  
  /** Returns the data authority */
  public String getDataAuthority() {
    return dataAuthority;
  }
  
  /**
   * Sets the data authority set this rule will check for.
   * @param dataAuthority should begin with "*" or be a combination of "RWX".
   */
  public void setDataAuthority(String dataAuthority) {
    this.dataAuthority = dataAuthority;
  }
  
  /** Returns the user */
  public String getUser() {
    return user;
  }
  
  /**
   * Sets the users this rule will check for.
   * @param user The user (may be group) that this rule will check for.
   */
  public void setUser(String user) {
    this.user = user;
  }
  
  
  /**
   * Checks the object to see if the user has the correct data authority.
   * See class javadoc of this class and {@link AuthorityRule} for details.
   * @param plugin The calling plugin
   * @return true if the data authority check succeeded, false if there was a failure
   */
  public boolean run(Plugin plugin) {
    
    // Get the authority information for the object.
    ObjectAuthority objAuth = getObjectAuthority(plugin);
    // A null here means getObjectAuthority has already reported the failure, so nothing more is
    // reported.
    if (null == objAuth) {
      // failure/exception handled by method
      return false;
    }
    
    String objName = objAuth.getObjectPath();
    
    // Get the user information
    
    UserAuthority userAuth = objAuth.getUserAuthority(user);
    
    // A null here means the object has no entry for this user. That counts as a pass only when
    // "*NONE" is expected, compared without regard to case.
    if (null == userAuth) {
      if (dataAuthority.equalsIgnoreCase("*NONE")) {
        plugin.getReporter().reportSubStep("OK: User " + user + " has no data authority to " + objName);
        return true;  // If we expect no data authority try not to report an error
      } else {
        // Without a user name no fix action can be built, so only a plain error is reported.
        if (user==null)
        	plugin.getReporter().reportError("User missed in this item ");
        else
        	plugin.getReporter().reportError("User " + user + " has no data authority to object "
                                     + objName,
                                     // provide fix action
                                     new DataAuthFixAction(objName, 
                                                           user, 
                                                           dataAuthority,
                                                           "",
                                                           followSymlink));
        return false;
      }
    }
    
    // good news - the user exists - check the data permissions
    if (dataAuthority.startsWith("*")) {
      
      // a specific *auth was requested, so we're looking for a match
      if (userAuth.getDataAuthority().equalsIgnoreCase(dataAuthority)) {
        plugin.getReporter().reportSubStep("OK: User " + user + " has " + dataAuthority + " data authority to " + objName); 
        return true;
      }
      
      // if we're here, something was wrong
      report(plugin, 
             "User " + user + " data authorities to object "
                     + objName + " is not what we expect",
             // provide fix action
             new DataAuthFixAction(objName, 
                                   user, 
                                   dataAuthority,
                                   userAuth.getDataAuthority(),
                                   followSymlink))
             .details("Expected: " + dataAuthority + "  Actual: " + userAuth.getDataAuthority());
      return false;      
    } 
    
    
    // expected is a combination of R, W and X;
    // an actual *EXCLUDE never satisfies it.
    
    // upcase for consistency and fewer typos
    String actualDataAuth = userAuth.getDataAuthority().toUpperCase(Locale.US);
    // This guard is needed because "*EXCLUDE" contains an 'X'. Without it, expected "X" would pass
    // against an actual *EXCLUDE.
    boolean isOk = ! actualDataAuth.equals("*EXCLUDE");
    
    // check that the parts we need are 
    // in the actual (if expected)
    if (isOk) {
      // The letters R, W and X in the expected value are tested in either case; the actual value
      // has already been upper-cased. Extra letters in the actual value are allowed, so expected
      // "RW" passes against "*RWX" but fails against "*R".
      String expectedDataAuth = dataAuthority.toUpperCase(Locale.US);
      if (expectedDataAuth.indexOf('R')>=0) {
        isOk &= (actualDataAuth.indexOf('R')>=0);
      }
      if (expectedDataAuth.indexOf('W')>=0) {
        isOk &= (actualDataAuth.indexOf('W')>=0);
      }
      if (expectedDataAuth.indexOf('X')>=0) {
        isOk &= (actualDataAuth.indexOf('X')>=0);
      }
    }
    
    // well?
    if (isOk) {
      // This is a minimum check. Actual authority may exceed the expected letters.
      plugin.getReporter().reportSubStep("OK: User " + user + " has at least '" + dataAuthority + "' data authority to "
                                 + objName);
      return true;
    }
    
    // if we're here, something was wrong
    report(plugin, 
           "User " + user + " data authorities to " + objName + " are not what is expected",
           // provide fix action
           new DataAuthFixAction(objName, 
                                 user, 
                                 dataAuthority,
                                 actualDataAuth,
                                 followSymlink))
           .details("Expected to have at least: " + dataAuthority + "  But actually has: " + actualDataAuth);
    return false;
  }
  
  
  
  

  
  /**
   * Fix action for a DataAuthorityRule
   */
  public static class DataAuthFixAction extends MethodFixAction {  
    
    /** Copyright statement */
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5722-SS1, 5761-SS1 Copyright Example Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; 
    
    /** The static method to call to do the actual fixing */
    private final static String fixMethodName = new StringBuffer()
                                                  .append(DataAuthFixAction.class.getName())
                                                  .append(".changeDataAuth")
                                                  .toString();
    
     
    /**
     * Default constructor.
     */
    public DataAuthFixAction() {
      super();
    }
    
    
    /**
     * Constructor
     */
    public DataAuthFixAction(String objectName, 
                            String user, 
                            String expected,
                            String actual,
                            boolean followLink) { 
      
      // set the method to execute for fixing
      super(fixMethodName, new Object[] {objectName,
                                         user,
                                         expected,
                                         actual,
                                         new Boolean(followLink)},
                                         "DataAuthority");
    }
    
    
    
    /**
     * Returns a detailed description of the work this fix action will perform.
     * @return The description
     */
    public String getDetailedDescription() {
      
      // extract parm values
      Object[] iParms = fixMethod.getParameterInfo().parameters();
      // The indexes follow the argument array built in the constructor: path, user, expected,
      // actual, then the followLink flag. changeDataAuth takes its parameters in the same order.
      Object objPath = iParms[0];
      Object user = iParms[1];
      Object expectedAuth = iParms[2];
      Object actualAuth = iParms[3];
      
      return (new StringBuffer()
                    .append("  Target=").append(objPath).append(Utils.lineSep)
                    .append("  User=").append(user).append(", expected=").append(expectedAuth)
                    .append(", actual=").append(actualAuth).toString());
    }
    
    
    
    /**
     * Generic method for changing a data authority on an IFS object <i>or</i> 
     * a QSYS object.
     * @param objectName full path of the object
     * @param user The user (or group) id whose data authority will be changed
     * @param expected The data authority that the user is expected to have
     * @param actual The data authority the user actually has
     * @param followLink to the actual object or change the permission of link
     */
    public static boolean changeDataAuth(String objectName,
                                         String user, 
                                         String expected,
                                         String actual,
                                         boolean followLink) {
      
      // get the plugin, logger, and start logging
      BasePlugin reporter = FixActionMessageHelper.getPlugin();
      Logger logger = reporter.getLogger();
      logger.entering("DataAuthFixAction", "changeDataAuth");
      
      boolean success = false;
      
      String msg = new StringBuffer()
                           .append("Changing user ").append(user)
                           .append(" data authority to ").append(objectName).toString();
      
      logger.fine(new StringBuffer()
                          .append("Target: data authority of '")
                    .append(objectName).append("', followLink=").append(followLink)
                          .append(", user=").append(user).append(", expected=").append(expected)
                          .append(", actual=").append(actual)
                          .toString());
      reporter.reportSubStep(msg);
      
      try {
        
        // Create the Permission object from the IFS object.
        Permission perm = new Permission(new IFSFile(IBMi.getAS400(), objectName),
                                         false, 
                                         followLink);
        
        
                            
        // Now obtain the UserAuthority information 
        // for the user.
        UserPermission obj = perm.getUserPermission(user);
        // This stays null if the permission entry yields no data authority. In that case finalAuth
        // is never set and nothing is changed.
        String currentAuth = null;
        
        if (obj != null) {
          
          if (obj instanceof RootPermission) { 
            // root permission
            RootPermission auth = (RootPermission)obj;
            // Get the data authority
            currentAuth = auth.getDataAuthority();
            
          } else if (obj instanceof QSYSPermission) {
              // QSYS permission
            QSYSPermission auth = (QSYSPermission)obj;
            // QSYS entries expose separate flags, so QsysUserAuthority supplies a single
            // data-authority string for the comparisons below.
            QsysUserAuthority qsysUserAuth = new QsysUserAuthority(null, auth);
            currentAuth = qsysUserAuth.getDataAuthority();
          } else {
            reporter.reportError("Unsupported permission type: "
                                 + obj.getClass().getName());
            return false;
          }
          
        } else {
          // no permission exists yet for this user
          currentAuth = "";
        }
        String finalAuth = null;
        if(currentAuth != null){
          // Validate the current settings against what we expect.
          if (expected.startsWith("*")) {
            
            // A special expected value is applied as is. When it already matches, finalAuth stays
            // null and no change is made.
            if (currentAuth.equalsIgnoreCase(expected)) {
              reporter.reportInfo("Data authority is already correct");
            } else {
              finalAuth = expected;
            }
            
          } else if (currentAuth.equalsIgnoreCase("*AUTL")) {
            
            reporter.reportStepDetail("NOTE: The current data authority is *AUTL, " +
              "this may be OK, but it will be changed to match the expected value as " +
              "specified in the template.");
            // if current auth is *AUTL, we want *R, *W, or *X
            // (or several of these, which is OK, too)
            finalAuth = new StringBuffer().append('*').append(expected).toString();
            
          } else if (currentAuth.equalsIgnoreCase("*NONE") || currentAuth.equalsIgnoreCase("*EXCLUDE")) {
            
            // replace the current *NONE or *EXCLUDE with just the expected parts
            finalAuth = new StringBuffer()
                          .append('*').append(expected).toString();
            
          } else { 
            
            // current is a * auth, but the new is either a single R, W, X
            // or a combination
            // start off with "*"
            finalAuth = new StringBuffer().append('*').toString();
            
            // add 'R' if either part has it
            currentAuth = currentAuth.toUpperCase(Locale.US);  // upper for consistent checks
            // Expected is reassigned here, so the QSYS path below receives the upper-cased value
            // only when this branch ran.
            expected = expected.toUpperCase(Locale.US);
            if ((currentAuth.indexOf('R')>=0) || (expected.indexOf('R')>=0)) {
              finalAuth = new StringBuffer().append(finalAuth).append('R').toString();
            }
            
            // add 'W' if either part has it
            if ((currentAuth.indexOf('W')>=0) || (expected.indexOf('W')>=0)) {
              finalAuth = new StringBuffer().append(finalAuth).append('W').toString();
            }
            
            // add 'X' if either part has it
            if ((currentAuth.indexOf('X')>=0) || (expected.indexOf('X')>=0)) {
              finalAuth = new StringBuffer().append(finalAuth).append('X').toString();
            }
            
            // add 'D' if either part has it
            if ((currentAuth.indexOf('D')>=0) || (expected.indexOf('D')>=0)) {
              finalAuth = new StringBuffer().append(finalAuth).append('D').toString();
            }
              
            // add 'A' if either part has it
            if ((currentAuth.indexOf('A')>=0) || (expected.indexOf('A')>=0)) {
              finalAuth = new StringBuffer().append(finalAuth).append('A').toString();
            }
               
          }    // expected or not
        }
        // Nothing is changed or run unless one of the branches above set finalAuth.
        if (finalAuth != null) {
          reporter.reportSubStep("Changing data authority from '" + currentAuth + "' to '"
                                 + finalAuth + "'");
          
          
          // The QSYS path is chosen by a case-insensitive "/QSYS.LIB" prefix. *EXCLUDE and *AUTL
          // always go through the command path, even for QSYS objects.
          boolean isQsysObj = objectName.toUpperCase(Locale.US).startsWith("/QSYS.LIB");
          
          if (isQsysObj && ! expected.equalsIgnoreCase("*EXCLUDE") 
                        && ! expected.equalsIgnoreCase("*AUTL")) {  
            // QSYS object
            logger.finer("Going down QSYS object path");
            // A user with no entry gets a new QSYSPermission, which is added before its flags are
            // set and committed.
            if (null == obj) {
              // Create the permission for the user
              obj = new QSYSPermission(user);
              perm.addUserPermission(obj);
            }
            //  special handling for QSYS auth fields
            success = handleSpecialAuth(perm, obj, finalAuth.toUpperCase(Locale.US));   
            
            
          } else {  // IFS or *EXCLUDE
            logger.finer("Going down IFS file path");
            
            // *EXCLUDE is passed with an additional *NONE argument
            CommandBuilder cb = null;
            if (expected.equalsIgnoreCase("*EXCLUDE")) {
              
              cb = CommandBuilderFactory.changeAuthority(objectName, user, finalAuth, "*NONE");
              
            } else {
              
              // Both forms of the command receive the computed finalAuth, not the raw expected
              // value.
              cb = CommandBuilderFactory.changeAuthority(objectName, user, finalAuth);
            }
            
         
            cb.override("SYMLNK", followLink?"*NO":"*YES"); // Following symbolic links
            CommandRunner r = new CommandRunner(cb.buildQShellCommand());
           
            // See if this worked.
            if (r.run(logger) == 0) {
              
              success = true;
             
            } else {
              
              reporter.reportError("Error running CL command. Check log file for details.");
              
            }
          }
        }
      } catch (Exception e) {
        
        reporter.reportError("Error changing data authority. Check log file for details.");
        logger.log(Level.WARNING, "Error changing data authorty.", e);

        // Also dump the stack trace.
        e.printStackTrace();
        
      }
      
      // Be sure to log that we're done.
      logger.exiting("DataAuthFixAction", "changeDataAuth");
      return success;
    }

        
    
    /*************************************************************************
     * Sets the expected data authority on the given user permission and
     * commits it.
     */
    private static boolean handleSpecialAuth(Permission perm, UserPermission obj, String expected)
         throws AS400Exception, 
                ConnectionDroppedException, 
                ServerStartupException, 
                AS400SecurityException, 
                ErrorCompletingRequestException, 
                InterruptedException, 
                IOException, 
                ObjectDoesNotExistException {
      

      BasePlugin reporter = FixActionMessageHelper.getPlugin();
      Logger logger = reporter.getLogger();
      
      // Root entries take the whole authority string in one call. QSYS entries take one flag per
      // letter.
      if (obj instanceof RootPermission) {
        logger.finest("    root permission");
        RootPermission auth = (RootPermission) obj;  // since we checked instanceof always a root Permission
        auth.setDataAuthority(expected);
        perm.commit();
      } else if (obj instanceof QSYSPermission) {
        logger.finest("    QSYS permission");
        QSYSPermission auth = (QSYSPermission) obj;
        // Each flag is set or cleared from the letters present: R read, A add, W update, X
        // execute, D delete. For example, "RX" turns on read and execute and turns off add, update
        // and delete.
        auth.setRead(expected.indexOf('R') >= 0); 
        auth.setAdd(expected.indexOf('A') >= 0);
        auth.setUpdate(expected.indexOf('W') >= 0);
        auth.setExecute(expected.indexOf('X') >= 0);
        auth.setDelete(expected.indexOf('D') >= 0);
        perm.commit();
      } else {
        reporter.reportError("Unsupported permission type: "
                                 + obj.getClass().getName());
      }
      
      // Success
      return true;
     
    }
    
    
  }  // static class DataAuthFixAction        
  
}
