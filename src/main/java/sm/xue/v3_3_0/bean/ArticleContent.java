/*
 * Holds one block of an article body, using the "article_content_type" code to pick which of three
 * nested beans to build from the same JSON object.
 */
package sm.xue.v3_3_0.bean;

import org.json.JSONObject;

public class ArticleContent {

    public int type = 0;
    public ArticleContentCell cell;
    public Course course;
    public Teacher teacher;

    public ArticleContent(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            type = jsonObject.optInt("article_content_type", 0);
            // Only the field matching the type is set and the others stay null; e.g. type 2 fills
            // course only, while any other value, including the default 0, leaves all three null.
            switch (type) {
                case 1:
                    cell = new ArticleContentCell(jsonObject);
                    break;
                case 2:
                    course = new Course(jsonObject);
                    break;
                case 3:
                    teacher = new Teacher(jsonObject);
                    break;
            }
        }
    }
}
