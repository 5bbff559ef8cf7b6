/*
 * Passes incoming messages to the app one at a time, in arrival order, so that each server message
 * id is handled once. enQueue appends to a static list. A timer started by the first getInstance
 * checks that list every 70 ms and, when no dispatch is running, calls startMessageQueue on the
 * head. The map of dispatched ids is static and clear() leaves it intact, so ids stay suppressed
 * across a new instance.
 */
package com.garbenor.gocom.utils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.im.XMessage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReceiveMessageQueue {

    private static LinkedList list = new LinkedList();
    /**
     * Maps each dispatched server message id to its local id. Entries are removed only when
     * dispatch of that message throws.
     */
    private static Map map = new HashMap();
    private static ReceiveMessageQueue instance;
    private static boolean isRunning;
    private static Timer timer;
    private static TimerTask timerTask;

    public static ReceiveMessageQueue getInstance() {
        if (instance == null) {
            instance = new ReceiveMessageQueue();

            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {

                    if (list.size() > 0) {

                        if (!isRunning) {
                            startMessageQueue();
                        }
                    }

                }
            };

            timer.schedule(timerTask, 0, 70);
        }
        return instance;
    }

    /**
     * Rejects a message whose id has already been dispatched. A duplicate that is still waiting is
     * accepted here and later dropped without dispatch.
     */
    public void enQueue(XMessage xMessage) {
        synchronized (list) {
            if (map.get(xMessage.getMsgIdOfServer()) == null) {
                list.addLast(xMessage);
            }
        }
    }

    private static void startMessageQueue() {
        XMessage xMessage = null;
        try {
            boolean isNew = false;
            synchronized (list) {
                // The head is only peeked, not removed, under the lock. This keeps the id check
                // and mark in step with enQueue while the slow event calls run unlocked.
                if (list.size() > 0 && list.getFirst() != null) {
                    xMessage = (XMessage)list.getFirst();
                    isNew = map.get(xMessage.getMsgIdOfServer()) == null;
                    if (isNew) {
                        map.put(xMessage.getMsgIdOfServer(), xMessage.getId() + "");
                    }
                }
            }
            if (xMessage != null) {
                isRunning = true;
                if (isNew) {
                    // For a new message the events run in this order: recent-chat update, database
                    // save, then receive. The head is removed after all three.
                    AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, xMessage);
                    AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, xMessage);
                    AndroidEventManager.getInstance().runEvent(EventCode.IM_ReceiveMessage, xMessage);

                }
                deQueue();
                isRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRunning = false;
            // An exception discards only the message that failed; its id is no longer treated as
            // dispatched, so the same message can be accepted again.
            if (xMessage != null) {
                synchronized (list) {
                    map.remove(xMessage.getMsgIdOfServer());
                }
                deQueue();
            }
        }
    }

    public static void setIsRunning(boolean isRunning){
        ReceiveMessageQueue.isRunning = isRunning;
    }

    public void clear() {
        synchronized (list) {
            list.clear();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        // Stops the timer and drops the instance, so the next getInstance starts a fresh timer.
        instance = null;

    }

    private static Object deQueue() {
        synchronized (list) {
            if (!list.isEmpty()) {
                return list.removeFirst();
            }
            return null;
        }
    }


}
