/*
 * Makes toString of every subclass return the object as a JSON string.
 */
package com.teltetro.entities;

import com.teltetro.uitls.BUtilities;

public class BaseEntity {
	@Override
	public String toString() {
		return BUtilities.objToJsonString(this);
	}
}
