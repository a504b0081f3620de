/*
 * Compares the Integer second value of a (path, frequency) pair with the running maximum and
 * returns the larger one as an Integer; the path is ignored.
 */
package multiple_account.dual.account.util;

import android.util.Pair;

import com.ludashi.framework.utils.functional.Reducer;

final class MaxFreqReducer implements Reducer {
   final MaxFreqCollector owner;

   MaxFreqReducer(MaxFreqCollector owner) {
      this.owner = owner;
   }

   @Override
   public final Object reduce(Object item, Object accumulator) {
      int max = Math.max(((Integer)((Pair)item).second).intValue(), ((Integer)accumulator).intValue());
      return Integer.valueOf(max);
   }
}
