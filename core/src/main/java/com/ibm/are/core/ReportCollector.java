package com.ibm.are.core;

import com.ibm.are.report.Publisher;
import com.ibm.are.report.PublishingStream;
import com.ibm.are.report.ReporterReporting;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class collects reports, grouped by report class name.  Then when
 * the {@link #publish()} method is called it will send them, in order, to their respective publishers.
 * Real-time reports are published as soon as they are added.
 */
public class ReportCollector {
    /** Standard Copyright Statement */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5722-SS1, 5761-SS1 Copyright Acme Software 2009, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

    /** Used for real-time report collection to report collections... stored in a member to avoid repeated allocation */
    protected ArrayList realTimeList = new ArrayList(8);

    /** The list of reports to be published */
    protected HashMap collatedReports = new HashMap(8);

    /** The streams that the reports will be sent to */
    protected StreamMapper streamMap;
    
    /** Little private class to ensure correct output order */
    protected static class ReportCollection {
        /** Standard Copyright Statement */
        public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5722-SS1, 5761-SS1 Copyright Acme Software 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
        
        /** The class name for the reports */
        private String reportClassName;
        /** The publisher set into this reporter */
        private Publisher publisher;
        /** Reports in the same order as added */
        private ArrayList reports;
        /** List of ReportCollections that must be published before this one is published */
        private LinkedList dependencies;
        /** TRUE if reports are published; FALSE otherwise */
        private boolean isPublished;
        
        /**
         * help Creates a new instance of ReportCollection with the specified report class name
         * help @param reportClassName
         */
        protected ReportCollection(String reportClassName) {
            this.reportClassName = reportClassName;
            publisher = null;
            // Reports keep insertion order and are published in that order. Duplicates are kept,
            // so a report added twice is published twice.
            reports = new ArrayList(32);
            
            // Using a linked list because it preserves insertion order
            dependencies = new LinkedList();
            isPublished = false;
        }
        
        /**
         * help Returns the class name for the reports
         * help @return
         */
        public String getReportClassName() {
            return reportClassName;
        }
        
        /**
         * help Adds a new report to the collection; the first report added supplies the publisher
         * help @param newReport
         */
        public void addReport(ReporterReporting newReport) {
            if (null == publisher) {
                // The first report supplies the publisher for the whole collection. Later reports
                // of the same class are published through it, even if their own publisher()
                // returns a different one.
                publisher = newReport.publisher();
            }
            reports.add(newReport);
        }
        
        /**
         * help Names a ReportCollection that must be published before this collection.  Throws an exception
         * if the passed argument would result in a circular dependency.
         * help @param requisiteCollection
         * see CircularDependencyException
         */
        public void addDependency(ReportCollection requisiteCollection) {
            // Adding a dependency here could introduce a circular dependency; check for that problem
            if (this == requisiteCollection) {
                throw new CircularDependencyException("Tried to make report " + reportClassName + " dependent upon itself, which is not allowed.");
            }
            ensureNoCircularDependency(requisiteCollection, this);
            
            // It's ok to add a dependency here
            dependencies.addLast(requisiteCollection);
        }
        
        /**
         * help Tells if the report has already been published
         * help @return
         */
        public boolean isPublished() {
            return isPublished;
        }
        
        /**
         * help Call this to indicate that this report collection has been published
         */
        public void setPublished() {
            isPublished = true;
        }
        
        /**
         * help Tells if this ReportCollection has requisite collections that have not been published - if it has,
         * you may want to wait before publishing this collection
         * help @return
         */
        public boolean hasDependencies() {
            // No requisites means the collection can be published right away.
            if (dependencies.isEmpty()) return false;
            
            // Only direct requisites are checked. Indirect ones are covered because a direct
            // requisite is itself held back until its own requisites are published.
            Iterator myIter = dependencies.iterator();
            while (myIter.hasNext()) {
                ReportCollection reqCollection = (ReportCollection) myIter.next();
                
                if (false == reqCollection.isPublished()) {
                    // Tell the caller there are dependencies not yet met
                    return true;
                }
            }
            
            // All dependencies met
            return false;
        }
        
        /**
         * help Tells if the reports in this collection is empty
         * help @return
         */
        public boolean isEmpty() {
            return reports.isEmpty();
        }
        
        /**
         * help Returns the publisher shared by all reports in the collection
         * help @return
         */
        public Publisher getPublisher() {
            return publisher;
        }
        
        /**
         * help Returns the reports in the collection
         * help @return
         */
        public List getReports() {
            return reports;
        }
        
        
        /**
         * help Makes sure collectionToSearch doesn't have collectionToFind lurking anywhere in its dependency list;
         * if it does, this method throws a CircularDependencyException
         * help @param collectionToSearch - make sure this collection's dependencies don't match the ultimate... 
         * help @param collectionToFind - ...target; if it does match, a circular dependency exists
         * see CircularDependencyException
         */
        protected void ensureNoCircularDependency(ReportCollection collectionToSearch, ReportCollection collectionToFind) {
            // Walks the requisite graph depth first with no visited set. A requisite reachable
            // along several paths is searched once per path.
            LinkedList searchDeps = collectionToSearch.dependencies;
            
            // An empty list is safe, so we can return quickly if that's the case
            if (searchDeps.isEmpty()) return;
            
            Iterator myIter = searchDeps.iterator();
            while (myIter.hasNext()) {
                ReportCollection entry = (ReportCollection) myIter.next();
                
                // Is the search target in the search's list?  If it is, we have a circular dependency!
                if (collectionToFind.equals(entry)) {
                    // collectionToSearch may be an indirect requisite found during recursion, not
                    // the collection passed to addDependency.
                    String msg = "Tried to make report " + collectionToFind.reportClassName;
                    msg = msg + " dependent upon " + collectionToSearch.reportClassName;
                    msg = msg + " but that would result in a circular dependency, which is not allowed.";
                    
                    // Thrown before addLast in addDependency runs, so a rejected dependency leaves
                    // the list unchanged.
                    throw new CircularDependencyException(msg);
                }
                
                // If we haven't thrown an exception, then go check the dependencies of this one
                // (we recurse into this method)
                ensureNoCircularDependency(entry, collectionToFind);
            }
        }
    }
    
    /**
     * Package scope constructor.
     */
    ReportCollector() {
        // Nothing required here; but record it in the code in case we need to create one later
    }
    
    /**
     * help Returns the class-to-Writer map; this is very helpful if you want to save a Writer object instead
     * help of creating a new one and then closing it
     * help @return
     */
    public StreamMapper getReportStreamMap() {
        // Null until setReportStreamMap is called.
        return streamMap;
    }

    /**
     * help Sets the class-to-Writer map; you can call this to set up a collection
     * help of custom output streams that you want associated with specific report instances
     */
    public synchronized void setReportStreamMap(StreamMapper streamMap) {
        // Synchronized like addReport and publish, so the map cannot change in the middle of a
        // publish.
        this.streamMap = streamMap;
    }
    
    /**
     * help Adds a new report to the collection.  Reports whose publisher is real-time are
     * published immediately; all others are kept until {@link #publish()} is called.
     * help @param newReport - the report to add (we call its publisher() method)
     */
    public synchronized void addReport(ReporterReporting newReport) {
        // The publisher is asked on every add, so each report decides on its own whether it is
        // real-time.
        Publisher reportPublisher = newReport.publisher();
        
        if (reportPublisher.isRealTime()) {
            // For real-time reporters, the full list is not needed; just create a list here to hold the one item
            // and mark the start and end of it immediately (and make note of where it is coming from)
            realTimeList.clear();
            realTimeList.add(newReport);
            // Real-time reports bypass collatedReports, so declared dependencies never delay them.
            publishCollection(newReport.getClass().getName(), reportPublisher, realTimeList);
        }
        else {
            // Find the report collection for the report being added by finding out its class name
            findOrCreateCollection(newReport.getClass().getName()).addReport(newReport);
        }
    }
    
    /**
     * help Makes the generated report for the second named class dependent upon the generated report for the first named class
     * help @param before
     * help @param after
     */
    public synchronized void addDependency(Class before, Class after) {
        // Find the report collection for the report being added by finding out its class name
        ReportCollection beforeReportList = findOrCreateCollection(before.getName());
        // Both collections are created if absent, so order can be declared before any report
        // arrives. The key is Class.getName(), the same key addReport uses, so it must be the
        // report's exact runtime class.
        ReportCollection afterReportList = findOrCreateCollection(after.getName());
        
        // A CircularDependencyException is not caught here and reaches the caller.
        afterReportList.addDependency(beforeReportList);
    }
    
    /**
     * help Publishes all collected report collections, honoring their dependencies
     * @throws Exception 
     */
    public synchronized void publish() throws Exception {
        Logger log = AreCore.coreLogger;
        
        log.entering(getClass().getName(), "publish");
        
        // Keep looping, straining out the collections that publish, until we have nothing left
        ArrayList todoList = new ArrayList(collatedReports.values());
        log.info("Number of report collections to publish: " + todoList.size());
        
        // Each pass removes every empty collection and every collection whose requisites are
        // published. Example: with A before B and B before C, visited as C, B, A, pass 1 publishes
        // A, pass 2 B, pass 3 C. The loop ends because cycles are rejected and every requisite is
        // itself in collatedReports.
        while (false == todoList.isEmpty()) {
            log.fine("todo list size is " + todoList.size());
            
            // Values come from a HashMap, so collections with no declared order publish in no
            // fixed order.
            Iterator myIter = todoList.listIterator();
            while (myIter.hasNext()) {
                ReportCollection oneCollection = (ReportCollection) myIter.next();
                String collectionName = oneCollection.getReportClassName();
                
                // Marking an empty collection published releases its dependents. A requisite class
                // that never received reports therefore does not block anything.
                if (oneCollection.isEmpty()) {
                    // This one is empty - dump the record and continue without printing
                    log.info("Report collection " + collectionName + " is empty");
                    
                    // Take it out of the todo list
                    oneCollection.setPublished();
                    myIter.remove();

                    continue;
                }
                if (oneCollection.hasDependencies()) {
                    // Still has dependencies not yet met, skip it
                    log.info("Skipping collection " + collectionName + " - it still has requisites");
                    continue;
                }
                
                // publishCollection logs and swallows failures, so a failed collection still
                // counts as published and its dependents go ahead.
                publishCollection(collectionName, oneCollection.getPublisher(), oneCollection.getReports());
                
                // Take it out of the list so we don't include it again and so we publish only one collection of each type
                oneCollection.setPublished();
                myIter.remove();
            }
        }
        
        log.exiting(getClass().getName(), "publish");
    }
    
    /**
     * help Finds the collection associated with the passed class name; if the collection is not found,
     * it is created.  Either way, the new found or created collection is returned.
     * help @param reportClassName
     * help @return
     */
    protected ReportCollection findOrCreateCollection(String reportClassName) {
        // Lookup is by exact, case-sensitive class name.
        ReportCollection reportList = (ReportCollection) collatedReports.get(reportClassName);
        
        if (null == reportList) {
            // Add it if it didn't exist
            reportList = new ReportCollection(reportClassName);
            
            collatedReports.put(reportClassName, reportList);
        }
        
        return reportList;
    }
    
    /**
     * help Publishes a report collection
     * help @param collectionName - the name of the class for the collection so an output Writer can be found for it
     * help @param reportPublisher - the publisher to be told to publish the reports
     * help @param reportList - the reports themselves
     */
    protected void publishCollection(String collectionName, Publisher reportPublisher, List reportList) {
        Logger log = AreCore.coreLogger;
        
        // Any failure is logged and does not stop further publishing
        try {
            // Get an output stream to publish the report to - if there isn't one mapped, it will
            // default to System.out
            log.info("Publishing " + reportList.size() + " reports from collection " + collectionName + " using publisher " + reportPublisher.getClass().getName());
            
            // With no mapping for this name, the stream map returns its default writer.
            Writer outWriter = streamMap.get(collectionName);
            
            // begin and end are sent only to PublishingStream writers. If publish throws, end is
            // not sent.
            if (outWriter instanceof PublishingStream) {
                ((PublishingStream) outWriter).begin(collectionName);
            }
    
            reportPublisher.publish(outWriter, reportList);
            
            if (outWriter instanceof PublishingStream) {
                ((PublishingStream) outWriter).end(collectionName);
            }
         }
        catch (Exception e) {
            // Exceptions are not rethrown, so one publisher's failure never stops publish().
            log.log(Level.SEVERE, e.getMessage(), e);
        }
    }
}
