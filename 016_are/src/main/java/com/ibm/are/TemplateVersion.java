package com.ibm.are;

//	
//  This will contain the information for the Template's version and buildtime
//		
public class TemplateVersion {


		
	    public final static String templateVersion = "1.0";
        public final static String buildTime = "Fri Jul 16 01:35:01 CDT 2010";

	    
			
	    /**
	     * Use this getter: reading the constant field directly compiles its value into the caller.
	     */
	    public static final String getVersion(){
				return templateVersion;
		}
	    public static final String getBuildTime(){
			return buildTime;
	    }	
};
