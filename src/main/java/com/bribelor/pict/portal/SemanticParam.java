package com.bribelor.pict.portal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One named parameter of a semantic URL, with its values in order.
 */
public class SemanticParam {

    private String name;
    private List<String> values;

    public SemanticParam(PictURL url, String name, String value) {
        this(url, name, new String[]{value});
    }

    public SemanticParam(PictURL url, String name, String[] values) {
        this.name = name;
        this.values = new ArrayList<String>(Arrays.asList(values));
    }

    public void add(String value) {
        values.add(value);
    }

    /**
     * "&name=value" for each value, the value URL-encoded: "&tag=a+b&tag=c".
     */
    public String toURLString() throws UnsupportedEncodingException {
        StringBuffer result = new StringBuffer();
        for (String value : values) {
            result.append("&" + name + "=" + URLEncoder.encode(value, "UTF-8"));
        }
        return result.toString();
    }
}
