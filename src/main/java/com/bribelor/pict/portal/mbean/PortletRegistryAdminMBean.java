/*
 * Management interface exposing available applications, their portlets as untyped maps, and a
 * portlet's name.
 */
package com.bribelor.pict.portal.mbean;

import java.util.Map;

public interface PortletRegistryAdminMBean {
    
    public Map getAvailableApplications();
    
    public Map getAvailablePortlets(String applicationName);
    
    public String getPortletName(String applicationName, String portletName);
    
}
