package sm.xue.v3_3_0.bean;

import org.json.JSONObject;

/**
 * An advert of the recommend page (an item of guanggaoarr, the same shape as GuanggaoModel).
 * type: 0 activity, 1 theme (tagType/tagName), 2 web page, 3 special, 4 article, 5 video;
 * address is the id or the URL.
 */
public class Advert {
    public int type = -1;
    public String address;
    public int tagType;
    public String tagName;
    public String title;
    public String des;
    public String photo;
    /** Label shown for type 5. */
    public String sortStr;
    /** An article subject id; above 0 the advert opens that article list. */
    public int isMore = 0;

    public Advert() {
    }

    public Advert(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            type = jsonObject.optInt("type", -1);
            address = jsonObject.optString("address");
            tagType = jsonObject.optInt("tagtype");
            tagName = jsonObject.optString("tagname");
            title = jsonObject.optString("title");
            des = jsonObject.optString("des");
            photo = jsonObject.optString("photo");
            sortStr = jsonObject.optString("sortstr");
            isMore = jsonObject.optInt("ismore", 0);
        }
    }
}
