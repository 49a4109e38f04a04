/*
 * A tree node for lookup data: an ID and a name, with Child holding the next level down.
 */
package com.fenvonix.gelinparttime.http.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 基础数据实体
 */
public class DataEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = -2057603676567287668L;

	public DataEntity(String ID, String name) {
		this.ID = ID;
		this.Name = name;
	}

	public ArrayList<DataEntity> Child;//下级列表

        
        public String ID;//ID
        public String Name;//名称
        
	/**
	 * The empty constructor sits beside the two-argument one, so an object can be built empty and
	 * filled field by field.
	 */
	public DataEntity() {

	}
}
