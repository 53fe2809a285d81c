/*
 * Keeps a list of appointment reminders, each a comma-separated record. In a record, fields 0 to 2
 * hold year, zero-based month and day, field 4 a session index, field 9 an alarm request code,
 * field 10 the notification text and field 13 a value sent to the server. The list lives in
 * allremind and is saved as one semicolon-joined string under the key remindList in the named
 * shared preferences. Each add, update or removal changes the list, writes it back, sets or
 * cancels an AlarmManager alarm aimed at AlarmReceiver, and posts the change to a remote reminder
 * endpoint on a background AsyncTask.
 */
package com.dradetor.mobile.hospital.soong.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.NetworkHelper;
import com.dradetor.mobile.register.libary.data.TaskParams;
import com.dradetor.mobile.register.libary.data.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RemindHelper {
    private final Context context;
    private final String sharePreferencesName;
    /**
     * Push identifier put into each remote token; its colons are turned into '@' while building
     * the token and into '#' when the request is sent.
     */
    private String pushID;

    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    /**
     * In-memory reminder records in stored order; "null" entries are filtered on read and skipped
     * when writing or matching.
     */
    private ArrayList<String> allremind;

    /**
     * Loading here also prunes past entries and resets alarms for future ones, so creating a
     * helper has those side effects.
     */
    public RemindHelper(String pushID, Context context, String sharePreferencesName) {
        this.context = context;
        this.pushID = pushID;
        this.sharePreferencesName = sharePreferencesName;
        remindListReader();
    }

    /**
     * A missing key reads as "null" and gives an empty list; otherwise the string is split on ';'
     * and "null" pieces are dropped. The writer's trailing ';' is discarded by split. An empty
     * stored string yields one empty entry, which the date pass ignores for having fewer than 11
     * fields.
     */
    public void remindListReader() {
        allremind = new ArrayList<String>();
        String readitem = context.getSharedPreferences(sharePreferencesName, context.MODE_PRIVATE).getString("remindList", "null");
        Log.d("sam", "Read from file:" + readitem);
        if (!readitem.endsWith("null")) {
            String[] strdata = readitem.split(";");
            for (int i = 0; i < strdata.length; i++) {
                if (!strdata[i].equals("null")) {
                    allremind.add(strdata[i]);
                }
            }
        }
        // ** Remove old remind by today

        final Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        // Dates are packed as year*10000 + month*100 + day using Calendar's zero-based month,
        // matching the zero-based month stored in field 1. For example, month 5 and day 7 give
        // year*10000 + 507, so packed values compare in date order.
        int today = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        boolean needupdate = false;
        for (int i = 0; i < allremind.size(); i++) {
            String[] recover = allremind.get(i).split(",");
            // localNotificationCreate reads fields up to 10
            if (recover.length >= 11) {
                // Same packing for the record, so it can be compared directly with today.
                int remindDay = Integer.parseInt(recover[0]) * 10000 + Integer.parseInt(recover[1]) * 100 + Integer.parseInt(recover[2]);
                int alarmYear = Integer.parseInt(recover[0]);
                int alarmMonth = Integer.parseInt(recover[1]);
                int alarmDay = Integer.parseInt(recover[2]);
                // Past records are dropped and i is stepped back so the element shifted into slot
                // i is checked next; the following test then fails because remindDay is unchanged.
                if (remindDay < today) {
                    allremind.remove(i);
                    i--;
                    needupdate = true;
                }
                // Only records after today get their alarm set again; a record dated today is kept
                // but not rescheduled.
                if (remindDay > today) {
                    this.localNotificationCreate(allremind.get(i));
                }
            }
        }
        // Preferences are rewritten only when something was pruned.
        if (needupdate) {
            remindListWriter();
        }
    }

    public ArrayList<String> getAllremind() {
        return allremind;
    }

    public void setAllremind(ArrayList<String> allremind) {
        this.allremind = allremind;
    }

    /**
     * Writes each non-"null" entry followed by ';' and stores the result synchronously with
     * commit; an empty list stores an empty string.
     */
    public void remindListWriter() {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < allremind.size(); i++) {
            if (!allremind.get(i).equals("null")) {
                content.append(allremind.get(i));
                content.append(";");
            }
        }
        context.getSharedPreferences(sharePreferencesName, context.MODE_PRIVATE).edit().putString("remindList", content.toString()).commit();
    }

    /**
     * Rejects the literal "null" and caps the list at nine entries, returning false with no side
     * effects in those cases. On success the record is saved first, then its alarm is set, then
     * the remote add is started.
     */
    public boolean remindListAdd(String remindString) {
        if (!remindString.equals("null") && allremind.size() < 9) {
            allremind.add(remindString);
            Log.d(this.getClass().getSimpleName(), remindString);
            remindListWriter();
            this.localNotificationCreate(remindString);
            this.remoteRemindListAdd(remindString);
            return true;
        }
        return false;
    }


    /**
     * Holds the most recently started remote-add task; each call replaces it.
     */
    public AsyncTask<String, Void, Void> createRemoteNotification;

    /**
     * Builds two parts joined by '#'. The key is the year, month+1 as two digits, day as two
     * digits, then the session. The token is year-month-day-session-branch (day unpadded), field
     * 13, field 8, the push ID, and fields 6-7-8 with a fixed 15 suffix. For example, month field
     * 5, day 7 and session 1 give a key ending in 06071. The record needs at least 14 fields, or
     * the indexing throws.
     */
    public void remoteRemindListAdd(String remindString) {
        String[] token = remindString.split(",");
        StringBuilder a = new StringBuilder();
        a.append(token[0]);
        a.append(String.format("%02d", Integer.parseInt(token[1]) + 1));
        a.append(String.format("%02d", Integer.parseInt(token[2])));
        a.append(token[4]);

        StringBuilder b = new StringBuilder();
        b.append(token[0]);
        b.append("-");
        b.append(String.format("%02d", Integer.parseInt(token[1]) + 1));
        b.append("-");
        b.append(token[2]);
        b.append("-");
        b.append(token[4]);
        b.append("-");
        b.append(token[5]);
        b.append(",");
        b.append(token[13]);
        b.append(",");
        b.append(token[8]);
        b.append(",");
        // Colons become '@' here, and the task then turns every '@' in the token into '#'.
        b.append(pushID.replaceAll(":", "@"));
        b.append(",");
        b.append(token[6]);
        b.append("-");
        b.append(token[7]);
        b.append("-");
        b.append(token[8]);
        b.append("-");
        b.append("15");
        Log.d(this.getClass().getSimpleName(), String.format("%s,%s", a, b));
        a.append("#");
        a.append(b);
        createRemoteNotification = new CreateRemoteNotification().execute(a.toString());
    }

    /**
     * Posts the key, method addRemind and token to the reminder endpoint off the main thread. Its
     * input must be key#token, since it splits on '#'. Exceptions are logged through nslog rather
     * than thrown.
     */
    public class CreateRemoteNotification extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String[] token = params[0].split("#");

            StringBuilder urlString = new StringBuilder();
            urlString.append("http://reminders.example");
            urlString.append("/registerserver/getUserRemindList");

            String m_key = token[0];
            TaskParams params1 = new TaskParams();
            params1.setUrlString(urlString.toString());
            params1.setTag(101);

            // * key-value
            params1.getParams().put("key", m_key);
            params1.getParams().put("method", "addRemind");
            params1.getParams().put("token", token[1].replaceAll("@", "#"));

            try {
                TaskReturn result = NetworkHelper.post(params1);
                // Only a 200 reply is logged as success; other codes pass silently.
                if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result.getResponseMessage();
                    nslog("Yes, add it");
                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }

        @Override
        public void onPreExecute() {

        }
    }

    public AsyncTask<String, Void, Void> cancalRemoteNotification;

    /**
     * Builds the same key#token pair as remoteRemindListAdd and hands it to the delete task. The
     * server entry is matched only if the record's fields are the same as when it was added.
     */
    public void remoteRemindListRemove(String remindString) {
        String[] token = remindString.split(",");
        StringBuilder a = new StringBuilder();
        a.append(token[0]);
        a.append(String.format("%02d", Integer.parseInt(token[1]) + 1));
        a.append(String.format("%02d", Integer.parseInt(token[2])));
        a.append(token[4]);

        StringBuilder b = new StringBuilder();
        b.append(token[0]);
        b.append("-");
        b.append(String.format("%02d", Integer.parseInt(token[1]) + 1));
        b.append("-");
        b.append(token[2]);
        b.append("-");
        b.append(token[4]);
        b.append("-");
        b.append(token[5]);
        b.append(",");
        b.append(token[13]);
        b.append(",");
        b.append(token[8]);
        b.append(",");
        b.append(pushID.replaceAll(":", "@"));
        b.append(",");
        b.append(token[6]);
        b.append("-");
        b.append(token[7]);
        b.append("-");
        b.append(token[8]);
        b.append("-");
        b.append("15");
        nslog(String.format("%s,%s", a, b));
        a.append("#");
        a.append(b);
        cancalRemoteNotification = new cancalRemoteNotification().execute(a.toString());
    }

    /**
     * Same request as CreateRemoteNotification, but with method deleteRemind.
     */
    public class cancalRemoteNotification extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String[] token = params[0].split("#");

            StringBuilder urlString = new StringBuilder();
            urlString.append("http://reminders.example");
            urlString.append("/registerserver/getUserRemindList");

            String m_key = token[0];
            TaskParams params1 = new TaskParams();
            params1.setUrlString(urlString.toString());
            params1.setTag(101);

            // * key-value
            params1.getParams().put("key", m_key);
            params1.getParams().put("method", "deleteRemind");
            params1.getParams().put("token", token[1].replaceAll("@", "#"));

            try {
                TaskReturn result = NetworkHelper.post(params1);
                if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result.getResponseMessage();
                    nslog("Yes, delete it");
                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }

        @Override
        public void onPreExecute() {

        }
    }

    public AsyncTask<String, Void, Void> updatelRemoteNotification;

    /**
     * Builds old key#old token#new key#new token. The update task deletes using the first pair
     * and, only after a 200 reply, starts an add with the second. The second log line prints the
     * joined old parts followed by the new token.
     */
    public void updateRemindListRemove(String remindString, String newremindString) {
        String[] token = remindString.split(",");
        StringBuilder a = new StringBuilder();
        a.append(token[0]);
        a.append(String.format("%02d", Integer.parseInt(token[1]) + 1));
        a.append(String.format("%02d", Integer.parseInt(token[2])));
        a.append(token[4]);

        StringBuilder b = new StringBuilder();
        b.append(token[0]);
        b.append("-");
        b.append(String.format("%02d", Integer.parseInt(token[1]) + 1));
        b.append("-");
        b.append(token[2]);
        b.append("-");
        b.append(token[4]);
        b.append("-");
        b.append(token[5]);
        b.append(",");
        b.append(token[13]);
        b.append(",");
        b.append(token[8]);
        b.append(",");
        b.append(pushID.replaceAll(":", "@"));
        b.append(",");
        b.append(token[6]);
        b.append("-");
        b.append(token[7]);
        b.append("-");
        b.append(token[8]);
        b.append("-");
        b.append("15");
        nslog(String.format("%s,%s", a, b));

        a.append("#");
        a.append(b);
        a.append("#");

        String[] newtoken = newremindString.split(",");
        a.append(newtoken[0]);
        a.append(String.format("%02d", Integer.parseInt(newtoken[1]) + 1));
        a.append(String.format("%02d", Integer.parseInt(newtoken[2])));
        a.append(newtoken[4]);

        StringBuilder c = new StringBuilder();
        c.append(newtoken[0]);
        c.append("-");
        c.append(String.format("%02d", Integer.parseInt(newtoken[1]) + 1));
        c.append("-");
        c.append(newtoken[2]);
        c.append("-");
        c.append(newtoken[4]);
        c.append("-");
        c.append(newtoken[5]);
        c.append(",");
        c.append(newtoken[13]);
        c.append(",");
        c.append(newtoken[8]);
        c.append(",");
        c.append(pushID.replaceAll(":", "@"));
        c.append(",");
        c.append(newtoken[6]);
        c.append("-");
        c.append(newtoken[7]);
        c.append("-");
        c.append(newtoken[8]);
        c.append("-");
        c.append("15");
        nslog(String.format("%s,%s", a, c));
        a.append("#");
        a.append(c);
        updatelRemoteNotification = new updatelRemoteNotification().execute(a.toString());
    }

    /**
     * Runs the delete and then chains the add, so the new reminder is not posted if the delete
     * fails or throws.
     */
    public class updatelRemoteNotification extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String[] token = params[0].split("#");

            StringBuilder urlString = new StringBuilder();
            urlString.append("http://reminders.example");
            urlString.append("/registerserver/getUserRemindList");

            String m_key = token[0];
            TaskParams params1 = new TaskParams();
            params1.setUrlString(urlString.toString());
            params1.setTag(101);

            // * key-value
            params1.getParams().put("key", m_key);
            params1.getParams().put("method", "deleteRemind");
            params1.getParams().put("token", token[1].replaceAll("@", "#"));

            try {
                TaskReturn result = NetworkHelper.post(params1);
                if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    nslog("Yes, delete old one will create new one");
                    // token[2] and token[3] are the new key and token, rejoined into the two-part
                    // form that CreateRemoteNotification splits.
                    StringBuilder param = new StringBuilder(token[2]).append("#").append(token[3]);
                    createRemoteNotification = new CreateRemoteNotification().execute(param.toString());
                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }

        @Override
        public void onPreExecute() {

        }
    }


    /**
     * Schedules one wake-up broadcast to AlarmReceiver at a fixed hard-coded time, using request
     * code 0 and no flags.
     */
    public void test() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2011);
        calendar.set(Calendar.MONTH, 6 - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 28);
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 50);
        calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Sets a wake-up alarm for the record's day at the session hour, with minutes and seconds
     * zeroed; milliseconds keep the current time's value. Field 1 goes into Calendar.MONTH
     * unchanged because it is already zero-based. Returns true whenever it does not throw.
     */
    public boolean localNotificationCreate(String remindString) {
        String[] list = remindString.split(",");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(list[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(list[1]));
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(list[2]));
        // Reminder hour for the morning, afternoon and evening session
        int reminderHours[] = {8, 12, 17};
        // Field 4 indexes this array: 0 gives 08:00, 1 gives 12:00 and 2 gives 17:00. Any other
        // value throws ArrayIndexOutOfBoundsException.
        calendar.set(Calendar.HOUR_OF_DAY, reminderHours[Integer.parseInt(list[4])]);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Intent notificationIntent = new Intent(context, AlarmReceiver.class);
        // Field 10 is the text the receiver gets; field 9 becomes the request code that identifies
        // this alarm's PendingIntent.
        notificationIntent.putExtra(CommandPool.remindNotificationString, list[10]);
        PendingIntent pendingIntent = null;
        // Android 12 and later require an explicit mutability flag on a PendingIntent, so
        // FLAG_MUTABLE is used there and FLAG_ONE_SHOT on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(list[9]), notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(list[9]), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.set cancels any alarm already registered with an equal PendingIntent, so
        // reusing a request code replaces the earlier reminder.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        return true;
    }

    /**
     * Rebuilds the PendingIntent with the same receiver, request code and flags as
     * localNotificationCreate so that cancel matches it. Extras take no part in intent matching,
     * so only field 9 has to agree.
     */
    public boolean localNotificationRemove(String remindString) {
        String[] list = remindString.split(",");
        Intent notificationIntent = new Intent(context, AlarmReceiver.class);
        notificationIntent.putExtra(CommandPool.remindNotificationString, list[10]);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(list[9]), notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(list[9]), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        return true;
    }

    /**
     * Replaces every entry equal to remindString with newremindString. When the two strings are
     * equal the loop stops after one pass; otherwise a second pass finds no match and ends it. The
     * old alarm is cancelled before the new one is set, then the server update starts and the list
     * is saved. Returns true even when nothing matched.
     */
    public boolean remindListUpdate(String remindString, String newremindString) {
        boolean countfin = false;
        do {
            countfin = false;
            for (int i = 0; i < allremind.size(); i++) {
                if (!allremind.get(i).equals("null")) {
                    if (allremind.get(i).compareTo(remindString) == 0) {
                        allremind.set(i, newremindString);
                        countfin = true;
                    }
                }
            }
        } while (countfin && !remindString.equals(newremindString));
        localNotificationRemove(remindString);
        localNotificationCreate(newremindString);
        updateRemindListRemove(remindString, newremindString);
        remindListWriter();
        return true;
    }


    /**
     * Removing at i shifts the next element into slot i, which the loop then passes over, so
     * passes repeat until one removes nothing; this clears adjacent duplicates too. The alarm
     * cancel, remote delete and save still run if nothing matched.
     */
    public boolean remindListRemove(String remindString) {
        boolean countfin = false;
        do {
            countfin = false;
            for (int i = 0; i < allremind.size(); i++) {
                if (!allremind.get(i).equals("null")) {
                    if (allremind.get(i).compareTo(remindString) == 0) {
                        allremind.remove(i);
                        countfin = true;
                    }
                }
            }
        } while (countfin);
        localNotificationRemove(remindString);
        remoteRemindListRemove(remindString);
        remindListWriter();
        return true;
    }

    /**
     * Log.d rejects a null message and exception messages can be null, so a fixed text is logged
     * instead.
     */
    public void nslog(String s) {
        if (s == null) {
            Log.d(this.getClass().getSimpleName(), "Get null string");
        } else {
            Log.d(this.getClass().getSimpleName(), s);
        }
    }

    /**
     * Expects a booking line whose field 2 is a date written with 年, 月 and 日 separators and an era
     * year, field 3 a session label and field 4 a department label. Matching local reminders are
     * removed and their alarms cancelled before a remote delete is sent.
     */
    public boolean onLIneBookingRemove(String s) {
        String[] list = s.split(",");
        String[] spdate = s.split(",")[2].replace("年", ",").replace("月", ",").replace("日", "").split(",");
        // Adds 1911 to turn the Republic of China era year into a Gregorian year, and subtracts 1
        // from the month to match the zero-based stored month.
        String register_year = String.valueOf(Integer.parseInt(spdate[0]) + 1911);
        String register_month = String.valueOf(Integer.parseInt(spdate[1]) - 1);
        String register_day = String.valueOf(Integer.parseInt(spdate[2]));
        // Session labels map to the field-4 index: 下午 to 1, 晚上 to 2, anything else to 0, which
        // lines up with the 12:00 and 17:00 alarm hours.
        String period = "0";
        if (list[3].equals("下午")) {
            period = "1";
        }
        if (list[3].equals("晚上")) {
            period = "2";
        }

        // Department labels map to the field-5 branch code; unknown labels give 0.
        String branch = "0";
        if (list[4].equals("小兒科")) {
            branch = "1";
        }
        if (list[4].equals("健兒門診")) {
            branch = "2";
        }

        // Keeps field 13 of the last matching record, or 0 if none matched, for the remote token.
        int token = 0;
        for (int i = 0; i < allremind.size(); i++) {
            if (!allremind.get(i).equals("null")) {
                String recover[] = allremind.get(i).split(",");
                if (recover[0].equals(register_year) && recover[1].equals(register_month) && recover[2].equals(register_day)) {
                    if (recover[4].equals(period) && recover[5].equals(branch)) {
                        this.localNotificationRemove(allremind.get(i));
                        token = Integer.parseInt(recover[13]);
                        allremind.remove(i);
                    }
                }
            }
        }
        StringBuilder b = new StringBuilder();
        // Rebuilds a record in the stored field order from the parsed values, with zeros in fields
        // 3 and 6 to 8. Fields 9 to 12 hold fixed fillers and the session label, and
        // remoteRemindListRemove does not read them.
        b.append(String.format("%d,%d,%d,0,%s,%s,0,0,0,11111,XxxX,xxx,%s,%d", Integer.parseInt(spdate[0]) + 1911, Integer.parseInt(spdate[1]) - 1, Integer.parseInt(spdate[2]), period, branch, list[3], token));
        nslog(s);
        this.remoteRemindListRemove(b.toString());
        // The pruned list is saved only after the remote delete has been started.
        this.remindListWriter();
        return true;
    }
}
