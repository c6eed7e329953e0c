// Stand-in for LemonHello (net.lemonsoft.lemonhello), which no registry serves: only what Officeasy calls.
package net.lemonsoft.lemonhello;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a dialog says (title, content) and the actions it offers; {@link #show} puts it on screen. */
public class LemonHelloInfo {
    private String title;
    private String content;
    private final List<LemonHelloAction> actions = new ArrayList<>();

    public LemonHelloInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public LemonHelloInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public LemonHelloInfo addAction(LemonHelloAction action) {
        actions.add(action);
        return this;
    }

    public void show(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LemonHelloView helloView = new LemonHelloView(dialog);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, 0);
        root.addView(text(context, title, Color.BLACK, 17, Typeface.BOLD));
        if (!TextUtils.isEmpty(content)) {
            root.addView(text(context, content, Color.DKGRAY, 14, Typeface.NORMAL));
        }
        LinearLayout buttons = new LinearLayout(context);
        for (final LemonHelloAction action : actions) {
            TextView button = text(context, action.title, action.titleColor, 16, Typeface.NORMAL);
            button.setPadding(0, pad, 0, pad);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.delegate.onClick(helloView, LemonHelloInfo.this, action);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.show();
    }

    private static TextView text(Context context, String text, int color, int sp, int style) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(sp);
        view.setTypeface(null, style);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 0, 0, 8);
        return view;
    }
}
