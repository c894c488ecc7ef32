package com.ibm.are.service;

import com.ibm.are.core.AreCore;
import com.ibm.are.core.ElementManager;
import com.ibm.are.xml.Translator;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * This base service is used to do initialization and setup of Translator objects.
 * The start method receives the list of Translator objects to initialize.
 * <p> 
 * For more details, see the Services chapter in the ARE Programmer's Guide.
 * </p>
 */
public abstract class BaseTranslatorInitializationService extends BaseService
{
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  //
  // Fields
  //
  /** The global logger used by ARE Java */
  protected Logger log;
  
  /** 
   * This method is called for each translator in the list passed into the start
   * method.
   *
   * @param translator Translator to initialize
   */
  public abstract void initTranslator(Translator translator);
  
  //
  // Implement BaseService
  //
  
  /**
   * Implement BaseService, this method should not be overridden.  
   * <p>
   * This method for this class simply iterates through the list
   * and calls initTranslator for each translator.
   * </p> 
   * 
   * @param startArgs List of Translator objects to initialize
   */
  protected void startImpl(List startArgs)
  {
    // The Logging Service must already be registered and started, because its cast result and its
    // logger are used here without null checks.
    ElementManager em = AreCore.get().elementManager();
    
    // Get Logger from the global logging service
    LoggingService loggingSvc = ((LoggingService)em.findService("com.ibm.are.service.LoggingService"));
    // log is reassigned on every start, so subclasses can use it inside initTranslator but not
    // before the first start.
    log = loggingSvc.getGlobalLogger();    
    // startArgs must not be null. Every element must be a Translator, otherwise the cast below
    // throws and the remaining translators are not initialized.
    log.finer("    Number of translators to initialize = " +  startArgs.size());
    
    // Iterate over all Java translators
    Iterator iter = startArgs.listIterator();
    
    while( iter.hasNext())
    {
      // Translators are initialized one at a time, in list order, on the caller's thread.
      initTranslator((Translator) iter.next());
    }
  }
  
  /**
   * Implement BaseService.  This method is empty as there is nothing to stop.  
   * 
   * @param stopArgs Not used
   */
  protected void stopImpl(List stopArgs)
  {
    // Nothing to do - start just initialized the translator.
  }
}
