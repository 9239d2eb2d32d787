package com.brilalia.cuotibang.dialog;

import android.app.Dialog;
import android.content.Context;

import com.brilalia.cuotibang.R;

/**
 * Base of the app's own dialogs: a plain Dialog in the BaseDialog theme (no title, transparent
 * frame); subclasses set their content view.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        // The style gives the look; subclasses still call setContentView.
        super(context, R.style.BaseDialog);
    }
}
