package multiple_account.dual.account.util;

import android.text.TextUtils;

public final class StringUtils {
    /**
     * True when the text is only digits, i.e. a phone number, which is at most 15 digits long
     * (E.164); CommentEditorLayout then limits the comment to 15 characters.
     */
    public static boolean needsShortLimit(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }
}
