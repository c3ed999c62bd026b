/*
 * Serializable template tied to an engineer, holding a name and a list of operations with creation
 * and update timestamps.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class TicketTemplate  implements Serializable{


    private static final long serialVersionUID = -8880333530022845380L;
    public String createdAt;
    public Engineer engineer;
    public Integer id;
    public String name;
    public List<Operation> operations;
    public String updatedAt;
}
