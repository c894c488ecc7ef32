package com.ibm.are.core;

import com.ibm.are.common.GenericList;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.service.AutoStartSingletonService;
import com.ibm.are.service.LoggingService;
import com.ibm.are.service.Service;
import com.ibm.are.service.SingletonService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The element manager object is responsible for finding all of the elements in the
 * included jar files and performing post-discovery initialization.
 */
public class ElementManager {
    
    /**
     * Required copyright statement
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    // The interface a class must implement in order to be considered a Plugin
    public static final String APPLICATION_RUNTIME_EXPERT_PLUGIN_INTERFACE_NAME = "com.ibm.are.plugin.Plugin";

    // The interface a class must implement in order to be considered a Service
    public static final String APPLICATION_RUNTIME_EXPERT_SERVICE_INTERFACE_NAME = "com.ibm.are.service.Service";

    // The interface a class must implement in order to be considered a SingletonService
    public static final String APPLICATION_RUNTIME_EXPERT_SINGLETON_SERVICE_INTERFACE_NAME = "com.ibm.are.service.SingletonService";

    // The interface a class must implement in order to be considered an AutoStartSingletonService
    public static final String APPLICATION_RUNTIME_EXPERT_AUTOSTART_SERVICE_INTERFACE_NAME = "com.ibm.are.service.AutoStartSingletonService";

    // List of jar files we are to search through
    protected LinkedList jarList = new LinkedList();
    
    // List of elements we discover along the way
    protected ArrayList discoveredPlugins = new ArrayList(16);
    
    // List of services we may have discovered
    protected ArrayList discoveredServices = new ArrayList(16);
    
    // Holding area for service objects we've instantiated
    protected HashMap singletonServiceObjectCache = new HashMap();
    
    // Holding area for our plugin configuration files
    protected HashMap pluginConfigDocuments = new HashMap();

    // Holding area for our service configuration files
    protected HashMap serviceConfigDocuments = new HashMap();

    // Holding area for template configuration files found in jars.
    protected HashMap templateConfigDocuments = new HashMap();

    // Configs for all discovered jars.
    protected Map allTemplateInfo;
    
    // Number of config files added by user docs
    private int userAddedConfigFileCount = 0;
    
    /**
     * Package scoped so only the core can easily get at it
     */
    protected ElementManager() {
    }
    
    /**
     * Add a jar file we will search for runtime elements
     * 
     * @param jarName -- URL representing the full path and name
     *        of jar file we're to add
     */
    synchronized void addJar(URL jarName) {
        AreCore.coreLogger.fine("Adding jar " + jarName);
        // There is no duplicate check. A URL added twice is searched twice, and its classes are
        // recorded twice.
        jarList.add(jarName);
    }
    
    /**
     * Add a list of jar files we will search for runtime elements
     * 
     * @param jarsToAdd -- Collection of jar file names to add.
     */
    synchronized void addJars(Collection jarsToAdd) {
        AreCore.coreLogger.fine("Adding jars: " + (new GenericList(jarsToAdd)).toString());
        // Entries must be URLs; discover casts each entry, and any other type fails there.
        jarList.addAll(jarsToAdd);
    }
    
    /**
     * Add a list of user-defined plugin configuration files
     * 
     * @param fileList -- StringList of filenames - each parsable as an XML file
     */
    synchronized void addPluginConfigFiles(StringList fileList) {
        if (null == fileList) {
            return;
        }
        addConfigFiles(fileList.listIterator(), pluginConfigDocuments);
    }

    /**
     * Add a list of user-defined service configuration files
     * 
     * @param fileList -- StringList of filenames - each parsable as an XML file
     */
    synchronized void addServiceConfigFiles(StringList fileList) {
        if (null == fileList) {
            return;
        }
        addConfigFiles(fileList.listIterator(), serviceConfigDocuments);
    }
    
    /**
     * Add a list of user-defined configuration files
     * 
     * @param myIter -- Iterator over filenames - each parsable as an XML file
     * @param configDocuments -- Which HashMap to add the files to 
     */
    protected synchronized void addConfigFiles( Iterator myIter, HashMap configDocuments ) {
        while (myIter.hasNext()) {
            String oneFileName = (String)myIter.next();
            Document xmlDoc = XmlUtils.getXmlDocumentFromFile(oneFileName);
            if (null == xmlDoc) {
                // The first unreadable file stops the call. Files earlier in the same iterator
                // have already been added and stay in the map.
                throw new AreLaunchException("Error while reading configuration file: " + oneFileName);
            } else {
                // Keys are strings, so they never collide with the URL keys used for jar
                // documents. The counter is shared by the plugin and service maps, so keys stay
                // unique across both: a plugin file and then a service file become
                // "<user_added_document_0>" and "<user_added_document_1>".
                configDocuments.put("<user_added_document_" + userAddedConfigFileCount + ">",xmlDoc);
                userAddedConfigFileCount++;
            }
        } // end while
    }
    
