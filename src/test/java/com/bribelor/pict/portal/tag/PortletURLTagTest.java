/*
 * Checks that PortletURLTag prints a window URL with the mode and state it is given into the page
 * output, based on the thread's current PictURL. With no current URL it prints nothing.
 */
package com.bribelor.pict.portal.tag;

import static org.junit.Assert.*;

import com.bribelor.pict.portal.PictURL;

import javax.servlet.jsp.tagext.Tag;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPageContext;

public class PortletURLTagTest {

    @After
    public void clearCurrent() {
        PictURL.setCurrent(null);
    }

    private static String print() throws Exception {
        MockPageContext pageContext = new MockPageContext();
        PortletURLTag tag = new PortletURLTag();
        tag.setPageContext(pageContext);
        tag.setId("/home/w1");
        tag.setMode("edit");
        tag.setState("maximized");
        assertEquals(Tag.SKIP_BODY, tag.doStartTag());
        return pageContext.getContentAsString();
    }

    @Test
    public void printsWindowURL() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/ctx/home");
        request.setContextPath("/ctx");
        PictURL.setCurrent(new PictURL(request, null));
        // MockHttpServletRequest defaults to http on localhost port 80, so no port appears in the
        // URL.
        assertEquals("http://localhost/ctx/home/w1?@p=rex", print());
    }

    @Test
    public void printsNothingWithoutCurrentURL() throws Exception {
        // With the current URL left null, the output is empty and no exception escapes.
        assertEquals("", print());
    }
}
