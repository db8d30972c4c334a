package ads.placement;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that CustomDialogBuilder creates.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }
}
