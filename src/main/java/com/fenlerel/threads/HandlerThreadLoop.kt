/*
 * Runs a looper on a background thread and creates its Handler under lock. It then signals the
 * condition so a waiting thread can use handler, which stays null until that point.
 */
package com.fenlerel.threads

import android.os.Handler
import android.os.Looper
import app.concurrent.BackgroundThread
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class HandlerThreadLoop : BackgroundThread()
{
   var handler: Handler? = null
   val lock: ReentrantLock = ReentrantLock()
   val condition: Condition = lock.newCondition()

   override fun runTask()
   {
      Looper.prepare()

      lock.withLock {
         handler = Handler(Looper.myLooper()!!)
         condition.signal()
      }

      Looper.loop()
   } // runTask

   companion object
}