    /**
     * Walk through the available JAR files and collect the ones we want.
     */
    synchronized void discover() {
        AreCore.coreLogger.entering(this.getClass().getName(), "discover");
        AreCore.coreLogger.info("Number of jars to search: " + jarList.size());
        AreCore.get().environment().streams().stdout().println(Mri.get("ARE_CORE_00040"));
        
        Iterator myIter = jarList.iterator();
        while (myIter.hasNext()) {
            URL entry = (URL)myIter.next();
            AreCore.coreLogger.finer("Processing entry: " + entry);
            searchJarForRuntimeElements(entry);
        }
        AreCore.coreLogger.exiting(this.getClass().getName(), "discover");
    }
    
    // Returns the number of elements found
    public synchronized int numberOfElements() {
        // Counts discovered classes, not instances, so any duplicate entries are counted too.
        return (discoveredPlugins.size() +
                discoveredServices.size());
    }
    
    /**
     * Retrieve a specific plugin
     * 
     * @param pluginClassName -- The name of the plugin class we're after
     * 
     * @returns A fresh instance of the plugin, or null if a plugin with the
     *          desired class name is not found or if we could not instantiate
     *          the plugin
     */
    public synchronized Plugin findPlugin(String pluginClassName) {
        return (Plugin) findElement(discoveredPlugins, pluginClassName);
    }
    
    /**
     * Retrieve a specific service
     * 
     * @param serviceClassName -- The name of the service class we're after
     * 
     * @returns An instance of the service, or null if a service with the
     *          desired class name is not found or if we could not instantiate
     *          the service.  The service is started if it is not yet started.
     */
    public synchronized Service findService(String serviceClassName) {
        return findService(serviceClassName, true);        
    }

    /**
     * Retrieve a specific service
     * 
     * @param serviceClassName -- The name of the service class we're after
     * @param autoStart        -- boolean specifying whether or not to automatically
     *                            start services found
     * 
     * @returns An instance of the service, or null if a service with the
     *          desired class name is not found or if we could not instantiate
     *          the service.
     */
    public synchronized Service findService(String serviceClassName, boolean autoStart) {
        AreCore.coreLogger.entering(this.getClass().getName(), "findService");
        AreCore.coreLogger.finer("Looking for service " + serviceClassName);
        // A null name throws rather than returning null; a null return only means the class was
        // not found or could not be created.
        if (null == serviceClassName) {
            AreCore.coreLogger.exiting(this.getClass().getName(), "findService");
            throw new NullPointerException("Incorrect (null) service class name specified");
        }
        
        // Return already-running singletons if possible
        if (singletonServiceObjectCache.containsKey(serviceClassName)) {
            AreCore.coreLogger.finer("Found service in object cache");
            Service theService = (Service) singletonServiceObjectCache.get(serviceClassName);
            // Start the service if desired and not yet started.
            if (theService != null &&
                    autoStart &&
                    false == theService.getElementData().getState().equals(State.STARTED)) {
                theService.start(new ArrayList());
            }
            
            AreCore.coreLogger.exiting(this.getClass().getName(), "findService");
            return theService;
        } else {
            AreCore.coreLogger.finer("Service not found in object cache - continuing search");
        }
        
        // Search the discovered services
        Service theService = (Service) findElement(discoveredServices, serviceClassName);
        // Start the service if desired and not yet started.
        if (theService != null &&
                autoStart &&
                false == theService.getElementData().getState().equals(State.STARTED)) {
            theService.start(new ArrayList());
        }
        AreCore.coreLogger.exiting(this.getClass().getName(), "findService");
        return theService; 
    }
    
    /**
     * Retrieve all discovered plugins
     * 
     * @returns Array of plugin instances found when searching included jars.
     */
    public synchronized Plugin[] getPlugins() {
        ArrayList retList = getElements(discoveredPlugins);
        return (Plugin[]) retList.toArray(new Plugin[retList.size()]);
    }
    
    /**
     * Retrieve all discovered services. These will be instances of 
     * either Service, SingletonService, or AutoStartSingletonService
     * 
     * @returns Array of service instances found when searching included jars.
     */
    public synchronized Service[] getServices() {
        ArrayList retList = getElements(discoveredServices);
        return (Service[]) retList.toArray(new Service[retList.size()]);
    }
    
