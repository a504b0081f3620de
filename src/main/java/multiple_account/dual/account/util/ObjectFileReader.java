/*
 * Reads back one serialized Java object from a file in the app's private file storage. It returns
 * null when the file can't be opened or the object can't be read or decoded.
 */
package multiple_account.dual.account.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public final class ObjectFileReader {

    public static Object readObjectFromFile(Context ctx, String fileName) {
        Object obj = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = ctx.openFileInput(fileName);

            ois = new ObjectInputStream(fis);
            // Only the first object in the stream is read. An IOException or
            // ClassNotFoundException is caught below and leaves obj null.
            obj = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // be closed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return obj;
    }

}
