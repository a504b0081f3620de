/*
 * Container that attaches CommentTextWatcher to its child R.id.editor once inflation finishes, and
 * holds the state that watcher reads.
 */
package multiple_account.dual.account.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import multiple_account.dual.account.R;

public class CommentEditorLayout extends LinearLayout {

    private EditText editor;
    /**
     * Static, so one value is shared by every instance; CommentTextWatcher switches it between 15
     * and 200.
     */
    static int maxLength = 200;
    public CommentEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While handler is null and autoLimit is false, the watcher sends nothing and leaves maxLength
     * alone.
     */
    Handler handler = null;
    boolean autoLimit = false;
    private final TextWatcher textWatcher = new CommentTextWatcher(this);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editor = (EditText) findViewById(R.id.editor);
        editor.addTextChangedListener(textWatcher);
    }

}
