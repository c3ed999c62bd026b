/*
 * Serializable holder for the top-level entries of a cascading option set, each one a
 * CascadeParents.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 级联对象
 */
public class CascadeData implements Serializable {
    public List<CascadeParents> cascadeData;
}
