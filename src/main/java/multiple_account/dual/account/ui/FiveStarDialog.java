/*
 * Shows a five-star rating dialog. The constructor inflates the layout and stores the five star
 * images, in order, in stars. It tags each star with its position and gives it a
 * StarClickListener, and it wires close and cancel to listeners that log an event and dismiss the
 * dialog. stars, cancelView, submitView and operationContent are package-visible because
 * StarClickListener reads and changes them after a tap. The caller supplies the submit action
 * through setSubmitListener.
 */
package multiple_account.dual.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import multiple_account.dual.account.R;

public final class FiveStarDialog extends Dialog {
   private Context context;
   private TextView closeView;
   TextView cancelView;
   TextView submitView;
   private View starContent;
   View operationContent;
   private ImageView star1;
   private ImageView star2;
   private ImageView star3;
   private ImageView star4;
   private ImageView star5;
   /**
    * Order matters: position i in this list must match the tag given to the same star, because
    * StarClickListener uses the tag as an index into this list.
    */
   ArrayList stars = new ArrayList<>();

   public FiveStarDialog(Context context) {
      super(context, R.style.dialog);
      this.initView(context);
   }

   private void initView(Context context) {
      this.setContentView(R.layout.dialog_five_star);
      this.context = context;
      this.closeView = (TextView)this.findViewById(R.id.tv_close);
      this.cancelView = (TextView)this.findViewById(R.id.tv_cancel);
      this.submitView = (TextView)this.findViewById(R.id.tv_submit);
      this.starContent = this.findViewById(R.id.ll_star_content);
      this.operationContent = this.findViewById(R.id.rl_operation_content);
      this.star1 = (ImageView)this.findViewById(R.id.iv_star_1);
      this.star2 = (ImageView)this.findViewById(R.id.iv_star_2);
      this.star3 = (ImageView)this.findViewById(R.id.iv_star_3);
      this.star4 = (ImageView)this.findViewById(R.id.iv_star_4);
      this.star5 = (ImageView)this.findViewById(R.id.iv_star_5);
      this.stars.add(this.star1);
      this.stars.add(this.star2);
      this.stars.add(this.star3);
      this.stars.add(this.star4);
      this.stars.add(this.star5);
      int i = 0;
      Iterator iterator = this.stars.iterator();

      // Each star carries its index as tag for the click listener
      while(iterator.hasNext()) {
         ImageView star = (ImageView)iterator.next();
         star.setTag(i);
         star.setOnClickListener(new StarClickListener(this));
         ++i;
      }

      this.closeView.setOnClickListener(new CloseClickListener(this));
      this.cancelView.setOnClickListener(new CancelClickListener(this));
      this.setCanceledOnTouchOutside(false);
   }

   /**
    * Replaces any earlier submit listener; the dialog never sets one itself, so this call is the
    * only submit handling in this code.
    */
   public final void setSubmitListener(View.OnClickListener listener) {
      this.submitView.setOnClickListener(listener);
   }
}
