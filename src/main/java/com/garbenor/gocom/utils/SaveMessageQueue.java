/*
 * Saves synced messages to the database one at a time, in order. enQueue appends a message and, if
 * nothing is draining, drains the queue at once on the calling thread. A timer started by
 * getInstance calls startMessageQueue every 50 ms, but that call continues draining only while
 * isRuning is already set.
 */
package com.garbenor.gocom.utils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.im.XMessage;
import com.garbenor.utils.LogUtil;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class SaveMessageQueue {

    private static LinkedList list = new LinkedList();
    private static SaveMessageQueue instance;
    private static boolean isRuning;
    private static Timer timer;
    private static TimerTask timerTask;


    public static SaveMessageQueue getInstance() {
        if (instance == null) {
            instance = new SaveMessageQueue();

            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {

                    if (list.size() > 0) {

                        startMessageQueue();

                    }

                }
            };

            timer.schedule(timerTask, 0, 50);
        }
        return instance;
    }

    public void enQueue(XMessage xMessage) {

        if (xMessage != null) {
            // This is the same monitor that startMessageQueue synchronizes on, so a caller of
            // enQueue blocks until the queue is empty.
            synchronized (SaveMessageQueue.class) {
                list.addLast(xMessage);
                if (!isRuning) {
                    isRuning = true;
                    startMessageQueue();
                }
            }
        }
    }

    private static synchronized void startMessageQueue() {

        try {

            if(isRuning){

                if (list.size() > 0) {
                    XMessage message = (XMessage) list.getFirst();
                    AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveSyncMessage, message);
                    LogUtil.e("zck_sync_saveMessage000","====");
                    deQueue();
                    // The recursion goes one level deeper per queued message, so a very long
                    // backlog can overflow the stack. A message whose save throws is dropped in the
                    // catch, and the rest are still saved.
                    startMessageQueue();
                } else {
                    // Clearing the flag here is what lets the next enQueue start a new drain.
                    isRuning = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            deQueue();
            startMessageQueue();
        }
    }

    /**
     * Stops the timer and forgets the instance. Queued messages are discarded without being saved.
     */
    public void clear(){
        list.clear();
        if (timer != null){
            timer.cancel();
        }
        if (timerTask != null){
            timerTask.cancel();
        }
        instance = null;
    }

    private static Object deQueue() {
        if (!list.isEmpty()) {
            return list.removeFirst();
        }
        return null;
    }

}
