/*
 * Opens one JDBC connection from the attributes of an XML element and keeps it for SqlRule
 * instances, which fetch it with getDBConnection. The first usable setting wins, in this order:
 * driverClass with jdbcURL through DriverManager, a data source looked up by JNDI name, or a data
 * source class instantiated directly. cleanup closes the connection when the run ends.
 */
package com.ibm.are.xml.rules.sql;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.rules.Cleanup;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.w3c.dom.Element;

public class DbConfigRule extends Rule implements Cleanup
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * This stays null until a connection is made, and remains null when every configuration path
     * fails; SqlRule then reports the connection as unusable.
     */
    protected Connection dbConnection;
    /**
     * Constructor.
     */
    public DbConfigRule(XmlNodeInfo nodeInfo)
    {
        super(nodeInfo);
    }

    /**
     * Opens the database connection described by the XML element's attributes.
     */
    public boolean run(Plugin plugin)
    {
        // An existing connection means this rule already ran. That is treated as a format error
        // rather than opening a second connection.
        if(dbConnection != null)
            throw new XmlFormatException("Duplicated DB configuration found.");
        Element dbConfigElement = (Element) nodeInfo.getNode();
        
        Logger log = plugin.getLogger();
        // DOM getAttribute returns an empty string for an absent attribute, so each setting below
        // is tested by its length rather than for null.
        String driverClass = dbConfigElement.getAttribute("driverClass");
        String jdbcURL = dbConfigElement.getAttribute("jdbcURL");
        String userName = dbConfigElement.getAttribute("userName");
        String password = dbConfigElement.getAttribute("password");
        String dataSourceJNDI = dbConfigElement.getAttribute("dataSourceJNDI");
        String dataSourceClass = dbConfigElement.getAttribute("dataSourceClass");
        
        try
        {
            // This path needs both driverClass and jdbcURL. With only one of them present, the
            // JNDI and class settings are tried next.
            if(driverClass.length()>0 && jdbcURL.length()> 0)
            {
                log.info("Try loading JDBC driver " + driverClass);
                Class.forName(driverClass);
                log.info("Try connecting to db using user name: " + userName);
                dbConnection = DriverManager.getConnection(jdbcURL, userName, password);
            }
            else if(dataSourceJNDI.length()>0)
            {
                log.info("Try finding data source via JNDI " + dataSourceJNDI);
                InitialContext context = new InitialContext();
                DataSource ds = (DataSource) context.lookup(dataSourceJNDI);
                if(ds != null)
                {
                    if(userName.length()>0)
                    {
                        log.info("Try connecting to data source using user name: " + userName);
                        // An empty password is passed as null, and an empty user name selects the
                        // no-argument getConnection instead.
                        dbConnection = ds.getConnection(userName, password.length()>0?password:null);
                    }
                    else
                        dbConnection = ds.getConnection();
                }
                else
                {
                    log.severe("Data source not found" + dataSourceJNDI); 
                }
            }
            else if(dataSourceClass.length()>0)
            {
                log.info("Try loading data source class: " + dataSourceClass);
                Class c = Class.forName(dataSourceClass);
                // The class must have a public no-argument constructor and implement DataSource;
                // otherwise the exception lands in the catch below.
                DataSource ds = (DataSource) c.newInstance();
                if(userName.length()>0)
                {
                    log.info("Try connecting to data source using user name: " + userName);
                    dbConnection = ds.getConnection(userName, password.length()>0?password:null);
                }
                else
                    dbConnection = ds.getConnection();
            }
            else
            {
                log.severe("Missing database connection configuration.");
            }
        }
        catch (Exception e)
        {
            // Exceptions are logged, not thrown, so run still returns true. The failure shows up
            // later through the null connection.
            log.logp(Level.SEVERE, getClass().getName(),"loadDBConfig", "Fail establishing database connection.", e);
        }
        
        if(dbConnection == null)
        {
            log.severe("Fail establishing database connection.");
        }
        return true;
    }

    public Connection getDBConnection()
    {
        return dbConnection;
    }
    
    public void cleanup(Plugin plugin)
    {
        // Errors while closing are ignored, so cleanup never throws.
        if(dbConnection!= null)
        {
            try
            {
                dbConnection.close();
            }
            catch(Exception e)
            {}
        }
    }
}
