package com.bravitra.agplove53.y2014.jinjubus.service;

/**
 * Schedule slot 2 of ten. AlarmServiceScheduleSwitch starts the first slot that is not running,
 * found by this class name; the body is AlarmServiceSchedule4's.
 */
public class AlarmServiceSchedule2 extends AlarmServiceSchedule4 {
}
