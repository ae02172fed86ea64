/*
 * Holds one city entry: display name, first letter and full pinyin. Fields are stored exactly as
 * passed, with no null checks or case changes, so a City from the no-argument constructor has all
 * three null until the setters run.
 */
package sm.xue.model;

/**
 * 城市列表项，由 res/xml/citydict.xml（首字母、城市名）和 citypinyin.xml（城市名、全拼）填充
 */
public class City {

	/** 城市名，如 "北京" */
	private String province;
	/** 首字母，如 "B" */
	private String firstPY;
	/** 全拼，如 "beijing" */
	private String allPY;

	public City() {
	}

	public City(String province, String firstPY, String allPY) {
		this.province = province;
		this.firstPY = firstPY;
		this.allPY = allPY;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getFirstPY() {
		return firstPY;
	}

	public void setFirstPY(String firstPY) {
		this.firstPY = firstPY;
	}

	public String getAllPY() {
		return allPY;
	}

	public void setAllPY(String allPY) {
		this.allPY = allPY;
	}

	@Override
	public String toString() {
		return "City [province=" + province + ", firstPY=" + firstPY + ", allPY=" + allPY + "]";
	}
}
