/*
 * Extends Timer so a task is scheduled with a class-wide delay and period, both in seconds.
 */
package com.elravo.notify;

import java.util.Timer;
import java.util.TimerTask;

public class notifyTimer extends Timer {
     public static long delaySec = 0;
     public static long periodSec = 10;

     /**
      * Overwrites the statics, which changes the schedule of every later StartTimer call on any
      * instance.
      */
     public  notifyTimer(long delay, long period){
          delaySec = delay;
          periodSec = period;
     }

     public notifyTimer(){
     }

     public  boolean StartTimer(TimerTask task){
          if(task == null){
               return false;
          }

          // With delay 0 and period 10, the task runs at once and then every 10000 ms; a null task
          // returns false instead.
          schedule(task,delaySec * 1000,periodSec * 1000);
          return  true;
     }
}
