/*
 * JSP tag that prints a portal URL for the window named by its id attribute, optionally with a
 * portlet mode and window state. doStartTag parses the id into an object ID and wraps the mode and
 * state strings into their portlet types when they are set. It then builds a PictURL with an empty
 * parameter map and writes its string form to the page output. The tag never evaluates a body.
 */
package com.bribelor.pict.portal.tag;

import com.bribelor.pict.portal.PictURL;
import com.bribelor.pict.portal.om.common.PictObjectID;

import java.util.HashMap;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortletURLTag extends TagSupport {
    
    private static Log log = LogFactory.getLog(PortletURLTag.class);
    
    private String id;
    private String mode;
    private String state;
    
    public void setId(String id) { this.id = id; }
    
    public void setMode(String mode) { this.mode = mode; }
    
    public void setState(String state) { this.state = state; }
    
    /**
     * Any exception while building or printing the URL is logged and swallowed, so the page
     * renders without the URL rather than failing. SKIP_BODY is returned in every case.
     */
    public int doStartTag() throws JspException {
        try {
            pageContext.getOut().print(
                new PictURL(
                    PictObjectID.createFromString(id), false,
                    mode != null ? new PortletMode(mode) : null,
                    state != null ? new WindowState(state) : null,
                    new HashMap()
                ).toString()
            );
        } catch(Exception e) {
            log.error("Oups", e);
        }
        return SKIP_BODY;
    }
        
}
