/*
 * Keeps a clock view and a date view current. Each ticker writes its text and then posts itself
 * again after a delay aimed at the next change: the clock at the next whole minute, the date at
 * the next local midnight. start calls stop first, so repeated starts never leave two chains of
 * callbacks running. stop removes the pending callback of each ticker.
 */
package raldezo.common.utils;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public final class TimeDisplay {
    private ClockTicker clock;
    private DateTicker date;

    public TimeDisplay(TextView clock, TextView date) {
        this.clock = new ClockTicker(clock);
        this.date = new DateTicker(date);
    }

    public final void start() {
        stop();
        clock.refresh();
        date.refresh();
    }

    public final void stop() {
        clock.cancel();
        date.cancel();
    }

    /**
     * Holds the shared refresh loop. The Handler is created on the constructing thread, so
     * refreshes and view updates run on that thread's looper.
     */
    private static abstract class TickerBase {
        protected TextView view;
        private Handler handler;
        private Runnable refresher;

        public TickerBase(TextView view) {
            this.view = view;
            handler = new Handler();
            refresher = new Runnable() {
                @Override public final void run() {
                    refresh();
                }
            };
        }

        protected abstract String text();
        protected abstract long nextDelay();

        /**
         * Sets the text before scheduling, so each call both updates the view now and queues
         * exactly one follow-up.
         */
        protected final void refresh() {
            view.setText(text());
            handler.postDelayed(refresher, nextDelay());
        }

        protected final void cancel() {
            handler.removeCallbacks(refresher);
        }

        protected final Context getContext() {
            return view.getContext();
        }
    }

    public static final class ClockTicker extends TickerBase {
        private boolean use24Hour = false;

        public ClockTicker(TextView view) {
            super(view);
        }

        @Override protected final String text() {
            Calendar now = Calendar.getInstance();
            // In 12-hour mode Calendar.HOUR gives 0 for noon and midnight, and that 0 is shown as
            // 12.
            int hr = use24Hour ?now.get(Calendar.HOUR_OF_DAY) :now.get(Calendar.HOUR);
            if (!use24Hour && hr == 0) {
                hr = 12;
            }
            // Minutes are zero-padded, so hour 9 and minute 5 give "9:05".
            return String.format(Locale.US, "%d:%02d",
                    hr,
                    now.get(Calendar.MINUTE));
        }

        @Override protected final long nextDelay() {
            // Waits until the next whole minute. If 45,000 ms of the current minute have passed,
            // the delay is 60,000 - 45,000 = 15,000 ms.
            return 60 *1000 - System.currentTimeMillis() % (60 *1000);
        }
    }

    public static final class DateTicker extends TickerBase {
        /**
         * All three formats omit the year; index 1 abbreviates the weekday, and index 2
         * abbreviates both the weekday and the month.
         */
        public static final int[] formatFlags = {
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                | DateUtils.FORMAT_SHOW_WEEKDAY,
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY,
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY
                | DateUtils.FORMAT_ABBREV_MONTH
        };

        private String style = null;

        public DateTicker(TextView view) {
            super(view);
        }

        @Override protected final String text() {
            final long now = System.currentTimeMillis();
            // Any style other than "1" or "2", including null, uses the full-weekday format at
            // index 0.
            if ("1".equals(style)) {
                return DateUtils.formatDateTime(getContext(), now, formatFlags[1]);
            } else if ("2".equals(style)) {
                return DateUtils.formatDateTime(getContext(), now, formatFlags[2]);
            } else {
                return DateUtils.formatDateTime(getContext(), now, formatFlags[0]);
            }
        }

        @Override protected final long nextDelay() {
            // Moves to the start of today in local time and then adds one day, so Calendar handles
            // month and year rollover. At 23:30 the delay comes to 30 minutes.
            Calendar next = Calendar.getInstance();
            long now = next.getTimeInMillis();
            next.set(Calendar.HOUR_OF_DAY, 0);
            next.set(Calendar.MINUTE, 0);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            next.add(Calendar.DATE, 1);
            return next.getTimeInMillis() - now;
        }
    }
}
