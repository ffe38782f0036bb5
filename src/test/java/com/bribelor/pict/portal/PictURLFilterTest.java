/*
 * Checks that PictURLFilter turns each request into the current PictURL before passing it down the
 * chain, and that a request it cannot decode ends as a ServletException without ever reaching the
 * chain. The current URL is shared per-thread state, so it is cleared after each test.
 */
package com.bribelor.pict.portal;

import static org.junit.Assert.*;

import javax.servlet.ServletException;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class PictURLFilterTest {

    /**
     * PictURL.setCurrent outlives a single test; resetting it to null keeps later tests from
     * seeing this request's URL.
     */
    @After
    public void clearCurrent() {
        PictURL.setCurrent(null);
    }

    private static MockHttpServletRequest request(String uri, String pictFlags) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        request.setContextPath("/ctx");
        request.addParameter("@p", pictFlags);
        return request;
    }

    @Test
    public void makesEachRequestTheCurrentURL() throws Exception {
        PictURLFilter filter = new PictURLFilter();
        MockFilterConfig config = new MockFilterConfig();
        config.addInitParameter("baseURL", "http://portal");
        filter.init(config);

        // MockFilterChain records the request it receives, so a non-null getRequest proves the
        // filter passed the request on.
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request("/ctx/home/w1", "rv"), new MockHttpServletResponse(), chain);
        assertNotNull(chain.getRequest());
        assertEquals("/home/w1", PictURL.getCurrent().getWindowID().toString());
        // The baseURL init-param replaces the prefix taken from the request, so neither the host
        // nor /ctx appears.
        assertEquals("http://portal", PictURL.getPrefix());

        // "/ctx/" with flag r has no window path to decode, so the constructor throws. The filter
        // wraps that failure, and this fresh chain is never called.
        MockFilterChain failed = new MockFilterChain();
        assertThrows(ServletException.class,
                () -> filter.doFilter(request("/ctx/", "r"), new MockHttpServletResponse(), failed));
        assertNull(failed.getRequest());
    }
}
