package com.ibm.are.common;

import com.ibm.are.core.ServiceUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Class containing many static utility methods.  
 * 
 * @spec_common 
 */
public final class Utils {
	
	  public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor Ltd., 5722-SS1, 5761-SS1 Copyright Sample Vendor Ltd. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";
	  
	
    /** System line separator.
     */
    public static final String lineSep = System.getProperty( "line.separator" );
    
    // Hide the ctor.
    private Utils(){}
    
    /** Indicates if the given file path exists.
     * 
     * @param filename a file path to check on.
     * @return boolean indicating if the path exists.
     * @spec_common 
     */
    public static boolean fileExists( String filename ){
        File myFile = new File( filename );
        return myFile.exists();
    }
    
    /** Indicates if the given directory path exists.
     * 
     * @param dirName a directory path to check on.
     * @return boolean indicating if the path exists.
     * @spec_common 
     */
    public static boolean dirExists( String dirName ){
        File myFile = new File( dirName );
        return myFile.exists();
    }
    
    /** Given a directory path, ensure that it ends with
     * a slash (forward for Unix, backward for Windows).
     * 
     * @param dirName is a directory path to ensure it ends with a slash.
     * @return a new directory path that ends with a slash
     * @spec_common 
     */
    public static String ensureEndsWithSlash( String dirName ){
        if( null == dirName )
            return null;
        
        if( false == dirName.endsWith( File.separator ) )
            return new StringBuffer()
                .append( dirName )
                .append( File.separator )
                .toString();
        else
            return dirName;
    }
    
    /** Given a directory path, ensure that it does not end with
     * a slash (forward for Unix, backward for Windows).
     * 
     * @param dirName is a directory path to ensure it doesn't end with a slash.
     * @return a new directory path that doesn't end with a slash
     * @spec_common 
     */
    public static String ensureDoesNotEndWithSlash( String dirName ){
        if( null == dirName )
            return null;
        
        if( true == dirName.endsWith( File.separator ))
            return dirName.substring( 0, dirName.length() - 1 );
        else
            return dirName;
    }
    
    /** Trims every string in an array of strings.
     * 
     * @param inputList that contains all the strings to trim.
     * @return new list of Strings with no spaces.
     * @spec_common 
     */
    public static String[] trimAll( String inputList[] ){
        if( null == inputList)
            return null;
        
        String newList[] = new String[inputList.length];
        for( int idx = 0; idx < inputList.length; idx++ ){
            newList[idx] = inputList[idx].trim();
        }
        
        return newList;
    }
    
    /** Returns the class name only.  Strips off the package.
     * 
     * @param theClass
     * @return only the class name
     * @spec_common 
     */
    public static String classNameOnly( Class theClass ){
        String className = theClass.getName();
        int lastDot = className.lastIndexOf( "." );
        if( -1 == lastDot )
            // No packages
            return className;
        else
            return className.substring( lastDot + 1 );
    }
    
    
    /** Given an entire path, e.g. /tmp/myfile.sql, returns
     * only the file name.
     * 
     * @param entirePath is the fully qualified path reference
     * @return name of the file only
     */
    public static String fileNameFromPath( String entirePath ){
        int slashIndex = entirePath.lastIndexOf( File.separator );
        if( -1 == slashIndex )
            return entirePath;
        else
            return entirePath.substring( slashIndex + 1 );
    }
    
    /** Given an entire path, e.g. /tmp/myfile.sql, returns
     * only the directory part without the file name.
     * 
     * @param entirePath is the fully qualified path reference
     * @return directory part of the file name, e.g. /tmp
     */
    public static String fileDirFromPath( String entirePath ){
        int slashIndex = entirePath.lastIndexOf( File.separator );
        if( -1 == slashIndex )
            return "";
        else
            return entirePath.substring( 0, slashIndex );
    }
    
