/*
 * Management interface returning page entries as string arrays and the current page.
 */
package com.bribelor.pict.portal.mbean;

import java.util.List;

public interface PagesMBean {
    
    public List<String[]> listPages(String pn);
    
    public String getCurrentPage();
    
}
