package com.bribelor.pict.portal.tag;

import java.util.Collection;
import java.util.Iterator;

/**
 * Fonctions utilitaires à utiliser dans les JSP
 */
public class Functions {
        
    /**
     * Permet de savoir si l'on se trouve dans un mode particulier (comparaison sur toString()).
     */
    public static boolean containsMode(Collection modes, Object mode) {
        
        for(Iterator i = modes.iterator(); i.hasNext(); ) {
            String modeName = i.next().toString();
            // A null collection throws.
            if(modeName.equals(mode.toString())) {
                return true;
            }
        }
        return false;
        
    }
    
    
    /**
     * Création d'un id Xhtml valide
     */
    public static String createValidXhtmlId(String input) {
        // Only slashes are replaced, e.g. "a/b/c" gives "a_b_c". Null input throws.
        return input.replace("/", "_");
    }
    
    
}
