/*
 * Builds a two-mode dialog from one layout. Type 0 gives an update prompt with a visible cancel
 * button, whose text comes from UpdateChecker.getUpdateInfo. Any other type gives a guide notice
 * with only a confirm button. Nothing in the dialog dismisses it or acts on a button press;
 * callers attach that behaviour through setCancelListener and setConfirmListener after
 * construction.
 */
package multiple_account.dual.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import multiple_account.dual.account.R;
import multiple_account.dual.account.update.UpdateChecker;

public final class UpdateAgreementDialog extends Dialog {
    private Context context;
    private View cancelButton;
    private View confirmButton;
    private TextView descView;
    private ImageView titleBg;
    private TextView titleView;

    public UpdateAgreementDialog(Context context, int type) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_update_agreement);
        this.context = context;
        this.titleBg = (ImageView) this.findViewById(R.id.iv_title_bg);
        this.titleView = (TextView) this.findViewById(R.id.tv_title);
        this.descView = (TextView) this.findViewById(R.id.tv_desc);
        this.cancelButton = this.findViewById(R.id.btn_cancel);
        this.confirmButton = this.findViewById(R.id.btn_i_know);
        // Both branches below overwrite this initial text. The scrolling movement method lets long
        // text scroll inside the view.
        this.descView.setText(R.string.first_guide_text);
        this.descView.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.setCanceledOnTouchOutside(false);
        // Type 0 shows the update prompt, any other type the first-use guide
        if (type == 0) {
            this.titleView.setText(R.string.update_dialog_title);
            this.titleBg.setBackgroundResource(R.drawable.update_icon);
            this.cancelButton.setVisibility(View.VISIBLE);
            ((TextView) this.confirmButton).setText(R.string.update_btn_title);
            this.descView.setText(UpdateChecker.getInstance().getUpdateInfo());
        } else {
            this.titleView.setText(R.string.launcher_folder_name);
            this.titleBg.setBackgroundResource(R.drawable.guide_tips_icon);
            this.cancelButton.setVisibility(View.GONE);
            ((TextView) this.confirmButton).setText(R.string.i_know);
            this.descView.setText(R.string.first_guide_text);
        }

    }

    /**
     * In guide mode the cancel button is GONE, so a listener set here is attached but cannot be
     * tapped.
     */
    public final void setCancelListener(View.OnClickListener listener) {
        this.cancelButton.setOnClickListener(listener);
    }

    public final void setConfirmListener(View.OnClickListener listener) {
        this.confirmButton.setOnClickListener(listener);
    }
}