    /** List files at only given directory level.
     * 
     * @param dir is directory containing files to list
     * @return list of files in that directory as strings.
     * @spec_common 
     */
    public static List listFiles( String dir ){
        // Make a list of files
        File searchDir = new File( dir );
        String allFiles[] = searchDir.list();
        if( null == allFiles )
            throw new CommonUtilsException( "Not a readable directory: " + dir );
        ArrayList returnList = new ArrayList( allFiles.length );
        // Return list with full path
        String prefix = ensureEndsWithSlash( dir );
        for( int idx = 0; idx < allFiles.length; idx++ ){
            returnList.add( new StringBuffer().append( prefix )
                .append( allFiles[idx] ).toString() );
        }
        
        return returnList;
    }
    
    /** Looks at a tree of a starting directory and returns a list
     * of each and every sub-directory and file below that directory.
     * 
     * @param rootDir is the starting directory
     * @param followSymlinks boolean indicating whether to follow symbolic links or not
     * @return List of all sub-items in the given directory.
     * @spec_common 
     */
    public static List listFilesInDirTree( String rootDir, boolean followSymlinks ){
        DirectoryTreeBuilder dirTree = new DirectoryTreeBuilder( rootDir );
        dirTree.setFollowSymbolicLinks( followSymlinks );
        ArrayList entireList = new ArrayList( 64 );
        Iterator myIter = dirTree.buildTree( true );
        while( myIter.hasNext()){
            DirectoryTreeItem oneItem = (DirectoryTreeItem) myIter.next();
            entireList.add( oneItem.getAbsolutePath());
        } // end while for each item
        
        return entireList;
    }
    
    
    /** Given an input string, return the Java boolean equivalent.
     * E.g. "false", "true", "TRUE", "FALSE", etc.
     *  
     * @param inputBoolean is input boolean string.
     * @return the Java boolean value for this input string
     * @spec_common 
     */
    public static boolean parseBoolean( String inputBoolean ){
        if( null == inputBoolean )
            throw new IllegalArgumentException( "Input value is null" );
        
        // Upper case and trim
        String input = inputBoolean.toUpperCase( Locale.US ).trim();
        return input.equals( "TRUE" );
    }
    

    /** Copies one file to another. The contents of the original file at destination
     * file name are lost if the destination file already exists. 
     * 
     * Prefer using the Apache file util methods instead.
     * 
     * @param srcFileName File path of source file.
     * @param destFileName File path of destination file.
     * @spec_common 
     */
    public static void copyFile( String srcFileName, String destFileName ){
        if( new File( srcFileName ).equals( new File( destFileName )))
            throw new CommonUtilsException( "Copying to the same file" );
        
        FileChannel srcFile = null;
        FileChannel destFile = null;
        try{
            srcFile = new FileInputStream( srcFileName ).getChannel();
            destFile = new FileOutputStream( destFileName ).getChannel();
            
            destFile.transferFrom( srcFile, 
                0, 
                srcFile.size());
        }
        catch( Exception e ){
            throw new CommonUtilsException( e );
        }
        finally{
            try{
                if( srcFile != null )
                    srcFile.close();
            }
            catch( Exception e ){}
            
            try{
                if( destFile != null )
                    destFile.close();
            }
            catch( Exception e ){}
        } // end finally
    } // end copyFile


    /** Reads a file and returns a list of strings, one for each line.  The list
     * of strings will not contain the line separator characters. Uses a buffered reader.
     * Prefer using the Apache file utils fileReadLines method.
     * 
     * @param fileName denotes the name of the file to read
     * @param encoding denotes the character encoding to use
     * @return List of strings, one per line
     * @spec_common 
     */
    public static List readFile( String fileName, String encoding ){
        BufferedReader fileReader = null;
        encoding = null == encoding ? 
            System.getProperty( "file.encoding" ) :
            encoding;
        
        try{
            fileReader = new BufferedReader( new InputStreamReader( 
                new FileInputStream( fileName ), encoding ));
            String oneLine = null;
            ArrayList contents = new ArrayList( 64 );
            while(( oneLine = fileReader.readLine() ) != null ){
                contents.add( oneLine );
            }
            
            return contents;
        } // end try
        catch( Exception e ){
            throw new CommonUtilsException( e );
        }
        finally{
            try{
                if( fileReader != null )
                    fileReader.close();
            }
            catch( Exception e ){}
        } // end finally
    } // end readFile
    
