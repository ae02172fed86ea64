/*
 * Stores the whole JSON object's text form in photo; parse reads no single key from it.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PhotoModel implements Serializable{
    public String photo;

    public void parse(JSONObject json) {
        photo = json.toString();
    }

    @Override
    public String toString() {
        return "StudentsPhotoModel [photo=" + photo
                + "]";
    }
}
