// Stand-in for PickTime (com.codbking.widget), which no registry serves: only what Officeasy calls.
package com.codbking.widget;

import java.util.Date;

/** Told the date the user confirmed. */
public interface OnSureLisener {
    void onSure(Date date);
}
