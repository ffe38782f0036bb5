/*
 * Management interface for a deployer: lists deployed and failed application IDs, gives each ID's
 * name and error, exposes the deployment directory and triggers redeployment.
 */
package com.bribelor.pict.portal.mbean;

import java.io.File;
import java.util.List;

public interface DeployerAdminMBean {

    List getDeployedApplicationIDs();
    List getInErrorApplicationIDs();
    
    String getApplicationName(String applicationId);
    Exception getApplicationError(String applicationId);

    File getDeploymentDir();
    
    void redeploy();
    
}
