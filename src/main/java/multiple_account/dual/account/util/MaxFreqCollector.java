/*
 * Turns the list built by CpuHelper.readCpuFreqs into the largest frequency, as an Integer, by
 * folding each pair through MaxFreqReducer starting from 0.
 */
package multiple_account.dual.account.util;

import com.ludashi.framework.utils.collection.CollectionUtil;
import com.ludashi.framework.utils.functional.Reducer;
import com.ludashi.framework.utils.functional.Transformer;

import java.util.Iterator;
import java.util.List;

// Reduces the (path, frequency) pairs to the highest frequency
final class MaxFreqCollector implements Transformer {
   @Override
   public final Object apply(Object value) {
      List freqs = (List)value;
      Integer result;
      // A null or empty list gives 0, which getMaxFreqMhz treats as having no data; pairs for
      // 1800000 and 2400000 give 2400000.
      if (freqs == null) {
         result = Integer.valueOf(0);
      } else {
         Reducer reducer = new MaxFreqReducer(this);
         Object max = Integer.valueOf(0);
         if (!CollectionUtil.isEmpty(freqs)) {
            Iterator iterator = freqs.iterator();

            while(iterator.hasNext()) {
               Object item = iterator.next();
               max = reducer.reduce(item, max);
            }
         }

         result = (Integer)max;
      }

      return result;
   }
}
