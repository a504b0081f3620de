/*
 * Routes SharedPreferences reads and writes through a ContentProvider, for callers that SpHelper
 * sends here when ProcessFlags.getMainProcess() is false. Each static helper packs a type code (1
 * boolean, 2 int, 3 long, 4 string, 5 float), key, value and file name into ContentValues. The
 * update* helpers call update(), which stores the value with the matching SpHelper put. The
 * insert* helpers use insert() as a read: the provider reads the key with the sent value as
 * default and appends the result as the last path segment of the Uri it returns. The caller then
 * cuts off the prefix and parses that segment back, falling back to its own default when the call
 * fails or returns no Uri.
 */
package multiple_account.dual.account.util.pref;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import multiple_account.dual.account.application.SuperBoostApplication;

public class SharedPrefProvider extends ContentProvider {

    /**
     * Both helper calls and the Uris built in insert() are based on this authority, so the prefix
     * arithmetic depends on it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://multiple_account.dual.account.main.SharedPrefProvider");
    private static String typeKey = "type";
    /**
     * The +1 covers the "/" that insert() adds between CONTENT_URI and the value, so
     * substring(URI_PREFIX_LENGTH) yields exactly the encoded value, e.g. ".../true" gives "true".
     */
    private static final int URI_PREFIX_LENGTH = CONTENT_URI.toString().length() + 1;
    private static String keyKey = "key";
    private static String valueKey = "value";
    private static String fileNameKey = "file_name";


