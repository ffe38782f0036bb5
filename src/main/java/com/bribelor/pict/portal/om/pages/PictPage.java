package com.bribelor.pict.portal.om.pages;

import org.apache.pluto.om.common.ObjectID;

/**
 * Portal page, known by its id.
 */
public class PictPage {

    private ObjectID id;

    public PictPage(ObjectID id) {
        this.id = id;
    }

    public ObjectID getId() {
        return id;
    }
}
