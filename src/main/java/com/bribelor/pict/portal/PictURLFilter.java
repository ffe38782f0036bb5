package com.bribelor.pict.portal;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Makes each request the current PictURL of its thread, then hands it on. The optional init-param
 * baseURL becomes the prefix of the URLs written; without it the prefix comes from the request.
 */
public class PictURLFilter implements Filter {

    private String baseURL;

    public void init(FilterConfig config) {
        baseURL = config.getInitParameter("baseURL");
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        try {
            PictURL.setCurrent(new PictURL((HttpServletRequest) request, baseURL));
        } catch (Exception e) {
            throw new ServletException(e);
        }
        chain.doFilter(request, response);
    }

    public void destroy() {
    }
}