    /** Writes a list of strings to a text file using the encoding provided.
     * The string items should not contain line separators, the
     * line separator is added following each element. Uses a buffered writer.
     * Prefer using the Apache file utils writeLines method.
     * 
     * @param fileName denotes the name of the file to write to
     * @param encoding denotes the character encoding to be used
     * @param contents is a List of strings, one per line
     * @spec_common 
     */        
    public static void writeFile( String fileName, String encoding, List contents ){
        BufferedWriter outWriter = null;
        encoding = null == encoding ?
            System.getProperty( "file.encoding" ) :
                encoding;
        
        try{
            outWriter = new BufferedWriter(
                new OutputStreamWriter( 
                    new FileOutputStream( fileName ),
                        encoding ));
            
            Iterator myIter = contents.listIterator();
            while( myIter.hasNext()){
                outWriter.write( myIter.next().toString());
                outWriter.newLine();
            }
            outWriter.flush();
        }
        catch( Exception e ){
            throw new CommonUtilsException( e );
        }
        finally{
            if( outWriter != null){
                try{
                    outWriter.close();
                }
                catch( Exception e ){}
            }
            
            
        } // end finally
        
    }
    
    /** Given a fully-qualified class name, return an instance of that class.
     * 
     * @param className is a class name to load (the class file must be in the classpath).
     * @return the object instance
     * @throws Exception if object cannot be instantiated. See Class#newInstance() for possible exceptions.
     * @spec_common 
     */
    public static Object getInstance( String className ) 
    throws Exception{
        Class theClass = Class.forName( className );
        return theClass.newInstance();
    }
    
    /** Print the contents of a something that implements an iterator to a print stream.
     * 
     * @param out is a print stream
     * @param theList is anything that implements an iterator
     * @param header is an optional header string to print or null
     * @param footer is an optional footer string to print or null
     * @spec_common 
     */
    public static void printContents( PrintStream out, Iterator theList, String header, String footer ){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter( sw );
        Utils.printContents( pw, theList, header, footer, null );
        out.println( sw.getBuffer().toString());
    }
    
    /** Print the contents of a something that implements an iterator to a PrintWriter.
     * 
     * @param out is a PrintWriter
     * @param theList is anything that implements an iterator
     * @param header is an optional header string to print or null
     * @param footer is an optional footer string to print or null
     * @spec_common 
     */
    public static void printContents( PrintWriter out, Iterator theList, String header, String footer ){
        Utils.printContents( out, theList, header, footer, null );
    }

    /** Print the contents of a something that implements an iterator to a PrintWriter.
     * 
     * @param out is a PrintWriter
     * @param theList is anything that implements an iterator
     * @param header is an optional header string to print or null
     * @param footer is an optional footer string to print or null
     * @param encoding denotes what character encoding to use
     * @spec_common 
     */
    public static void printContents( PrintWriter out, Iterator theList, String header, String footer, String encoding ){
        if( header != null )
            out.println( header );
        
        while( theList.hasNext()){
            if( null == encoding )
                out.println( theList.next());
            else{
                try{
                    out.println( new String(((String)(theList.next())).getBytes( encoding ), 
                        encoding ));
                }
                catch( UnsupportedEncodingException use ){
                    throw new CommonUtilsException( use );
                }
            } // end else if an encoding is requested
        }
        
        if( footer != null )
            out.println( footer );
    }

	/** Looks up a Field of an object.
	 * 
	 * @param className name of class to find field in
	 * @param fieldName name of field to find.
	 * @return Field if found
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 * @spec_common 
	 */
	public static Field findField( String className, String fieldName ) 
	throws ClassNotFoundException, SecurityException, NoSuchFieldException{
		Class theClass = null;
		theClass = Class.forName( className );
		return theClass.getField( fieldName );
	}

	/** Looks up a Field of an object.
	 * 
	 * @param theObj class to find field in
	 * @param fieldName name of field to find
	 * @return Field if found
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 * @spec_common 
	 */
	public static Field findField( Object theObj, String fieldName ) 
	throws ClassNotFoundException, SecurityException, NoSuchFieldException{
		return (theObj.getClass()).getField( fieldName );
	}

