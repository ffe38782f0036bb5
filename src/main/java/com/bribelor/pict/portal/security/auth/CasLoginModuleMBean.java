/*
 * Read-only management view of CAS login settings: server URL, service and proxy callback URL.
 */
package com.bribelor.pict.portal.security.auth;

public interface CasLoginModuleMBean {
        
    public String getCasUrl();    
    
    public String getPictService();
    
    public String getProxyCallbackUrl();
    
}
