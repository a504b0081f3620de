/*
 * Reacts after each edit in CommentEditorLayout's editor. It signals the layout's handler and,
 * when autoLimit is on, picks the length limit shared by all layouts.
 */
package multiple_account.dual.account.ui;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import multiple_account.dual.account.util.StringUtils;

final class CommentTextWatcher implements TextWatcher {
    final CommentEditorLayout layout;

    CommentTextWatcher(CommentEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Message what=12 is sent only when a handler is set and the text is non-empty, so
        // clearing the field sends nothing.
        if (this.layout.handler != null && editable.toString().length() > 0) {
            Message message = new Message();
            message.what = 12;
            this.layout.handler.sendMessage(message);
        }

        if (this.layout.autoLimit) {
            // The limit becomes 15 when StringUtils.needsShortLimit accepts the text, and 200
            // otherwise.
            if (StringUtils.needsShortLimit(editable.toString())) {
                CommentEditorLayout.maxLength = 15;
            } else {
                CommentEditorLayout.maxLength = 200;
            }
        }

    }
}
