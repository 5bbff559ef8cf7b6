package com.garbenor.utils;

public class ViewClickUtils {
     private static long lastClickTime;
     private static long DIFF = 1000;
     private static int lastButtonId = -1;
     
     
     public static boolean isPermitExecute(long timeOut) {
    	 long time = System.currentTimeMillis();
		 long timeD = time - lastClickTime;
    	 // Returns true once timeOut has passed since the last recorded time; every call records
    	 // its time, so permits restart the wait too.
    	 lastClickTime = time;
    	 if ( 0 <= lastClickTime && timeD >= timeOut) {
    		 return true;
    	 }
    	 return false;     
     }
     
     
     
     public static boolean isFastDoubleClick(int buttonId) {
         return isFastDoubleClick(buttonId, DIFF);
     }

     public static boolean isFastDoubleClick(int buttonId, long diff) {
         long time = System.currentTimeMillis();
         long timeD = time - lastClickTime;
          // Only a repeat of the same button within diff counts as a double click; lastClickTime
          // is shared with isPermitExecute.
          if (lastButtonId == buttonId && lastClickTime > 0
                  && timeD < diff) {
              return true;
          }
         lastClickTime = time;
         
         lastButtonId = buttonId;
         return false;
     }
 }
