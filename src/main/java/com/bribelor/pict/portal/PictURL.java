/*
 * Decodes an incoming portal request into one of three kinds: a semantic request (path starting
 * with "/@"), a page click, or a portlet action, render or reset aimed at one window. It also
 * rebuilds window URLs through toString using a compact "@p" flag string. A per-thread current
 * instance supplies the scheme, host, port and context (or a base URL) to getPrefix, so setCurrent
 * must run on the thread before toString, setRedirect or createResetURL are used. Static helpers
 * read the same flag convention back out of a java.net.URL. Parameters prefixed "pict." and the
 * "@p" flag itself never reach the portlet parameter map.
 */
package com.bribelor.pict.portal;

import com.bribelor.pict.portal.om.common.PictObjectID;
import com.bribelor.pict.portal.om.pages.PictPage;
import com.bribelor.pict.portlets.PortletModesExtension;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pluto.om.common.ObjectID;
import org.htmlparser.util.Translate;

public class PictURL {

    private static Log log = LogFactory.getLog(PictURL.class);

    /**
     * One PictURL per request thread; getPrefix dereferences it without a null check, so calling
     * it on a thread where setCurrent was never called throws NullPointerException.
     */
    private static ThreadLocal current = new ThreadLocal();

    public static void setCurrent(PictURL url) {
        current.set(url);
    }

    public static PictURL getCurrent() {
        return (PictURL) current.get();
    }
    private String pageId;
    private PictPage page;
    private ObjectID windowId;
    private boolean action;
    private PortletMode mode;
    private WindowState state;
    private Map parameters;
    private String redirect;
    private String semanticURL;
    private SemanticParams semanticParams;
    private String semanticQueryString;
    private List<Map> semanticFiles;
    private String semanticMethod;
    private boolean pageClick;
    private boolean reset;
    private String contextName;
    private String host;
    private int port;
    private String scheme;
    private String baseURL;

    /**
     * Builds an outgoing URL for toString; pageId, host, port and the other request fields stay
     * unset, so the prefix comes from the current thread's instance, and the given map is stored
     * by reference.
     */
    public PictURL(ObjectID windowId, boolean action, PortletMode mode, WindowState state, Map parameters) {
        this.windowId = windowId;
        this.action = action;
        this.mode = mode;
        this.state = state;
        this.parameters = parameters;
    }

