/*
 * Pairs an engineer and a service desk for a batch action and derives a lookup key by hashing
 * their ids with Utils.getMD5Name.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.utility.Utils;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 批量操作
 */
public class BatchPerson implements Serializable {
    public Engineer engineer;
    public ServiceDesk serviceDesk;
    private String batchKey;

    public BatchPerson(Engineer engineer, ServiceDesk serviceDesk) {
        this.engineer = engineer;
        this.serviceDesk = serviceDesk;
        // The key text is the engineer id, then an underscore and the desk id, before hashing:
        // engineer 7 with desk 3 gives "7_3".
        if (engineer != null) {
            batchKey = engineer.id + "";
        }
        if (serviceDesk != null) {
            batchKey += "_" + serviceDesk.id;
        }
        batchKey = Utils.getMD5Name(batchKey);
    }

    /**
     * Private no-argument constructor that leaves batchKey null.
     */
    private BatchPerson() {

    }

    public String getBatchKey() {
        return batchKey;
    }
}