    /**
     * Called directly by the startup processing, this method will start
     * all autostart services.
     */
    synchronized void startAutoStartServices(Map startArgs) {
        AreCore.coreLogger.entering(this.getClass().getName(), "startAutoStartServices");
        
        // Initialize all elements we can instantiate before starting them
        ElementInfo[] elemInfo = getElementsToConfigure(discoveredServices, 
                StringList.parse(APPLICATION_RUNTIME_EXPERT_AUTOSTART_SERVICE_INTERFACE_NAME));
        // Configuration is applied to the shared ElementData objects before the services are
        // instantiated or fetched from the cache.
        initElementsWithConfig(elemInfo, serviceConfigDocuments.values().iterator(), "service");
        
        AutoStartSingletonService[] servicesToStart = this.getAutoStartSingletonServices();
        // Start elements of all AutoStartSingleton classes
        for (int idx = 0; idx < servicesToStart.length; idx++) {
            // Failures are caught per service, so one service that fails to start does not prevent
            // the rest from starting.
            try {
                AreCore.coreLogger.info("Starting service " + servicesToStart[idx].getCommonName());
                // See if there are start args for this service
                ArrayList args = (ArrayList)startArgs.get(servicesToStart[idx].getClass().getName()); 
                // A service with no entry in startArgs gets an empty list rather than null.
                servicesToStart[idx].start(null == args ? new ArrayList() : args);
            } catch (Exception e) {
                AreCore.coreLogger.warning("Service " + servicesToStart[idx].getClass().getName() +
                        " failed to start due to an exception");
                AreCore.coreLogger.exception(e);
            }
        } // end for
        
        AreCore.coreLogger.exiting(this.getClass().getName(), "startAutoStartServices");
    }

    /**
     * Called directly by the shutdown processing, this method will shut down
     * all of the auto-start services.
     */
    synchronized void stopAutoStartServices(Map stopArgs) {
        AreCore.coreLogger.entering(this.getClass().getName(), "stopAutoStartServices");

        // Initialize all elements we can instantiate before stopping them
        ElementInfo[] elemInfo = getElementsToConfigure(discoveredServices, 
                StringList.parse(APPLICATION_RUNTIME_EXPERT_AUTOSTART_SERVICE_INTERFACE_NAME));
        // Re-runs the same configuration that startAutoStartServices applies, so stop sees the
        // same settings even if start was never called.
        initElementsWithConfig(elemInfo, serviceConfigDocuments.values().iterator(), "service");

        // Instances come from singletonServiceObjectCache, so these are the same objects
        // startAutoStartServices started, not new ones.
        AutoStartSingletonService[] servicesToStop = this.getAutoStartSingletonServices();
        // Shutdown elements of all AutoStartSingleton classes
        // Start up at index 1, so we can shutdown the logging service last
        for (int idx = 1; idx < servicesToStop.length; idx++) {
            try {
                // See if there are stop args for this service
                ArrayList args = (ArrayList)stopArgs.get(servicesToStop[idx].getClass().getName()); 
                // As on start, a missing entry in stopArgs becomes an empty list.
                servicesToStop[idx].stop(null == args ? new ArrayList() : args);
            } catch (Exception e) {
                AreCore.coreLogger.warning("Service " + servicesToStop[idx].getClass().getName() +
                        " failed to stop due to an exception");
                AreCore.coreLogger.exception(e);
            }
        } // end for
        
        // If there is anything in the array, the LoggingService is first -- stop it last
        if (servicesToStop.length > 0) {
            try {
                servicesToStop[0].stop(new ArrayList());
            } catch (Exception e) {
                AreCore.coreLogger.warning("Service " + servicesToStop[0].getClass().getName() +
                        " failed to stop due to an exception");
                AreCore.coreLogger.exception(e);
            }
        }
        
        AreCore.coreLogger.exiting(this.getClass().getName(), "stopAutoStartServices");
    }
        
    /**
     * Initialize all elements we found in the jar files searched
     */
    protected synchronized void initAllElements() {
        
        // Initialize all elements we can instantiate
        // This includes all elements of the Service class.
        ElementInfo[] elemInfo = getElementsToConfigure(discoveredServices, 
                StringList.parse(APPLICATION_RUNTIME_EXPERT_SERVICE_INTERFACE_NAME));
        
        // Auto-start services are configured by startAutoStartServices and stopAutoStartServices.
        // Removing them here keeps them from being configured a second time as ordinary services.
        ArrayList prunedList = new ArrayList(elemInfo.length);
        // The above check returns only services by inclusion -- in this case
        // we need to prune out any auto start singleton services 
        for (int idx = 0; idx < elemInfo.length; idx++) {
            ElementInfo oneElement = elemInfo[idx];
            if (false == Utils.classImplementsInterface(oneElement.getElementClass(), 
                    APPLICATION_RUNTIME_EXPERT_AUTOSTART_SERVICE_INTERFACE_NAME, AreCore.coreLogger)) {
                prunedList.add(oneElement);
            }
        } // end for
        
        // And now process any 'normal' services
        elemInfo = (ElementInfo[])prunedList.toArray(new ElementInfo[prunedList.size()]);
        initElementsWithConfig(elemInfo, serviceConfigDocuments.values().iterator(), "service");
        
        // Next go back for plugins
        elemInfo = getElementsToConfigure(discoveredPlugins, 
                StringList.parse(APPLICATION_RUNTIME_EXPERT_PLUGIN_INTERFACE_NAME));
        initElementsWithConfig(elemInfo, pluginConfigDocuments.values().iterator(), "plugin");
    }
    
