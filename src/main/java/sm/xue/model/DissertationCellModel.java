/*
 * Parses one cell from JSON: its type, an address, three photo sizes and the text contents. When
 * the type is 0 and a nested course object is present, a TcrModel is also built from that object.
 * Otherwise tcr stays null.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.util.L;

public class DissertationCellModel {

	public int dissertationCellType;

	public TcrModel tcr;

	public String dissertationCellAddress;

	public String dissertationCellSmallPhoto;
	public String dissertationCellMiddlePhoto;
	public String dissertationCellLargePhoto;

	public String dissertationCellContents;

	public void parse(JSONObject object) {
		L.e("DissertationCellModel : " + object.toString());
		dissertationCellType = object.optInt("dissertation_cell_type");
		dissertationCellAddress = object.optString("dissertation_cell_address");
		dissertationCellSmallPhoto = object.optString("dissertation_cell_small_photo");
		dissertationCellMiddlePhoto = object.optString("dissertation_cell_middle_photo");
		dissertationCellLargePhoto = object.optString("dissertation_cell_large_photo");
		dissertationCellContents = object.optString("dissertation_cell_contents");

		// optJSONObject returns null when the key is missing or is not an object, and the check
		// below guards against that null.
		JSONObject jobjTcr = object.optJSONObject("dissertation_cell_course_object");
		// cell type 0 carries a course object
		if (dissertationCellType == 0 && jobjTcr != null) {
			tcr = new TcrModel();
			// The nested object is handed whole to TcrModel, which reads its own keys.
			tcr.parse(jobjTcr);
		}
	}

	@Override
	public String toString() {
		// tcr is left out of this string.
		return "DissertationCellModel [dissertationCellType=" + dissertationCellType + ", dissertationCellAddress=" + dissertationCellAddress + ", dissertationCellSmallPhoto=" + dissertationCellSmallPhoto + ", dissertationCellMiddlePhoto=" + dissertationCellMiddlePhoto + ", dissertationCellLargePhoto=" + dissertationCellLargePhoto
				+ ", dissertationCellContents=" + dissertationCellContents + "]";
	}

}
