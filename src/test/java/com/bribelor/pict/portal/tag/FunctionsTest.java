/*
 * Checks two JSP helper functions: containsMode matches a mode given either as a string or as a
 * PortletMode, and createValidXhtmlId turns a path id into a usable XHTML id.
 */
package com.bribelor.pict.portal.tag;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.portlet.PortletMode;

import org.junit.Test;

public class FunctionsTest {

    @Test
    public void containsModeComparesOnToString() {
        List<PortletMode> modes = Arrays.asList(PortletMode.VIEW, PortletMode.EDIT);
        // "edit" matches PortletMode.EDIT because the comparison uses toString.
        assertTrue(Functions.containsMode(modes, "edit"));
        assertTrue(Functions.containsMode(modes, PortletMode.EDIT));
        assertFalse(Functions.containsMode(modes, PortletMode.HELP));
    }

    @Test
    public void createValidXhtmlIdReplacesSlashes() {
        // Each slash becomes an underscore, so /home/w1 gives _home_w1.
        assertEquals("_home_w1", Functions.createValidXhtmlId("/home/w1"));
    }
}
