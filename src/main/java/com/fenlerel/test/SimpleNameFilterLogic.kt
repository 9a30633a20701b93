/*
 * Decides whether a test, given by class and method name, matches a case-insensitive name filter;
 * a null pattern accepts everything.
 */
package com.fenlerel.test

import java.util.Locale

class SimpleNameFilterLogic(pattern: String?)
{
   val pattern: String?
   private val classPattern: String?
   private val methodPattern: String?

   init
   {
      this.pattern = pattern?.lowercase(Locale.ROOT)
      if (this.pattern != null)
      {
         // Splits at the first '#', or at the first '.' if there is none. "Foo#bar" gives class
         // "foo" and method "bar", and "a.b.c" gives "a" and "b.c"; with neither separator both
         // parts stay null.
         var splitPos = this.pattern.indexOf('#')
         if (splitPos < 0)
         {
            splitPos = this.pattern.indexOf('.')
         }
         if (splitPos >= 0)
         {
            this.classPattern = this.pattern.substring(0, splitPos)
            this.methodPattern = this.pattern.substring(splitPos + 1)
         }
         else
         {
            this.classPattern = null
            this.methodPattern = null
         }
      }
      else
      {
         this.classPattern = null
         this.methodPattern = null
      }
   }

   fun accept(className: String, methodName: String): Boolean
   {
      val localPattern = pattern ?: return true

      val classNameLower = className.lowercase(Locale.ROOT)
      val methodNameLower = methodName.lowercase(Locale.ROOT)

      if (classNameLower.contains(localPattern))
      {
         return true
      }

      if (methodNameLower.contains(localPattern))
      {
         return true
      }

      // classPattern and methodPattern are always set or left null together, so a non-null class
      // part implies a method part.
      val localClassPattern = classPattern
      return (localClassPattern != null && classNameLower.contains(localClassPattern) &&
               methodNameLower.contains(methodPattern!!))
   }
}
