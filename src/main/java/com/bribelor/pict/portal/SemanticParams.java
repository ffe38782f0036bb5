package com.bribelor.pict.portal;

import java.util.HashMap;

/**
 * Parameters of a semantic URL, by name.
 */
public class SemanticParams extends HashMap<String, SemanticParam> {

    public SemanticParams(PictURL url) {
    }

    public SemanticParam getParam(String name) {
        return get(name);
    }
}
