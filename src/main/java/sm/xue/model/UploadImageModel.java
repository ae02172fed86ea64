/*
 * Copies an uploaded image's paths, its path array text and its description from JSON into an
 * ImageInfoBean returned by getInfo.
 */
package sm.xue.model;

import com.teltetro.bean.ImageInfoBean;

import org.json.JSONObject;

/**
 * 上传图片组装Model
 */
public class UploadImageModel {
    /**
     * Created with the instance, so the constructor can fill it directly.
     */
    ImageInfoBean info = new ImageInfoBean();

    public UploadImageModel(JSONObject json) {
        info.picPath = json.optString("picPath");
        info.pathArray = json.optString("pathArray");
        info.midPath = json.optString("midPath");
        info.maxPath = json.optString("maxPath");
        info.description = json.optString("description");
        info.minPath = json.optString("minPath");
    }

    public ImageInfoBean getInfo() {
        return info;
    }
}
