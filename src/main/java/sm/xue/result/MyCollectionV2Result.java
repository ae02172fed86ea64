/*
 * A plain holder for a code, a description and two CollectModel lists that start empty rather than
 * null.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import sm.xue.model.CollectModel;

public class MyCollectionV2Result {
	public String code;
	public String description;
	public List<CollectModel> collectList = new ArrayList<CollectModel>();
	public List<CollectModel> collectIsoverList = new ArrayList<CollectModel>();
}
