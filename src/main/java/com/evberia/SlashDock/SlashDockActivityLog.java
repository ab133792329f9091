/*
 * Queues activity log entries as deferred tasks and applies them to the controller on a repeating
 * timer. initWithController creates the single instance and sets the controller. The instance's
 * constructor schedules a 2-second timer on the current run loop. addActionToLog wraps each
 * message in a task on wtQueue. Each timer tick runs every task taken from the queue, then asks
 * the controller to flush the log once if any ran.
 */
package com.evberia.SlashDock;

import com.apple.cocoa.foundation.NSGregorianDate;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

/*
 SlashDockActivityLog queues activity log updates from any thread and applies them
 to the controller from a repeating timer on the run loop it was created on.
*/
public class SlashDockActivityLog extends NSObject {

	private static final String ACTIVITY_TIME   = "activityTime";
	private static final String ACTIVITY_ACTION = "activityAction";
	
	private static SlashDockActivityLog _instance = null;
	protected SlashDockController parent = null;
	protected NSTimer updateTimer = null;
	protected WorkerThreadQueue wtQueue = new WorkerThreadQueue();
	
	private SlashDockActivityLog() {
		// The selector name and its NSTimer argument must match handleThreadWorkerTimerEvent's
		// signature, or the timer cannot call it.
		updateTimer  = new NSTimer(2.0, this, new NSSelector("handleThreadWorkerTimerEvent",new Class[]{NSTimer.class}), null, true);
		NSRunLoop.currentRunLoop().addTimerForMode(updateTimer, "NSDefaultRunLoopMode");				
	}
	
	//-----------------------------------------------------------------------------------------------
	
	public static synchronized SlashDockActivityLog getInstance() {
		return _instance;
	}
	
	public static void initWithController(SlashDockController vc) {
		if (SlashDockActivityLog.getInstance() == null) {
			_instance = new SlashDockActivityLog();
		}
		// A later call keeps the existing instance and timer but replaces the controller.
		SlashDockActivityLog.getInstance().parent = vc;
	}

	//-----------------------------------------------------------------------------------------------
	
	public void handleThreadWorkerTimerEvent(NSTimer updateTimer) {
		try {			
			boolean activityMade = false;
			Runnable r;
			while ((r = wtQueue.next()) != null) {
				r.run();
				activityMade = true;
			}
			
			// Flushes once per tick, and not at all when the queue was empty.
			if (activityMade) {
				parent.flushActivityLogToWindow();
			}
						
		} catch (Throwable e) {
			System.out.println("com.evberia.SlashDock: handleThreadWorkerTimerEvent() exception caught: " + e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	public synchronized void addActionToLog(String action) {
		
		// The anonymous Runnable can only capture final locals, so the parameter is copied here.
		final String finalAction = action;
		
		wtQueue.invokeLater(
				// this is the code that will happen later 
				new Runnable() {
					public void run() {
						// The timestamp is taken when the task runs on a tick, not when the action
						// was queued.
						NSGregorianDate now = new NSGregorianDate();						
						parent.appendToActivityLog(now.toString() + "   " + finalAction);
					}
				} 		
		);
	}
	
}
