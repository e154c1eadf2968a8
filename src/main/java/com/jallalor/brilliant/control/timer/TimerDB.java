/*
 * Holds one stored timer: group and timer ids, hour, minute, repeat mode, power state and two
 * light levels.
 */
package com.jallalor.brilliant.control.timer;

/**
 * 定时器数据模型
 */

public class TimerDB {

    public int id;
    public int timerId;
    public int groupId;
    public int hour;
    public int minute;
    public int repeatMode = 1;//1，每天，2，工作日，其他，单次
    public boolean onoff;
    public int y;
    public int w;
}
