/*
 * Holds the content, photo and datetime read from three JSON keys by parse; a missing datetime
 * becomes 0.
 */
package sm.xue.model;

import org.json.JSONObject;

public class InforModel {
	public String inforSysCotent;
	public String inforSysPhoto;
	public long inforDatetime;

	public void parse(JSONObject object) {
		inforSysCotent = object.optString("infor_sys_cotent");
		inforSysPhoto = object.optString("infor_sys_photo");
		inforDatetime = object.optLong("infor_datetime");
	}
}
