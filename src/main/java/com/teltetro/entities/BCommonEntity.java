/*
 * Plain record of public fields; its toString comes from the base entity.
 */
package com.teltetro.entities;

import java.util.Date;

public final class BCommonEntity extends BaseEntity {
	public long id;
	public String name;
	public Date time;
	public String category;
	public String option;
	public int state;
}
