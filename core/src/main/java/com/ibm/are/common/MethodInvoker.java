package com.ibm.are.common;

import com.ibm.are.core.Mri;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The MethodInvoker class is used to invoke an arbitrary Java method in
 * an arbitrary class.  The purpose of this class is to hide some of the
 * reflection invocation details from the caller.  The MethodInvoker under
 * the covers calls various methods in the Utils class to locate classes
 * and methods as needed.
 *
 */
public class MethodInvoker {
    
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All rights reserved.";

    // Saved arguments from constructor call
    private String className;
    /**
     * Must hold "<init>" to select a constructor. Any other value is looked up as a method name.
     */
    private String methodName;
    /**
     * Position by position, argTypes must line up with args. Nothing here checks that the two
     * arrays have the same length.
     */
    private Class[] argTypes;
    private Object[] args;
    
    /**
     * Null means the method is static, or a fresh instance is created on each invoke. Only the
     * object-taking constructors set it.
     */
    protected Object invokeObj;
    
    // logging object
    protected Logger log;

    // Matching score values
    private static final int DIRECT_MATCH = 3;
    private static final int SUPERCLASS_MATCH = 2;
    private static final int INTERFACE_MATCH = 1;
    /**
     * Keep this at -1. The scoring loop compares against the literal -1, not this constant.
     */
    private static final int NO_MATCH = -1;
    
    /**
     * The constructor for the method invoker.
     *
     * @param classAndMethodName - the fully qualified name of the method to be invoked.  This string should be in the format of
     *  "package.className.methodName" and there is no default method name if one is not specified
     * @param argumentTypes - an array containing the class for each argument to be passed into the method
     */
    public MethodInvoker(Logger newLogger, String classAndMethodName, Class[] argumentTypes) {
        // An empty argument array suits targets with no parameters. Otherwise the values are
        // supplied later through setArguments.
        this(newLogger, classAndMethodName, argumentTypes, new Object[0]);
    }

    /**
     * The constructor for the method invoker.
     *
     * @param classAndMethodName - the fully qualified name of the method to be invoked.  This string should be in the format of
     *  "package.className.methodName" and there is no default method name if one is not specified
     * @param argumentTypes - an array containing the class for each argument to be passed into the method
     * @param argumentList - an array containing the runtime arguments passed to the method
     */
    public MethodInvoker(Logger newLogger, String classAndMethodName, Class[] argumentTypes, Object[] argumentList) {
        // As written, the string passed in should be in the format of "package.className.methodName"
        // Parse out the string and figure out the classname and method name
        log = newLogger;
        // Split at the last dot, so "com.x.Foo.bar" gives class "com.x.Foo" and method "bar". A
        // constructor is named as "com.x.Foo.<init>". A name with no dot is rejected here rather
        // than failing later at lookup.
        int lastDotIndex = classAndMethodName.lastIndexOf(".");
        if (-1 == lastDotIndex) {
            throw new IllegalArgumentException(Mri.get("ARE_COMMON_00005", classAndMethodName));
        }
        setClassName(classAndMethodName.substring(0, lastDotIndex));
        setMethodName(classAndMethodName.substring(lastDotIndex + 1));
        setArgTypes(argumentTypes);
        args = argumentList;
    }
    
    /**
     * The constructor for the method invoker.
     *
     * @param className - the fully qualified name of the class containing the method to be invoked.
     * @param methodName - the name of the method in the class to be invoked
     * @param argumentTypes - an array containing the class for each argument to be passed into the method
     */
    public MethodInvoker(Logger newLogger, String className, String methodName, Class[] argumentTypes) {
        this(newLogger, className, methodName, argumentTypes, new Object[0]);
    }
    
    /**
     * The constructor for the method invoker.
     *
     * @param className - the fully qualified name of the class containing the method to be invoked.
     * @param methodName - the name of the method in the class to be invoked
     * @param argumentTypes - an array containing the class for each argument to be passed into the method
     * @param argumentList - an array containing the runtime arguments passed to the method
     */
    public MethodInvoker(Logger newLogger, String className, String methodName, Class[] argumentTypes, Object[] argumentList) {
        log = newLogger;
        setClassName(className);
        setMethodName(methodName);
        setArgTypes(argumentTypes);
        args = argumentList;
    }   
    
