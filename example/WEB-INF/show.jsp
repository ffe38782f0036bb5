<%@ page contentType="text/plain; charset=UTF-8"
    import="com.bribelor.pict.portal.PictURL, java.util.*, javax.portlet.PortletMode"
%><%@ taglib prefix="pict" uri="http://bribelor.com/pict/portal"
%><%
    PictURL url = PictURL.getCurrent();
    out.println("type: " + url.getType());
    if (url.isSemantic()) {
        out.println("semantic URL: " + url.getSemanticURL());
        out.println("method: " + url.getSemanticMethod());
        out.println("query string: " + url.getSemanticQueryString());
        for (Map file : url.getSemanticFiles()) {
            out.println("file: " + file.get("fileName") + ", " + file.get("size") + " bytes");
        }
    } else {
        out.println("page id: " + url.getPageID());
        out.println("window id: " + url.getWindowID());
        out.println("mode: " + url.getPortletMode());
        out.println("state: " + url.getWindowState());
        out.println("reset: " + url.isReset());
        for (Map.Entry<String, String[]> parameter : url.getParameters().entrySet()) {
            out.println("parameter: " + parameter.getKey() + "=" + Arrays.asList(parameter.getValue()));
        }
    }
    // The current window, else window /home/w1.
    request.setAttribute("window", url.getWindowID() != null ? url.getWindowID().toString() : "/home/w1");
    request.setAttribute("mode", url.getPortletMode());
    request.setAttribute("modes", Arrays.asList(PortletMode.VIEW, PortletMode.EDIT));
%>edit link of ${window}: <pict:portletURL id="${window}" mode="edit" state="maximized"/>
xhtml id of ${window}: ${pict:createValidXhtmlId(window)}
<% if (url.getPortletMode() != null) { %>mode is view or edit: ${pict:containsMode(modes, mode)}
<% } %>