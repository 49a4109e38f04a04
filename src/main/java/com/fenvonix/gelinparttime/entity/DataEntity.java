/*
 * ID-name node that can hold children of its own type, forming a tree; it is serializable through
 * BaseEntity.
 */
package com.fenvonix.gelinparttime.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类：DataEntity
 */
public class DataEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = -2057603676567287668L;
    public String ID;
    public String Name;
    /**
     * Neither constructor creates this list, so it is null until assigned.
     */
    public ArrayList<DataEntity> Child;

    public DataEntity(String iD, String name) {
        super();
        ID = iD;
        Name = name;
    }

    public DataEntity() {
        super();
    }
}
