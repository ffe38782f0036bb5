/*
 * Tests PictPrincipal, which is a guest when built with no arguments and otherwise holds a name, a
 * set of roles and an info map. Its static get methods find a PictPrincipal in a Subject or a
 * portlet request and return a copy. A copy is made even when the found object's class was loaded
 * by a different class loader.
 */
package com.bribelor.pict.portal.security;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletRequest;
import javax.security.auth.Subject;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockPortletRequest;

public class PictPrincipalTest {

    private static final Set<String> ROLES = Collections.singleton("admin");
    private static final Map<String, String> INFOS = Collections.singletonMap("mail", "bob@example.org");

    /**
     * Shared check on every copy: name, non-guest status, the admin role and the mail info must
     * all survive copying.
     */
    private static void assertBob(PictPrincipal copy) {
        assertEquals("bob", copy.getName());
        assertFalse(copy.isGuest());
        assertTrue(copy.hasRole("admin"));
        assertEquals("bob@example.org", copy.getInfo("mail"));
    }

    @Test
    public void newPrincipalIsGuest() {
        PictPrincipal principal = new PictPrincipal();
        assertTrue(principal.isGuest());
        assertEquals("guest", principal.getName());
        assertTrue(principal.getRoles().isEmpty());
    }

    @Test
    public void copiesPrincipalFoundInSubject() throws Exception {
        Subject subject = new Subject();
        // A principal of another class is skipped, so get returns null when the subject holds no
        // PictPrincipal.
        subject.getPrincipals().add(() -> "other");
        assertNull(PictPrincipal.get(subject));

        PictPrincipal bob = new PictPrincipal("bob", ROLES, INFOS);
        subject.getPrincipals().add(bob);
        PictPrincipal copy = PictPrincipal.get(subject);
        // get returns a new object, not the instance stored in the subject.
        assertNotSame(bob, copy);
        assertBob(copy);
    }

    @Test
    public void copiesPrincipalLoadedByAnotherClassLoader() throws Exception {
        // A null parent keeps this loader off the test's class path, so loading PictPrincipal from
        // the same locations yields a distinct class. A cast to PictPrincipal would fail, yet get
        // still copies its name, roles and infos.
        URLClassLoader loader = new URLClassLoader(new URL[]{
            PictPrincipal.class.getProtectionDomain().getCodeSource().getLocation(),
            PortletRequest.class.getProtectionDomain().getCodeSource().getLocation()}, null);
        Class<?> other = loader.loadClass(PictPrincipal.class.getName());
        assertNotSame(PictPrincipal.class, other);
        Subject subject = new Subject();
        subject.getPrincipals().add((Principal) other.getConstructor(String.class, Set.class, Map.class)
                .newInstance("bob", ROLES, INFOS));
        assertBob(PictPrincipal.get(subject));
    }

    @Test
    public void copiesPrincipalOfPortletRequest() throws Exception {
        MockPortletRequest request = new MockPortletRequest();
        // With no user principal set, get on the request throws NullPointerException rather than
        // returning a guest.
        assertThrows(NullPointerException.class, () -> PictPrincipal.get(request));
        request.setUserPrincipal(new PictPrincipal("bob", ROLES, new HashMap<String, String>(INFOS)));
        assertBob(PictPrincipal.get(request));
    }
}
