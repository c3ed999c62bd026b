/*
 * Serializable page of service catalog entries whose boxed paging counters stay null when absent.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class ServiceCatalogResult implements Serializable {

    private static final long serialVersionUID = -12493289327413686L;

    public Integer _total;
    public Integer _page;
    public Integer _count;
    public List<ServiceCatalog> serviceCatalogs;
}