    /**
     * The constructor for the method invoker where the object instance to be used has already been created.
     * The method specified must be an "instance" method and not "static" in nature.
     *
     * @param obj - the object instance of the class containing the method to be invoked.
     * @param methodName - the name of the method in the class to be invoked
     * @param argumentTypes - an array containing the class for each argument to be passed into the method
     */
    public MethodInvoker(Logger newLogger, Object obj, String methodName, Class[] argumentTypes) {
        this(newLogger, obj, methodName, argumentTypes, new Object[0]);
    }
    
    /**
     * The constructor for the method invoker where the object instance to be used has already been created.
     * The method specified must be an "instance" method and not "static" in nature.
     *
     * @param obj - the object instance of the class containing the method to be invoked.
     * @param methodName - the name of the method in the class to be invoked
     * @param argumentTypes - an array containing the class for each argument to be passed into the method
     * @param argumentList - an array containing the runtime arguments passed to the method
     */
    public MethodInvoker(Logger newLogger, Object obj, String methodName, Class[] argumentTypes, Object[] argumentList) {
        log = newLogger;
        // Uses the runtime class, so the lookup targets the object's actual subclass and not the
        // type the caller declared.
        setClassName(obj.getClass().getName());
        setMethodName(methodName);
        setArgTypes(argumentTypes);
        invokeObj = obj;
        args = argumentList;
    }   
    
    /**
     * @return Returns the argTypes.
     */
    public Class[] getArgTypes() {
        return argTypes;
    }
    
    /**
     * Sets the argument types 
     * @param argumentTypes The argTypes to set.
     */
    public void setArgTypes(Class[] argumentTypes) {
        this.argTypes = argumentTypes;
    }
    
    /**
     * @return Returns the className.
     */
    public String getClassName() {
        return className;
    }
    
    /**
     * @param newClassName The className to set.
     */
    public void setClassName(String newClassName) {
        className = newClassName;
    }

    /**
     * @return Returns the methodName.
     */
    public String getMethodName() {
        return methodName;
    }
    
    /**
     * @param newMethodName The methodName to set.
     */
    public void setMethodName(String newMethodName) {
        methodName = newMethodName;
    }

    /**
     * @return Returns the argument list.
     */
    public Object[] getArguments() {
        return args;
    }
    
    /**
     * @param methodArgs The arg array to set.
     */
    public void setArguments(Object[] methodArgs) {
        args = methodArgs;
    }

