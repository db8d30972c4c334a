package ads.placement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that CustomDialogBuilder creates. Back closes it together with the activity that
 * shows it, so that activity does not outlive its dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getOwnerActivity() != null) {
            getOwnerActivity().finish();
        }
    }
}