    /**
     * Any failure, including a missing provider, only prints a stack trace, so the write is
     * dropped without notice to the caller.
     */
    public static void updateString(String k, String v, String fileName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(typeKey, 4);
        contentValues.put(keyKey, k);
        contentValues.put(valueKey, v);
        contentValues.put(fileNameKey, fileName);
        try {
            SuperBoostApplication.getAppContext().getContentResolver().update(CONTENT_URI, contentValues, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateBoolean(String k, boolean v, String fileName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(typeKey, 1);
        contentValues.put(keyKey, k);
        contentValues.put(valueKey, v);
        contentValues.put(fileNameKey, fileName);
        try {
            SuperBoostApplication.getAppContext().getContentResolver().update(CONTENT_URI, contentValues, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateInt(String k, int v, String fileName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(typeKey, 2);
        contentValues.put(keyKey, k);
        contentValues.put(valueKey, v);
        contentValues.put(fileNameKey, fileName);
        try {
            SuperBoostApplication.getAppContext().getContentResolver().update(CONTENT_URI, contentValues, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateLong(String k, long v, String fileName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(typeKey, 3);
        contentValues.put(keyKey, k);
        contentValues.put(valueKey, v);
        contentValues.put(fileNameKey, fileName);
        try {
            SuperBoostApplication.getAppContext().getContentResolver().update(CONTENT_URI, contentValues, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateFloat(String k, float v, String fileName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(typeKey, 5);
        contentValues.put(keyKey, k);
        contentValues.put(valueKey, v);
        contentValues.put(fileNameKey, fileName);
        try {
            SuperBoostApplication.getAppContext().getContentResolver().update(CONTENT_URI, contentValues, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns v unchanged when the resolver is null, insert returns null, or an
     * IllegalArgumentException or IllegalStateException is thrown; other exceptions reach the
     * caller.
     */
    public static String insertString(String k, String v, String fileName) {
        String ret = v;
        ContentValues contentValues = new ContentValues();
        contentValues.put(typeKey, 4);
        contentValues.put(keyKey, k);
        contentValues.put(valueKey, v);
        contentValues.put(fileNameKey, fileName);
        try {
            if (SuperBoostApplication.getAppContext().getContentResolver() != null) {
                Uri uri = SuperBoostApplication.getAppContext().getContentResolver().insert(CONTENT_URI, contentValues);
                if (uri != null) {
                    // The suffix is returned as is; an empty stored string yields "" here.
                    ret = uri.toString().substring(URI_PREFIX_LENGTH);
                }
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            return ret;
        }
        return ret;
    }

    /**
     * Every Throwable from the resolver call is caught, so this read always falls back to v
     * instead of failing.
     */
    public static boolean insertBoolean(String k, boolean v, String fileName) {
        boolean ret = v;
        ContentValues contentValues = new ContentValues();
        contentValues.put(typeKey, 1);
        contentValues.put(keyKey, k);
        contentValues.put(valueKey, v);
        contentValues.put(fileNameKey, fileName);
        Uri uri;
        try {
            uri = SuperBoostApplication.getAppContext().getContentResolver().insert(CONTENT_URI, contentValues);
            if (uri == null) {
                return ret;
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            return ret;
        } catch (Throwable e) {
            return ret;
        }
        // Boolean.valueOf yields true only for "true" in any case; the provider writes "true" or
        // "false".
        ret = Boolean.valueOf(uri.toString().substring(URI_PREFIX_LENGTH));
        return ret;
    }

    /**
     * The resolver call is guarded, but parsing happens after the try, so a malformed suffix's
     * NumberFormatException reaches the caller.
     */
    public static int insertInt(String k, int v, String fileName) {
        int ret = v;
        ContentValues contentValues = new ContentValues();
        contentValues.put(typeKey, 2);
        contentValues.put(keyKey, k);
        contentValues.put(valueKey, v);
        contentValues.put(fileNameKey, fileName);
        Uri uri;
        try {
            uri = SuperBoostApplication.getAppContext().getContentResolver().insert(CONTENT_URI, contentValues);
            if (uri == null) {
                return ret;
            }
        } catch (Exception e) {
            return ret;
        }
        // Example: for a stored 42 the provider returns ".../42", and the suffix "42" becomes 42.
        ret = Integer.valueOf(uri.toString().substring(URI_PREFIX_LENGTH));
        return ret;
    }

    public static long insertLong(String k, long v, String fileName) {
        long ret = v;
        ContentValues contentValues = new ContentValues();
        contentValues.put(typeKey, 3);
        contentValues.put(keyKey, k);
        contentValues.put(valueKey, v);
        contentValues.put(fileNameKey, fileName);
        Uri uri;
        try {
            uri = SuperBoostApplication.getAppContext().getContentResolver().insert(CONTENT_URI, contentValues);
            if (uri == null) {
                return ret;
            }
        } catch (Exception e) {
            return ret;
        }
        String str = uri.toString();
        // If the provider matched no type, it returns CONTENT_URI plus "/" with nothing after it;
        // that string's length equals URI_PREFIX_LENGTH, so the default is kept.
        if (!TextUtils.isEmpty(str) && str.length() > URI_PREFIX_LENGTH) {
            ret = Long.valueOf(uri.toString().substring(URI_PREFIX_LENGTH));
        }
        return ret;
    }

    public static float insertFloat(String k, float v, String fileName) {
        float ret = v;
        ContentValues contentValues = new ContentValues();
        contentValues.put(typeKey, 5);
        contentValues.put(keyKey, k);
        contentValues.put(valueKey, v);
        contentValues.put(fileNameKey, fileName);
        Uri uri;
        try {
            uri = SuperBoostApplication.getAppContext().getContentResolver().insert(CONTENT_URI, contentValues);
            if (uri == null) {
                return ret;
            }
        } catch (Exception e) {
            return ret;
        }
        String str = uri.toString();
        // Same guard as insertLong: an empty suffix leaves the default in place rather than
        // parsing "".
        if (!TextUtils.isEmpty(str) && str.length() > URI_PREFIX_LENGTH) {
            ret = Float.valueOf(uri.toString().substring(URI_PREFIX_LENGTH));
        }
        return ret;
    }

    /**
     * No setup here; SpHelper opens preference files lazily on first use.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Reads are served through insert() rather than query(), so no Cursor is ever produced.
     */
    @Override
    @Nullable
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    @Nullable
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Acts as a typed read, not a write; an unknown type code leaves ret empty, so the Uri ends in
     * "/" with no value.
     */
    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues values) {
        String ret = "";
        // getAsInteger returns an Integer, so ContentValues without a type key fail here with a
        // NullPointerException when it is unboxed.
        int type = values.getAsInteger(typeKey);
        if (type == 1) {
            // String concatenation turns the boolean into "true" or "false", which insertBoolean
            // parses back.
            ret += SpHelper.getBoolean(values.getAsString(keyKey), values.getAsBoolean(valueKey), values.getAsString(fileNameKey));
        } else if (type == 4) {
            String value = SpHelper.getString(values.getAsString(keyKey), values.getAsString(valueKey), values.getAsString(fileNameKey));
            // A missing string with a null default: no Uri, so insertString returns that null.
            if (value == null) {
                return null;
            }
            ret += value;
        } else if (type == 2) {
            ret += SpHelper.getInt(values.getAsString(keyKey), values.getAsInteger(valueKey), values.getAsString(fileNameKey));
        } else if (type == 3) {
            ret += SpHelper.getLong(values.getAsString(keyKey), values.getAsLong(valueKey), values.getAsString(fileNameKey));
        } else if (type == 5) {
            ret += SpHelper.getFloat(values.getAsString(keyKey), values.getAsFloat(valueKey), values.getAsString(fileNameKey));
        }
        return Uri.parse(CONTENT_URI.toString() + "/" + ret);
    }

    /**
     * Writes through SpHelper and reports 1 row even when the type code matches no branch.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int type = values.getAsInteger(typeKey);
        if (type == 1) {
            SpHelper.putBoolean(values.getAsString(keyKey), values.getAsBoolean(valueKey), values.getAsString(fileNameKey));
        } else if (type == 4) {
            SpHelper.putString(values.getAsString(keyKey), values.getAsString(valueKey), values.getAsString(fileNameKey));
        } else if (type == 2) {
            SpHelper.putInt(values.getAsString(keyKey), values.getAsInteger(valueKey), values.getAsString(fileNameKey));
        } else if (type == 3) {
            SpHelper.putLong(values.getAsString(keyKey), values.getAsLong(valueKey), values.getAsString(fileNameKey));
        } else if (type == 5) {
            SpHelper.putFloat(values.getAsString(keyKey), values.getAsFloat(valueKey), values.getAsString(fileNameKey));
        }
        return 1;
    }
}