    /**
     * Invoke will look for and invoke the specified method in the specified class with the specified arguments.
     *
     * @return an Object containing any returned object from invoking the method
     * @throws any exception that is encountered while locating and then invoking the method
     */
    public Object invoke() throws Exception {
        // Every constructor stores the logger without checking it. A null logger fails here before
        // any lookup.
        log.entering(this.getClass().getName(), "invoke");
        

        try {
            if (isConstructor()) {
                Constructor theConstructor = null;
                if (log.isLoggable(Level.FINE)) {
                    log.fine("Looking for constructor " + methodName + " in class " + className + " with argument types " + buildMethodSignature(argTypes));
                }
                try {
                    // Exceptions from the exact-signature lookup are dropped on purpose, so that
                    // the compatible-signature search still gets a chance.
                    theConstructor = Utils.findConstructor(className, argTypes);
                } catch (Exception e) {
                    // Do nothing in this case
                }
                if (null == theConstructor) {
                    log.fine("Did not find a direct match - trying alternate interface signatures");
                    // This cast holds because the compatible search scans only constructors when
                    // isConstructor() is true.
                    theConstructor = (Constructor)findMethodWithCompatibleSignature();
                }
                
                if (null == theConstructor) {
                    throw new NoSuchMethodException(Mri.get("ARE_COMMON_00006", new Object[]{"constructor", methodName, className}));
                }

                log.finer("Found constructor - invoking");
                return invokeConstructor(theConstructor);
            } else {
                if (log.isLoggable(Level.FINE)) {
                    log.fine("Looking for method " + methodName + " in class " + className + " with argument types " + buildMethodSignature(argTypes));
                }
                Method theMethod = null;
                try {
                    if (null == invokeObj) {
                        theMethod = Utils.findMethod(className, methodName, argTypes);
                    } else {
                        // With an instance, the lookup goes through the object rather than the
                        // class name.
                        theMethod = Utils.findMethod(invokeObj, methodName, argTypes);
                    }
                } catch (Exception e) {
                    // Do nothing in this case
                }
                if (null == theMethod) {
                    log.fine("Did not find a direct match - trying alternate interface signatures");
                    theMethod = (Method)findMethodWithCompatibleSignature();
                }
                
                if (null == theMethod) {
                    throw new NoSuchMethodException(Mri.get("ARE_COMMON_00006", new Object[]{"method", methodName, className}));
                }

                log.finer("Found method - invoking");
                return invokeMethod(theMethod);
            }
        } catch (Exception e) {
            // Every failure, including the not-found cases above, is logged at WARNING and then
            // rethrown unchanged. The finally block still records the exit.
            log.log(Level.WARNING, "className=" + className + ", methodName=" + methodName + ", arg count=" + (null==argTypes?0:argTypes.length) +
                   ", exception msg=" + e.getMessage(), e);
            throw e;
        } finally {
            log.exiting(this.getClass().getName(), "invoke");
        }
        
    }

    /**
     * This method determines if the invocation is for a constructor to be invoked or a regular method
     * @return boolean
     */
    protected boolean isConstructor() {
            // "<init>" is the JVM's internal name for constructors. The comparison ignores case,
            // so "<INIT>" also selects the constructor path.
            return (methodName.equalsIgnoreCase("<init>"));        
    }
    
    /**
     * invokeConstructor will invoke the constructor.
     *
     * @param theConstructor the constructor to invoke.
     * @return the constructed object
     * @throws any exception encountered while invoking the constructor
     */

    protected Object invokeConstructor(Constructor theConstructor) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException, ClassNotFoundException {
            // Anything the constructor itself throws arrives wrapped in InvocationTargetException.
            return theConstructor.newInstance(args);
    }

    /**
     * invokeMethod will invoke the method.
     *
     * @param theMethod the method to invoke.
     * @return the return code from the invocation
     * @throws any exception encountered while invoking the method
     */
    protected Object invokeMethod(Method theMethod) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException, ClassNotFoundException {
        Object returnValue;
        if (invokeObj != null) {
            // A supplied instance is used even for a static method. Method.invoke ignores the
            // target in that case.
            returnValue = theMethod.invoke(invokeObj, args);
        } else {
            if (Modifier.isStatic(theMethod.getModifiers())) {
                // This is a static method - call it directly
                returnValue = theMethod.invoke(null, args);
            } else {
                // The class needs an accessible no-argument constructor. A new instance is made on
                // every call, so no state carries over between invokes.
                Class theClass = Class.forName(className);
                Object objInstance = theClass.newInstance();
                returnValue = theMethod.invoke(objInstance, args);
            }
        } 
        return returnValue;
    }

    /**
     * Helper method to dump method signature for logging
     * @param methodArgs
     * @return String containing the method signature
     */
    private String buildMethodSignature(Class[] methodArgs) {
        // Null and empty both print as "()", matching how a no-argument signature reads.
        if ((null == methodArgs) || (0 == methodArgs.length)) {
            return "()";
        }
        
        StringBuffer sb = new StringBuffer(64);
        sb.append('(');
        for (int idx = 0; idx < methodArgs.length; idx++) {
            sb.append(methodArgs[idx].getName());
            if (idx < (methodArgs.length - 1)) {
                sb.append(", ");
            }
        }
        sb.append(')');
        
        return sb.toString();
    }
    

