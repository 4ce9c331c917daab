/*
 * Manages the daily task list kept in the local database. It reads the tasks queued for a given
 * day, measures how many of them have a history record, schedules future queue rows and routes
 * some task ids to their screens. getTaskList is the shared source: getTaskHistoryCount walks its
 * result and getTaskFinishLevel divides by its size, so both see the same filtered set.
 * addNextTask and clearNextTask write and remove rows in task_queue_lib, the table that
 * getTaskList joins against task_lib.
 */
package com.norrivo.utils;

import android.content.Context;
import android.content.Intent;

import com.norrivo.AppContext;
import com.norrivo.constant.ITask;
import com.norrivo.app.activity.ask_doctor.ShowIntegralActivity;
import com.norrivo.app.activity.BindPhoneActivity;
import com.norrivo.app.activity.RecommendActivity;
import com.norrivo.app.activity.assist.PregnancyEventDirActivity;
import com.norrivo.app.activity.assist.TreatmentEventDirActivity;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.Task;
import com.norrivo.db.table.TaskHistory;
import com.norrivo.db.table.TaskQueue;
import com.norrivo.net.entity.TaskActionList;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 每日任务相关帮助类。
 */
public class TaskHelper {
    /**
     * Used for the user id when queue rows are written, for the queue broadcast and for starting
     * task screens.
     */
    private Context context;

    public TaskHelper(Context context){
        this.context = context;
    }

    /**
     * 获取每日任务完成比率。
     * @param actionTime 任务的动作时间
     * @return 任务完成比率
     */
    public int getTaskFinishLevel(String actionTime) {
        // When no task counts, this returns 0 without calling getTaskList a second time, which
        // also avoids dividing by an empty list's size.
        int onwTasksCount = getTaskHistoryCount(actionTime);
        // Float division before scaling keeps the fraction: 3 of 4 tasks gives 0.75 * 100 = 75,
        // and 1 of 3 gives 33.33..., which the int cast truncates to 33.
        int finish = onwTasksCount == 0 ? 0 : (int) ((float) onwTasksCount / this.getTaskList(actionTime).size() * 100);
        // Caps the percentage at 100 in case the counted tasks outnumber those in the second list
        // read.
        if (finish > 100) finish = 100;
        return finish;
    }

