// Stand-in for haibin CalendarView (com.haibin:calendarview): not served by any registry here (JCenter-only).
// Written from the app's callers.
package com.haibin.calendarview

/** One calendar day (month is 1-based). Two Calendars are equal when they name the same day. */
class Calendar {
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0

    override fun equals(other: Any?): Boolean =
        other is Calendar && other.year == year && other.month == month && other.day == day

    override fun hashCode(): Int = (year * 13 + month) * 32 + day

    override fun toString(): String = String.format("%04d%02d%02d", year, month, day)
}