    /**
     * Extract the element class and configuration info for elements implementing
     * the passed-in interfaces.
     * 
     * @param elementList -- List of ElementInfos for the classes to check
     * @param elementInterfaces -- List of interfaces to check for
     * 
     * @return The list of elements which need to be processed
     */
    protected synchronized ElementInfo[] getElementsToConfigure(ArrayList elementList, 
                                                StringList elementInterfaces) {
        // The result is grouped by interface, then in discovery order. An element that implements
        // more than one of the listed interfaces appears once per matching interface.
        ArrayList retList = new ArrayList();
        
        Iterator myIter = elementInterfaces.iterator();
        
        while (myIter.hasNext()) {
            String oneInterface = (String)myIter.next();
            
            Iterator innerIter = elementList.iterator();
            
            while (innerIter.hasNext()) {
                ElementInfo oneElement = (ElementInfo)innerIter.next();
                Class elementClass = oneElement.getElementClass();
                
                // Does this class implement the supplied interface?
                if (Utils.classImplementsInterface(elementClass, oneInterface, AreCore.coreLogger)) {
                    retList.add(oneElement);
                } // end if
                
            } // end while
        } // end while
        
        return (ElementInfo[]) retList.toArray(new ElementInfo[retList.size()]);
    }
    
    /**
     * Retrieve the list of AutoStartSingletonService elements in the proper order.
     * The LoggingService will be first in the list.
     */
    protected synchronized AutoStartSingletonService[] getAutoStartSingletonServices() {
        AreCore.coreLogger.entering(this.getClass().getName(), "getAutoStartSingletonServices");
        
        LinkedList retList = new LinkedList();
        
        // Get all AutoStartSingleton services
        Iterator myIter = discoveredServices.iterator();
        while (myIter.hasNext()) {
            
            ElementInfo oneElement = (ElementInfo) myIter.next();
            Class elementClass = oneElement.getElementClass();
            
            // Does this element implement an appropriate interface?
            if (Utils.classImplementsInterface(elementClass, 
                            APPLICATION_RUNTIME_EXPERT_AUTOSTART_SERVICE_INTERFACE_NAME,
                            AreCore.coreLogger)) {
                
                // This is an AutoStart Singleton service - instantiate it, 
                // set the element info in it, and place it in the linked list
                // based on whether or not it is a LoggingService
                Service theService;
                // Did we already create the service instance elsewhere?
                if (singletonServiceObjectCache.containsKey(elementClass.getName())) {
                    theService = (Service) singletonServiceObjectCache.get(elementClass.getName());
                } else {
                    // Created once per class name and cached here, so later calls to findService,
                    // getServices, start and stop all see this same instance.
                    theService = (Service) createElementInstance(elementClass);                
                    if (null == theService) {
                        continue;
                    }
                    theService.setElementData(oneElement.getElementData());
                    singletonServiceObjectCache.put(elementClass.getName(), theService);
                }

                // If this is the logging service - it is first in order
                if (elementClass.getName().equals(LoggingService.class.getName())) {
                    // Only LoggingService is moved to the front. All other services keep discovery
                    // order, which follows jar order in jarList and then entry order within each
                    // jar.
                    retList.addFirst(theService);
                } else {
                    retList.addLast(theService);
                }
                
            } // end if
                
        } // end while
        
        AreCore.coreLogger.exiting(this.getClass().getName(), "getAutoStartSingletonServices");
        return (AutoStartSingletonService[])retList.toArray(new AutoStartSingletonService[retList.size()]);
    }

    /**
     * Retrieve instances of all elements in the list
     * 
     * @param elementList -- List of ElementInfos for all elements we've found
     * @returns List of requested runtime elements
     */
    protected synchronized ArrayList getElements(ArrayList elementList) {
        AreCore.coreLogger.entering(this.getClass().getName(), "getElements");

        ArrayList retList = new ArrayList(16);
        Iterator myIter = elementList.iterator();
        while (myIter.hasNext()) {

            ElementInfo oneElement = (ElementInfo) myIter.next();
            Class elementClass = oneElement.getElementClass();
            Element elem;

            // This is a singleton service - check our cache
            // We may have already instantiated this one
            if (Utils.classImplementsInterface(elementClass, 
                    APPLICATION_RUNTIME_EXPERT_SINGLETON_SERVICE_INTERFACE_NAME,
                    AreCore.coreLogger)) {
                
                // Singletons are looked up by class name and created at most once. A failed
                // creation is not cached, so the next call tries again. Non-singletons are always
                // new instances.
                if (singletonServiceObjectCache.containsKey(elementClass.getName())) {
                    elem = (Element) singletonServiceObjectCache.get(elementClass.getName());

                } else {
                    elem = createElementInstance(elementClass);
                    if (elem != null) {
                        elem.setElementData(oneElement.getElementData());
                        singletonServiceObjectCache.put(elementClass.getName(), elem);
                    }

                }
            } else {
                // This is not a singleton service class - so go ahead and create
                // a new instance, set element data for the new instance and place
                // element in return list
                elem = createElementInstance(elementClass);
                if (elem != null) {
                    elem.setElementData(oneElement.getElementData());
                }

            } // end else not service

            if (elem != null) {
                retList.add(elem);
            }

        } // end while

        AreCore.coreLogger.exiting(this.getClass().getName(), "getElements");
        return retList;
    }
    
