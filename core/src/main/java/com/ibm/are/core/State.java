package com.ibm.are.core;

/**
 * Defines common states for the TDI Asset Reasoning Engine - there are three basic groups; processing-phase states, collector states, reporter states.
 */
public final class State implements Cloneable {

    /** Standard Copyright Statement */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5722-SS1, 5761-SS1 Copyright Acme Software 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
    
    //***********************************************************************
    //  GLOBAL / PHASE STATES
    //***********************************************************************
    
    /** The state's represented numerically; they must be powers of two so they can 'or' values together */
    private static final int DISCOVERED_STATE = 1;
    /**
     * Each state uses its own bit (bits 0-5, 16 and 28), so values can be ORed and tested without
     * overlap. A new state needs an unused bit; 1 << 31 would be a negative int.
     */
    private static final int ERROR_STATE = 1 << 16;
    private static final int UNKNOWN_STATE = 1 << 28;
    
    /** Indicates that a given collector knows of its implementing classes */
    public static final State DISCOVERED = new State(DISCOVERED_STATE, "DISCOVERED");
    
    /** A fatal unrecoverable error occurred; let them blow up */
    public static final State ERROR = new State(ERROR_STATE, "ERROR");
    
    /** For use by classes that need a placeholder - this value should never be set explicitly in production code */
    public static final State UNKNOWN = new State(UNKNOWN_STATE, "UNKNOWN");
    
    
    //***********************************************************************
    //  COLLECTOR STATES
    //***********************************************************************
   
    /** The state's represented numerically; they must be powers of two so they can 'or' values together */
    private static final int STARTED_STATE = 1 << 1;
    private static final int STOPPED_STATE = 1 << 2;
    
    /** The main collection process has "started"; whether the start was successful or not is NOT indicated! */
    public static final State STARTED = new State(STARTED_STATE, "STARTED");
    
    /** The main collection process has "stopped" - processing will not traverse any more data */
    public static final State STOPPED = new State(STOPPED_STATE, "STOPPED");
    
    //***********************************************************************
    //  REPORTER STATES
    //***********************************************************************
   
    /** The state's represented numerically; they must be powers of two so they can 'or' values together */
    private static final int INITIALIZED_STATE = 1 << 3;
    private static final int RUNNING_STATE = 1 << 4;
    private static final int ENDED_STATE = 1 << 5;
    
    /** Indicates that an initialization has occurred */
    public static final State INITIALIZED = new State(INITIALIZED_STATE, "INITIALIZED");
    
    /** Indicates that a report had been started and has not been terminated */
    public static final State RUNNING = new State(RUNNING_STATE, "RUNNING");
    
    /** Indicates that a report has ended */
    public static final State ENDED = new State(ENDED_STATE, "ENDED");
    
    //***********************************************************************
    // METHODS FOR THIS CLASS
    //***********************************************************************

    /** The state as an integer within this instance */
    private int state;
    
    /** The state as a string for this instance */
    private String stateString;

    /**
     * Initializes a new State with the given numeric value and name
     * @param currentState - the numeric state value
     * @param stateAsString - the name of the state
     */
    State(int currentState, String stateAsString)
	{
		state = currentState;
		stateString = stateAsString;
	}
    
    /**
     * Initializes a new State based on the current state
     * @param currentState - if null, then UNKNOWN is set as the value
     */
    public State(State currentState)
	{
		if (null == currentState) {
			// A null source takes the UNKNOWN value.
			this.state = UNKNOWN_STATE;
			this.stateString = "UNKNOWN";
		} else {
             this.state = currentState.getState();
             this.stateString = currentState.stateString;
		}
	}
    
    /** Returns the integral state of this object */
    public int getState()
	{
         return this.state;
	}
    
    /** This compares this state to another state */
    public boolean equals(Object o)
	{
    	if (o instanceof State) {
            // Equality compares only the numeric value, so a copy equals its original.
            return ((State) o).getState() == this.state;
        } else {
            // Any non-State object falls back to identity comparison.
            return super.equals(o);
        }
    }
    
    /** Returns a hash code consistent with equals */
    public int hashCode()
	{
        return this.state;
    }
    
	public String toString() {
		return stateString;
	}
    
    /** This method clones the object (by invoking the constructor) */
    protected Object clone() throws CloneNotSupportedException
    {
        // Builds a new instance through the copy constructor instead of super.clone.
        return new State(this);
    }
}
