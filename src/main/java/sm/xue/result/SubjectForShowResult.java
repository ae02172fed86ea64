package sm.xue.result;

import com.teltetro.bean.TagBean;

import java.util.ArrayList;
import java.util.List;

public class SubjectForShowResult{
	/**
	 * Starts empty so readers can iterate before any tags are added.
	 */
	public List<TagBean> tags = new ArrayList<TagBean>();
}