    /**
     * This method walk the list of methods and ctors in the class looking for
     * a "best" match for the specified argument list.  In particular, if there
     * are arguments that implement a common interface, or are in an inheritance
     * relationship, then we will try to map them to the best method/ctor available.
     * 
     * @return The method or ctor object that offers the best signature matching capability
     */
    private Object findMethodWithCompatibleSignature() {
        // Any failure here returns null. The caller turns that into NoSuchMethodException, so the
        // original cause is not reported.
        try {
            boolean constructor = isConstructor();
            boolean finer = log.isLoggable(Level.FINER);
            boolean finest = log.isLoggable(Level.FINEST);

            // get information about the class
            Class objClass = null;
            if (null == invokeObj) {
                objClass = Class.forName(className);
            } else {
                objClass = invokeObj.getClass();
            }
            
            Object currentBestMethod = null;
            int bestScore = 0;
    
            Object[] methods;
            if (constructor) {
                // Only public constructors are considered. For methods, getMethods returns public
                // ones, including inherited ones.
                methods = objClass.getConstructors();
            } else {
                methods = objClass.getMethods();
            }

            log.fine("Looking through " + methods.length + " methods in class " + className);
            
            for (int idx = 0; idx < methods.length; idx++) {

                int currentScore = 0;

                Object oneMethod = methods[idx];

                // A constructor's name is the class name, never "<init>". That is why the name
                // test below is skipped for constructors.
                String oneMethodName = (constructor?((Constructor)oneMethod).getName():((Method)oneMethod).getName());
                
                if (finer) {
                    log.finer("Examining method " + oneMethodName);
                }
                
                // Give up if the name doesn't match
                if ((false == constructor) && (false == oneMethodName.equals(methodName))) {
                    if (finer) {
                        log.finer("Method (" + oneMethodName + ") does not have the correct name");
                    }
                    continue;
                }
                
                // Give up if the number of arguments is different
                Class[] parmTypes = (constructor?((Constructor)oneMethod).getParameterTypes():((Method)oneMethod).getParameterTypes());
                if (parmTypes.length != argTypes.length) {
                    if (finer) {
                        log.finer("Method (" + oneMethodName + ") does not have the correct number of parameters (" + parmTypes.length + " != " + argTypes.length + ")");
                    }
                    continue;
                }

                // We now know we have the correct name and number of arguments
                // Now check if the argument types are compatible
                boolean allArgsGood = true;
                // Scores add up per parameter. With formal (Object, List) and actual (String,
                // ArrayList), Object scores 2 as a superclass and List scores 1 as a shared
                // interface, for a total of 3. Two direct matches would total 6.
                for(int argIdx = 0;argIdx < parmTypes.length; argIdx++) {
                    int result = checkParameterCompatibility(parmTypes[argIdx], argTypes[argIdx]);
                    if (NO_MATCH != result) {
                        currentScore += result;
                        if (finest) {
                            log.finest("Parameter " + argIdx + " is compatible - checking the next one");
                        }
                    } else {
                        if (finer) {
                            log.finer("Parameter " + argIdx + " is NOT compatible");
                        }
                        allArgsGood = false;
                        break;
                    }
                }
                
                if (allArgsGood) {
                    if (finer) {
                        log.finer("Found a match:  Method: " + oneMethodName + " : score=" + currentScore + " : sig=" + buildMethodSignature(parmTypes));
                    }
                    // The comparison is strictly greater, so on a tie the first candidate seen is
                    // kept. getMethods returns candidates in no particular order.
                    if (currentScore > bestScore) {
                        if (finer) {
                            log.finer("Method has a higher score - it is now the current best method");
                        }
                        bestScore = currentScore;
                        currentBestMethod = oneMethod;
                    }
                }
                
            }
            
            return currentBestMethod;
            
        } catch (Exception e) {
            // If any problem occurs, don't even try to handle it here.  Just return 
            // null to show that we did not find a match
            return null;
        }
    }
    
