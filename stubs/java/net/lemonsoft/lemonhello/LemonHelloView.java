// Stand-in for LemonHello (net.lemonsoft.lemonhello), which no registry serves: only what Officeasy calls.
package net.lemonsoft.lemonhello;

import android.app.Dialog;

/** The dialog on screen, handed to action delegates so they can close it. */
public class LemonHelloView {
    private final Dialog dialog;

    LemonHelloView(Dialog dialog) {
        this.dialog = dialog;
    }

    public void hide() {
        // Dismisses at once; the library's hide animates the dialog out first.
        dialog.dismiss();
    }
}
