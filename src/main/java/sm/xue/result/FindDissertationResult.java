/*
 * Reads a dissertation reply: the code, description, title, contents and three photo sizes as
 * strings, then one DissertationCellModel per element of dissertation_cell_arr.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.DissertationCellModel;

public class FindDissertationResult {
    public String code;
    public String description;

    public String dissertationTitle;
    public String dissertationContents;
    public String dissertationSmallPhoto;
    public String dissertationMiddlePhoto;
    public String dissertationLargePhoto;
    public List<DissertationCellModel> dissertationCellList;


    public void parse(JSONObject resObj) {
        // optString turns each missing key into an empty string, so none of these string fields
        // end up null after parse.
        code = resObj.optString("code");
        description = resObj.optString("description");

        dissertationTitle = resObj.optString("dissertation_title");
        dissertationContents = resObj.optString("dissertation_contents");
        dissertationSmallPhoto = resObj.optString("dissertation_small_photo");
        dissertationMiddlePhoto = resObj.optString("dissertation_middle_photo");
        dissertationLargePhoto = resObj.optString("dissertation_large_photo");

        // The list is rebuilt on each call before the array check. A reply without
        // dissertation_cell_arr therefore yields an empty list, not null, and earlier cells are
        // discarded.
        dissertationCellList = new ArrayList<>();

        JSONArray cellArray = resObj.optJSONArray("dissertation_cell_arr");
        if (cellArray == null) {
            return;
        }

        for (int i=0;i<cellArray.length();i++){
            DissertationCellModel cellModel=new DissertationCellModel();
            cellModel.parse(cellArray.optJSONObject(i));
            dissertationCellList.add(cellModel);
        }

    }
}
