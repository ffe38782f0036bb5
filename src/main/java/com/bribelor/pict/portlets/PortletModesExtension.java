/*
 * Defines two custom portlet modes, config and qualify, beyond the standard ones.
 */
package com.bribelor.pict.portlets;

import javax.portlet.PortletMode;

public class PortletModesExtension {
    
    public final static PortletMode CONFIG = new PortletMode("config");    
    public final static PortletMode QUALIFY = new PortletMode("qualify");
    
}
