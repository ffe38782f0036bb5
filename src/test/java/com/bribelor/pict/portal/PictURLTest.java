/*
 * Exercises PictURL in both directions: decoding an incoming servlet request (page click, window
 * action or render, semantic multipart post) and writing or reading portlet URLs. Decoding needs
 * only the request and an optional base URL. Writing through toString, createResetURL and
 * getRedirect takes its prefix from the thread's current PictURL, so tests set it first and clear
 * it afterwards. Static helpers read the window id, parameters, mode and state back from a
 * java.net.URL.
 */
package com.bribelor.pict.portal;

import static org.junit.Assert.*;

import com.bribelor.pict.portal.om.common.PictObjectID;
import com.bribelor.pict.portal.om.pages.PictPage;
import com.bribelor.pict.portlets.PortletModesExtension;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class PictURLTest {

    private static MockHttpServletRequest request(String method, String uri) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, uri);
        request.setContextPath("/ctx");
        request.setServerName("host");
        request.setServerPort(8080);
        return request;
    }

    @After
    public void clearCurrent() {
        PictURL.setCurrent(null);
    }

    @Test
    public void decodesPageClick() throws Exception {
        // A path ending in a slash with no @p counts as a click on page /home, with neither the
        // action nor the render flag set.
        PictURL url = new PictURL(request("GET", "/ctx/home/"), null);
        assertTrue(url.isPageClick());
        assertFalse(url.isAction() || url.isRender());
        assertEquals("/home", url.getPageID());
        assertEquals("page de portail", url.getType());

        // setPage overrides the page id decoded from the path.
        url.setPage(new PictPage(PictObjectID.createFromString("/about")));
        assertEquals("/about", url.getPageID());

        // The root path with a render flag has no window id to cut from the path, and the
        // constructor throws StringIndexOutOfBoundsException instead of a checked exception.
        MockHttpServletRequest root = request("GET", "/ctx/");
        root.addParameter("@p", "r");
        assertThrows(StringIndexOutOfBoundsException.class, () -> new PictURL(root, null));
    }

    @Test
    public void decodesWindowRequest() throws Exception {
        MockHttpServletRequest request = request("GET", "/ctx/home/w1");
        // Flags "aex" decode as action, EDIT, MAXIMIZED. The window id is the whole path after
        // /ctx, and the page id is that path minus its last segment.
        request.addParameter("@p", "aex");
        request.addParameter("foo", "1");
        // The @p flag parameter and parameters named pict.* are dropped, leaving only foo as a
        // portlet parameter.
        request.addParameter("pict.skin", "x");
        PictURL url = new PictURL(request, null);
        assertTrue(url.isAction());
        assertEquals("/home/w1", url.getWindowID().toString());
        assertEquals("/home", url.getPageID());
        assertEquals(PortletMode.EDIT, url.getPortletMode());
        assertEquals(WindowState.MAXIMIZED, url.getWindowState());
        assertEquals(Collections.singleton("foo"), url.getParameters().keySet());

        request = request("GET", "/ctx/home/w1");
        // Flag i alone counts as a render with reset, the same @p=i form that createResetURL
        // writes.
        request.addParameter("@p", "i");
        url = new PictURL(request, null);
        assertTrue(url.isRender());
        assertTrue(url.isReset());
    }

    @Test
    public void decodesSemanticMultipartRequest() throws Exception {
        // A multipart body with boundary B holds a title field, a field tag given twice and a
        // 5-byte file part. HTML entities in the title become characters before URL-encoding, so
        // "Caf&eacute; &amp; co" is written as Caf%C3%A9+%26+co.
        String body = "--B\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nCaf&eacute; &amp; co\r\n"
                + "--B\r\nContent-Disposition: form-data; name=\"tag\"\r\n\r\na b\r\n"
                + "--B\r\nContent-Disposition: form-data; name=\"tag\"\r\n\r\nc&d\r\n"
                + "--B\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"a.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nhello\r\n--B--\r\n";
        // The @ right after the context path marks a semantic URL; what follows it, /news/post, is
        // the semantic path.
        MockHttpServletRequest request = request("POST", "/ctx/@news/post");
        request.setContentType("multipart/form-data; boundary=B");
        request.setContent(body.getBytes("ISO-8859-1"));
        // The query parameter x=1 joins the form fields and comes last in the semantic query
        // string.
        request.setQueryString("x=1");
        request.addParameter("x", "1");

        PictURL url = new PictURL(request, null);
        assertTrue(url.isSemantic());
        assertEquals("/news/post", url.getSemanticURL());
        assertEquals("POST", url.getSemanticMethod());
        assertEquals("&title=Caf%C3%A9+%26+co&tag=a+b&tag=c%26d&x=1", url.getSemanticQueryString());
        assertEquals("&tag=a+b&tag=c%26d", url.getSemanticParams().get("tag").toURLString());
        assertEquals("&x=1", url.getSemanticParams().get("x").toURLString());

        // Each file is a map with fileName, size as a Long and a stream over the part's bytes, so
        // "hello" gives size 5.
        List<Map> files = url.getSemanticFiles();
        assertEquals(1, files.size());
        assertEquals("a.txt", files.get(0).get("fileName"));
        assertEquals(5L, files.get(0).get("size"));
        byte[] read = new byte[5];
        assertEquals(5, ((InputStream) files.get(0).get("stream")).read(read));
        assertEquals("hello", new String(read, "UTF-8"));
    }

    @Test
    public void writesPortletURLs() throws Exception {
        Map parameters = new HashMap();
        // A null value is written as an empty one, giving k= in the output.
        parameters.put("k", new String[]{null});
        // Built from a window id, action flag false, CONFIG mode and NORMAL state, which is
        // written as @p=rcn.
        PictURL url = new PictURL(PictObjectID.createFromString("/home/w1"), false,
                PortletModesExtension.CONFIG, WindowState.NORMAL, parameters);

        // toString takes its prefix from the current URL's request: scheme, host, port and context
        // path.
        PictURL.setCurrent(new PictURL(request("GET", "/ctx/home"), null));
        assertEquals("http://host:8080/ctx/home/w1?@p=rcn&k=", url.toString());
        assertEquals("http://host:8080/ctx/home/w1?@p=i",
                PictURL.createResetURL(PictObjectID.createFromString("/home/w1")));
        // A relative redirect gets the same prefix; an absolute one is returned unchanged.
        url.setRedirect("/x");
        assertEquals("http://host:8080/ctx/x", url.getRedirect());
        url.setRedirect("http://other/y");
        assertEquals("http://other/y", url.getRedirect());

        // A base URL on the current PictURL replaces scheme, host, port and context path together.
        PictURL.setCurrent(new PictURL(request("GET", "/ctx/home"), "http://portal"));
        assertEquals("http://portal/home/w1?@p=rcn&k=", url.toString());

        MockHttpServletRequest secure = request("GET", "/ctx/home");
        // The scheme follows the current request, so https is written here.
        secure.setScheme("https");
        PictURL.setCurrent(new PictURL(secure, null));
        assertEquals("https://host:8080/ctx/home/w1?@p=rcn&k=", url.toString());

        // Round trip: a URL written with the custom QUALIFY mode and a null state gives QUALIFY
        // back through getNewMode.
        URL qualify = new URL(new PictURL(PictObjectID.createFromString("/home/w1"), true,
                PortletModesExtension.QUALIFY, null, null).toString());
        assertEquals(PortletModesExtension.QUALIFY, PictURL.getNewMode(qualify));
    }

    @Test
    public void writesSemanticURLs() {
        // A leading slash is added when it is missing, so "news" and "/news" both give "/@news".
        // Parameters follow map iteration order, which is why a LinkedHashMap is used here.
        assertEquals("/@news", PictURL.createSemanticURL("/news"));
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "1");
        params.put("b", "2");
        assertEquals("/@news?a=1&b=2", PictURL.createSemanticURL("news", params));
    }

    @Test
    public void readsPortletURLs() throws Exception {
        // Flags "rhm" read as render, HELP, MINIMIZED. The repeated x becomes one String[] in
        // order, while @p and pict.skin are left out.
        URL url = new URL("http://host/portal/home/w1?@p=rhm&x=1&x=2&pict.skin=s");
        assertEquals("/home/w1", PictURL.parseWindowId(url).toString());
        Map parameters = PictURL.parseParameters(url);
        assertEquals(Collections.singleton("x"), parameters.keySet());
        assertArrayEquals(new String[]{"1", "2"}, (String[]) parameters.get("x"));
        assertTrue(PictURL.isRenderRequest(url));
        assertFalse(PictURL.isActionRequest(url));
        assertEquals(PortletMode.HELP, PictURL.getNewMode(url));
        assertEquals(WindowState.MINIMIZED, PictURL.getNewState(url));

        // Without @p, mode and state come back null, not VIEW or NORMAL.
        URL page = new URL("http://host/portal/home?y=1");
        assertNull(PictURL.getNewMode(page));
        assertNull(PictURL.getNewState(page));

        URL bare = new URL("http://host/portal/home");
        // With no query at all, the parameters come back as an empty map, not null.
        assertTrue(PictURL.parseParameters(bare).isEmpty());
        assertFalse(PictURL.isActionRequest(bare));
        assertNull(PictURL.getNewMode(bare));
    }
}