    /** 
     * Retrieve a specific element
     * 
     * @param elementList -- List of ElementInfos for all elements we've found
     * @param elementClassName -- Name of the class we're going after.
     * 
     * @return An instance of the requested runtime element
     */
    protected synchronized Element findElement(ArrayList elementList, String elementClassName) {
        AreCore.coreLogger.entering(this.getClass().getName(), "findElement");
        if (null == elementClassName) {
            AreCore.coreLogger.exiting(this.getClass().getName(), "findElement");
            throw new NullPointerException("Incorrect (null) element class name specified");
        }
        
        Iterator myIter = elementList.iterator();
        while (myIter.hasNext()) {
            
            ElementInfo oneElement = (ElementInfo) myIter.next();
            Class elementClass = oneElement.getElementClass();
            AreCore.coreLogger.finest("Examining element " + elementClass.getName());
            
            // Is this the element? (names are compared ignoring case)
            if (elementClass.getName().equalsIgnoreCase(elementClassName)) {
                // A singleton already cached under its class name is returned, whatever the
                // spelling the caller used. Otherwise a new instance is created, so findPlugin
                // always gets a fresh object.
                if (singletonServiceObjectCache.containsKey(elementClass.getName())) {
                    AreCore.coreLogger.exiting(this.getClass().getName(), "findElement");
                    return (Element) singletonServiceObjectCache.get(elementClass.getName());
                }
                Element returnElement = createElementInstance(elementClass);
                if (null == returnElement) {
                    AreCore.coreLogger.exiting(this.getClass().getName(), "findElement");
                    return null;
                }
                returnElement.setElementData(oneElement.getElementData());
                // SingletonServices are only instantiated once.
                // Save the new instance to the SingletonServiceCache
                if (returnElement instanceof SingletonService) {
                	singletonServiceObjectCache.put(elementClass.getName(), returnElement);
                }
                AreCore.coreLogger.finest("Found the requested element");
                AreCore.coreLogger.exiting(this.getClass().getName(), "findElement");
                return returnElement;
            }
            
        } // end while
        
        AreCore.coreLogger.finest("Element '" + elementClassName + "' could not be found");
        AreCore.coreLogger.exiting(this.getClass().getName(), "findElement");
        return null;
    } // end findElement
    
