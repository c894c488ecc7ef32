package com.ibm.ibmi.are.xml.rules.fileattr;

import com.ibm.are.common.Utils;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.fileattr.FileAttributeRule;
import com.ibm.as400.access.IFSFile;

import java.util.logging.Level;

/**
 * Base class for rules that process attributes of an IFS file.
 * This is the IBM i specific version because it uses the IBM Toolbox for Java type "IFSFile".
 *
 */
public abstract class IBMiFileAttributeRule 
	   extends FileAttributeRule
{
	   public static final String COPYRIGHT =
		      "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
		      "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
		      "US Government Users Restricted Rights - Use, duplication or disclosure " +
		      "restricted by GSA ADP Schedule Contract with IBM Corp.";

	   // Constructors
	   ///////////////////////////////////////////////////////////////////////////////

	   /**
	    * Protected constructor for use by subclasses.
	    * @param nodeInfo The {@code Node} that is executing this rule.
	    * @param f The path of the file.
	    */
	   protected IBMiFileAttributeRule( XmlNodeInfo nodeInfo, String f )
	   {
	      super( nodeInfo, f );
	   }

	   // Helper methods
	   ///////////////////////////////////////////////////////////////////////////////

	   
	   /**
	    * Returns the file as an {@code IFSFile}, or null if it cannot be used.
	    * If the file does not exist and the rule was constructed via the Map-based
	    * API, a failure is reported; otherwise the rule is silently skipped.
	    */
	   public IFSFile getIfsFile( Plugin plugin )
	   {
	      try 
	      {
	         // Every path that reaches null leaves the calling rule to return false without
	         // further reporting.
	         if (false == theFile.exists())
	         {
	            // Rules built from a Map report a missing file as a failure. Rules built from XML
	            // only log it at FINER and are skipped.
	            if (this.calledFromMapApi )
	            {
	               report( plugin, 
	                  new StringBuffer().append( "File does not exist: " )
	                     .append( this.theFile ).toString() );
	               return null;
	            }
	            
	            plugin.getLogger().finer(
	                  new StringBuffer()
	                     .append("Skipped rule ")
	                     .append(Utils.classNameOnly(this.getClass()))
	                     .append(" because file (")
	                     .append(this.theFile)
	                     .append(") does not exist").toString());
	            return null;
	         }
	         
	         // Create the IFSFile object
	         return new IFSFile( IBMi.getAS400(), theFile.getAbsolutePath() );
	      }
	      catch (Exception e)
	      {
	         // Any exception, including one from exists(), is logged at WARNING, reported as an
	         // error, and returns null.
	         plugin.getLogger().log( Level.WARNING, e.getMessage(), e );
	         plugin.getReporter().reportError(
	               new StringBuffer()
	                     .append("Error retrieving information on file ")
	                     .append(theFile.getAbsolutePath()).toString() );
	         return null;
	      }  
	   }
}
