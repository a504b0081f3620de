/*
 * Shrinks a bitmap by JPEG encoding and decoding it in memory. decodeCompressed encodes the input
 * and subsamples it while decoding, toward about 126 pixels of height. It then hands the result to
 * compressUnderLimit, which re-encodes at falling quality until the data is small enough and
 * decodes that.
 */
package multiple_account.dual.account.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class BitmapCompressor {
   // Lowers the JPEG quality step by step until the data is at most 100 KB
   private static Bitmap compressUnderLimit(Bitmap bitmap) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

      // The size test uses whole KB, so up to 103,423 bytes still counts as 100 and ends the loop.
      // Each round lowers quality by 10: 90, then 80, and so on.
      for(int quality = 90; stream.toByteArray().length / 1024 > 100; quality -= 10) {
         stream.reset();
         bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
      }

      ByteArrayInputStream input = new ByteArrayInputStream(stream.toByteArray());
      return BitmapFactory.decodeStream(input, null, null);
   }

   public static Bitmap decodeCompressed(Bitmap bitmap) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
       bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      // There is only one extra pass: data over 1024 KB at quality 100 is re-encoded once at 80.
      if (stream.toByteArray().length / 1024 > 1024) {
         stream.reset();
         bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
      }

      ByteArrayInputStream boundsInput = new ByteArrayInputStream(stream.toByteArray());
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(boundsInput, null, options);
      options.inJustDecodeBounds = false;
      // Sample down to roughly 126 pixels of height
      int ratio = (int)(options.outHeight / 126.0F);
      int sampleSize = 1;
      // Example: an outHeight of 2520 gives ratio 20 and inSampleSize 20, while any height under
      // 126 gives ratio 0, so sampling stays at 1.
      if (ratio > 0) {
         sampleSize = ratio;
      }

      options.inSampleSize = sampleSize;
      ByteArrayInputStream input = new ByteArrayInputStream(stream.toByteArray());
      Bitmap decoded = BitmapFactory.decodeStream(input, null, options);
      return compressUnderLimit(decoded);
   }
}