	/** Looks up the Constructor for a class.
	 * 
	 * @param className is a String denoting the class name
	 * @return Constructor for this class
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @spec_common 
	 */
	public static Constructor findConstructor( String className )
	throws ClassNotFoundException, SecurityException, NoSuchMethodException{
		return Utils.findConstructor( className, null );
	}

	/** Looks up the Constructor for a class.
	 * 
	 * @param className is a String denoting the class name
	 * @param args are the arguments for the constructor
	 * @return constructor for the given class
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @spec_common 
	 */
	public static Constructor findConstructor( String className, Class[] args )
	throws ClassNotFoundException, SecurityException, NoSuchMethodException{
		Class theClass = null;
		theClass = Class.forName( className );
		return theClass.getConstructor( args );
	}

	/** Looks up a method.
	 * 
	 * @param className name of class to find the method in
	 * @param methodName name of method to find
	 * @return Method that was found if any
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @spec_common 
	 */
	public static Method findMethod( String className, String methodName )
	throws ClassNotFoundException, SecurityException, NoSuchMethodException{
		return Utils.findMethod( className, methodName, null );
	}

	/** Looks up a method.
	 * 
	 * @param className name of class to find the method in
	 * @param methodName name of method to find
	 * @param args of the method arguments that have been found
	 * @return Method that was found if any
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @spec_common 
	 */
	public static Method findMethod( String className, String methodName, Class[] args )
	throws ClassNotFoundException, SecurityException, NoSuchMethodException{
		Class theClass = null;
		theClass = Class.forName( className );
		return theClass.getMethod( methodName, args );
	}

	/** Looks up a method.
	 * 
	 * @param invokeObj on which you want to invoke a particular method
	 * @param methodName name of method to find
	 * @return Method that was found if any
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @spec_common 
	 */
	public static Method findMethod( Object invokeObj, String methodName )
	throws ClassNotFoundException, SecurityException, NoSuchMethodException{
		return Utils.findMethod( invokeObj, methodName, null );
	}

	/** Looks up a method.
	 * 
	 * @param invokeObj on which you want to invoke a particular method
	 * @param methodName name of method to find
	 * @param args of the method arguments that have been found
	 * @return Method that was found if any
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @spec_common 
	 */
	public static Method findMethod( Object invokeObj, String methodName, Class[] args ) 
	throws ClassNotFoundException, SecurityException, NoSuchMethodException{
		return invokeObj.getClass().getMethod( methodName, args );
	}

	/** Given a Class, return whether it or any of its super-classes
	 * implement a given interface name. The interface name must be
	 * fully-qualified class name name.
	 * 
	 * @param theClass is class to check
	 * @param interfaceName is the target interface to check for
	 * @param logger optional logger, may be null
	 * @return true if the interface given is found, false otherwise
	 * @spec_common 
	 */
	public static boolean classImplementsInterface( 
		Class theClass, 
		String interfaceName,
		Logger logger ){
		if( logger != null ){
			logger.entering( (utilsClass == null ? (utilsClass = classForName("com.ibm.are.common.Utils")) : utilsClass).getName(),
				"classImplementsInterface" );
		}

		if( null == theClass ){
			if( logger != null ){
				logger.finest( "Input class is null" );
				logger.exiting( (utilsClass == null ? (utilsClass = classForName("com.ibm.are.common.Utils")) : utilsClass).getName(),
					"classImplementsInterface" );
			}

			return false;
		}

		// Get the implemented interfaces for this class
		Class[] implementedInterfaces = theClass.getInterfaces();
		if( implementedInterfaces != null){

			if( logger != null ){
				logger.finest( "Number of interfaces in class " +
						theClass.getName() + 
						": " +
						implementedInterfaces.length );
			}
			for( int idx = 0; idx < implementedInterfaces.length; idx++){
				// Name of this implemented interface
				String str = implementedInterfaces[idx].getName();
				if( logger != null )
					logger.finest( "Name of interface: " + str );

				if( str.equals( interfaceName )){
					if( logger != null ){
						logger.finest( "Found the interface we are looking for" );
						logger.exiting( (utilsClass == null ? (utilsClass = classForName("com.ibm.are.common.Utils")) : utilsClass).getName(),
							"classImplementsInterface" );
					}

					return true;
				}
				else{
					// Get its parents if any
					Class[] parentInterfaces = implementedInterfaces[idx].getInterfaces();
					for( int n = 0; n < parentInterfaces.length; n++){
						if( parentInterfaces[n].getName().equals( interfaceName )){
							if( logger != null ){
								logger.finest( "Found the interface we are looking for" );
								logger.exiting( (utilsClass == null ? (utilsClass = classForName("com.ibm.are.common.Utils")) : utilsClass).getName(),
									"classImplementsInterface" );
							}

							return true;
						}
						else{
							// Check the parent's parents
							if( classImplementsInterface( parentInterfaces[n], 
									interfaceName,
									logger )){
								return true;
							}
						} // end else if no parent
					} // end for each interface
				} // end else if did not find it here
			} // end for each interfaces in this class
		}

		// Still did not find it!!! Try the parent class.
		if( logger != null ){
			logger.finest( "Did not find the interface - trying superclass" );
			logger.exiting( (utilsClass == null ? (utilsClass = classForName("com.ibm.are.common.Utils")) : utilsClass).getName(),
						"classImplementsRuntimeElementInterface" );
		}

		return classImplementsInterface( theClass.getSuperclass(), interfaceName, logger );
	}