    /**
     * Decode the current URL.
     */
    public PictURL(HttpServletRequest request, String baseURL) throws Exception {
        try {
            String contextPath = request.getContextPath();
            String requestedURI = request.getRequestURI();
            // Dropping one trailing slash makes "/ctx/home/" and "/ctx/home" decode to the same
            // path.
            if (requestedURI.endsWith("/")) {
                requestedURI = requestedURI.substring(0, requestedURI.length() - 1);
            }
            // The path after the context path, percent-decoded as UTF-8; with context "/portal"
            // and URI "/portal/home/w1" this gives "/home/w1".
            String requestedPath = URLDecoder.decode(requestedURI.substring(contextPath.length()), "UTF-8");
            parameters = new HashMap();

            this.contextName = request.getContextPath();
            this.host = request.getServerName();
            this.port = request.getServerPort();
            this.scheme = request.getScheme();
            this.baseURL = baseURL;

            // Semantic branch: "/@shop/cart" gives semanticURL "/shop/cart". It returns early, so
            // pageId, windowId, mode, state and the flags stay unset and parameters stays empty.
            if (requestedPath.startsWith("/@")) {
                semanticURL = "/" + requestedPath.substring(2);
                semanticParams = new SemanticParams(this);
                semanticFiles = new ArrayList<Map>();

                StringBuffer queryString = new StringBuffer();

                // Multipart bodies are parsed with Commons FileUpload; form fields become semantic
                // params and file parts become maps in semanticFiles.
                if (FileUpload.isMultipartContent(new ServletRequestContext(request))) {
                    // Create a factory for disk-based file items
                    DiskFileItemFactory factory = new DiskFileItemFactory();

                    // Create a new file upload handler
                    ServletFileUpload upload = new ServletFileUpload(factory);

                    // Parse the request
                    List<FileItem> items = upload.parseRequest(request);

                    // Process the uploaded items
                    Iterator<FileItem> iter = items.iterator();
                    while (iter.hasNext()) {
                        FileItem item = iter.next();

                        // A field name seen earlier in the multipart body gets its raw value
                        // appended to the existing param, URL-encoded in the query string. A new
                        // name has its value entity-decoded with Translate, then re-encoded for the
                        // query string.
                        if (item.isFormField()) {
                            String key = item.getFieldName();
                            if (this.semanticParams.containsKey(key)) {
                                SemanticParam param = this.semanticParams.getParam(key);
                                param.add(item.getString());
                                queryString.append("&" + key + "=" + URLEncoder.encode(item.getString(), "UTF-8"));
                            } else {
                                String decodedValue = Translate.decode(item.getString());
                                SemanticParam param = new SemanticParam(this, key, decodedValue);
                                this.semanticParams.put(key, param);
                                queryString.append("&" + key + "=" + URLEncoder.encode(decodedValue, "UTF-8"));
                            }
                        } else {
                            // Each file map holds the field name, the client file name, the
                            // content type, the size and an input stream that the consumer reads.
                            Map file = new HashMap();
                            file.put("fieldName", item.getFieldName());
                            file.put("fileName", item.getName());
                            file.put("contentType", item.getContentType());
                            file.put("size", item.getSize());
                            file.put("stream", item.getInputStream());

                            this.semanticFiles.add(file);
                        }
                    }

                }

                // Ordinary request parameters are added after the multipart fields. No "&" is
                // added here, so each separator comes from whatever param.toURLString() returns.
                Enumeration e = request.getParameterNames();
                while (e.hasMoreElements()) {
                    String key = e.nextElement().toString();
                    SemanticParam param = new SemanticParam(this, key, request.getParameterValues(key));
                    this.semanticParams.put(key, param);
                    queryString.append(param.toURLString());
                }

                // Multipart fields contribute segments that start with "&"; one field a=1 alone
                // yields "&a=1".
                semanticQueryString = queryString.toString();

                log.debug("semanticQueryString=" + semanticQueryString);

                semanticMethod = request.getMethod();

                return;
            }

            // Non-semantic requests copy every parameter as a String[] except names starting with
            // "pict." and "@p".
            Enumeration e = request.getParameterNames();
            while (e.hasMoreElements()) {
                String name = e.nextElement().toString();
                if (!name.startsWith("pict.") && !name.equals("@p")) {
                    parameters.put(name, request.getParameterValues(name));
                }
            }
            
            String pictFlags = request.getParameter("@p");

            // Page click
            if (pictFlags == null) {
                // A missing "@p" becomes empty and therefore selects the page-click branch below.
                pictFlags = "";
            }

            // Any of "a", "r" or "i" makes this a window request; it is an action only when "a" is
            // present, so "@p=i" alone is a render with reset set.
            if (pictFlags.contains("a") || pictFlags.contains("r") || pictFlags.contains("i")) {
                this.action = pictFlags.contains("a");
                this.windowId = PictObjectID.createFromString(requestedPath);
                // pageId is the window id's string form up to its last "/"; an id printing as
                // "/home/w1" gives "/home".
                this.pageId = windowId.toString().substring(0, windowId.toString().lastIndexOf("/"));

                // Mode letters are tested in the order v, e, h, c, q and a later match overwrites
                // an earlier one, so "ve" yields EDIT, while getNewMode returns EDIT for the same
                // value because it takes the first match. With no mode letter, mode stays null.
                if (pictFlags.contains("v")) {
                    mode = PortletMode.VIEW;
                }
                if (pictFlags.contains("e")) {
                    mode = PortletMode.EDIT;
                }
                if (pictFlags.contains("h")) {
                    mode = PortletMode.HELP;
                }
                if (pictFlags.contains("c")) {
                    mode = PortletModesExtension.CONFIG;
                }
                if (pictFlags.contains("q")) {
                    mode = PortletModesExtension.QUALIFY;
                }

                if (pictFlags.contains("i")) {
                    reset = true;
                }
                // States follow the same last-match-wins rule over n, x, m; with no state letter,
                // state stays null.
                if (pictFlags.contains("n")) {
                    state = WindowState.NORMAL;
                }
                if (pictFlags.contains("x")) {
                    state = WindowState.MAXIMIZED;
                }
                if (pictFlags.contains("m")) {
                    state = WindowState.MINIMIZED;
                }

            } else {
                // Page click: the whole decoded path is the page id and there is no target window.
                this.pageId = requestedPath;
                this.windowId = null;
                pageClick = true;
            }
        } catch (Exception e) {
            // Failures are logged here and rethrown unchanged to the caller.
            log.error("Error while decoding URL", e);
            throw e;
        }
    }

