/*
 * Accumulates string sets, folding each new set into the first stored set it overlaps enough, so
 * similar sets collapse into their union. mergeFrom replays another collector's sets through
 * addSet, so results depend on the order sets arrive in.
 */
package com.datastax.data.prepare.spark.dataset

import scala.collection.mutable

class SimilarSetCollector(similarity: Double) extends Serializable {
   private val sets = new mutable.ListBuffer[Seq[String]]

   /**
    * This returns the live buffer, so callers can change the collector's contents through it.
    */
   def getSets: mutable.ListBuffer[Seq[String]] = sets

   // Merges the set into the first stored set sharing at least similarity * set.length elements;
   // a set already contained in a stored one is ignored, any other set is appended.
   def addSet(set: Seq[String]): SimilarSetCollector = {
      if (set.nonEmpty) {
         if (getSets.isEmpty) {
            getSets.append(set)
         } else {
            var idx = 0
            var shouldUpdate = true
            var contained = false
            var updated: Seq[String] = null
            while (idx < getSets.size && shouldUpdate) {
               val s = getSets(idx)
               updated = (s ++ set).distinct
               // Equal lengths mean the set adds no new element to s, which is the contained case.
               if (s.length != updated.length) {
                  // The overlap is s.length + set.length - updated.length; with s = [a,b,c], set =
                  // [b,c,d] and similarity 0.5, the overlap is 3 + 3 - 4 = 2, which is at least
                  // 1.5, so s becomes [a,b,c,d].
                  if (s.length + set.length - updated.length >= similarity * set.length) {
                     shouldUpdate = false
                  } else {
                     idx += 1
                  }
               } else {
                  contained = true
                  shouldUpdate = false
               }
            }
            if (!contained) {
               if (shouldUpdate) {
                  getSets.append(set)
               } else {
                  // The index still points at the matched set, because the loop stops without
                  // incrementing it.
                  getSets.update(idx, updated)
               }
            }
         }
      }
      this
   }

   def mergeFrom(other: SimilarSetCollector): SimilarSetCollector = {
      other.getSets.foreach(s => addSet(s))
      this
   }

   /**
    * toList gives an immutable copy, so later additions do not show in it.
    */
   def getList: Seq[Seq[String]] = getSets.toList
}