    /**
     * Search the provided jar file for classes implementing the
     * ./are/plugin/Plugin interface and/or the .are/service/Service
     * interface.
     * 
     * Scan for: 
     *   xml/config/plugins.xml -- for plugin configuration
     *   xml/config/services.xml -- for service configuration
     *   xml/config/template.xml -- for template configuration
     * 
     * @param jarName -- URL of the jar file to search
     */
    protected void searchJarForRuntimeElements(URL jarName) {
        AreCore.coreLogger.entering(this.getClass().getName(), "searchJarForRuntimeElements");
        AreCore.coreLogger.info("Searching for elements in jar " + jarName);
        
        JarFile jarFile = null;        
        boolean isUrlJar = false;        
        try {
            try {
                // Plain files are opened directly; anything else goes through
                // a JarURLConnection and is left open afterwards
                if (jarName.getProtocol().equalsIgnoreCase("file")) {
                    jarFile = new JarFile(jarName.getFile());
                } else {
                    JarURLConnection jarUrlConn = (JarURLConnection)jarName.openConnection();
                    jarFile = jarUrlConn.getJarFile();
                    isUrlJar = true;
                }
            } catch (ZipException ze) {
                //Something wrong with the zip file, 
                //we should log this fact and go.
                checkAndLogException(ze, jarName);
                return;
            } catch (FileNotFoundException fnfe) {
                //This should never happen, but let's continue anyway.
                checkAndLogException(fnfe, jarName);
                return;            
            } catch (IOException ioe) {
                //This should never happen, but let's continue anyway.
                checkAndLogException(ioe, jarName);
                return;            
            }
            
            // Found the Jar - look for configuration files
            Document pluginConfigFile = getXmlConfigFile(jarFile, "xml/config/plugins.xml");
            Document serviceConfigFile = getXmlConfigFile(jarFile, "xml/config/services.xml");
            Document templateConfigFile = getXmlConfigFile(jarFile, "xml/config/template.xml");
            
            // Add each document that was found
            if (pluginConfigFile != null) {
                // Keyed by URL. If the same URL is searched twice, the later document replaces the
                // earlier one.
                pluginConfigDocuments.put(jarName, pluginConfigFile);
            }
            
            if (serviceConfigFile != null) {
                serviceConfigDocuments.put(jarName, serviceConfigFile);
            }

            if (templateConfigFile != null) {
                // Keyed by the URL string, because getAllTemplateInfo looks documents up by the
                // toString() of each jarList entry.
                templateConfigDocuments.put(jarName.toString(), templateConfigFile);
            }
            
            Enumeration myEnum = jarFile.entries();
            
            // Cycle through all elements of this jar file
            while (myEnum.hasMoreElements()) {
                
                ZipEntry oneEntry = (ZipEntry) myEnum.nextElement();
                
                // Directory entries carry no class bytes and are skipped before the name is
                // examined.
                if (oneEntry.isDirectory()) {
                    continue;
                }
                
                String entryName = oneEntry.getName();
                AreCore.coreLogger.finest("Examining entry: " + entryName);
                
                if (false == (entryName.endsWith(".class"))) {
                    continue;
                }
                
                // Yes - it's a class file - turn into a class name and try
                // to load the class.
                entryName = convertToClassName(entryName);
                Class entryClass = null;
                try {
                    // Passing false loads the class without running its static initializers. The
                    // class must be reachable through this class's own loader, not only through
                    // the jar being scanned.
                    entryClass = Class.forName(entryName, false, this.getClass().getClassLoader());
                    AreCore.coreLogger.finer("Loaded class: " + entryName);
                } catch(Exception e) {
                    AreCore.coreLogger.info("Error loading class: " + entryName);
                    
                    StringWriter rawBuffer = new StringWriter(4096);
                    PrintWriter tempWriter = new PrintWriter(rawBuffer, true);
                    e.printStackTrace(tempWriter);
                    AreCore.coreLogger.fine("Exception (" + e.getClass().getName() + ") : " + rawBuffer.getBuffer().toString());
                    
                    entryClass = null;
                } catch(LinkageError le) {
                    AreCore.coreLogger.warning("Linkage error loading class: " + entryName +
                                                " (" + le.getClass().getName() + ")");
                    
                    StringWriter rawBuffer = new StringWriter(4096);
                    PrintWriter tempWriter = new PrintWriter(rawBuffer, true);
                    le.printStackTrace(tempWriter);
                    AreCore.coreLogger.fine("Exception (" + le.getClass().getName() + ") : " + rawBuffer.getBuffer().toString());
                    
                    entryClass = null;
                    
                }
                
                // Only loaded classes that are public and not abstract are of interest
                if (entryClass != null && Modifier.isPublic(entryClass.getModifiers())
                        && false == Modifier.isAbstract(entryClass.getModifiers())) {
                    // Is it a plugin?
                    if(Utils.classImplementsInterface(entryClass, APPLICATION_RUNTIME_EXPERT_PLUGIN_INTERFACE_NAME, AreCore.coreLogger)) {
                        addPluginToList(jarName, entryClass, pluginConfigFile);
                    } else if(Utils.classImplementsInterface(entryClass, APPLICATION_RUNTIME_EXPERT_SERVICE_INTERFACE_NAME, AreCore.coreLogger)) {
                        // Is it a service?
                        addServiceToList(jarName, entryClass, serviceConfigFile);
                    } else if(Utils.classImplementsInterface(entryClass, APPLICATION_RUNTIME_EXPERT_SINGLETON_SERVICE_INTERFACE_NAME, AreCore.coreLogger)) {
                        // Is it a singleton service?
                        addServiceToList(jarName, entryClass, serviceConfigFile);
                    } else if(Utils.classImplementsInterface(entryClass, APPLICATION_RUNTIME_EXPERT_AUTOSTART_SERVICE_INTERFACE_NAME, AreCore.coreLogger)) {
                        // Is it an auto start singleton service?
                        addServiceToList(jarName, entryClass, serviceConfigFile);
                    }
                }
            } // end while - another entry in this jar file
            
        } finally {
            // Close the jar
            // If it is a URL jar, let's not close it.
            if (jarFile != null && !isUrlJar) {
                try {
                    jarFile.close();
                } catch (IOException ignore) {
                }
            }
            AreCore.coreLogger.exiting(this.getClass().getName(), "searchJarForRuntimeElements");
        }
    } // end searchJarForRuntimeElements
    
