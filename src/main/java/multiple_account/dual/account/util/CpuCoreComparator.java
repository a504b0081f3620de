package multiple_account.dual.account.util;

import java.util.Comparator;

// Orders cores by part in descending order
final class CpuCoreComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      // The parts compare as strings, so "9" ranks above "10".
      return ((CpuCoreInfo)second).part.compareTo(((CpuCoreInfo)first).part);
   }
}