    /**
     * This is a helper method to check if two parameters are compatible with each other
     * @param formalParmType
     * @param actualParmType
     * @return score of the match, or NO_MATCH if this parameter will not work in the current method
     */
    private int checkParameterCompatibility(Class formalParmType, Class actualParmType) {

        boolean finer = log.isLoggable(Level.FINER);

        if (finer) {
            log.finer("Checking if method parameters can be compatible: " + formalParmType.getName() + " and " + actualParmType.getName());
        }
        
        // Check1a: If the parameters are the same type then we're good
        if (formalParmType.equals(actualParmType)) {
            if (finer) {
                log.finer("Parameters are a direct match");
            }
            // Checks run from most to least specific. The first one that holds decides the score
            // for this parameter.
            return DIRECT_MATCH;
        }
        
        // Check1b: If the formal parameter is a superclass of the actual parameter then we're good
        Class actualParmSuper = actualParmType;
        // The walk starts at the actual type itself. For an interface or a primitive,
        // getSuperclass is null, so the walk stops after one step. An interface formal type is
        // therefore matched only in Check2.
        do {
            if (formalParmType.equals(actualParmSuper)) {
                if (finer) {
                    log.finer("Formal parameter class is a super class of actual parameter, so we are good");
                }
                return SUPERCLASS_MATCH;
            }
            actualParmSuper = actualParmSuper.getSuperclass();
        } while (null != actualParmSuper);
        if (Object.class.equals(formalParmType) && actualParmType.isInterface()) {
            return SUPERCLASS_MATCH;
        }
        
        // Check2:  See if they both implement a common interface
        ArrayList formalParmInterfaces = getAllImplementedInterfaces(formalParmType);
        ArrayList actualParmInterfaces = getAllImplementedInterfaces(actualParmType);
        
        if (finer) {
            log.finer("formalParmInterfaces interfaces: " + asStringList(formalParmInterfaces));
            log.finer("actualParmInterfaces interfaces: " + asStringList(actualParmInterfaces));
        }
        
        // The formal type is in its own list when it is an interface. So formal List matches
        // actual ArrayList, because ArrayList declares List.
        Iterator myIter = formalParmInterfaces.iterator();
        while (myIter.hasNext()) {
            Class oneInterface = (Class)myIter.next();
            if (oneInterface.equals(formalParmType) && oneInterface.isAssignableFrom(actualParmType)) {
                // We got a hit!  The actual type implements the formal interface, so we're good
                if (finer) {
                    log.finer("Both classes implement interface: " + oneInterface.getName() + " - we are good");
                }
                return INTERFACE_MATCH;
            }
        }
        
        // If we got here then we don't have a match
        return NO_MATCH;
    }

	/**
	 * Used only to build FINER log text.
	 */
	private StringList asStringList(List interfaceList) {
		StringList returnList = new StringList();
		Iterator myIter = interfaceList.iterator();
		while (myIter.hasNext()) {
			returnList.add(((Class)myIter.next()).getName());
   		}
		return returnList;
	}
    
    /**
     * Method to create a list of all of the interfaces implemented by a class
     * 
     * @param theClass class for which to find implemented interfaces
     * @return ArrayList of classes of interfaces implemented
     */

    private ArrayList getAllImplementedInterfaces(Class theClass) {
        ArrayList returnList = new ArrayList(8);
        
        // If the class itself is an interface, add it to the list
        if (theClass.isInterface()) {
        	// Including the interface itself is what lets an interface-typed parameter accept a
        	// class that declares it.
        	returnList.add(theClass);
        }
        
        // Collects the interfaces declared by the class and by each of its superclasses.
        // Duplicates are kept, which is harmless because only contains() is used. Interfaces
        // extended by those interfaces are not added.
        do {
        	Class[] interfaces = theClass.getInterfaces();
        	for(int idx = 0;idx < interfaces.length;idx++){
        		returnList.add(interfaces[idx]);
        	}
        	theClass = theClass.getSuperclass();
        } while (null != theClass);

        return returnList;
        
    }
	
}
