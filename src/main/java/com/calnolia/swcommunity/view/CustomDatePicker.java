/*
 * Date and time dialog built from five NumberPicker wheels. Every wheel change calls read, which
 * rebuilds the selected Calendar from the wheel values, and then update, which clamps it into
 * [start, end] and resets each wheel's range and value from it. The start, end and selected
 * calendars are the shared state, and show must be called to set the first time and open the
 * dialog.
 */
package com.calnolia.swcommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calnolia.swcommunity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择对话框：年、月、日滚轮（showSpecificTime(true) 时再加时、分），
 * 只能选 [startDate, endDate] 之间的时间。点“确定”把选中的时间以 yyyy-MM-dd HH:mm:ss
 * 交给 ResultHandler，选中时间不在范围内时交 ""。
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Calendar fields in the same order as the pickers array, so FIELDS[i] is the field that
     * pickers[i] shows.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    // 读入时精确到分钟，秒被忽略（yyyy-MM-dd HH:mm:ss 的文本也能读）
    private final SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Output always has seconds 00, because read and update set them to zero.
     */
    private final SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    /**
     * The time the wheels currently show; update keeps it within start and end.
     */
    private final Calendar selected = Calendar.getInstance();
    private final Dialog dialog;
    private final NumberPicker[] pickers;
    /**
     * When false, the hour and minute wheels are hidden and show sets them to 0.
     */
    private boolean showTime;
    /**
     * Applied to each wheel the next time setRange sets its range.
     */
    private boolean loop;

    public CustomDatePicker(Context context, String title, final ResultHandler handler, String startDate, String endDate) {
        // Null or unparseable bounds fall back to the current time.
        start.setTime(parse(startDate));
        end.setTime(parse(endDate));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must contain the title id, the five wheel ids and the two button ids looked
        // up below.
        dialog.setContentView(R.layout.dialog_date_picker);
        ((TextView) dialog.findViewById(R.id.date_picker_title)).setText(title);
        pickers = new NumberPicker[]{picker(R.id.date_picker_year), picker(R.id.date_picker_month),
                picker(R.id.date_picker_day), picker(R.id.date_picker_hour), picker(R.id.date_picker_minute)};
        dialog.findViewById(R.id.date_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.date_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels are read again, so the time reported is exactly what they show.
                read();
                dialog.dismiss();
                boolean valid = !selected.before(start) && !selected.after(end);
                handler.handle(valid ? outFormat.format(selected.getTime()) : "");
            }
        });
        // Starts with only the year, month and day wheels visible.
        showSpecificTime(false);
    }

    private NumberPicker picker(int id) {
        NumberPicker p = (NumberPicker) dialog.findViewById(id);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus and
        // opening the keyboard.
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        p.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Order matters: read takes the new wheel value, then update may clamp it and
                // narrow the other wheels; for example, a year change can change which months are
                // allowed.
                read();
                update();
            }
        });
        return p;
    }

    private Date parse(String text) {
        try {
            // DateFormat.parse(String) ignores any text after the pattern, which is how a seconds
            // part is skipped.
            return inFormat.parse(text);
        } catch (ParseException | NullPointerException e) {
            // Null or malformed text gives the current time.
            return new Date();
        }
    }

    /** 打开对话框，滚轮停在 time（yyyy-MM-dd HH:mm[:ss]） */
    public void show(String time) {
        selected.setTime(parse(time));
        // With time hidden the selection is midnight of the chosen day, and update then raises it
        // to start if midnight falls before start.
        if (!showTime) {
            selected.set(Calendar.HOUR_OF_DAY, 0);
            selected.set(Calendar.MINUTE, 0);
        }
        update();
        dialog.show();
        // The window size is set after show so the dialog spans the full screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** 是否显示时、分 */
    public void showSpecificTime(boolean show) {
        showTime = show;
        // Indices 3 and 4 are the hour and minute wheels; their parent views are hidden, so
        // anything placed beside each wheel is hidden too.
        for (int i = 3; i < 5; i++) {
            ((View) pickers[i].getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** 滚轮是否循环滚动 */
    public void setIsLoop(boolean loop) {
        // No wheel is refreshed here; the setting takes effect at the next update.
        this.loop = loop;
    }

    /** 由滚轮的值得到选中的时间；日超过该月天数时取月末 */
    private void read() {
        // The day is read before clear() so it can be limited to the new month's length.
        int day = pickers[2].getValue();
        selected.clear();
        // Day 1 is set first so that getActualMaximum sees the chosen year and month, and the -1
        // is there because the month wheel shows 1-12; with day 31 chosen and the month changed to
        // 4, the day becomes 30.
        selected.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1, pickers[3].getValue(), pickers[4].getValue(), 0);
        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /** 把选中时间限制在范围内，并按它设置每个滚轮的取值范围和当前值 */
    private void update() {
        // Seconds and milliseconds are set to zero so that comparisons with start and end, which
        // were parsed to the minute, are not thrown off.
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        if (selected.before(start)) selected.setTimeInMillis(start.getTimeInMillis());
        if (selected.after(end)) selected.setTimeInMillis(end.getTimeInMillis());
        // atStart stays true while every larger field so far equals start's value, and only then
        // is the next wheel's lower limit start's value instead of the field's own minimum; atEnd
        // works the same way for the upper limit. With start on day 15 of month 3 of the selected
        // year, the month wheel starts at 3, and while month 3 is chosen the day wheel starts at
        // 15, while a later month lets it start at 1.
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int f = FIELDS[i];
            int min = atStart ? start.get(f) : selected.getActualMinimum(f);
            // getActualMaximum uses the selected month, so the day wheel for month 2 of a leap
            // year runs to 29.
            int max = atEnd ? end.get(f) : selected.getActualMaximum(f);
            int value = selected.get(f);
            int shown = f == Calendar.MONTH ? 1 : 0; // 月份显示 1-12
            setRange(pickers[i], min + shown, max + shown, value + shown);
            // Compares the unshifted value, so it matches start.get(f).
            atStart &= value == start.get(f);
            atEnd &= value == end.get(f);
        }
    }

    private void setRange(NumberPicker p, int min, int max, int value) {
        // A NumberPicker range is set one end at a time; when the new minimum is above the current
        // maximum, the maximum is raised first so the range never turns inverted in between.
        if (min > p.getMaxValue()) {
            p.setMaxValue(max);
            p.setMinValue(min);
        } else {
            p.setMinValue(min);
            p.setMaxValue(max);
        }
        p.setValue(value);
        p.setWrapSelectorWheel(loop);
    }
}
