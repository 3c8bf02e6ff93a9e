package com.bravitra.agplove53.y2014.jinjubus.service;

/**
 * Arrival-alarm slot 4 of ten. StationRealDialog starts the first slot that is not running, found
 * by this class name; the body is AlarmServiceSchedule4's.
 */
public class AlarmService4 extends AlarmServiceSchedule4 {
}
