// Stand-in for PickTime (com.codbking.widget), which no registry serves: only what Officeasy calls.
package com.codbking.widget.bean;

/** What a DatePickDialog picks: TYPE_ALL is a day and a time of day. */
public enum DateType {
    TYPE_ALL
}
