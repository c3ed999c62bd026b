/*
 * Holds planned response and solve times in minutes, plus a lastOperate string.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class SlaDetail implements Serializable {

    public long planResponseMinutes;
    public long planSolvedMinutes;
    public String lastOperate;
}