    /**
     * Instantiate an instance of the passed-in runtime element.
     * 
     * @param runtimeElementClass -- The class of the element we're to
     *        instantiate
     * 
     * @return A reference to the instance of the class runtimeElementClass.
     *         If we could not instantiate the object, or if the instantiated
     *         object is not a runtime element, null is returned.
     */
    protected Element createElementInstance(Class runtimeElementClass) {
        AreCore.coreLogger.entering(this.getClass().getName(), "createRuntimeElementInstance");
    
        Element newElement = null;
        
        try {
            // Class.newInstance needs an accessible no-argument constructor. Any exception from
            // the constructor or the cast is caught below, and null is returned. Errors are not
            // caught.
            newElement = (Element) runtimeElementClass.newInstance();
            // If getCommonName or getVersion throws, that is also caught, and the new instance is
            // discarded as null.
            AreCore.coreLogger.fine("    > Instantiated " + newElement.getCommonName() + " " + newElement.getVersion());
            
        } catch (Exception e) {
            AreCore.coreLogger.exception(e);
            newElement = null;
        }
        
        AreCore.coreLogger.exiting(this.getClass().getName(), "createRuntimeElementInstance");
        return newElement;
        
    } // end createRuntimeElementInstance
    
    /**
     * Pull in the specified configuration file from the jar file passed in.
     * 
     * @param jarFile -- Jar file to search
     * @param configFileName -- full path and file name of the configfile
     * 
     * @return A reference to the XML Document, or null if the file could not
     *         be found.
     */
    protected Document getXmlConfigFile(JarFile jarFile, String configFileName) {
        AreCore.coreLogger.entering(this.getClass().getName(), "getXmlConfigFile");
        AreCore.coreLogger.info("Searching jar file " + jarFile.getName() + " for config file " + configFileName);
        
        Document xmlDoc = null;
        ZipEntry configFileEntry = jarFile.getEntry(configFileName);
        
        try {
            if (configFileEntry != null) {
                InputStream xmlFileStream = jarFile.getInputStream(configFileEntry);
                xmlDoc = XmlUtils.getXmlDocumentFromStream( xmlFileStream );
            } else {
                xmlDoc = null;
            }
        } catch (Exception e) {
            AreCore.coreLogger.exception(e);
            xmlDoc = null;
        }
        
        AreCore.coreLogger.info("Result of search: " + (null == xmlDoc ? "NOT found" : "found it!"));
        AreCore.coreLogger.exiting(this.getClass().getName(), "getXmlConfigFile");
        return xmlDoc;
        
    } // end getXmlConfigFile
    
    /**
     * Scan across all elements which indicate the specified interface.
     * For each interesting element, extract the configured values and 
     * set the values of the element.
     * 
     * @param elements -- List of classes to check and their associated config instructions
     * @param xmlDocList -- Iterator covering all configuration documents found
     * @param elementType -- Type of element we are processing
     */
    protected void initElementsWithConfig(ElementInfo[] elements, 
            Iterator xmlDocList,
            String elementType) {
        
        // List of configuration documents that need to be processed
        Iterator myIter = xmlDocList;
        
        // Cycle through all documents we received and process them
        while (myIter.hasNext()) {
            Document xmlDoc = (Document)myIter.next();
            // Only the first "config" child of the document element is used
            Node topConfigNode = XmlUtils.findNodeInList(xmlDoc.getDocumentElement().getChildNodes(), "config"); 

            NodeList configNodes = topConfigNode.getChildNodes();
            
            // Each document gets a fresh parser but the same elements array. HashMap value order
            // is unspecified, so when several documents configure the same element, the one that
            // is applied last is not predictable.
            CoreConfigFileParser configParser = new CoreConfigFileParser();
            configParser.setElements(elements);
            configParser.setElementType(elementType);
            configParser.processXmlConfig(configNodes);
        }

    } // end initElementsWithConfig
    
    /**
     * Add a plugin class to the list of plugins we have discovered.
     * 
     * @param srcJarFileName -- Name of the jar file holding this plugin class
     * 
     * @param entryClass -- The plugin class we've found.
     * 
     * @param pluginConfig -- The config document for all plugins in this jar
     * 
     */
    protected void addPluginToList(URL srcJarFileName, 
            Class entryClass,
            Document pluginConfig) {
        
        // Not interested in interfaces or abstract classes
        int modifiers = entryClass.getModifiers();
        if (Modifier.isAbstract(modifiers) ||
             Modifier.isInterface(modifiers)) {
            AreCore.coreLogger.finer("Class (" + entryClass.getName() + ") is abstract or an interface");
            
            return;
        }
        
        AreCore.coreLogger.fine("Found a plugin - adding class to list: " + entryClass.getName());
        
        ElementInfo elemInfo = new ElementInfo();
        elemInfo.setElementClass(entryClass);
        // ElementData has already been created in the ElementInfo constructor
        elemInfo.getElementData().setSourceJarFile(srcJarFileName);
        
        // Add to list of discoveredPlugins
        discoveredPlugins.add(elemInfo);
        
    } // end addPluginToList
    
