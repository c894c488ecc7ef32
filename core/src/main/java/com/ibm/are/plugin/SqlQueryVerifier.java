/*
 * Turns the nodes of a collector script into SQL verification rules. The plugin registers itself
 * as a node processor on its parsing engine. It handles three node types. A dbConfig node replaces
 * the current database config. An sql node holding a SELECT statement becomes a SqlRule, and its
 * child check nodes become CountRule or FieldRule objects attached to it. Order matters: a
 * dbConfig must come before the sql nodes that should use it, and checks bind to whichever SqlRule
 * is current when they are parsed.
 */
package com.ibm.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.check.Factory;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.XmlRuleParsingEngine;
import com.ibm.are.xml.rules.sql.CountRule;
import com.ibm.are.xml.rules.sql.DbConfigRule;
import com.ibm.are.xml.rules.sql.FieldRule;
import com.ibm.are.xml.rules.sql.SqlRule;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This plugin executes the SQL statements defined in the collector script file, and verifies the count
 * and fields of the results according to their corresponding checks.
 * 
 */
public class SqlQueryVerifier extends XmlDrivenPlugin implements XmlNodeProcessor {
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

   /**
    * Stays null until a dbConfig node is processed, so a SqlRule built before any dbConfig
    * receives null.
    */
   protected DbConfigRule currentDbConfig;
   /**
    * Reassigned before an sql node's children are parsed, so check nodes inside it build rules
    * that point at this SqlRule.
    */
   protected SqlRule currentSqlRule;

   public void init(final List initArgs) {
      super.init(initArgs);
      // HEAD places this processor ahead of the processors the base class registered, so it sees
      // sql, dbConfig and check nodes first.
      getParsingEngine().addNodeProcessor(this, ListPosition.HEAD);
   }

   public String getCommonName() {
      return "SQL Query Verifier";
   }

   public String getDescription() {
      return "Execute specified SQL statements and verify results";
   }

   public String getCheckDescription() {
      return "SQL";
   }

   public void createRulesFromXmlDocument(Document xmlDoc) {
      if (null == xmlDoc) {
         return;
      }

      // Only children of the "sqls" element under the document root are turned into rules.
      createRulesFromXmlDocument(xmlDoc, "sqls");
   }

   /**
    * No requirements are registered by this processor
    */
   public void registerRequirements(final XmlParsingEngine parsingEngine) {
   }

   /**
    * Do nothing at preprocessing stage
    */
   public int preProcess(final XmlParsingEngine parsingEngine, final Node theNode) {
      return CONTINUE_PROCESSING;
   }

   public int process(final XmlParsingEngine parsingEngine, final Node theNode) {
      final String nodeName = theNode.getNodeName();

      // The three handled names return STOP_PROCESSING. Any other name returns CONTINUE_PROCESSING
      // so the remaining processors can handle it.
      if (nodeName.equalsIgnoreCase("sql")) {
         processSqlRuleNode(parsingEngine, theNode);

         // Stop node processing
         return STOP_PROCESSING;
      } else if (nodeName.equalsIgnoreCase("dbConfig")) {
         processDBConfigNode(theNode);

         // Stop node processing
         return STOP_PROCESSING;
      } else if (nodeName.equalsIgnoreCase("check")) {
         processCheckNode(theNode);

         // Stop node processing
         return STOP_PROCESSING;
      }

      return CONTINUE_PROCESSING;
   }

   /**
    * Do nothing at postprocessing stage
    */
   public int postProcess(final XmlParsingEngine parsingEngine, final Node theNode) {
      return CONTINUE_PROCESSING;
   }

   protected Version initPluginVersion() {
      return new Version(1, 0, 0);
   }

   private void processSqlRuleNode(final XmlParsingEngine parsingEngine, final Node theNode) {
      final String sqlStatement = XmlUtils.getRequiredAttribute(theNode, "statement");

      // Check SQL level
      if (false == checkSqlOperation(sqlStatement)) {
         return;
      }

      final String strLogResult = XmlUtils.getItemFromNode(theNode, "logResult", "false");
      // Only a case-insensitive "true" gives true; "yes" or "1" gives false.
      final boolean logResult = new Boolean(strLogResult).booleanValue();

      final XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode);
      currentSqlRule = new SqlRule(nodeInfo, sqlStatement, logResult, currentDbConfig);

      // Any check node specified inside SQL
      final XmlRuleParsingEngine ruleEngine = (XmlRuleParsingEngine)parsingEngine;

      // Child check nodes append rules to the engine, so the rules between the counts taken before
      // and after belong to this sql node. For example, with 5 rules before and 7 after, the slice
      // [5, 7) holds its two checks.
      final int startIndex = ruleEngine.numberOfRules();

      // Parse the child nodes of the current 'sql' node. This will create rules and add them to the
      // parsing engine
      ruleEngine.processXmlNodes(theNode.getChildNodes());

      final int endIndex = ruleEngine.numberOfRules();

      if (startIndex < endIndex) {
         final List subRules = ruleEngine.sliceRules(startIndex, endIndex);
         currentSqlRule.addCheckItems(subRules);
      } else {
         // Something might be wrong if SQL rule does not have any check associated with it?
         log.warning("SQL rule without any check?");
      }

      // The SqlRule is added only after its check items are attached.
      addRule(currentSqlRule);
   }

   /* Check whether specified SQL statement starts with 'SELECT' */
   private boolean checkSqlOperation(final String sqlStatement) {
      // Trimming and upper-casing lets "  select a from t" pass. The required trailing space
      // rejects "SELECT*" and "SELECT\tx".
      final String sql = sqlStatement.trim().toUpperCase();

      if (false == sql.startsWith("SELECT ")) {
         log.severe("SQL statement is not allowed: It must start with SELECT. SQL=" + sqlStatement);
         return false;
      }

      return true;
   }

   private void processCheckNode(final Node theNode) {
      final Map attrs = XmlUtils.createAttributeMap(theNode);
      // The check is built from every attribute of the node, including target.
      final Check check = Factory.newCheck(attrs);
      final XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode);
      final Rule rule;

      final String target = XmlUtils.getRequiredAttribute(theNode, "target");

      // A count target checks the row count of the current SqlRule. A field target also requires
      // columnName and a resultType of ALL or ANY, in any case. Any other target throws
      // XmlFormatException.
      if (target.equalsIgnoreCase("count")) {
         rule = new CountRule(nodeInfo, currentSqlRule, check);
      } else if (target.equalsIgnoreCase("field")) {
         final String columnName = XmlUtils.getRequiredAttribute(theNode, "columnName");
         final String resultType = XmlUtils.getRequiredAttribute(theNode, "resultType");

         if (!resultType.equalsIgnoreCase("all") && !resultType.equalsIgnoreCase("any")) {
            throw new XmlFormatException("resultType must be ALL, or ANY");
         }

         rule = new FieldRule(nodeInfo, currentSqlRule, columnName, resultType, check);
      } else {
         throw new XmlFormatException("Unrecognized target type: " + target);
      }

      addRule(rule);
   }

   private void processDBConfigNode(final Node theNode) {
      // Each dbConfig replaces the previous one, so every sql node uses the nearest preceding
      // dbConfig. The config is also added as a rule of its own.
      currentDbConfig = new DbConfigRule(new XmlNodeInfo(theNode));

      addRule(currentDbConfig);
   }
}
