package com.pritatra.massagechaircomm.protocol;

/** A group of alarm rows (only named as a list type). */
public class WarnDailyListInfo {
}