    public ObjectID getWindowID() {
        return windowId;
    }

    public void setWindowID(ObjectID objectID) {
        windowId = objectID;
    }

    public void setPageID(String page) {
        pageId = page;
    }

    public boolean isPageClick() {
        return pageClick;
    }

    public boolean isReset() {
        return reset;
    }

    public void setPage(PictPage page) {
        this.page = page;
        // pageId is derived from the page's id, so getPageID reflects the page set last.
        pageId = this.page.getId().toString();
    }

    public PictPage getPage() {
        return page;
    }

    public PortletMode getPortletMode() {
        return mode;
    }

    public WindowState getWindowState() {
        return state;
    }

    public boolean isAction() {
        // Both isAction and isRender are false when there is no window, as for page clicks and
        // semantic requests.
        return windowId != null && action;
    }

    public void setRedirect(String redirect) {
        // Paths starting with "/" are made absolute with the current thread's prefix, not this
        // instance's fields; any other value is stored as given.
        if (redirect.startsWith("/")) {
            redirect = getPrefix() + redirect;
        }
        this.redirect = redirect;
    }

    public String getRedirect() {
        return redirect;
    }

    public boolean isRender() {
        return windowId != null && !action;
    }

    public Map<String, String[]> getParameters() {
        return parameters;
    }

    public String getPageID() {
        // Adds a leading slash and strips one trailing slash unless the result is just "/";
        // "home/" becomes "/home". pageId is unset on semantic requests, so this throws there.
        String fp = pageId.startsWith("/") ? pageId : "/" + pageId;
        if (fp.endsWith("/") && fp.length() > 1) {
            fp = fp.substring(0, fp.length() - 1);
        }
        return fp;
    }

    public String getContextName() {
        return contextName;
    }

    public String getHost() {
        return host;
    }

    public PortletMode getMode() {
        return mode;
    }

    public int getPort() {
        return port;
    }

    public WindowState getState() {
        return state;
    }

    public String getScheme() {
        return scheme;
    }

    public static String getPrefix() {
        if (getCurrent().baseURL != null) {
            return getCurrent().baseURL;
        }
        return getCurrent().scheme + "://" + getCurrent().host + (getCurrent().port == 80 ? "" : ":" + getCurrent().port) + getCurrent().contextName;
    }

    public boolean isSemantic() {
        return this.semanticURL != null;
    }

    public String getSemanticURL() {
        return this.semanticURL;
    }

    public String getSemanticMethod() {
        return this.semanticMethod;
    }

    public String getSemanticQueryString() {
        return this.semanticQueryString;
    }

    public Map<String, SemanticParam> getSemanticParams() {
        return this.semanticParams;
    }

    public List<Map> getSemanticFiles() {
        return this.semanticFiles;
    }

