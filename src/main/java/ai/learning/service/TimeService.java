/*
 * Answers date and time questions locally. The last chat message is scanned for a relative-day
 * keyword, a copy of the current Calendar is shifted by that many days, and the day is rendered as
 * a Chinese date with its weekday, plus the clock time when the hour is asked. The result holds at
 * most one ChatResponseWithContext and is empty when no keyword matches.
 */
package ai.learning.service;

import ai.openai.pojo.ChatMessage;
import ai.openai.pojo.ChatResponseWithContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeService {

    private TranslateService translateService = new TranslateService();

    /**
     * 时间推断
     * @param messages
     * @return
     */
    public List<ChatResponseWithContext> timeInference(List<ChatMessage> messages) {
        List<ChatResponseWithContext> result = new ArrayList<>();

        // Only the newest message is read; an empty list throws IndexOutOfBoundsException here.
        String prompt = messages.get(messages.size() - 1).getContent();

        String timeResult = null;
        Calendar calendar = Calendar.getInstance();
        // Keywords are tried in this order and the first hit wins. A question containing both 几点
        // (what time) and 明天 (tomorrow) therefore gets today's date and time, since the hour
        // branch always uses offset 0.
        if (prompt.contains("几点")) {
            timeResult = getFullTimeAndDayOfWeek(calendar, 0);
        } else if (prompt.contains("前天")) {
            // The day keywords map to offsets -2, -1, 0, 1 and 2 in the order checked.
            timeResult = getFullDateAndDayOfWeek(calendar, -2);
        } else if (prompt.contains("昨天")) {
            timeResult = getFullDateAndDayOfWeek(calendar, -1);
        } else if (prompt.contains("今天")) {
            timeResult = getFullDateAndDayOfWeek(calendar, 0);
        } else if (prompt.contains("明天")) {
            timeResult = getFullDateAndDayOfWeek(calendar, 1);
        } else if (prompt.contains("后天")) {
            timeResult = getFullDateAndDayOfWeek(calendar, 2);
        }

        if (timeResult != null) {
            ChatResponseWithContext responseWithContext = new ChatResponseWithContext();
            responseWithContext.setText(timeResult);
            result.add(responseWithContext);
        }

        return result;
    }

    /**
     * 获取完整的日期+星期+时间
     * @param calendar
     * @param offset
     * @return
     */
    private static String getFullTimeAndDayOfWeek(Calendar calendar, int offset) {
        // Cloning leaves the caller's calendar untouched; adding to DAY_OF_MONTH rolls over month
        // and year ends.
        Calendar newCalendar = (Calendar) calendar.clone();
        newCalendar.add(Calendar.DAY_OF_MONTH, offset);

        return formatDate(newCalendar) + " 星期" + getDayOfWeekChinese(newCalendar) + " " + formatTime(newCalendar);
    }

    /**
     * 获取完整的日期+星期
     * @param calendar
     * @param offset
     * @return
     */
    private static String getFullDateAndDayOfWeek(Calendar calendar, int offset) {
        Calendar newCalendar = (Calendar) calendar.clone();
        newCalendar.add(Calendar.DAY_OF_MONTH, offset);

        return formatDate(newCalendar) + " 星期" + getDayOfWeekChinese(newCalendar);
    }

    /**
     * 日期字符串
     * @param calendar
     * @return
     */
    private static String formatDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January reads 0 and is shifted to 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Produces year年MM月dd日, with month and day always two digits.
        return year + "年" + padZero(month) + "月" + padZero(day) + "日";
    }

    /**
     * 月份的日期单位必须为两位
     * @param number
     * @return
     */
    private static String padZero(int number) {
        // Pads single digits only: 3 becomes "03" and 12 stays "12".
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    /**
     * 获取周day
     * @param calendar
     * @return
     */
    private static String getDayOfWeekChinese(Calendar calendar) {
        String[] days = {"日", "一", "二", "三", "四", "五", "六"};
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 indexes the array
        // with Sunday (日) at 0.
        return days[dayOfWeek - 1];
    }

    /**
     * 格式化时间
     * @param calendar
     * @return
     */
    private static String formatTime(Calendar calendar) {
        // HH is the 24-hour clock, so a quarter past two in the afternoon prints 14时15分.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH时mm分");
        return timeFormat.format(calendar.getTime());
    }

}
