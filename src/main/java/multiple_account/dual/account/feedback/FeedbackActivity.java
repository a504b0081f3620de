package multiple_account.dual.account.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import multiple_account.dual.account.R;
import multiple_account.dual.account.application.SuperBoostApplication;
import multiple_account.dual.account.base.BaseActivity;
import multiple_account.dual.account.util.inject.InjectView;
import multiple_account.dual.account.util.stat.StatManager;

/**
 * Feedback screen: a comment editor and a submit that sends the text as a statistic and closes.
 */
public class FeedbackActivity extends BaseActivity {
    @InjectView(value = R.id.editor)
    EditText editor;

    @InjectView(value = R.id.tv_submit)
    TextView submit;

    /**
     * Started from outside an activity context too, hence the application context and a new task.
     */
    public static Intent newIntent() {
        Intent intent = new Intent(SuperBoostApplication.getAppContext(), FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // StatManager drops an empty comment.
                StatManager.getInstance().sendNormalWithExtra("feedback", "feedback_submit", editor.getText().toString().trim());
                finish();
            }
        });
    }
}
