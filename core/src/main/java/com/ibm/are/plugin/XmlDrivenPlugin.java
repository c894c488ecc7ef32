package com.ibm.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.StringList;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.core.Requirement;
import com.ibm.are.core.RequirementResult;
import com.ibm.are.report.PlainTextReporter;
import com.ibm.are.report.ProblemContext;
import com.ibm.are.report.ReporterReporting;
import com.ibm.are.xml.ContextFactory;
import com.ibm.are.xml.GlobalContext;
import com.ibm.are.xml.ParsingContext;
import com.ibm.are.xml.ParsingErrorHandler;
import com.ibm.are.xml.Translator;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.Cleanup;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.RuleBasedGlobalContext;
import com.ibm.are.xml.rules.RuleBasedXmlParsingEngine;
import com.ibm.are.xml.rules.XmlRuleParsingContext;
import com.ibm.are.xml.rules.XmlRuleParsingEngine;
import com.ibm.are.xml.rules.text.TextMessageRule;
import com.ibm.are.xml.xnp.ConditionalStatementProcessor;
import com.ibm.are.xml.xnp.InitTranslatorNodeProcessor;
import com.ibm.are.xml.xnp.IteratorNodeProcessor;
import com.ibm.are.xml.xnp.ModifyCheckOperationProcessor;
import com.ibm.are.xml.xnp.NodeSetProcessor;
import com.ibm.are.xml.xnp.OverrideNodeProcessor;
import com.ibm.are.xml.xnp.ProcessorNodeProcessor;
import com.ibm.are.xml.xnp.ReferenceNodeProcessor;
import com.ibm.are.xml.xnp.ReportProblemNodeProcessor;
import com.ibm.are.xml.xnp.RuleGroupNodeProcessor;
import com.ibm.are.xml.xnp.SwitchStatementNodeProcessor;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XmlDrivenPlugin extends BasePlugin implements ContextFactory, ParsingErrorHandler {
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

   // locations an XML rule file can be loaded from: a jar, a local file or a remote file (http)
   private static final int LOCATION_JAR = 1;
   private static final int LOCATION_FILE = 2;
   private static final int LOCATION_URL = 3;
   /**
    * Indexed by location constant minus one, so the LOCATION_ values must stay 1 to 3 in the order
    * of this array.
    */
   private static final String[] LOCATION_AS_STRING = { "inside a jar", "local file", "URL to remote file" };

   // the xml rule engine to parse out the requested info from xml files
   // The parsingImpl keeps the master rule-set, including the ones parsed from and created,
   // for the XML files in the main thread. The other threads building their own parsingEngine
   // based on the content of this master.
   private XmlRuleParsingEngine parsingImpl;

   /**
    * protected class constructor to prevent others from creating instances
    */
   protected XmlDrivenPlugin() {
   }

   public void init(final List initArgs) {
      super.init(initArgs);
      // Each init builds a new engine. Subclasses call super.init first and then add their own
      // node processors to it.
      parsingImpl = initializeParsingEngine();
   }

   /*
    * methods from com.ibm.are.xml.ContextFactory
    */
   public ParsingContext newParsingContext(final Node aNode) {
      return new XmlRuleParsingContext(aNode);
   }

   public GlobalContext newGlobalContext() {
      return new RuleBasedGlobalContext();
   }

   // get the parsing engine, it's needed for the XML node processor
   public final XmlParsingEngine getParsingEngine() {
      return parsingImpl;
   }

   public void addRule(final Rule newRule) {
      parsingImpl.addRule(newRule);
   }

   /**
    * Get list of XML rule files to run plugin against. The parameters of the plugin are the names of the files,
    * which may also be file or http URLs
    * 
    * @return list of XML files
    */
   protected StringList getXmlFileList() {
      final Iterator xmlRuleFileIter = pluginData.getParameters();
      return new StringList(xmlRuleFileIter);
   }

   /**
    * The object to perform the given action of a plugin
    * 
    * @return the message to indicate the status of running.
    */
   protected ResultInfo runImpl() {
      // first run check for being plugin object itself
      // this is only used with subTasks are supported
      if (isSubTask()) {
         // A sub-task copy processes only the one file named in its info map. Its count is
         // returned through that map.
         runSubTask(subTask.getInfoMap());

         return new ResultInfo(true);
      }

      log.fine("Running plugin " + this.getClass().getName());

      // Kept before the loop because runSubTask replaces parsingImpl. Every file starts again from
      // this master instead of from the previous file's engine.
      final XmlRuleParsingEngine originalEngine = parsingImpl;
      final ArrayList subTaskList = new ArrayList();
      final StringList fileList = getXmlFileList();
      final int numberOfFiles = fileList.size();
      final Iterator xmlRuleFileIter = fileList.iterator();
      log.fine("Number of input parameters: " + numberOfFiles);
      // "1 file", but "0 files" and "2 files".
      final String itemWord = 1 == numberOfFiles ? "file" : "files";
      reportStep("A total of " + numberOfFiles + " XML rule " + itemWord + " will be processed");

      // number of checked operations for this plugin
      int itemsChecked = 0;

      if (useSubTasks()) {
         log.info("Will be using sub tasks for plugin " + this.getClass().getName());
      }

      for (Iterator fileIter = xmlRuleFileIter; fileIter.hasNext();) {
         String xmlFileName = (String) fileIter.next();
         log.fine("Input parameter to plugin: " + xmlFileName);

         int fileLocation;
         final String fileNameLower = xmlFileName.toLowerCase(Locale.US);

         // check to see if this references a local or remote file
         if (fileNameLower.startsWith("file:/")) {
            fileLocation = LOCATION_FILE;
            // convert the file URL to a path
            try {
               // For example, file:/tmp/rules.xml becomes /tmp/rules.xml.
               xmlFileName = new URL(xmlFileName).getPath();
            } catch (final MalformedURLException e) {
               log.log(Level.SEVERE, e.getMessage(), e);
               reportError("Unable to convert XML file URL (" + xmlFileName + ") into an absolute path");
               // A skipped file adds nothing to itemsChecked.
               continue;
            }
         } else if (fileNameLower.startsWith("http:/")) {
            // Any other name, including one starting with https:, is looked up as a resource in
            // the jar.
            fileLocation = LOCATION_URL;
         } else {
            fileLocation = LOCATION_JAR;
         }

         log.fine("Input file location: " + LOCATION_AS_STRING[fileLocation - 1]);

         // if sub tasks are used, create a subTask for
         // processing the rule file, else process it now
         if (useSubTasks()) {
            final SubTask subTaskObj = new SubTask(this);
            subTaskObj.putInfo("fileName", xmlFileName);
            subTaskObj.putInfo("parsingEngine", originalEngine);
            subTaskObj.putInfo("fileLocation", new Integer(fileLocation));
            // All sub tasks are started before any is waited on, so the files are processed
            // concurrently.
            subTaskObj.startIt();

            subTaskList.add(subTaskObj);
         } else {
            final HashMap infoMap = new HashMap(8);
            infoMap.put("fileName", xmlFileName);
            infoMap.put("parsingEngine", originalEngine);
            infoMap.put("fileLocation", new Integer(fileLocation));

            runSubTask(infoMap);

            // runSubTask always stores itemsChecked before it returns normally.
            itemsChecked += ((Integer) infoMap.get("itemsChecked")).intValue();
         }
      }

      if (useSubTasks()) {
         for (Iterator taskIter = subTaskList.listIterator(); taskIter.hasNext();) {
            SubTask oneTask = (SubTask) taskIter.next();

            oneTask.waitForFinish();
            // This is read only after join, once the runner thread has written it.
            itemsChecked += ((Integer) oneTask.getInfo("itemsChecked")).intValue();
         }

         // subtask report to different recorders, so
         // need to sync again here
         reporter.syncReportBuffers();
      }

      // report the checked item count for this plugin
      this.reportStatistic("Total number of " + getCheckDescription() + " items checked",
                           Integer.toString(itemsChecked), 1);

      // always return success, as plugin problems are captured in the reporting module  (not here)
      return new ResultInfo(true);
   }

   public void runSubTask(final HashMap subTaskInfo) {
      final String fileName = (String) subTaskInfo.get("fileName");
      final int fileLocation = ((Integer) subTaskInfo.get("fileLocation")).intValue();

      // Each call builds a new engine from the given master, so rules parsed from one file never
      // collect in the master.
      parsingImpl = cloneParsingEngine((XmlRuleParsingEngine) subTaskInfo.get("parsingEngine"));
      // Set before parsing, because runRules uses this id to name the file in its log messages.
      parsingImpl.globalContext().setXmlDocumentId(fileName);

      // one more init here in case running as a subTask, in which case
      // the this plugin object is different from the original
      if (isSubTask()) {
         init(new ArrayList());
      }

      reportStep("Processing XML rule file (" + fileName + ") for " + getCheckDescription());

      if (LOCATION_JAR == fileLocation) {
         createRulesFromXmlDocument(XmlUtils.getXmlDocumentFromJar(fileName, this.getClass().getClassLoader()));
      } else if (LOCATION_FILE == fileLocation) {
         createRulesFromXmlDocument(XmlUtils.getXmlDocumentFromFile(fileName));
      } else {
         try {
            createRulesFromXmlDocument(XmlUtils.getXmlDocumentFromUrl(new URL(fileName)));
         } catch (final MalformedURLException e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            reportError("Unable to convert XML input file name (" + fileName + ") into a URL");
         }
      }

      // The rules run even when the document could not be loaded; the count then covers only what
      // is in the engine.
      final int itemsChecked = runRules();
      subTaskInfo.put("itemsChecked", new Integer(itemsChecked));

      reportStep("Finished processing " + getCheckDescription());
   }

   /* return the applicable check as a printable name in the report */
   public abstract String getCheckDescription();

   /*
    * default implementation: convert inputStream to a XML document, then convert doc to XML rules
    */
   public void createRulesFromXmlDocument(final InputStream xmlFileStream) {
      log.entering(this.getClass().getName(), "createRulesFromXmlDocument");
      Document xmlDoc = null;
      // get the XML document to parse
      try {
         xmlDoc = XmlUtils.getXmlDocumentFromStream(xmlFileStream);
      } catch (final Exception e) {
         log.log(Level.SEVERE, e.getMessage(), e);
         reportError("Error parsing XML file " + xmlFileStream);
         log.exiting(this.getClass().getName(), "createRulesFromXmlDocument");
         return;
      }

      createRulesFromXmlDocument(xmlDoc);
      log.exiting(this.getClass().getName(), "createRulesFromXmlDocument");
   }

   /*
    * plugins take a document that has already been converted to XML and generate rules from that
    */
   public abstract void createRulesFromXmlDocument(Document xmlDoc);

   /*
    * runs the rules collected by the collector(s) that were returned when parsing the document
    */
   public int runRules() {

      log.entering(this.getClass().getName(), "runRules");
      String ruleFileName = "<unable to retrieve>";
      try {
         // If the document id cannot be turned into a URL, the placeholder name above is kept.
         ruleFileName = parsingImpl.globalContext().getXmlDocumentId().toURL().toString();
      } catch (Exception ex) {
         // keep the default name if the document id can not be converted
      }

      log.fine("Running " + parsingImpl.numberOfRules() + " rules created from XML template document: "
            + ruleFileName);

      // One unmet requirement skips every rule and every cleanup for this file, and the file
      // counts as 0 items.
      if (false == checkRequirements()) {
         log.warning("One or more requirements not met.  Skipping collection " + ruleFileName + " for plugin "
               + getCommonName());

         return 0;
      }

      // run every rule; text message rules are not counted as checked items
      int numRulesChecked = 0;
      for (Iterator ruleIter = parsingImpl.rules(); ruleIter.hasNext();) {
         Rule oneRule = (Rule) ruleIter.next();

         oneRule.run(this);

         // TextMessageRule instances are run, but they are not counted as checked items.
         if (!(oneRule instanceof TextMessageRule)) {
            ++numRulesChecked;
         }
      }

      // runs the cleanup objects after all rules have been run
      for (Iterator cleanupIter = parsingImpl.cleanup(); cleanupIter.hasNext();) {
         Cleanup oneCleanup = (Cleanup) cleanupIter.next();
         oneCleanup.cleanup(this);
      }

      log.exiting(this.getClass().getName(), "runRules");

      return numRulesChecked;
   }

   public void processXmlDocumentNodes(final NodeList docNodes) {
      this.parsingImpl.processXmlNodes(docNodes);
   }

   // method from com.ibm.are.xml.ParsingErrorHandler
   public void handleParsingError(final String description, final Throwable ex) {
      // With a null exception, nothing is logged or reported.
      if (ex != null) {
         log.log(Level.SEVERE, description, ex);
         this.reportError("Error parsing XML file");
      }
   }

   /*
    * generates rules for all top level nodes found in the XML stanza with the given root name
    */
   protected void createRulesFromXmlDocument(final Document xmlDoc, final String rootNodeName) {
      if (null == xmlDoc) {
         return;
      }

      // The root is searched for only among the direct children of the document element.
      final Node topNode = XmlUtils.findNodeInList(xmlDoc.getDocumentElement().getChildNodes(), rootNodeName);
      final NodeList childNodes = topNode.getChildNodes();
      processXmlDocumentNodes(childNodes);
   }

   /*
    * updates the reporter objects with the output writer being used by this plugin
    */
   protected void updateReporterOutputWriters() {
      // Only PlainTextReporter instances are given this plugin's output writer; the other
      // reporters are left as they are.
      for (int idx = 0; idx < reporter.reporters.length; ++idx) {
         final ReporterReporting oneReporter = reporter.reporters[idx];

         if (oneReporter instanceof PlainTextReporter) {
            ((PlainTextReporter) oneReporter).setOutputWriter(out);
         }
      }
   }

   /*
    * @param name the name of the check whose status is to be returned
    * @returns true if the named check is enabled; false otherwise
    */
   protected boolean isCheckEnabled(final String name) {
      final RuleBasedGlobalContext globalContext = (RuleBasedGlobalContext) getParsingEngine().globalContext();

      return globalContext.isCheckEnabled(name);
   }

   /*
    * initialize parsingEngine object common for these plugins
    */
   protected XmlRuleParsingEngine initializeParsingEngine() {
      final XmlRuleParsingEngine parsingEngine = new RuleBasedXmlParsingEngine(getLogger(), new Translator(), this);

      parsingEngine.getErrorHandler().add(this);
      ((RuleBasedGlobalContext) parsingEngine.globalContext()).setPlugin(this);

      parsingEngine.addNodeProcessor(new ConditionalStatementProcessor(), ListPosition.TAIL);
      parsingEngine.addNodeProcessor(new ReportProblemNodeProcessor(), ListPosition.TAIL);
      parsingEngine.addNodeProcessor(new ProcessorNodeProcessor(), ListPosition.TAIL);
      parsingEngine.addNodeProcessor(new InitTranslatorNodeProcessor(), ListPosition.TAIL);
      parsingEngine.addNodeProcessor(new NodeSetProcessor(), ListPosition.TAIL);
      parsingEngine.addNodeProcessor(new ReferenceNodeProcessor(), ListPosition.TAIL);
      parsingEngine.addNodeProcessor(new SwitchStatementNodeProcessor(), ListPosition.TAIL);
      parsingEngine.addNodeProcessor(new ModifyCheckOperationProcessor(), ListPosition.TAIL);
      parsingEngine.addNodeProcessor(new IteratorNodeProcessor(), ListPosition.TAIL);
      // The two HEAD processors are added last, so both come before every TAIL processor.
      // RuleGroupNodeProcessor, inserted after OverrideNodeProcessor, ends up ahead of it.
      parsingEngine.addNodeProcessor(new OverrideNodeProcessor(), ListPosition.HEAD);
      parsingEngine.addNodeProcessor(new RuleGroupNodeProcessor(), ListPosition.HEAD);

      return parsingEngine;
   }

   private XmlRuleParsingEngine cloneParsingEngine(final XmlRuleParsingEngine engineToClone) {
      final XmlRuleParsingEngine parsingEngine = new RuleBasedXmlParsingEngine(getLogger(), new Translator(), this);

      Iterator processorIter = engineToClone.nodeProcessors();

      while (processorIter.hasNext()) {
         // Appending at TAIL in iteration order keeps the master's processor order. The same
         // processor objects are now used by both engines.
         parsingEngine.addNodeProcessor((XmlNodeProcessor) processorIter.next(), ListPosition.TAIL);
      }

      parsingEngine.getErrorHandler().add(this);
      // The plugin is set after mirroring, so the copy's global context points at this object
      // whatever the mirror carried over.
      parsingEngine.globalContext().mirror(engineToClone.globalContext());
      ((RuleBasedGlobalContext) parsingEngine.globalContext()).setPlugin(this);

      return parsingEngine;
   }

   /*
    * Checks the processed list of requirements of this plugin from the Parse Engine's Global Context.
    * 
    * Requirement will be checked by its own method with the collected data in a hash map.
    * 
    * @return boolean to indicate failure or implied as success
    */
   private boolean checkRequirements() {
      // Each requirement is given this plugin and the current engine under these keys.
      final HashMap infoMap = new HashMap();
      infoMap.put("plugin", this);
      infoMap.put("parsingEngine", parsingImpl);

      for (Iterator reqIter = parsingImpl.requirements(); reqIter.hasNext();) {
         Requirement oneReq = (Requirement) reqIter.next();
         RequirementResult reqResult = oneReq.check(infoMap);

         // report problem details if the requirement is not met
         if (reqResult.failed()) {
            ProblemContext probCtx = reportError(reqResult.getMessage());
            for (Iterator detailIter = reqResult.getDetails(); detailIter.hasNext();) {
               probCtx.details((String) detailIter.next());
            }

            // The first unmet requirement stops the check, and the remaining requirements are not
            // evaluated.
            return false;
         }
      }

      return true;
   }
}
