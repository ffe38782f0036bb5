/*
 * Management interface over a registry of packages and entities. It lists an application's
 * packages and a package's entities, and describes either kind as a map of string pairs. It also
 * creates or deletes a package or an entity by name, with a parent package or owning package plus
 * a description on creation.
 */
package com.bribelor.pict.portal.mbean;

import java.util.List;
import java.util.Map;

public interface PortletEntityRegistryAdminMBean {
    
    public List<String> listPackages(String applicationName);
    
    public Map<String, String> getPackageDetail(String packageName);
    
    public List<String> listEntities(String packageName);
    
    public Map<String, String> getEntityDetail(String entityName);
    
    public void createPackage(String packageName, String fatherPackage, String description);
    
    public void deletePackage(String packageName);
    
    public void createEntity(String entityName, String packageName, String description);
    
    public void deleteEntity(String entityName);
    
}