    @Override
    public String toString() {
        // Each key/value pair is URL-encoded and followed by "&"; a null value gives "key=". An
        // exception is logged and the params built so far are kept.
        StringBuffer params = new StringBuffer();
        if (parameters != null) {
            try {
                Iterator i = parameters.keySet().iterator();
                while (i.hasNext()) {
                    String key = i.next().toString();
                    String[] values = (String[]) parameters.get(key);
                    for (int c = 0; c < values.length; c++) {
                        params.append(URLEncoder.encode(key, "UTF8"));
                        params.append("=");
                        if (values[c] != null) {
                            params.append(URLEncoder.encode(values[c], "UTF8"));
                        }
                        params.append("&");
                    }
                }
            } catch (Exception e) {
                log.error("toString problem", e);
            }
        }
        // The flag string always starts with "a" or "r"; the reset flag "i" is never emitted here,
        // and createResetURL produces it instead.
        String pictFlags = "";
        if (action) {
            pictFlags += "a";
        } else {
            pictFlags += "r";
        }

        if (PortletMode.EDIT.equals(mode)) {
            pictFlags += "e";
        }
        if (PortletMode.VIEW.equals(mode)) {
            pictFlags += "v";
        }
        if (PortletMode.HELP.equals(mode)) {
            pictFlags += "h";
        }
        if (PortletModesExtension.CONFIG.equals(mode)) {
            pictFlags += "c";
        }
        if (PortletModesExtension.QUALIFY.equals(mode)) {
            pictFlags += "q";
        }
        if (WindowState.NORMAL.equals(state)) {
            pictFlags += "n";
        }
        if (WindowState.MAXIMIZED.equals(state)) {
            pictFlags += "x";
        }
        if (WindowState.MINIMIZED.equals(state)) {
            pictFlags += "m";
        }

        // Example: an action in VIEW mode and NORMAL state for window "/home/w1" with x=1 gives
        // prefix + "/home/w1?@p=avn&x=1". The trailing "&" left by the params loop is trimmed
        // below.
        String url = getPrefix()
                + windowId
                + "?"
                + (pictFlags.equals("") ? "" : "@p=" + pictFlags + "&")
                + params.toString();
        if (url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String createSemanticURL(String url) {
        // Strips one leading slash and prepends "/@", the marker the decoding constructor
        // recognizes; "/shop" becomes "/@shop".
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        return "/@" + url;
    }

    public static String createSemanticURL(String url, Map<String, String> params) {
        if (url.startsWith("/")) {
            url = url.substring(1);
        }

        StringBuffer semanticUrl = new StringBuffer("/@" + url);

        // Values are appended without encoding, in the map's iteration order; {a=1} gives
        // "/@shop?a=1", and "?" is added only for a non-empty map.
        if (params.size() > 0) {
            semanticUrl.append("?");
        }

        boolean appended = false;
        for (String param : params.keySet()) {
            if (appended) {
                semanticUrl.append("&");
            }
            semanticUrl.append(param + "=" + params.get(param));
            appended = true;
        }

        return semanticUrl.toString();
    }

    public String getType() {
        // The order matters: a semantic request is reported as semantic even though it is also
        // neither action nor render.
        if (isSemantic()) {
            return "URL abstraite";
        } else if (isPageClick()) {
            return "page de portail";
        } else if (isAction()) {
            return "portlet action";
        } else if (isRender()) {
            return "portlet render";
        }
        return "?";
    }

    // The url ObjectID of the window; strips "/portal" but keeps the leading slash
    public static ObjectID parseWindowId(URL url) {
        String path = url.getPath();
        // Paths that do not start with "/portal/" are used unchanged; "/portal/home/w1" becomes
        // "/home/w1".
        if (path.startsWith("/portal/")) {
            path = path.substring(7);
        }
        return PictObjectID.createFromString(path);
    }

    // Utilities to parse parameters
    // Return the parameter map
    private static Map parseAllParameters(URL url) {
        Map result = new HashMap();
        String query = url.getQuery();
        // A URL without a query has no parameters.
        StringTokenizer stringTokenizer = new StringTokenizer(query == null ? "" : query, "&");
        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            // Tokens whose first "=" is not after the first character are skipped, so "=x" and
            // "flag" add nothing. Keys are not decoded, and "k=" stores a null value because the
            // tokenizer yields no second token. Only the text up to the next "=" is kept as the
            // value, so "a=b=c" gives "b".
            if (token.indexOf('=') > 0) {
                StringTokenizer tk2 = new StringTokenizer(token, "=");
                String key = tk2.nextToken();
                String value = null;
                if (tk2.hasMoreTokens()) {
                    try {
                        value = URLDecoder.decode(tk2.nextToken(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                }
                // Repeated keys grow the array in query order; "k=1&k=2" maps k to {"1", "2"}.
                if (result.get(key) != null) {
                    String[] values = (String[]) result.get(key);
                    String[] newValues = new String[values.length + 1];
                    System.arraycopy(values, 0, newValues, 0, values.length);
                    newValues[values.length] = value;
                    result.put(key, newValues);
                } else {
                    result.put(key, new String[]{value});
                }
            }
        }
        return result;
    }

    // Returns the first value of a parameter
    private static String getInternalParameter(URL url, String key) {
        // Re-parses the whole query on every call and returns only the first value, or null when
        // the key is absent or has no values.
        String[] values = (String[]) parseAllParameters(url).get(key);
        if (values != null && values.length > 0) {
            return values[0];
        }
        return null;
    }

    // Return the real value of all paramaters (that means no "private" params (pict.*, @p))
    public static Map parseParameters(URL url) {
        Map origin = parseAllParameters(url);
        Map result = new HashMap();
        Iterator i = origin.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            // Same filter as the request constructor, so both paths hide the internal flag
            // parameters from portlets.
            if (!key.startsWith("pict.") && !key.equals("@p")) {
                result.put(key, origin.get(key));
            }
        }
        return result;
    }

    // Return true if it's a portlet action
    public static boolean isActionRequest(URL url) {
        String p = getInternalParameter(url, "@p");
        // Checks for "a" anywhere in the first "@p" value; a URL without "@p" is never an action.
        return p != null && p.contains("a");
    }

    // Return true if it's a portlet render
    public static boolean isRenderRequest(URL url) {
        String p = getInternalParameter(url, "@p");
        // The same letter test as isActionRequest but for "r"; a value holding both letters counts
        // as both an action and a render here.
        return p != null && p.contains("r");
    }

    // Return the new mode of the url
    public static PortletMode getNewMode(URL url) {
        String p = getInternalParameter(url, "@p");
        if (p == null) {
            return null;
        }
        // The first matching letter wins here, in the order e, h, v, c, q.
        if (p.contains("e")) {
            return PortletMode.EDIT;
        }
        if (p.contains("h")) {
            return PortletMode.HELP;
        }
        if (p.contains("v")) {
            return PortletMode.VIEW;
        }
        if (p.contains("c")) {
            return PortletModesExtension.CONFIG;
        }
        if (p.contains("q")) {
            return PortletModesExtension.QUALIFY;
        }
        return null;
    }

    // Return the new state of the url
    public static WindowState getNewState(URL url) {
        String p = getInternalParameter(url, "@p");
        if (p == null) {
            return null;
        }
        // The first match in the order n, x, m wins; a flag value with no state letter returns
        // null.
        if (p.contains("n")) {
            return WindowState.NORMAL;
        }
        if (p.contains("x")) {
            return WindowState.MAXIMIZED;
        }
        if (p.contains("m")) {
            return WindowState.MINIMIZED;
        }
        return null;
    }

    /**
     * Create URL to reset a given portlet window
     */
    public static String createResetURL(ObjectID windowId) {
        // The reset URL carries only the "i" flag, which the decoding constructor turns into a
        // non-action window request with reset set and no mode or state.
        return getPrefix()
                + windowId
                + "?@p=i";
    }
}
