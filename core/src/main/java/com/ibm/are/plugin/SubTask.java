package com.ibm.are.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

/**
 *  This class is used to provide information (the data in the taskInfo map)
 *  for a running plugin object.  The objects of this class appear in
 *  XmlDrivenPlugin.runImpl().
 */
public class SubTask {

public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

// the HashMap to contain information passed to the subTaskPlugin
// for performing its task
protected HashMap taskInfo;

// the plugin object that acts as the task executer
protected BasePlugin subTaskPlugin;

// the plugin object that created this sub task
protected BasePlugin parentPlugin;

// the Thread object for running the executer object
protected Thread runnerThread;

/**
 *  Construct a sub task object.
 *  <p>
 *  @param theParent    the parent plugin object for which this SubTask object
 *                      is constructed
 */
public SubTask( BasePlugin theParent )
{
   try {
      this.taskInfo = new HashMap( 8 );

      // The sub task runs in a fresh instance of the parent's concrete class, so that class needs
      // an accessible no-argument constructor. Otherwise the catch below reports the error and
      // subTaskPlugin stays null.
      this.subTaskPlugin = (BasePlugin) theParent.getClass().newInstance();
      this.parentPlugin  = theParent;
      this.subTaskPlugin.setElementData( theParent.getElementData() );
      this.subTaskPlugin.setLogger( theParent.getLogger() );
      this.subTaskPlugin.init( new ArrayList() );
      // This is set after init. It links the copy back so its runImpl can read this object's info
      // map.
      this.subTaskPlugin.subTask = this;
   }
   catch(Exception ex)
   {
      theParent.getLogger().log( Level.SEVERE, ex.getMessage(), ex );
      theParent.getReporter().reportError(
            "Error creating sub task for plugin " + theParent.getClass().getName() );
   }
}


/**
 *  Put information into the info map for the sub task object.
 *  <p>
 *  @param key   the object for the key 
 *  @param value the object for the value
 */
public void putInfo( String key, Object value )
{
   // Both the parent thread and the runner thread touch this map, so each single access is done
   // under its lock.
   synchronized( taskInfo ) {
      taskInfo.put( key, value );
   }
}


/**
 *  Get information from the info map for the sub task object.
 *  <p>
 *  @param key   the object for the key
 *  @return  mapped object for the key, null if key not found
 */
public Object getInfo( String key )
{
   synchronized( taskInfo ) {
      return taskInfo.get( key );
   }
}


/**
 *  Get the entire information map for the sub task object.
 *  <p>
 *  @return  the information HashMap
 */
public HashMap getInfoMap()
{
   // This is the live map, not a copy. The runner thread puts "itemsChecked" into it directly, and
   // the parent reads that value only after waitForFinish returns.
   return taskInfo;
}


/**
 *  Start the execution of the sub task.
 */
public void startIt()
{
   // One thread per sub task. Nothing limits how many run at once.
   runnerThread = new Thread( subTaskPlugin );
   runnerThread.start();
}


/**
 *  Wait for the completion of the execution of the sub task.
 */
public void waitForFinish()
{
   try {
      // startIt must have been called first. If the wait is interrupted, the error is logged and
      // reported and the method returns without waiting.
      runnerThread.join();
   }
   catch( Exception ex ) {
      parentPlugin.getLogger().log( Level.SEVERE, ex.getMessage(), ex );
      parentPlugin.getReporter().reportError(
            "Error while waiting for sub task to complete for plugin " + parentPlugin.getClass().getName() );
   }
}

}
