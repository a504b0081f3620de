/*
 * Reads CPU facts from /proc/cpuinfo, the per-core directories under /sys/devices/system/cpu and
 * build properties, and turns them into strings and numbers. getCpuSignature builds a dotted
 * identifier once and caches it in a static field, while getCpuDescription, getMaxFreqMhz and
 * getHardwareName recompute on every call. The core count is the larger of the cpuinfo processor
 * count and the number of cpuN directories. Frequencies go through readCpuFreqs, which gathers
 * each core's maximum frequency and lets a Transformer such as MaxFreqCollector reduce them. x86
 * devices take short paths via UidProvider.isX86Cpu and CpuInfo.
 */
package multiple_account.dual.account.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.ludashi.framework.utils.FileUtil;
import com.ludashi.framework.utils.SystemPropertyUtil;
import com.ludashi.framework.utils.functional.Transformer;
import com.ludashi.framework.utils.log.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CpuHelper {
   /**
    * Memoized signature. Once getCpuSignature stores a non-empty value here, later calls return it
    * without reading any file again; this includes the count-only string stored after a failure.
    */
   private static String cachedInfo;
   private static int cachedCount = 0;
   /**
    * Every cpuinfo lookup below reads this one path: countProcessors, the FileUtil.findLines and
    * findLine calls, and readCpuInfoField.
    */
   private static String cpuInfoPath = "/proc/cpuinfo";
   static String curFreqSuffix = "/cpufreq/scaling_cur_freq";
   /**
    * These suffixes are appended to a core directory's absolute path; readCpuFreqs, for example,
    * reads /sys/devices/system/cpu/cpu0 followed by maxFreqSuffix.
    */
   static String maxFreqSuffix = "/cpufreq/cpuinfo_max_freq";
   static String minFreqSuffix = "/cpufreq/cpuinfo_min_freq";

   /**
    * Counts the cpuN entries under /sys/devices/system/cpu that CpuDirFilter accepts. If listFiles
    * returns null, reading its length throws, and the catch turns that and any other exception
    * into 1. A listing with no matches yields 0.
    */
   public static int countCpuDirs() {
      int count;
      try {
         File cpuDir = new File("/sys/devices/system/cpu/");
         FileFilter filter = new CpuDirFilter();
         File[] files = cpuDir.listFiles(filter);
         count = files.length;
      } catch (Exception e) {
         count = 1;
      }

      return count;
   }

   // Counts the "processor" lines of the cpuinfo file
   private static int countProcessors() {
      String path = cpuInfoPath;
      String content = "";
      // An empty path skips the read, which leaves content empty so the count stays 0.
      if (!TextUtils.isEmpty(path)) {
         content = FileUtil.readText(new File(path));
      }

      int count = 0;
      if (!TextUtils.isEmpty(content)) {
         // With MULTILINE, ^ and $ apply per line. Every line containing "processor" and
         // ending in a digit counts once. An unreadable file gives 0.
         Matcher matcher = Pattern.compile("^.*processor.*\\d$", Pattern.MULTILINE).matcher(content);

         while(matcher.find()) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Trims, lowercases and drops a leading 0x, so " 0x41 " becomes "41" and "D03" becomes "d03". A
    * null or empty value is returned unchanged, while a blank value such as " " is not empty and
    * so comes back as "".
    */
   private static String normalizeHex(String value) {
      return !TextUtils.isEmpty(value) ? (value = value.trim().toLowerCase()).startsWith("0x") ? value.substring(2) : value : value;
   }

   // Builds "cores.implementer.part.variant.revision.architecture" from the cpuinfo fields
   public static String getCpuSignature() {
      // Work is done only when nothing is cached; a non-empty cachedInfo is returned at once.
      if (TextUtils.isEmpty(cachedInfo)) {
         long processorCount = countProcessors();
         long dirCount = countCpuDirs();
         // The larger of the two counts wins; for example, 8 processor lines and 4 cpuN
         // directories give 8.
         long coreCount = Math.max(processorCount, dirCount);
         // On x86 the signature is only the core count, such as "8", and the field parsing below
         // is skipped.
         if (UidProvider.isX86Cpu()) {
            cachedInfo = String.valueOf(coreCount);
         } else {
            try {
               // The five lists are read in a fixed order (implementer, architecture, variant,
               // part, revision), and values.get(0) to values.get(4) below depend on that order.
               List fields = Arrays.asList(new List[]{FileUtil.findLines(cpuInfoPath, "CPU implementer"), FileUtil.findLines(cpuInfoPath, "CPU architecture"), FileUtil.findLines(cpuInfoPath, "CPU variant"), FileUtil.findLines(cpuInfoPath, "CPU part"), FileUtil.findLines(cpuInfoPath, "CPU revision")});
               ArrayList values = new ArrayList();
               Iterator fieldIterator = fields.iterator();

               while(fieldIterator.hasNext()) {
                  List lines = (List)fieldIterator.next();
                  ArrayList parsed = new ArrayList();
                  Iterator lineIterator = lines.iterator();

                  while(lineIterator.hasNext()) {
                     String line = (String)lineIterator.next();
                     String[] pair;
                     // Each line contributes its text after the colon, normalized; for example,
                     // "CPU part : 0xd03" yields "d03". An empty line, or one with no colon, adds
                     // "" so that positions stay aligned across the five lists.
                     if (!TextUtils.isEmpty(line) && (pair = line.split(":")).length > 1) {
                        String value = normalizeHex(pair[1]);
                        parsed.add(value);
                     } else {
                        parsed.add("");
                     }
                  }

                  values.add(parsed);
               }

               // sameSize stays true only when every list has the same length as the one before
               // it, that is, when each field appeared once per processor.
               boolean sameSize = true;

               for(int i = 1; i < values.size(); ++i) {
                  if (((List)values.get(i)).size() != ((List)values.get(i - 1)).size()) {
                     sameSize = false;
                     break;
                  }
               }

               List implementers = (List)values.get(0);
               List architectures = (List)values.get(1);
               List variants = (List)values.get(2);
               List cpuParts = (List)values.get(3);
               List revisions = (List)values.get(4);
               // This fallback runs when the lengths disagree or there is a single entry, and it
               // uses only the first entry of each field. An empty list makes get(0) throw, and
               // the Throwable catch below turns that into the count-only string.
               if (!sameSize || implementers.size() == 1) {
                  String implementer = (String)implementers.get(0);
                  String architecture = (String)architectures.get(0);
                  // A part such as "d03 & 0xd09" describes two core types in one line. The front
                  // half was already normalized at parse time, and splitting gives "d03 " and "
                  // 0xd09", which become firstPart "d03" and secondPart "d09".
                  if (((String)cpuParts.get(0)).contains("&")) {
                     String[] partPair = ((String)cpuParts.get(0)).split("&");
                     String firstPart = partPair[0].trim();
                     String secondPart = normalizeHex(partPair[1]);
                     String[] variantPair = ((String)variants.get(0)).split("&");
                     String firstVariant;
                     String secondVariant;
                     // A variant without "&" is used for both halves, so a variant of "0" appears
                     // as "0&0" in the output.
                     if (variantPair.length > 1) {
                        firstVariant = variantPair[0].trim();
                        secondVariant = normalizeHex(variantPair[1]);
                     } else {
                        secondVariant = firstVariant = variantPair[0].trim();
                     }

                     String[] revisionPair = ((String)revisions.get(0)).split("&");
                     String firstRevision;
                     String secondRevision;
                     if (revisionPair.length > 1) {
                        firstRevision = revisionPair[0].trim();
                        secondRevision = normalizeHex(revisionPair[1]);
                     } else {
                        firstRevision = revisionPair[0].trim();
                        secondRevision = firstRevision;
                     }

                     // The larger part by string comparison goes first, and the variant and
                     // revision halves follow the same order. For parts "d03" and "d09" compareTo
                     // is negative, so the else branch runs. With 8 cores, implementer "41",
                     // variant "0", revision "4" and architecture "8", it writes
                     // "8.41.d09&d03.0&0.4&4.8".
                     if (firstPart.compareTo(secondPart) > 0) {
                        cachedInfo = String.format("%d.%s.%s&%s.%s&%s.%s&%s.%s", coreCount, implementer, firstPart, secondPart, firstVariant, secondVariant, firstRevision, secondRevision, architecture);
                     } else {
                        cachedInfo = String.format("%d.%s.%s&%s.%s&%s.%s&%s.%s", coreCount, implementer, secondPart, firstPart, secondVariant, firstVariant, secondRevision, firstRevision, architecture);
                     }
                  } else {
                     String part = ((String)cpuParts.get(0)).trim();
                     String variant = ((String)variants.get(0)).trim();
                     String revision = ((String)revisions.get(0)).trim();
                     cachedInfo = String.format("%d.%s.%s.%s.%s.%s", coreCount, implementer, part, variant, revision, architecture);
                  }
               } else {
                  // When all lists have equal length and several entries, one CpuCoreInfo is built
                  // per processor, taking the same index from each list.
                  ArrayList cores = new ArrayList();

                  for(int i = 0; i < cpuParts.size(); ++i) {
                     CpuCoreInfo core = new CpuCoreInfo();
                     core.architecture = (String)architectures.get(i);
                     core.implementer = (String)implementers.get(i);
                     core.part = (String)cpuParts.get(i);
                     core.variant = (String)variants.get(i);
                     core.revision = (String)revisions.get(i);
                     cores.add(core);
                  }

                  // The HashSet keeps one entry per distinct five-field combination through
                  // CpuCoreInfo.equals and hashCode. CpuCoreComparator then sorts the entries by
                  // part string, highest first.
                  HashSet uniqueCores = new HashSet(cores);
                  ArrayList sortedCores = new ArrayList(uniqueCores);
                  Collections.sort(sortedCores, new CpuCoreComparator());
                  String partsText = "";
                  String revisionsText = "";
                  String variantsText = "";
                  // Joins the distinct values with "&" in sorted order. Four cores of part d03 and
                  // four of d09 that are otherwise equal collapse to two entries and give parts
                  // "d09&d03", variants "0&0" and revisions "4&4".
                  int index = 0;
                  while(index < sortedCores.size()) {
                     if (index == 0) {
                        variantsText = ((CpuCoreInfo)sortedCores.get(index)).variant;
                        partsText = ((CpuCoreInfo)sortedCores.get(index)).part;
                        revisionsText = ((CpuCoreInfo)sortedCores.get(index)).revision;
                     } else {
                        variantsText = variantsText + "&" + ((CpuCoreInfo)sortedCores.get(index)).variant;
                        partsText = partsText + "&" + ((CpuCoreInfo)sortedCores.get(index)).part;
                        revisionsText = revisionsText + "&" + ((CpuCoreInfo)sortedCores.get(index)).revision;
                     }

                     ++index;
                  }

                  // Implementer and architecture come only from the first sorted entry, which is
                  // the one with the highest part.
                  String architecture = ((CpuCoreInfo)sortedCores.get(0)).architecture;
                  String implementer = ((CpuCoreInfo)sortedCores.get(0)).implementer;
                  cachedInfo = String.format("%d.%s.%s.%s.%s.%s", coreCount, implementer, partsText, variantsText, revisionsText, architecture);
               }
            } catch (Throwable e) {
               // Any failure, including an index out of range, stores just the core count; because
               // that value is cached, the parse is not retried.
               cachedInfo = String.valueOf(coreCount);
               LogUtil.error("CPUHelper", e);
            }
         }
      }

      return cachedInfo;
   }

   /**
    * Builds "(cores)model", for example "(8)ARMv7". Nothing here is cached, so every call rereads
    * the files.
    */
   public static String getCpuDescription() {
      long processorCount = countProcessors();
      long dirCount = countCpuDirs();
      long coreCount = Math.max(processorCount, dirCount);
      String processor;
      String model;
      // The Processor field is used only when the model does not start with SM-N910, the field is
      // non-empty, and it mentions ARM or aarch64. In every other case the model name field is
      // read instead.
      if (!Build.MODEL.startsWith("SM-N910") && !TextUtils.isEmpty(processor = readCpuInfoField("Processor"))) {
         if (!processor.contains("ARM") && !processor.contains("aarch64")) {
            processor = readCpuInfoField("model name");
         }
      } else {
         processor = readCpuInfoField("model name");
      }

      if (!TextUtils.isEmpty(processor)) {
         // Example: "ARMv7 Processor rev 3" yields "ARMv7".
         Matcher matcher = Pattern.compile("(ARM.\\d+)", Pattern.CASE_INSENSITIVE).matcher(processor);
         if (matcher.find()) {
            model = matcher.group(1);
         } else {
            model = processor;
         }
      } else {
         model = "";
      }

      // Both counts can be 0 (no processor lines and no matching directories), so a count of 0 is
      // shown as 1.
      if (coreCount == 0L) {
         coreCount = 1L;
      }

      return String.format("(%d)%s", coreCount, model);
   }

   // Collects (core path, max frequency) pairs and hands them to the transformer
   private static Object readCpuFreqs(Transformer transformer) {
      // The transformer receives null when the cpu directory is missing or has no cpuN entries;
      // otherwise it receives a list, which may be empty.
      Object result = null;
      File cpuDir = new File("/sys/devices/system/cpu");
      if (!cpuDir.exists()) {
         return transformer.apply(null);
      } else {
         CpuDirFilter filter = new CpuDirFilter();
         File[] files = cpuDir.listFiles(filter);
         if (files != null && files.length > 0) {
            ArrayList freqs = new ArrayList();

            for(int i = 0; i < files.length; ++i) {
               String path = files[i].getAbsolutePath();

               try {
                  // Each core's frequency text comes from its cpufreq/cpuinfo_max_freq file. A
                  // core whose file is missing or does not hold an integer is skipped rather than
                  // failing the whole read.
                  String freqText = FileUtil.readPath(path + maxFreqSuffix);
                  int freq = Integer.parseInt(freqText);
                  Pair entry = new Pair(path, Integer.valueOf(freq));
                  freqs.add(entry);
               } catch (Throwable e) {
               }
            }

            result = transformer.apply(freqs);
         } else {
            result = transformer.apply(null);
         }

         return result;
      }
   }

   /**
    * Returns the highest cpuinfo_max_freq in MHz; for example, 2400000 kHz divided by 1000 gives
    * 2400. If no core yields a value the collector returns 0, and the BogoMIPS line of cpuinfo is
    * used instead, so "BogoMIPS : 38.40" gives 38 after truncation.
    */
   public static long getMaxFreqMhz() {
      MaxFreqCollector collector = new MaxFreqCollector();
      long maxFreq = ((Integer)readCpuFreqs(collector)).intValue();
      long mhz;
      if (maxFreq == 0L) {
         String line = FileUtil.findLine(cpuInfoPath, "BogoMIPS");
         int colonIndex;
         int bogoMips;
         if (!TextUtils.isEmpty(line) && (colonIndex = line.indexOf(':')) >= 0) {
            bogoMips = (int)Float.parseFloat(line.substring(colonIndex + 1).trim());
         } else {
            bogoMips = 0;
         }

         mhz = bogoMips;
      } else {
         mhz = maxFreq / 1000L;
      }

      return mhz;
   }

   /**
    * On non-x86 devices, combines the cpuinfo Hardware field with a board platform name. Hardware
    * "board1" and platform "plat1" give "board1(plat1)"; either value alone gives just that value,
    * and with both missing the result is "".
    */
   public static String getHardwareName() {
      String result;
      if (UidProvider.isX86Cpu()) {
         result = CpuInfo.getCpuName();
      } else {
         String platform = null;
         String platformLine = null;
         StringBuilder builder = new StringBuilder();
         String hardware = readCpuInfoField("Hardware");
         // A Hardware value that contains the device model name is dropped, and the platform gets
         // the same test later. readCpuInfoField returns "" rather than null when the field is
         // absent.
         if (Build.MODEL != null && hardware.contains(Build.MODEL)) {
            hardware = null;
         }

         if (hardware != null) {
            builder.append(hardware);
         }

         // Samsung devices whose Hardware field is empty look up ro.chipname first and fall back
         // to ro.board.platform; all other devices read ro.board.platform directly.
         if (!"samsung".equalsIgnoreCase(Build.BRAND) || !TextUtils.isEmpty(readCpuInfoField("Hardware"))) {
            platformLine = FileUtil.findLine("/system/build.prop", "ro.board.platform");
         } else {
            platformLine = FileUtil.findLine("/system/build.prop", "ro.chipname");
            if (TextUtils.isEmpty(platformLine)) {
               platformLine = FileUtil.findLine("/system/build.prop", "ro.board.platform");
            }
         }

         String[] pair;
         // A build.prop line such as "ro.board.platform=plat1" splits on "=" to give "plat1".
         if (!TextUtils.isEmpty(platformLine) && (pair = platformLine.split("=")).length > 1) {
            platform = pair[1].trim();
         }

         if (TextUtils.isEmpty(platform)) {
            // When build.prop gives nothing, the system property of the same name is queried, with
            // "" as the default.
            platform = SystemPropertyUtil.get("ro.board.platform", "");
         }

         if (Build.MODEL != null && platform.contains(Build.MODEL)) {
            platform = null;
         }

         if (!TextUtils.isEmpty(platform)) {
            // The platform stands alone when no hardware text was added; otherwise it is wrapped
            // in parentheses after the hardware text.
            if (TextUtils.isEmpty(builder)) {
               builder.append(platform);
            } else {
               builder.append("(").append(platform).append(")");
            }
         }

         result = builder.toString();
      }

      return result;
   }

   private static String readCpuInfoField(String key) {
      String line = FileUtil.findLine(cpuInfoPath, key);
      // Returns the trimmed text after the first colon of the line found for key, or "" when none
      // is found or it has no colon.
      String[] parts = !TextUtils.isEmpty(line) ? line.split(":", -1) : new String[0];
      return parts.length > 1 ? parts[1].trim() : "";
   }

   static final class CpuDirFilter implements FileFilter {
      @Override
      public final boolean accept(File file) {
         // matches requires the whole name to fit the pattern, so cpu0 to cpu9 pass, while
         // cpufreq, cpuidle and two-digit names such as cpu10 do not.
         return Pattern.matches("cpu[0-9]", file.getName());
      }
   }
}
