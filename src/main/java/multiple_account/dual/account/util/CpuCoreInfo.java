/*
 * Holds one processor's five cpuinfo fields for getCpuSignature. equals compares all five as text
 * and hashCode hashes their concatenation, so a HashSet keeps one entry per distinct core type.
 */
package multiple_account.dual.account.util;

import android.text.TextUtils;

final class CpuCoreInfo {
   String architecture;
   String implementer;
   String part;
   String revision;
   String variant;

   @Override
   public final boolean equals(Object other) {
      CpuCoreInfo info = (CpuCoreInfo)other;
      return TextUtils.equals(this.implementer, info.implementer) && TextUtils.equals(this.architecture, info.architecture) && TextUtils.equals(this.variant, info.variant) && TextUtils.equals(this.part, info.part) && TextUtils.equals(this.revision, info.revision);
   }

   @Override
   public final int hashCode() {
      return (this.implementer + this.architecture + this.variant + this.part + this.revision).hashCode();
   }
}
