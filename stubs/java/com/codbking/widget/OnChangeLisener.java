// Stand-in for PickTime (com.codbking.widget), which no registry serves: only what Officeasy calls.
package com.codbking.widget;

import java.util.Date;

/** Told each date the user turns the pickers to. */
public interface OnChangeLisener {
    void onChanged(Date date);
}