    /**
     * 获取流水中的有效任务数量。
     * @param actionTime 时间
     * @return 任务数量
     */
    private int getTaskHistoryCount(String actionTime) {
        int count = 0;
        DBHelper dbHelper = AppContext.getDbHelper();
        // Only tasks in the day's filtered list are checked, so the count cannot exceed that
        // list's size at the time of this read.
        List<Task> tasks = getTaskList(actionTime);
        if (tasks != null) {
            for (Task task : tasks) {
                // A task counts only if a history row exists for this exact actiontime string and
                // task id.
                TaskHistory taskHistory = dbHelper.query("task_history_record", TaskHistory.class, "actiontime=? and taskid=?", new String[]{actionTime, task.getId()});
                if (taskHistory != null) {
                    // Click-template tasks also need a task_action_record row for the task with
                    // deletestate "0". That lookup is by task id alone, not by day.
                    if (task.getTemplatetype().equals(ITask.TEMPLATE_CLICK)) {
                        TaskActionList.TaskAction ta = dbHelper.query("task_action_record", TaskActionList.TaskAction.class, "taskid=?", new String[]{taskHistory.getTaskid()});
                        if (ta != null && ta.getDeletestate().equals("0")) count++;
                    } else {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 根据时间拿到相应时间的用户任务列表
     * @param actionTime 时间
     * @return 任务列表
     */
    public List<Task> getTaskList(String actionTime) {
        DBHelper dbHelper = AppContext.getDbHelper();
        StringBuilder sql = new StringBuilder();
        // Joins the day's queue rows with their task definitions. DISTINCT collapses a task queued
        // more than once for the same startdate into one row, and startdate must equal the given
        // string exactly.
        sql.append("select DISTINCT b.* from ");
        sql.append("task_queue_lib").append(" a,");
        sql.append("task_lib").append(" b ");
        sql.append("where a.startdate=? and a.deletestate=?");
        sql.append(" and b.id = a.taskid and b.deletestate=? and a.taskid !=? order by b.weight desc, b.id desc");
        // The parameters fill the placeholders in order: the day, the queue deletestate, the task
        // deletestate and the excluded task id.
        List<Task> list = dbHelper.queryAll(sql.toString(), new String[]{actionTime, "0", "0", "238"}, Task.class);
        List<Task> tasks = new ArrayList<Task>(list.size());
        // Drops the ids that needDelete lists and keeps the query's weight-then-id descending
        // order.
        for (Task task : list)
            if (!needDelete(task.getId()))
                tasks.add(task);

        return tasks;
    }

    /**
     * 清除指定任务今天之后的队列记录。
     * @param tasks 以逗号分隔的任务id
     */
    public void clearNextTask(String tasks) {
        // Null or empty input does nothing.
        if (StringUtil.isEmpty(tasks)) return;
        DBHelper dbHelper = AppContext.getDbHelper();
        // Only rows dated after today are removed. Today's and earlier rows stay, so a day already
        // shown keeps its tasks.
        for (String task : tasks.split(","))
            dbHelper.delete("task_queue_lib", "taskid=? and date(startdate)>?", new String[]{task, DateUtil.formatDate(new Date())});
    }

    /**
     * 按照任务的重复次数、开始延迟天数和间隔天数，向任务队列写入相对应的未来任务。
     * @param tasks 以逗号分隔的任务id
     */
    public void addNextTask(String tasks) {
        if (StringUtil.isEmpty(tasks)) return;
        DBHelper dbHelper = AppContext.getDbHelper();
        // Ids not found in task_lib are skipped without error.
        for (String taskId : tasks.split(",")) {
            Task task = dbHelper.query("task_lib", Task.class, "id=?", new String[]{taskId});
            if (task != null) {
                // The repeat count, start offset and interval are parsed on each pass, so a
                // non-numeric value throws NumberFormatException.
                for (int i = 0; i < Integer.parseInt(task.getFrequencerepeat()); i++) {
                    int frequencyScheduleTime = Integer.parseInt(task.getFrequencescheduletime()); // 开始时间
                    int frequencyInterval = Integer.parseInt(task.getFrequenceinterval()); // 任务间隔天数
                    // Each repeat lands interval+1 days after the previous one. Start offset 1,
                    // interval 2 and repeat 3 give offsets of 1, 4 and 7 days from now.
                    int startDateInterval = frequencyScheduleTime + (frequencyInterval + 1) * i;
                    TaskQueue taskQueue = new TaskQueue();
                    Calendar c = Calendar.getInstance();
                    // Captured before the calendar is moved, so it holds the current time.
                    String nowDate = DateUtil.formatFullDate(c.getTime());
                    taskQueue.setDeletestate(task.getDeletestate());
                    // A zero or negative offset puts the row on today rather than on a past day.
                    if (startDateInterval > 0) {
                        c.add(Calendar.DAY_OF_MONTH, startDateInterval);
                        taskQueue.setStartdate(DateUtil.formatDate(c.getTime()));
                    } else {
                        taskQueue.setStartdate(DateUtil.getDateString(nowDate));
                    }
                    taskQueue.setTaskid(taskId);
                    taskQueue.setUserid(SPHelper.getPrimaryId(context));
                    // Keeps at most one row per task and day. An existing row for the same task
                    // and date is overwritten, and otherwise a new one is inserted, so repeated
                    // calls do not duplicate entries.
                    TaskQueue tq = dbHelper.query("task_queue_lib", TaskQueue.class, "taskid=? and date(startdate)=?", new String[]{taskId, DateUtil.getDateString(taskQueue.getStartdate())});
                    if (tq != null)
                        dbHelper.update("task_queue_lib", taskQueue, "taskid=? and date(startdate)=?", new String[]{taskId, DateUtil.getDateString(taskQueue.getStartdate())});
                    else
                        dbHelper.insert("task_queue_lib", taskQueue);
                    // Only an offset of exactly 0 sends the broadcast. Negative offsets, which
                    // also land on today, do not.
                    if (startDateInterval == 0)
                        context.sendBroadcast(new Intent("com.norrivo.intent.action.on_insert_task_queue"));
                }
            }
        }
    }

    /**
     * 是否是特殊任务。
     * @param task 任务
     * @return 是否是特殊任务
     */
    public boolean isSpecialTask(Task task) {
        String taskId = task.getId();
        // Returns true for every id in needDelete, plus the recommend id, 384 and the
        // treatment-event and pregnancy-event ids, which dealSpecialTask opens screens for. A
        // non-numeric id throws NumberFormatException.
        switch (Integer.parseInt(taskId)) {
            case ITask.ID_TEMPERATURE:
                return true;
            case ITask.ID_BCHAO_REMIND:
                return true;
            case ITask.ID_BCHAO_TEST:
                return true;
            // 推荐给朋友
            case ITask.ID_RECOMMEND:
                return true;
            // 充值
            case 384:
                return true;
            case ITask.ID_VIP:
                return true;
            case ITask.ID_HISTORY_DATA:
                return true;
            case ITask.ID_ANGEL:
                return true;
            case ITask.ID_PHYSICAL_TEST:
                return true;
            case ITask.ID_PLAN_BOOK:
                return true;
            case ITask.ID_EVENT_TREAT:
                return true;
            case ITask.ID_EVENT_PREG:
                return true;
            case ITask.ID_OVULATION_TASK:
                return true;
        }
        return false;
    }


    /**
     * 是否需要从任务列表中排除。
     * @param taskId 任务id
     * @return 是否需要排除
     */
    public boolean needDelete(String taskId) {
        // Ids matched here are removed from getTaskList's result, so they never appear in the list
        // or in the finish percentage.
        switch (Integer.parseInt(taskId)) {
            case ITask.ID_TEMPERATURE:
            case ITask.ID_BCHAO_REMIND:
            case ITask.ID_BCHAO_TEST:
            case ITask.ID_OVULATION_TASK:
            case ITask.ID_VIP:
            case ITask.ID_HISTORY_DATA:
            case ITask.ID_ANGEL:
            case ITask.ID_PHYSICAL_TEST:
            case ITask.ID_PLAN_BOOK:
                return true;
        }
        return false;
    }

    /**
     * 处理指定任务。进入相对应的任务界面。
     * @param task 任务
     */
    public void dealSpecialTask(Task task) {
        String taskId = task.getId();
        Intent intent = new Intent();
        // Ids without a case start nothing. The registration id is handled here even though
        // isSpecialTask returns false for it.
        switch (Integer.parseInt(taskId)) {
            // 推荐给朋友
            case ITask.ID_RECOMMEND:
                intent.setClass(context, RecommendActivity.class);
                context.startActivity(intent);
                break;
            // 充值
            case 384:
                intent.setClass(context, ShowIntegralActivity.class);
                context.startActivity(intent);
                break;
            case ITask.ID_Register:
            	intent.setClass(context, BindPhoneActivity.class);
                context.startActivity(intent);
            	break;
            case ITask.ID_EVENT_TREAT:
                intent.setClass(context, TreatmentEventDirActivity.class);
                context.startActivity(intent);
                break;
            case ITask.ID_EVENT_PREG:
                intent.setClass(context, PregnancyEventDirActivity.class);
                context.startActivity(intent);
                break;
        }
    }

}
