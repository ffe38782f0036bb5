package com.bribelor.pict.portal.om.common;

import org.apache.pluto.om.common.ObjectID;

/**
 * Portal object id, such as a window id "/home/w1" or a page id "/home". toString gives back the
 * string it was made from.
 */
public class PictObjectID implements ObjectID {

    private String id;

    private PictObjectID(String id) {
        this.id = id;
    }

    public static PictObjectID createFromString(String id) {
        return new PictObjectID(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
