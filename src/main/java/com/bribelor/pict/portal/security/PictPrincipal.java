/*
 * Represents a portal user as a serializable Principal holding a name, a session value, a role
 * set, a guest flag and a string info map. The no-argument constructor builds a guest with empty
 * collections, and the protected setName clears the guest flag once a name is assigned. The static
 * get methods rebuild an instance from a principal found in a JAAS Subject or a portlet request.
 * They read roles and infos reflectively, so a principal whose class has the same name but was
 * loaded by another class loader is still accepted.
 */
package com.bribelor.pict.portal.security;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletRequest;
import javax.security.auth.Subject;

public class PictPrincipal implements Principal, Serializable {
    
    private String name;
    private String session;
    private Set<String> roles;
    /**
     * Starts true only in the no-argument constructor, until setName runs; the two- and
     * three-argument constructors leave it false.
     */
    private boolean guest;
    
    private Map<String, String> infos;
    
    public PictPrincipal() {
        name = null;
        roles = new HashSet<String>();
        guest = true;
        infos = new HashMap<String, String>();
    }
    
    protected void setName(String nom) {
        name = nom;
        guest = false;
    }
    
    public void setSession(String session) {
        this.session = session;
    }
    
    protected void setRoles(Set<String> r) {
        roles = r;
    }
    
    protected void addRole(String r) {
        roles.add(r);
    }
    
    /**
     * Keeps the given set by reference and leaves infos null and guest false; addInfo creates the
     * map on first use.
     */
    public PictPrincipal(final String name, final Set<String> roles) {
        this.name = name;
        this.roles = roles;
    }
    
    /**
     * A null roles or infos argument is replaced by an empty collection; non-null ones are kept by
     * reference, not copied.
     */
    public PictPrincipal(final String name, final Set<String> roles, Map<String, String> infos) {
        this.name = name;
        if (roles != null)
            this.roles = roles;
        else
            this.roles = new HashSet<String>();
        if (infos != null)
            this.infos = infos;
        else
            this.infos = new HashMap<String, String>();
    }
    
    /**
     * A null name, as left by the no-argument constructor, is reported as "guest".
     */
    public String getName() {
        if (name == null)
            return "guest";
        else
            return name;
    }
    
    public String getSession() {
        return this.session;
    }
    
    public boolean isGuest() {
        return guest;
    }
    
    public boolean hasRole(final String name) {
        return roles.contains(name);
    }
    
    /**
     * Read-only view backed by the live set, so roles added later through addRole show through it.
     */
    public Set<String> getRoles() {
        return Collections.unmodifiableSet(roles);
    }
    
    /**
     * Returns the mutable map itself, so callers can change this principal's infos.
     */
    public Map<String, String> getInfos() {
        return infos;
    }
    
    public void addInfo(String key, String value) {
        if (infos == null) {
            infos = new HashMap<String, String>();
        }
        infos.put(key, value);
    }
    
    public String getInfo(String key) {
        return infos.get(key);
    }
    
    /**
     * Returns a copy of the first principal whose runtime class name equals this class's name, or
     * null if none matches. The copy has guest false and no session, since the three-argument
     * constructor sets neither. Reflection failures propagate as Exception.
     */
    public static PictPrincipal get(Subject subject) throws Exception {
        String pictPrincipalClassName = PictPrincipal.class.getName();

        Set<Principal> principals = subject.getPrincipals();
        Iterator<Principal> iterator = principals.iterator();
        while (iterator.hasNext()) {
            Principal principal = iterator.next();
            if (principal.getClass().getName().equals(pictPrincipalClassName)) {
                
                Method method = principal.getClass().getMethod("getRoles");
                @SuppressWarnings("unchecked")
                Set<String> roles = (Set<String>) method.invoke(principal);
                
                method = principal.getClass().getMethod("getInfos");
                @SuppressWarnings("unchecked")
                Map<String, String> infos = (Map<String, String>) method.invoke(principal);
                
                String name = principal.getName();
                
                return new PictPrincipal(name, roles, infos);
            }
        }
        
        return null;
    }
    
    /**
     * Unlike the Subject variant, this makes no class check. The request's user principal only
     * needs public getRoles and getInfos methods, otherwise getMethod throws
     * NoSuchMethodException.
     */
    public static PictPrincipal get(PortletRequest request) throws Exception {
        Principal principal = request.getUserPrincipal();
                        
        Method method = principal.getClass().getMethod("getRoles");
        @SuppressWarnings("unchecked")
        Set<String> roles = (Set<String>) method.invoke(principal);
        
        method = principal.getClass().getMethod("getInfos");
        @SuppressWarnings("unchecked")
        Map<String, String> infos = (Map<String, String>) method.invoke(principal);
        
        String name = principal.getName();
        
        return new PictPrincipal(name, roles, infos);
    }
    
    public String toString() {
        return getName();
    }
    
}
