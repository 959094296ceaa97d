// Stand-in for the CFAlertDialog library's CFAlertDialog: a bottom dialog with a message and its buttons.
package com.crowdfire.cfalertdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class CFAlertDialog extends BottomSheetDialog {

    /**
     * Each enum here declares only one constant, while the library's enums have more, such as the
     * NOTIFICATION and ALERT styles.
     */
    public enum CFAlertStyle { BOTTOM_SHEET }

    public enum CFAlertActionStyle { POSITIVE }

    public enum CFAlertActionAlignment { JUSTIFIED }

    public CFAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        private int textGravity;
        private int textColor;
        private final List<Button> buttons = new ArrayList<>();
        private final List<DialogInterface.OnClickListener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        // Every style shows as a bottom sheet here.
        public Builder setDialogStyle(CFAlertStyle style) {
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            this.textGravity = gravity;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        // Each button takes the dialog's full width, whatever its style and alignment.
        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            Button button = new Button(context);
            button.setText(text);
            button.setTextColor(textColor);
            button.setBackgroundColor(backgroundColor);
            buttons.add(button);
            listeners.add(listener);
            return this;
        }

        public CFAlertDialog show() {
            CFAlertDialog dialog = new CFAlertDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setGravity(textGravity);
            messageView.setTextColor(textColor);
            layout.addView(messageView);
            for (int i = 0; i < buttons.size(); i++) {
                final int which = i;
                buttons.get(i).setOnClickListener(v -> listeners.get(which).onClick(dialog, which));
                layout.addView(buttons.get(i), new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            dialog.show();
            return dialog;
        }
    }
}
