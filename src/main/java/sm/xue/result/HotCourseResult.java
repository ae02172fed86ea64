/*
 * Plain holder for a hot course reply: code and description plus GuanggaoModel and TcrModel lists
 * that start empty.
 */
package sm.xue.result;

import java.util.ArrayList;

import sm.xue.model.GuanggaoModel;
import sm.xue.model.TcrModel;

/**
 * 热门列表
 */

public class HotCourseResult {
	public String code;
    public String description;
    public ArrayList<GuanggaoModel> guanggaoList = new ArrayList<GuanggaoModel>();
    public ArrayList<TcrModel> tcrList = new ArrayList<TcrModel>();

}
