package com.ibm.are.common;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Simple executor for running in the Java 1.4 environment.
 *
 * This implementation assumes that all requests have been submitted at one time and that
 * no additional tasks are added to the work queue after everything has been initially populated.  
 *
 * No support for future tasks or anything else because of this limitation.
 */

public final class SimpleThreadPoolExecutorForJava14 {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All rights reserved.";
	
	private LinkedList tasks;
	/**
	 * Synchronized because several workers may add to it at once.
	 */
	private List allExceptions = Collections.synchronizedList(new LinkedList()); 
	private Thread[] workers;
	
	/**
	 * Runs every task before returning. The constructor blocks until all workers have been joined.
	 * With size 0 no worker starts and no task runs.
	 */
	public SimpleThreadPoolExecutorForJava14(int size, Runnable[] tasks) {
		this.tasks = new LinkedList();
		for(int i = 0; i < tasks.length; i++) {
			this.tasks.add(tasks[i]);
		}
		this.workers = new Thread[size];

		for(int i = 0; i < size; i++){
			Thread t = new Thread(new Worker(), "SimpleThreadPoolExecutorForJ14.WorkerThread");
			workers[i] = t;
			t.start();
		}

		//wait for all the threads to die, after all tasks are finished running
		boolean interrupted = false;
		for(int i = 0; i < size; i++) {
			try {
				// An interrupt here is printed and remembered, and the same worker is joined again.
				workers[i].join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				interrupted = true;
				i--;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}
	
	public List getAllExceptions() {
		return allExceptions;
	}

	/**
	 * An inner class, so that workers share the enclosing task queue and exception list.
	 */
	class Worker implements Runnable{
		
		public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All rights reserved.";
		
		public void run() {
			while (true) {
				Runnable task;
				// Removal from the head happens under the list's lock, so each task is taken by
				// exactly one worker.
				synchronized(tasks) {
					if (tasks.isEmpty()) {
						break;
					}
					task = (Runnable)tasks.remove(0);
				}
				
				// If we got a runnable object then go run it
				if (task != null) {
					try {
						task.run();
					} catch (Exception e) {
						// Only Exceptions are collected. An Error ends this worker, and the
						// remaining workers keep draining the queue.
						allExceptions.add(e);
					}
				}

			}
		}
	}

}