    /**
     * Add a service class to the list of services we have discovered.
     * 
     * @param srcJarFileName -- Name of the jar file holding this service class
     * 
     * @param entryClass -- The service class we've found.
     * 
     * @param serviceConfig -- The config document for all services in this jar
     */
    protected void addServiceToList(URL srcJarFileName, 
            Class entryClass,
            Document serviceConfig) {
        
        // Not interested in interfaces or abstract classes
        int modifiers = entryClass.getModifiers();
        if (Modifier.isAbstract(modifiers) ||
             Modifier.isInterface(modifiers)) {
            AreCore.coreLogger.finer("Class (" + entryClass.getName() + ") is abstract or an interface");
            
            return;
        }
        
        AreCore.coreLogger.fine("Found a service - adding class to list: " + entryClass.getName());
        
        ElementInfo elemInfo = new ElementInfo();
        elemInfo.setElementClass(entryClass);
        // ElementData has already been created in the ElementInfo constructor
        elemInfo.getElementData().setSourceJarFile(srcJarFileName);
        
        // Add to list of discoveredServices
        discoveredServices.add(elemInfo);
        
    } // end addServiceToList
    
    /**
     * Convert the name of the class file into a java class name
     * 
     * @param name as String
     */
    protected String convertToClassName(String name) {
        AreCore.coreLogger.entering(this.getClass().getName(), "convertToClassName");
        
        StringBuffer sb = new StringBuffer(name.length() + 5);
        
        // Remove any ".class" extension
        if (name.endsWith(".class")) {
            // lastIndexOf strips only the trailing suffix, so "com/x/Foo.class" becomes
            // "com/x/Foo" and then "com.x.Foo". Nested classes keep their '$', which gives
            // "com.x.Foo$Bar", the binary name that Class.forName expects.
            sb.append( name.substring( 0, name.lastIndexOf(".class") ) );
        } else {
            sb.append(name);
        }

        // Replace all '/' with '.'
        for (int x = 0; x < sb.length(); x++) {
            if (sb.charAt(x) == '/') {
                sb.setCharAt(x, '.');
            }
        }
        
        AreCore.coreLogger.exiting(this.getClass().getName(), "convertToClassName");
        return sb.toString();
    } // end convertToClassName
    
    /*
     * Remove all spaces from within a string
     */
    protected String deflateString(String str) {
        
        // Splitting on a single space gives empty strings for runs of spaces, and those append
        // nothing. So "a b  c" becomes "abc". Only ' ' is removed; tabs and other whitespace are
        // kept.
        String[] parts = str.split(" ");
        StringBuffer sb = new StringBuffer(str.length());
        
        for (int idx = 0; idx < parts.length; idx++) {
            sb.append(parts[idx]);
        }
        
        return sb.toString();
    }
    
    /*
     * Get info from any template configs found in the jars searched.
     */
    synchronized Map getAllTemplateInfo() {
        // Built once and then returned as is. Jars added or searched after the first call are not
        // reflected.
        if (allTemplateInfo != null) {
            return allTemplateInfo;
        }
        
        allTemplateInfo = new HashMap();
        String jarName;
        
        Iterator i = jarList.iterator();
        while (i.hasNext()) {
            jarName = i.next().toString();
            TemplateConfig templateConf = new TemplateConfig();
            Document templateConfigDoc = (Document) templateConfigDocuments.get(jarName);
            if (templateConfigDoc != null) {
                templateConf.loadFromDoc(templateConfigDoc);
            }
            // Every jar in jarList gets an entry. A jar without template.xml maps to an empty
            // TemplateConfig rather than being left out.
            allTemplateInfo.put(jarName, templateConf);
        }
        
        return allTemplateInfo;
    }
    
    protected static class ElementInfo {

        public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
        
        private Class elementClass;        
        private ElementData elementData;

        ElementInfo() {
            // Creates the ElementData up front so that callers can set fields on it before any
            // element instance exists.
            this(null, new ElementData());
        }

        ElementInfo(Class elementClass, ElementData elementData) {
            this.elementClass = elementClass;
            this.elementData = elementData;
        }             
        
        public Class getElementClass() {
            return elementClass;
        }

        public void setElementClass(Class elementClass) {
            this.elementClass = elementClass;
        }

        public ElementData getElementData() {
            return elementData;
        }
    }
    
    /**
     * Checks to see whether we were checking a required jar (template)
     * and logs appropriate messages.
     */
    private void checkAndLogException(Exception e, URL jarName) {
        URL templateName = 
            AreCore.get().environment().getTemplateName();
        
        // Only a failure on the deployment template jar marks the template as not found. Any other
        // unreadable jar is just logged and skipped.
        if (templateName != null && jarName.equals(templateName)) {
            AreCore.get().environment().setTemplateFound(false);
            AreCore.coreLogger.severe(
               "Deployment template (" + jarName + ") could not be found!");
        }
        
        AreCore.coreLogger.exception(e);
        // The caller's finally block also logs exiting, so an early return from a failed jar logs
        // it twice.
        AreCore.coreLogger.exiting(this.getClass().getName(), "searchJarForRuntimeElements");             
    }
} // end Class ElementManager