	/** Gets the global service logger maintained by the parent.
	 * 
	 * @return the global service logger
	 * @spec_common 
	 */
	public static Logger getGlobalServiceLogger(){
		return ServiceUtils.getGlobalServiceLogger();
	}

	/** Creates an empty logger with no handlers and logging turned off.
	 * 
	 * @return An empty logger with logging turned off.
	 * @spec_common 
	 */
	public static Logger createEmptyLogger(){
		Logger logger = Logger.getLogger( "__EmptyLogger__" );
		logger.setUseParentHandlers( false );
		logger.setLevel( Level.OFF );
		Handler[] handlers = logger.getHandlers();
		for( int idx = 0; idx < handlers.length; idx++ )
			logger.removeHandler( handlers[idx] );

		return logger;
	}

	/** Creates a file logger for the given package name. Writes to the given
	 * log fileName.  Maximum size (max) is given in bytes. Maximum number of files (number) is given.
	 * 
	 * @param packageName is the package name to include.
	 * @param fileName is the file name for the log file.
	 * @param max is the maximum file size in bytes
	 * @param number is the maximum number of files to keep.
	 * @return a logger to use
	 * @spec_common 
	 */
	public static Logger createLogger(
		String packageName,
		String fileName,
		int max,
		int number ){

		try{
			return new com.ibm.are.common.FileLogger( packageName, fileName, max, number );
		}
		catch( Exception e ){
			throw new CommonUtilsException( e );
		}
	}

	/** Creates a simple Logger that only outputs to stdout.
	 * 
	 * @return Logger
	 * @spec_common 
	 */
	public static Logger createStdoutLogger(){
		// First, look it up to see if it's already registered
		Logger logger = Logger.getLogger( "__SimpleStdoutLogger" );
		logger.setUseParentHandlers( false );
		Handler[] handlers = logger.getHandlers();
		// Always start fresh
		for( int i = 0; i < handlers.length; i++ ){
			logger.removeHandler( handlers[i] );
		}
		logger.setLevel( Level.FINER );
		logger.addHandler( new Handler(){
		  public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor Ltd., 5770-SS1 Copyright Sample Vendor Ltd. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";
			@Override
			public void close() throws SecurityException {
				// Nothing to do here
			}
			@Override
			public void flush(){
				// Nothing to do here
			}
			@Override
			public void publish( LogRecord record ){
				System.out.println( record.getMessage() );
			}
		} );

		return logger;
	}

	static Class classForName( String className ){
		try{
			return Class.forName( className );
		}
		catch( ClassNotFoundException e ){
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
		}
	}

	static Class utilsClass;
} // end Utils class
