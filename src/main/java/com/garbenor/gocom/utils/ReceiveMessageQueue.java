package com.garbenor.gocom.utils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.im.XMessage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Processes received messages one at a time on a Timer thread, dropping any whose server message
 * id has already been dispatched.
 */
public class ReceiveMessageQueue {

    private static LinkedList list = new LinkedList();
    /**
     * Maps server message id to local id for every dispatched message. Entries are never removed,
     * not even by clear, so a cleared queue still rejects ids it saw before.
     */
    private static Map map = new HashMap();
    private static ReceiveMessageQueue instance;
    private static boolean isRunning;
    private static Timer timer;
    private static TimerTask timerTask;

    /**
     * The first call creates the Timer, which polls every 70 ms. The polling stops only through
     * clear.
     */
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

            // Each tick handles at most one message, so throughput is at most about 14 messages
            // per second.
            timer.schedule(timerTask, 0, 70);
        }
        return instance;
    }

    public void enQueue(XMessage xMessage) {
        // This only filters ids already dispatched. Duplicates still waiting in the list are both
        // enqueued, and the second is dropped when it is dequeued.
        if (map.get(xMessage.getMsgIdOfServer()) == null) {
            list.addLast(xMessage);
        }
    }

    private static void startMessageQueue() {
        try {
            if (list.size() > 0 && list.getFirst() != null) {
                isRunning = true;
                XMessage xMessage = (XMessage)list.getFirst();
                if (map.get(xMessage.getMsgIdOfServer()) == null) {
                    map.put(xMessage.getMsgIdOfServer(), xMessage.getId() + "");
                    // The three events run in this order for every new message: update the recent
                    // chat, save to the database, then deliver.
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
            // Any exception discards every message still waiting, not only the one that failed.
            list.clear();
        }
    }

    public static void setIsRunning(boolean isRunning){
        ReceiveMessageQueue.isRunning = isRunning;
    }

    public void clear() {
        list.clear();
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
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
